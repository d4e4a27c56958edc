/*
 * Tests the menu's four station-list screens: favourites, keyword search, last viewed and nearby.
 * Each test starts the app, opens a screen by clicking its menu row and following the started
 * activity, then checks adapter counts, laid-out row texts and the intent that a row tap starts.
 * Location tests push fixes through Robolectric's shadow LocationManager, with both providers
 * switched on or off by locations. The static helpers are package-visible and StationForecastTest
 * reuses row and count.
 */
package ru.zenvolia.bus70.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.concurrent.Callable;

import ru.zenvolia.bus70.AppTestBase;
import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.storage.SettingsStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6–9: the menu's station lists (favourites, search, last viewed, nearby). */
public class StationListsTest extends AppTestBase {

    /** Lays the list out and returns its i-th row. */
    static View row(ViewGroup list, int i) {
        // Runs queued main-looper work first so the latest data is bound, then measures and lays
        // out at a fixed 1080×1920 px; without layout the list has no children and getChildAt
        // returns null. Child i matches adapter position i only while the list sits at its top, so
        // i must be a row that fits on this height.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(i);
    }

    static int count(RecyclerView list) {
        // Gives -1 instead of 0 while no adapter is set, so a wait for a count of 0 or more can't
        // pass before the screen has built its list.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Clicks a menu row and starts the screen it opens. */
    Activity open(Activity menu, int rowId) throws Exception {
        menu.findViewById(rowId).performClick();
        return follow(menu);
    }

    /** Asserts that the activity opened the forecast screen for the station. */
    static void assertOpensForecast(Activity from, int stationId) {
        // Takes the next intent started from that activity in Robolectric's record; with none it
        // is null and the next line throws. A missing "station_id" extra reads as -1 and fails the
        // check.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(StationForecastActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(stationId, intent.getIntExtra("station_id", -1));
    }

    @Test
    public void favouriteStationsAreListedRemovedInEditModeAndOpened() throws Exception {
        Activity menu = startApp();
        // Row 0 is station 10 ("Белое озеро"), inserted first, so the list keeps the order of
        // insertion.
        SettingsStorage.insertFavStation(10);
        SettingsStorage.insertFavStation(1);
        FavouriteStationsActivity fav = (FavouriteStationsActivity) open(menu, R.id.find_favourite);
        RecyclerView list = fav.recyclerView;

        assertEquals(2, count(list));
        assertTrue(texts(row(list, 0)).startsWith("Белое озеро"));
        row(list, 1).performClick();
        assertOpensForecast(fav, 1);

        // Edit mode swaps each row's arrow for a remove button; removing row 0 (station 10) leaves
        // only station 1.
        fav.editButton.performClick();
        View first = row(list, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.remove_btn).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.arrow_btn).getVisibility());
        first.findViewById(R.id.remove_btn).performClick();
        assertEquals(1, SettingsStorage.getFavStations().size());
        assertEquals(1, SettingsStorage.getFavStations().get(0).stationId);

        // Removing the last favourite also leaves edit mode: the edit button shows again and save
        // is hidden.
        row(list, 0).findViewById(R.id.remove_btn).performClick();
        assertTrue(SettingsStorage.getFavStations().isEmpty());
        assertEquals(View.VISIBLE, fav.editButton.getVisibility());
        assertEquals(View.GONE, fav.saveButton.getVisibility());
    }

    @Test
    public void searchListsStationsByNamePartAndOpensOne() throws Exception {
        final SearchStationActivity search = (SearchStationActivity) open(startApp(), R.id.find_by_keyword);

        // Upper-case "ЛЕН" finds "пл. Ленина", so matching ignores case and works on part of the
        // name.
        search.keyWordInput.setText("ЛЕН");
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(search.recyclerView) > 0;
            }
        });
        assertEquals(1, count(search.recyclerView));
        row(search.recyclerView, 0).performClick();
        assertOpensForecast(search, 1);

        // Clearing the text empties the list at once: the adapter stays and its count is 0, not
        // -1, with no wait needed.
        search.keyWordInput.setText("");
        assertEquals(0, count(search.recyclerView));
    }

    @Test
    public void lastViewedListsTheTenMostRecentFirst() throws Exception {
        Activity menu = startApp();
        // After ids 1–12 the list holds 12 down to 3; inserting 3 again moves it to the front and
        // the list stays at ten, giving 3, 12, 11 … 4, so row 9 is station 4.
        for (int id = 1; id <= 12; id++) {
            SettingsStorage.insertViewedStation(id);
        }
        SettingsStorage.insertViewedStation(3);
        LastStationsActivity last = (LastStationsActivity) open(menu, R.id.find_last);

        assertEquals(10, count(last.recyclerView));
        assertTrue(texts(row(last.recyclerView, 0)).startsWith("ТГУ"));
        assertTrue(texts(row(last.recyclerView, 1)).startsWith("Вокзал Томск-II"));
        assertTrue(texts(row(last.recyclerView, 9)).startsWith("Лагерный сад"));
    }

    /**
     * Switches the GPS and network providers together on Robolectric's shadow of the app's
     * LocationManager and returns that shadow so tests can push fixes.
     */
    static ShadowLocationManager locations(boolean enabled) {
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
        return lm;
    }

    static Location fix(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void nearbyListsStationsWithin1000mNearestFirstElseTheNearestOne() throws Exception {
        // distFrom gives whole metres: 0.01° of latitude is about 1111 m.
        assertEquals(1111, NearbyStationsActivity.distFrom(56.0, 84.0, 56.01, 84.0));
        Activity menu = startApp();
        ShadowLocationManager lm = locations(true);
        // Near the centre four stations lie within 1000 m; they are listed nearest first, with the
        // distance in metres.
        lm.simulateLocation(fix(56.493, 84.956));
        final NearbyStationsActivity nearby = (NearbyStationsActivity) open(menu, R.id.find_nearby);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(nearby.recyclerView) == 4;
            }
        });
        assertEquals("Центральный рынок 0m; Белое озеро 645m; пл. Ленина 733m; Главпочтамт 741m; ",
                nearbyRows(nearby));

        // At this fix no station is within 1000 m, so the list falls back to the single nearest
        // station, 6896 m away.
        lm.simulateLocation(fix(56.40, 84.95));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(nearby.recyclerView) == 1;
            }
        });
        assertEquals("Лагерный сад 6896m; ", nearbyRows(nearby));
    }

    /**
     * Joins each row as "name distance; " for every position the adapter counts.
     */
    private static String nearbyRows(NearbyStationsActivity nearby) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count(nearby.recyclerView); i++) {
            View row = row(nearby.recyclerView, i);
            out.append(((TextView) row.findViewById(R.id.station_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.distance)).getText()).append("; ");
        }
        return out.toString();
    }

    @Test
    public void nearbyWithLocationOffShowsTheNoLocationMessage() throws Exception {
        Activity menu = startApp();
        locations(false);
        NearbyStationsActivity nearby = (NearbyStationsActivity) open(menu, R.id.find_nearby);

        // With both providers off the screen asks through a dialog; its negative button leaves the
        // list hidden and shows the no-location message.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Местоположение на карте", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, nearby.noLocationMessage.getVisibility());
        assertEquals(View.GONE, nearby.recyclerView.getVisibility());
    }
}
