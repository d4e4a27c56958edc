/*
 * Shows one ServerNews item with its title, content and formatted date. newInstance stores the
 * item in the arguments bundle, onCreate reads it back into the news field, and onCreateView binds
 * the views and fills them from it.
 */
package ru.zenvolia.bus70.main.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.text.SimpleDateFormat;
import java.util.Locale;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.server.data.ServerNews;

public class ShowNewsFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the item and onCreate reads it.
     */
    public static final String NEWS = "news_";
    @BindView(R.id.news_title)
    TextView news_title;
    @BindView(R.id.news_content)
    TextView news_content;
    @BindView(R.id.news_date)
    TextView news_date;
    Unbinder unbinder;
    ServerNews news;


    public static ShowNewsFragment newInstance(ServerNews news) {
        ShowNewsFragment fragment = new ShowNewsFragment();
        Bundle args = new Bundle();
        // putSerializable requires ServerNews to be Serializable; arguments survive fragment
        // recreation, so the item is restored too.
        args.putSerializable(NEWS, news);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because onCreate runs before onCreateView, which dereferences news.
        news = (ServerNews) getArguments().getSerializable(NEWS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_show_news, container, false);
        unbinder = ButterKnife.bind(this, v);
        news_title.setText(news.title);
        news_content.setText(news.content);
        // Shows a two-digit day, the full month name in the device locale, the year and 24-hour
        // time.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss", Locale.getDefault());
        news_date.setText(sdf.format(news.date));
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Exceptions from unbind are printed and swallowed so view teardown continues.
            unbinder.unbind();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }


}
