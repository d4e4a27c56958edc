/*
 * Drives the station forecast screen the way a user reaches it: from the menu it opens keyword
 * search, types "ленина", waits for exactly one hit and taps it, then follows the started
 * activity. The tests then check the forecast list's adapter items and its laid-out rows. The
 * first test uses the default data and covers rows, the info spinner and the favourite toggle. The
 * second serves crafted JSON for station 1, checks how one poll's records are grouped per route,
 * then serves a second poll and checks that a shown row's item is reused and updated. Every helper
 * reads the station and list fields, so openLenina must run first.
 */
package ru.zenvolia.bus70.menu;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.Callable;

import ru.zenvolia.bus70.AppTestBase;
import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.main.data.ComplexForecasts;
import ru.zenvolia.bus70.storage.SettingsStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: a station's forecasts, and how StationForecastsView groups and merges each poll. */
public class StationForecastTest extends AppTestBase {

    /**
     * Set by openLenina; waitForRows, item and shown read them and would fail with a
     * NullPointerException before it runs.
     */
    private StationForecastActivity station;
    private ListView list;

    /** Finds "пл. Ленина" by keyword and taps it. */
    private void openLenina() throws Exception {
        Activity menu = startApp();
        menu.findViewById(R.id.find_by_keyword).performClick();
        final SearchStationActivity search = (SearchStationActivity) follow(menu);
        search.keyWordInput.setText("ленина");
        final RecyclerView found = search.recyclerView;
        // The search results fill in asynchronously, so the test polls until exactly one station
        // matches before tapping row 0; tapping earlier could find no child.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StationListsTest.count(found) == 1;
            }
        });
        StationListsTest.row(found, 0).performClick();
        station = (StationForecastActivity) follow(search);
        list = (ListView) station.findViewById(R.id.lvStationForecasts);
    }

    /**
     * Checking the first rid as well as the count tells a new poll from the old one when both give
     * the same number of rows, as in the second test, where both polls give 2 rows but the first
     * rid changes from 1 to 3.
     */
    private void waitForRows(final int count, final int firstRid) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter adapter = list.getAdapter();
                return adapter != null && adapter.getCount() == count && item(0).rid == firstRid;
            }
        });
    }

    /**
     * Each adapter item is a ComplexForecasts for one route; any other item type makes the cast
     * throw ClassCastException.
     */
    private ComplexForecasts item(int i) {
        return (ComplexForecasts) list.getAdapter().getItem(i);
    }

    private int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void forecastsAreShownByRouteEarliestFirstWithSwitchableInfoAndStar() throws Exception {
        openLenina();
        waitForRows(3, 1);

        assertEquals("пл. Ленина", station.title.getText().toString());
        assertEquals(1, SettingsStorage.getLast10ViewedStation().get(0).stationId);
        View row = StationListsTest.row(list, 0);
        // Image index 0 belongs to the row's first arrival and index 1 to its second, so here only
        // the 11-minute arrival is low-floor and it has no wifi.
        assertTrue(texts(row).startsWith("А-4\n1 мин.\n11 мин.\n"));
        assertEquals(View.GONE, shown(row, R.id.disabled_image_0));
        assertEquals(View.VISIBLE, shown(row, R.id.disabled_image_1));
        assertEquals(View.GONE, shown(row, R.id.wifi_image_1));
        row = StationListsTest.row(list, 1);
        assertEquals(View.VISIBLE, shown(row, R.id.disabled_image_0));
        assertEquals(View.GONE, shown(row, R.id.wifi_image_0));
        assertTrue(texts(StationListsTest.row(list, 2)).startsWith("Т-4\n23 мин.\n"));

        Spinner spinner = (Spinner) station.findViewById(R.id.forecast_title_spinner);
        // Position 1 puts the direction into arr_info and hides the cards block; position 2 puts
        // the "до" time there instead.
        spinner.setSelection(1);
        TextView info = (TextView) StationListsTest.row(list, 0).findViewById(R.id.arr_info);
        assertEquals("на Лагерный сад", info.getText().toString());
        assertEquals(View.GONE, shown(StationListsTest.row(list, 0), R.id.forecast_cards_block));
        spinner.setSelection(2);
        assertEquals("до 23:15", ((TextView) StationListsTest.row(list, 0).findViewById(R.id.arr_info))
                .getText().toString());

        station.favIcon.performClick();
        assertTrue(SettingsStorage.isFavStation(1));
        // Runs the work queued by the first tap before the second tap, which must then remove the
        // favourite again.
        shadowOf(Looper.getMainLooper()).idle();
        station.favIcon.performClick();
        assertFalse(SettingsStorage.isFavStation(1));
    }

    /**
     * Builds one forecast object, with "where" set to "на " plus the rid and flags given as "0" or
     * "1" strings; e.g. record(3, 600, "a", "0", "0") starts {"rid":3,"arrt":600,"where":"на 3".
     */
    private static String record(int rid, int arrt, String last, String lowFloor, String wifi) {
        return "{\"rid\":" + rid + ",\"arrt\":" + arrt + ",\"where\":\"на " + rid + "\",\"last\":\"" + last
                + "\",\"low_floor\":\"" + lowFloor + "\",\"wifi\":\"" + wifi + "\",\"obj_id\":\"v\"}";
    }

    @Test
    public void pollsAreGroupedByKnownRouteAndMergedIntoTheShownRows() throws Exception {
        // Route 99 at 30 would be the earliest arrival, yet only two rows appear with route 1
        // first (at 120), so records of routes the app doesn't know are dropped before sorting.
        serve("station_forecasts/1.json", "[" + record(3, 600, "a", "0", "0") + ","
                + record(1, 120, "b", "0", "1") + "," + record(99, 30, "c", "0", "0") + ","
                + record(1, 300, "d", "1", "1") + "," + record(3, 900, "e", "0", "0") + "]");
        openLenina();
        waitForRows(2, 1);

        // Route 1's records merge in arrival order: the flags "1","1" become true,true and "0","1"
        // become false,true, and last comes from the earliest record ("b"), not from "d".
        ComplexForecasts first = item(0);
        ComplexForecasts kept = item(1);
        assertEquals(Arrays.asList(120, 300), first.arrtimes);
        assertEquals(Arrays.asList(true, true), first.wifi);
        assertEquals(Arrays.asList(false, true), first.low_floor);
        assertEquals("b", first.last);
        assertEquals(Arrays.asList(600, 900), kept.arrtimes);
        View row = StationListsTest.row(list, 0);
        assertEquals(View.VISIBLE, shown(row, R.id.wifi_image_0));
        assertEquals(View.VISIBLE, shown(row, R.id.disabled_image_1));

        // The second poll drops route 1, brings route 5 at 240 and route 3 at 60.
        serve("station_forecasts/1.json", "[" + record(5, 240, "f", "0", "0") + ","
                + record(3, 60, "g", "0", "1") + "]");
        waitForRows(2, 3);

        // The route 3 item is the same object; its lists are replaced by the single new record
        // rather than appended to, and it now leads because 60 < 240.
        assertSame(kept, item(0));
        assertEquals(Arrays.asList(60), kept.arrtimes);
        assertEquals(Arrays.asList(true), kept.wifi);
        assertEquals("g", kept.last);
        assertEquals(5, item(1).rid);
        // Route 5's 240 in arrt shows as "4 мин.", i.e. 240 / 60.
        assertTrue(texts(StationListsTest.row(list, 1)).startsWith("Тр-1\n4 мин.\n"));

        // A failed poll waits out the interval too, instead of asking again at once.
        assertTrue(requestsWhileServerFails(6000) < 10);
    }
}
