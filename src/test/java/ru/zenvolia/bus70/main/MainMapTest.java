/*
 * Exercises the main map screen end to end under Robolectric: station markers, live vehicle
 * markers, the bottom sheet, the search field, the menu spinner, the location button and the
 * favourites round trip. openMain() must run first in each test, since it fills the main, map and
 * sheet fields that the helpers read. tap() draws the map before every touch so the projection and
 * marker positions are current, and click(), tap() and select() all idle the main looper
 * afterwards so animations and posted work settle before the next assertion. items() finds markers
 * by looking inside the map's CustomFolderOverlay layers.
 */
package ru.zenvolia.bus70.main;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomSheetBehavior;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.zenvolia.bus70.AppTestBase;
import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.fav.FavActivity;
import ru.zenvolia.bus70.map.CustomFolderOverlay;
import ru.zenvolia.bus70.map.CustomRoute;
import ru.zenvolia.bus70.map.CustomStationMarker;
import ru.zenvolia.bus70.map.CustomVehicleMarker;
import ru.zenvolia.bus70.storage.SettingsStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main map screen (jobs 14 to 17 and 19), reached from the app's start.
 */
public class MainMapTest extends AppTestBase {

    /**
     * Taken from MainFragment.instance after startApp, so it points at the fragment of the
     * activity that openMain started.
     */
    private MainFragment main;
    private MapView map;
    /**
     * Behavior of the station bottom sheet; its state is what tells whether a tap opened,
     * collapsed or closed the station or vehicle view.
     */
    private BottomSheetBehavior sheet;

    private void openMain() throws Exception {
        // With this flag set startApp lands on MainActivity, which the next assertion checks.
        SettingsStorage.setMainIsLastActivity(true);
        Activity activity = startApp();
        assertTrue(activity instanceof MainActivity);
        // As on a device, the window is shown and has focus.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Focus is delivered through the activity controller so the fragment sees the same
        // window-focus callback as on a device.
        controllerOf(activity).windowFocusChanged(true);
        main = MainFragment.instance;
        map = main.map;
        sheet = BottomSheetBehavior.from(main.bottomSheetStation);
        // A station left selected by an earlier test's screen is cleared as a user would.
        tap(new GeoPoint(56.40, 84.90));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Looks only one level deep: items directly inside a CustomFolderOverlay that is itself a
     * top-level overlay, so markers nested deeper or added straight to the map are not returned.
     */
    private <T> List<T> items(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof CustomFolderOverlay) {
                for (Overlay item : ((CustomFolderOverlay) overlay).getItems()) {
                    if (type.isInstance(item)) found.add(type.cast(item));
                }
            }
        }
        return found;
    }

    /** Draws the map, so markers know where they stand, then taps it at the point. */
    private void tap(GeoPoint point) {
        // The bitmap matches the map's size so the draw pass uses the real viewport before the
        // point is projected to pixels.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        Point px = map.getProjection().toPixels(point, null);
        long t = SystemClock.uptimeMillis();
        // Down and up at the same pixel 20 ms apart make a single tap rather than a drag.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px.x, px.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, px.x, px.y, 0));
        // The 500 ms idle lets delayed touch handling, such as a confirmed single tap, and the
        // sheet animation finish before the caller asserts.
        idle(500);
    }

    private void click(int id) {
        main.getView().findViewById(id).performClick();
        // A full second covers zoom and sheet animations triggered by the click.
        idle(1000);
    }

    @Test
    public void stationsOnTheMapOpenTheirForecastsInTheSheet() throws Exception {
        openMain();
        // The test data holds 12 stations, and index 9 is the one with no vehicle on it, so the
        // tap cannot hit a vehicle marker instead.
        assertEquals(12, items(CustomStationMarker.class).size());
        // Белое озеро: no vehicle stands there.
        CustomStationMarker marker = items(CustomStationMarker.class).get(9);
        // Centering keeps the station in view after the zoom changes below.
        map.getController().setCenter(marker.getPosition());

        tap(marker.getPosition());
        // The map opens two levels below 16, so this first tap lands on a hidden layer and opens
        // nothing.
        assertEquals("station layer is hidden below zoom 16", BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        click(R.id.zoomInButton);
        click(R.id.zoomInButton);
        assertEquals(16, map.getZoomLevel());
        tap(marker.getPosition());

        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        final StationForecastsView view = (StationForecastsView) main.bottomSheetStationWhite.getChildAt(0);
        assertEquals(marker.station.name, view.sheetStationName.getText().toString());
        // Forecasts load asynchronously, so the test polls until the list has rows before checking
        // the history entry written for this station.
        waitUntil(() -> view.sheetForecastsList.getCount() > 0);
        assertEquals(marker.station.id, SettingsStorage.getLast10ViewedStation().get(0).stationId);

        click(R.id.expand_btn);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        // Back steps the sheet down one state at a time: expanded to collapsed, then collapsed to
        // hidden.
        main.getActivity().onBackPressed();
        idle(1000);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        main.getActivity().onBackPressed();
        idle(1000);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());

        tap(marker.getPosition());
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        // A tap on an empty spot of the map closes the sheet, and a single zoom-out from 16 shows
        // each button press moves one level.
        tap(new GeoPoint(56.40, 84.90));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
        click(R.id.zoomOutButton);
        assertEquals(15, map.getZoomLevel());
    }

    @Test
    public void liveVehiclesMoveAndATapShowsTheirRouteAndForecasts() throws Exception {
        // Three forecasts are served for veh302: stid 99 does not reach the list, and the other
        // two are ordered by arrt, so stid 5 at 160 comes before stid 7 at 640.
        serve("vehicle_forecasts/veh302.json", "[{\"stid\":7,\"arrt\":640},{\"stid\":99,\"arrt\":10},{\"stid\":5,\"arrt\":160}]");
        openMain();
        // Ten vehicle markers in the served data; the loop picks the one whose id is veh302.
        waitUntil(() -> items(CustomVehicleMarker.class).size() == 10);
        CustomVehicleMarker vehicle = null;
        for (CustomVehicleMarker marker : items(CustomVehicleMarker.class)) {
            if (marker.id.equals("veh302")) vehicle = marker;
        }
        assertNotNull(vehicle);
        // Idling 6000 ms runs the vehicle poll, the real sleep lets its background request finish,
        // and the second idle delivers the result, after which the marker stands at the new
        // coordinates.
        idle(6000);
        Thread.sleep(100);
        idle(100);
        assertEquals(56.465, vehicle.getPosition().getLatitude(), 1e-6);
        assertEquals(84.986, vehicle.getPosition().getLongitude(), 1e-6);

        tap(vehicle.getPosition());
        assertTrue(vehicle.selected);
        // Overlay 0 holds the selected vehicle's route: a FolderOverlay of CustomRoute items whose
        // first child is the drawn Polyline.
        final FolderOverlay lines = (FolderOverlay) map.getOverlays().get(0);
        waitUntil(() -> !lines.getItems().isEmpty() && !((CustomRoute) lines.getItems().get(0)).getItems().isEmpty());
        Polyline line = (Polyline) ((CustomRoute) lines.getItems().get(0)).getItems().get(0);
        // The line takes the trolleybus colour resource because veh302 runs trolleybus route 3.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.troll), line.getColor());
        assertEquals(56.493, line.getPoints().get(0).getLatitude(), 1e-6);

        final VehicleForecastsView view = (VehicleForecastsView) main.bottomSheetStationWhite.getChildAt(0);
        assertEquals("Троллейбус №3", view.sheetRouteName.getText().toString());
        assertEquals("Центральный рынок -> Томск-I", view.sheetRouteDescription.getText().toString());
        waitUntil(() -> view.sheetForecastsList.getCount() == 2);
        assertEquals(5, view.currentFores.get(0).stid);
        assertEquals(7, view.currentFores.get(1).stid);
        // A failed poll waits out the interval too, instead of asking again at once.
        assertTrue(requestsWhileServerFails(6000) < 10);

        // Marks the shown route as favourite; the stored id is 3, matching the route in the sheet
        // title.
        view.sheetRouteFav.performClick();
        assertTrue(SettingsStorage.isFavRoute(3));
        // Tapping empty map deselects the vehicle, clears its route lines and hides the sheet in
        // one step.
        tap(new GeoPoint(56.40, 84.90));
        assertFalse(vehicle.selected);
        assertTrue(lines.getItems().isEmpty());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.getState());
    }

    @Test
    public void searchFieldAndMenuSpinnerPickStationsAndRoutes() throws Exception {
        openMain();
        main.searchTextView.requestFocus();
        // Typing a fragment of a station name opens the suggestion popup; the first suggestion is
        // a ServerStation.
        main.searchTextView.setText("лен");
        waitUntil(() -> main.searchTextView.isPopupShowing());
        assertEquals("пл. Ленина", ((ru.zenvolia.bus70.server.data.ServerStation) main.searchTextView.getAdapter().getItem(0)).name);
        // Robolectric's activity reports only the focus that a test hands it.
        shadowOf(main.getActivity()).setCurrentFocus(main.searchTextView);
        main.searchTextView.setListSelection(0);
        // Completing with the first suggestion opens that station: the sheet collapses, the map
        // zooms to 17 and station 1 becomes the most recent viewed station.
        main.searchTextView.performCompletion();
        idle(500);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertEquals(17, map.getZoomLevel());
        assertEquals(1, SettingsStorage.getLast10ViewedStation().get(0).stationId);

        // With route 5 as the only favourite, the favourites entry narrows visible routes to
        // exactly "5", while the all-routes entry lists all eight ids.
        SettingsStorage.insertFavRoute(5);
        select(2); // ShowFavoriteRoutes
        assertEquals("5", SettingsStorage.getVisibleRoutesIds());
        select(1); // ShowAllRoutes
        assertEquals("1,2,3,4,5,6,7,8", SettingsStorage.getVisibleRoutesIds());
        select(9); // SearchStationOnMap
        // The map search entry empties the visible routes and returns the map to zoom 15.
        assertEquals("", SettingsStorage.getVisibleRoutesIds());
        assertEquals(15, map.getZoomLevel());
        select(7); // SearchLast10Stations
        // Station 1 opened earlier in this test is the single entry in the last-viewed list the
        // search field now shows.
        waitUntil(() -> main.searchTextView.getAdapter().getCount() == 1);
        select(6); // ShowFavoriteStations
        assertEquals(FavActivity.class.getName(),
                shadowOf(main.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Touches the spinner's row at the position, as its drop-down list shows it. */
    private void select(int position) {
        // The row is built straight from the adapter and only sent a down event at (1, 1), so
        // whatever reacts to that touch on the row does the selection without the drop-down ever
        // opening.
        android.view.View row = main.spinner.getAdapter().getDropDownView(position, null, main.spinner);
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(1000);
    }

    @Test
    public void myLocationAsksForSettingsOrPermissionThenFollowsTheFix() throws Exception {
        openMain();
        LocationManager manager = (LocationManager) main.getActivity().getSystemService(Activity.LOCATION_SERVICE);
        // With both providers off the location button shows a dialog instead of asking for
        // permission.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        click(R.id.navButton);
        assertNotNull(ShadowDialog.getLatestDialog());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is on but the permission is denied, so the button requests ACCESS_FINE_LOCATION and
        // does not start listening yet.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(R.id.navButton);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(main.getActivity()).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(main.isListenForCoordinates);

        // An interrupted request answers with empty arrays.
        main.getActivity().onRequestPermissionsResult(125, new String[0], new int[0]);
        assertFalse(main.isListenForCoordinates);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only a result that grants the permission turns listening on.
        main.getActivity().onRequestPermissionsResult(125, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(main.isListenForCoordinates);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(56.30);
        fix.setLongitude(85.10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        idle(500);
        // A fix moves the user marker and centres the map there at zoom 16; the centre is checked
        // loosely because map projection rounds it.
        assertEquals(56.30, main.myLocationMarker.getPosition().getLatitude(), 1e-6);
        assertEquals(56.30, map.getMapCenter().getLatitude(), 1e-3);
        assertEquals(16, map.getZoomLevel());
    }

    @Test
    public void favouriteStationShownFromTheFavScreenOpensOnTheMap() throws Exception {
        openMain();
        // Two favourite stations are stored so the fav list starts with two rows; removing one
        // leaves one in storage.
        SettingsStorage.insertFavStation(3);
        SettingsStorage.insertFavStation(11);
        click(R.id.favButton);
        Activity fav = follow(main.getActivity());
        assertTrue(fav instanceof FavActivity);
        ListView list = fav.findViewById(R.id.lvFavStations);
        assertEquals(2, list.getCount());
        android.view.View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.station_remove).performClick();
        assertEquals(1, SettingsStorage.getFavStations().size());
        // Tapping the remaining row finishes the fav screen; the station is then shown on the main
        // screen.
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(fav.isFinishing());

        // Cycling the main activity back to resumed is what makes it open the station chosen on
        // the fav screen in the collapsed sheet.
        controllerOf(main.getActivity()).pause().stop().restart().start().resume();
        idle(500);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        StationForecastsView view = (StationForecastsView) main.bottomSheetStationWhite.getChildAt(0);
        assertEquals("ТГУ", view.sheetStationName.getText().toString());
    }
}
