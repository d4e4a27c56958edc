/*
 * Downloads news from the server and shows it in two lists: items newer than midnight seven days
 * ago, and older ones. On the first onCreateView the layout is inflated, views are bound and
 * GetNewsTask starts; it shows a blocking spinner, fetches and parses JSON off the main thread,
 * then in onPostExecute hides the spinner and either splits and displays the news or shows an
 * error toast and closes the activity. The newest item's date is saved to SettingsStorage. Tapping
 * an item replaces the fragment container with ShowNewsFragment on the back stack.
 */
package ru.zenvolia.bus70.main.news;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.server.data.ServerNews;
import ru.zenvolia.bus70.storage.SettingsStorage;

public class NewsListFragment extends Fragment {
    Unbinder unbinder;
    /**
     * Created by initDialog before the task starts, shown in onPreExecute and dismissed in
     * onPostExecute.
     */
    ProgressDialog loopDialog;
    @BindView(R.id.last_days_recycler)
    RecyclerView last_days_recycler;
    @BindView(R.id.old_days_recycler)
    RecyclerView old_days_recycler;
    @BindView(R.id.last_days_header)
    TextView last_days_header;
    @BindView(R.id.old_days_header)
    TextView old_days_header;
    /**
     * Cached across onCreateView calls, so returning to this fragment reuses the view and skips
     * inflation, binding and the download.
     */
    private View rootView = null;

    public static NewsListFragment newInstance() {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initDialog() {
        // The user cannot cancel or dismiss the dialog; only the task's completion closes it.
        loopDialog = new ProgressDialog(getContext(), R.style.ProgressDialogStyle);
        loopDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loopDialog.setMessage("Идет загрузка.\nПожалуйста подождите...");
        loopDialog.setIndeterminate(true);
        loopDialog.setCanceledOnTouchOutside(false);
        loopDialog.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            initDialog();
            rootView = inflater.inflate(R.layout.fragment_news_list, container, false);

            unbinder = ButterKnife.bind(this, rootView);

            // Each RecyclerView needs a layout manager before it can show items.
            last_days_recycler.setLayoutManager(new LinearLayoutManager(getContext()));
            old_days_recycler.setLayoutManager(new LinearLayoutManager(getContext()));

            // грузим новости с сервера
            new GetNewsTask().execute();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any exception from unbind is printed and swallowed so view teardown continues.
        try {
            unbinder.unbind();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    private void sortNews(ArrayList<ServerNews> news) {
        // A null list leaves both lists and headers as they are.
        if (news == null)
            return;

        ArrayList<ServerNews> lastNews = new ArrayList<>();
        ArrayList<ServerNews> oldNews = new ArrayList<>();

        // дата, которую считаем точкой разделения
        Calendar calendar = Calendar.getInstance();
        // Cut-off is midnight, local time, seven calendar days back: a call on a Wednesday
        // afternoon yields the previous Wednesday at 00:00:00.
        calendar.setTime(new Date());
        calendar.add(Calendar.DAY_OF_YEAR, -7);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Date lastTimeStart = calendar.getTime();

        // Sorts in place, newest first; an item with a null date would make the comparator throw.
        Collections.sort(news, new Comparator<ServerNews>() {
            @Override
            public int compare(ServerNews o1, ServerNews o2) {
                return o2.date.compareTo(o1.date);
            }
        });

        // сохраняем время самой свежей новости
        if (!news.isEmpty())
            SettingsStorage.setLatestReadNewsTime(news.get(0).date);

        for (ServerNews newsIter : news) {
            // after is strict, so an item dated exactly at the cut-off goes to the old list.
            if (newsIter.date.after(lastTimeStart))
                lastNews.add(newsIter);
            else oldNews.add(newsIter);
        }

        // One callback serves both adapters; adding to the back stack lets Back return to this
        // list.
        NewsClickCallback newsClickCallback = new NewsClickCallback() {
            @Override
            public void click(ServerNews news) {
                getActivity().getSupportFragmentManager().beginTransaction().
                        replace(R.id.fragment_container, ShowNewsFragment.newInstance(news)).addToBackStack(null).commit();
            }
        };

        // An empty section hides both its list and its header; otherwise both are shown and get a
        // fresh adapter.
        if (lastNews.isEmpty()) {
            last_days_recycler.setVisibility(View.GONE);
            last_days_header.setVisibility(View.GONE);
        } else {
            last_days_recycler.setVisibility(View.VISIBLE);
            last_days_header.setVisibility(View.VISIBLE);
            last_days_recycler.setAdapter(new NewsAdapter(getContext(), lastNews, newsClickCallback));
        }


        if (oldNews.isEmpty()) {
            old_days_recycler.setVisibility(View.GONE);
            old_days_header.setVisibility(View.GONE);
        } else {
            old_days_recycler.setVisibility(View.VISIBLE);
            old_days_header.setVisibility(View.VISIBLE);
            old_days_recycler.setAdapter(new NewsAdapter(getContext(), oldNews, newsClickCallback));
        }

    }


    /**
     * Inner class, so it reaches the fragment's dialog and sortNews; serverNews is filled in the
     * background and read in onPostExecute.
     */
    private class GetNewsTask extends AsyncTask<Void, Void, Integer> {
        ArrayList<ServerNews> serverNews;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loopDialog.show();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Stays null if anything throws before the code is read, which onPostExecute treats as
            // failure.
            Integer serverCode = null;
            try {
                //connecting to site
                serverNews = new ArrayList<>();

                // The base from SettingsStorage is joined directly to the path, so it must end
                // with a slash.
                String url = SettingsStorage.getNewsUrl() + "getNews.php?city=tomskgeo";

                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();

                Response response = client.newCall(request).execute();
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    // Date fields in the JSON must match this pattern; a parse error jumps to the
                    // catch, leaving serverCode null.
                    Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                    // TypeToken supplies the generic list type that a plain class literal cannot
                    // express.
                    serverNews = gson.fromJson(response.body().string(), new TypeToken<ArrayList<ServerNews>>() {
                    }.getType());
                }
                serverCode = response.code();
                response.close();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            return serverCode;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            super.onPostExecute(responseCode);
            try {
                // The spinner is closed before the result is handled, on success and failure
                // alike.
                if (loopDialog != null)
                    if (loopDialog.isShowing())
                        loopDialog.dismiss();
                // The null check must come first, since comparing a null Integer with an int
                // unboxes it and throws.
                if (responseCode != null && responseCode == HttpURLConnection.HTTP_OK) {
                    sortNews(serverNews);
                } else {
                    Toast.makeText(getContext(), "Ошибка подключения", Toast.LENGTH_LONG).show();
                    // Any failed or non-200 request closes the whole hosting activity after the
                    // toast.
                    getActivity().finish();
                }
            } catch (Exception exc) {
                // Exceptions here, such as from a detached fragment, are printed and not rethrown.
                exc.printStackTrace();
            }

        }
    }

}
