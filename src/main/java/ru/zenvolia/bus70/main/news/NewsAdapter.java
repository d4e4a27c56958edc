/*
 * Feeds a list of ServerNews into a RecyclerView as news_card items showing title and content.
 * Tapping a card hands that item to the NewsClickCallback given at construction.
 */
package ru.zenvolia.bus70.main.news;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.server.data.ServerNews;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {
    private Context context;
    /**
     * Held as passed in; getItemCount and binding read it directly, so the caller's list is the
     * data source.
     */
    private ArrayList<ServerNews> newsList;
    private NewsClickCallback newsClickCallback;

    public NewsAdapter(Context context, ArrayList<ServerNews> newsList, NewsClickCallback newsClickCallback) {
        this.context = context;
        this.newsList = newsList;
        this.newsClickCallback = newsClickCallback;
    }

    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_card, viewGroup, false);
        return new NewsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NewsViewHolder viewHolder, int i) {
        // Captured as final by the listener below; the listener is replaced on every bind, so a
        // recycled holder always reports the item it currently shows.
        final ServerNews news = newsList.get(i);
        viewHolder.title.setText(news.title);
        viewHolder.content.setText(news.content);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newsClickCallback.click(news);
            }
        });
    }


    @Override
    public int getItemCount() {
        return newsList.size();
    }

    /**
     * Caches the two TextViews so findViewById runs once per created view rather than on every
     * bind.
     */
    static class NewsViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView content;


        NewsViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.news_title);
            content = (TextView) itemView.findViewById(R.id.news_content);
        }
    }

}
