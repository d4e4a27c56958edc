/*
 * Checks the news screen and the main screen's news icon against a news.json served with dates
 * relative to now. openMainWithUnreadNews() serves the JSON, starts on the main screen and waits
 * for the unread icon; openNews() then opens the list from that icon. nextCheckShows() advances
 * the main looper by 30 seconds so the periodic news check runs again and waits for the icon it
 * sets. The tests cover the split into the last week and older items, reading one item, and what a
 * failed download does to the icon and the screen.
 */
package ru.zenvolia.bus70.main.news;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import ru.zenvolia.bus70.AppTestBase;
import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.storage.SettingsStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News (job 18): the list, one item, the main screen's unread mark and the failure paths. */
public class NewsTest extends AppTestBase {

    /**
     * The pattern the served "date" fields use and that getLatestReadNewsTime is formatted with
     * when compared.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static String date(int hoursAgo) {
        // The L suffix makes the product long: 8 * 24 hours gives 691,200,000 ms subtracted from
        // the current time.
        return FORMAT.format(new Date(System.currentTimeMillis() - hoursAgo * 3600000L));
    }

    private static String news(String title, int hoursAgo) {
        return "{\"title\":\"" + title + "\",\"content\":\"Текст\",\"date\":\"" + date(hoursAgo) + "\"}";
    }

    private static int icon(Activity main) {
        // Compares drawables by the resource id they were created from, which is how the unread
        // and read icons are told apart.
        return shadowOf(((ImageView) main.findViewById(R.id.newsButton)).getDrawable()).getCreatedFromResId();
    }

    /** Lets the main screen's 30-second news check run and waits for the icon it sets. */
    private static void nextCheckShows(final Activity main, final int icon) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitUntil(() -> icon(main) == icon);
    }

    private Activity openMainWithUnreadNews(String json) throws Exception {
        serve("news.json", json);
        SettingsStorage.setMainIsLastActivity(true);
        final Activity main = startApp();
        // The unread icon appears only once the fetched news is newer than the last read time.
        waitUntil(() -> icon(main) == R.drawable.news2x_new);
        return main;
    }

    private NewsActivity openNews(Activity main) throws Exception {
        main.findViewById(R.id.newsButton).performClick();
        return (NewsActivity) follow(main);
    }

    @Test
    public void newsSplitByWeekOpenAndMarkTheIconRead() throws Exception {
        String newest = date(1);
        // Items 1 hour and 24 hours old fall into the last week, the one 8 days old into the older
        // list.
        Activity main = openMainWithUnreadNews("[" + news("Старая", 8 * 24) + "," + news("Вчерашняя", 24)
                + "," + news("Свежая", 1) + "]");
        final NewsActivity news = openNews(main);
        final RecyclerView last = news.findViewById(R.id.last_days_recycler);
        // The list arrives asynchronously, so the test waits for an adapter and then idles once
        // more so rows are bound before texts() reads them.
        waitUntil(() -> last.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Свежая\nТекст\nВчерашняя\nТекст\n", texts(last));
        assertEquals("Старая\nТекст\n", texts(news.findViewById(R.id.old_days_recycler)));
        assertEquals(View.VISIBLE, news.findViewById(R.id.last_days_header).getVisibility());
        assertEquals(View.VISIBLE, news.findViewById(R.id.old_days_header).getVisibility());
        // Opening the list stores the newest item's time, 1 hour ago, as the latest read time.
        assertEquals(newest, FORMAT.format(SettingsStorage.getLatestReadNewsTime()));

        last.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = news.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof ShowNewsFragment);
        assertEquals("Свежая", ((TextView) shown.getView().findViewById(R.id.news_title)).getText().toString());
        assertEquals("Текст", ((TextView) shown.getView().findViewById(R.id.news_content)).getText().toString());
        // Only the time of day is compared: substring(11) of "yyyy-MM-dd HH:mm:ss" is the
        // "HH:mm:ss" part.
        assertTrue(((TextView) shown.getView().findViewById(R.id.news_date)).getText().toString()
                .endsWith(newest.substring(11)));

        news.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(news.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof NewsListFragment);
        assertEquals("Свежая\nТекст\nВчерашняя\nТекст\n", texts(news.findViewById(R.id.last_days_recycler)));

        // With the newest item already read, the next check switches back to the plain icon.
        nextCheckShows(main, R.drawable.news2x);
    }

    @Test
    public void failedNewsShowPlainIconAndErrorAndAnEmptyWeekIsHidden() throws Exception {
        String old = "[" + news("Старая", 10 * 24) + "]";
        Activity main = openMainWithUnreadNews(old);
        // Deleting the served file makes the next check fail, and a failure also shows the plain
        // icon.
        new File(data, "tomskgeo/news.json").delete();
        nextCheckShows(main, R.drawable.news2x);

        final NewsActivity failed = openNews(main);
        // With no news to load the screen finishes itself and shows a toast.
        waitUntil(failed::isFinishing);
        assertEquals("Ошибка подключения", ShadowToast.getTextOfLatestToast());

        serve("news.json", old);
        final NewsActivity news = openNews(main);
        waitUntil(() -> ((RecyclerView) news.findViewById(R.id.old_days_recycler)).getAdapter() != null);
        // A list holding only a 10-day-old item hides both the header and the list of the last
        // week.
        assertEquals(View.GONE, news.findViewById(R.id.last_days_header).getVisibility());
        assertEquals(View.GONE, news.findViewById(R.id.last_days_recycler).getVisibility());
        assertEquals(View.VISIBLE, news.findViewById(R.id.old_days_header).getVisibility());
    }
}
