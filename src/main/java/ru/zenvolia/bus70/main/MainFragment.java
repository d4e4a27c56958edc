/*
 * Shows a city transit map with station markers, moving vehicle markers and a bottom sheet of
 * arrival forecasts for whichever station or vehicle the user picks. onViewCreated binds the views
 * and builds the toolbar search, the bottom sheet, the map with its overlays, and the spinner
 * menu, in that order. Each onStart starts two threads. One polls the server every 5 seconds for
 * vehicle animations and updates markerHashMap and the vehicles overlay; the other steps every
 * marker's animation on the UI thread about every 30 ms. Both threads take lockMarkersHashMap and
 * exit when onStop clears running or a newer onStart replaces runningToken. onResume starts a
 * 30-second news poll that sets the news icon, and rebuilds stations and visible routes when the
 * saved city has changed.
 */
package ru.zenvolia.bus70.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.events.DelayedMapListener;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;

import ru.zenvolia.bus70.FragmentUtil;
import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.fav.FavActivity;
import ru.zenvolia.bus70.filter.FilterActivity;
import ru.zenvolia.bus70.main.news.NewsActivity;
import ru.zenvolia.bus70.map.CustomFolderOverlay;
import ru.zenvolia.bus70.map.CustomRoute;
import ru.zenvolia.bus70.map.CustomStationMarker;
import ru.zenvolia.bus70.map.CustomVehicleMarker;
import ru.zenvolia.bus70.menu.MenuActivity;
import ru.zenvolia.bus70.server.DataCache;
import ru.zenvolia.bus70.server.Server;
import ru.zenvolia.bus70.server.data.ServerAnim;
import ru.zenvolia.bus70.server.data.ServerAnimPoint;
import ru.zenvolia.bus70.server.data.ServerCity;
import ru.zenvolia.bus70.server.data.ServerNews;
import ru.zenvolia.bus70.server.data.ServerRoute;
import ru.zenvolia.bus70.server.data.ServerRouteType;
import ru.zenvolia.bus70.server.data.ServerStation;
import ru.zenvolia.bus70.storage.SettingsStorage;

public class MainFragment extends Fragment {

    /**
     * Set in onCreateView, so it holds the fragment whose view was inflated most recently and
     * stays set after that fragment stops.
     */
    public static MainFragment instance;
    /**
     * A station queued through the static setStartWithStationId before the fragment starts; 0
     * means nothing is queued, and onStart clears it back to 0 after opening that station.
     */
    private static int startWithStationId;

    @BindView(R.id.spinnerMenu)
    Spinner spinner;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.favButton)
    ImageView favButton;
    @BindView(R.id.filterButton)
    ImageView filterButton;
    @BindView(R.id.zoomInButton)
    ImageView zoomInButton;
    @BindView(R.id.zoomOutButton)
    ImageView zoomOutButton;
    @BindView(R.id.newsButton)
    ImageView newsButton;
    @BindView(R.id.navButton)
    ImageView navButton;
    @BindView(R.id.map)
    public MapView map;
    @BindView(R.id.bottom_sheet_station)
    LinearLayout bottomSheetStation;
    @BindView(R.id.bottom_sheet_station_white)
    FrameLayout bottomSheetStationWhite;
    @BindView(R.id.main_menu)
    Button mainMenuButton;
    /**
     * Station search box; initToolbar gives it the station adapter and the item-click handler that
     * opens a station's forecasts.
     */
    @BindView(R.id.et_search)
    CustomAutoCompleteTextView searchTextView;
    @BindView(R.id.expand_btn)
    ImageView expandButton;

    /**
     * True while location updates are on. onNavClick and onRequestPermissionsResult flip it,
     * onStart restarts updates only when it is true, and onStop stops updates without clearing it,
     * so tracking resumes after the fragment comes back.
     */
    boolean isListenForCoordinates;

    /**
     * Hidden until tracking starts; onSuccess moves it to each new fix, and the nearest-stations
     * menu entry centres the map on its position.
     */
    Marker myLocationMarker;
    /**
     * Behaviour of the forecasts bottom sheet, created in onViewCreated; the back listener, the
     * marker clicks and hideAllForecasts all drive its state.
     */
    private BottomSheetBehavior bottomSheetStationBehavior;

    /**
     * These overlays and selections are static, so they are shared by every instance of the
     * fragment and by the static server-request helpers; initMap creates the three overlays and
     * must run before anything reads them.
     */
    private static CustomFolderOverlay stations;
    private static CustomFolderOverlay vehicles;
    private static ServerStation selectedStation;
    /**
     * Largest anim_key the polling thread has seen; it goes to the server as the third argument of
     * getAnims, and forceServerRequest and each new polling thread reset it to 0.
     */
    private static int maxk;
    private static FolderOverlay polylines;
    /**
     * While true the polling loop skips fetching and only sleeps in 10 ms steps; a request already
     * in flight still completes.
     */
    private static boolean serverRequestsPause;
    /**
     * The vehicle whose route polyline and forecasts are shown. It is cleared when that marker is
     * clicked again, when the polling thread drops it, or in hideAllForecasts.
     */
    private static CustomVehicleMarker selectedVehicleMarker;
    /**
     * Cached in onViewCreated because the background threads need an Activity for icons, forecast
     * views and runOnUiThread.
     */
    Activity mActivity;
    /**
     * City code the map was last built for; onResume compares it with the stored code to detect a
     * city switch.
     */
    private String currentCityCode;

    /**
     * One final instance, so removeOnBackPressedListener in onStop gets the same object that
     * addOnBackPressedListener received in onStart.
     */
    @NonNull
    private final MainFragmentOnBackPressedListener backPressedListener = new MainFragmentOnBackPressedListener();

    /**
     * Steps the sheet back one level per Back press, from expanded to collapsed and from collapsed
     * to hidden. In any other state, such as hidden or settling, it returns false so the activity
     * handles the press.
     */
    private class MainFragmentOnBackPressedListener implements BackPressedListenerController.OnBackPressedListener{
        @Override
        public boolean onBackPressed() {
            boolean handled = true;
            switch (bottomSheetStationBehavior.getState()){
                case BottomSheetBehavior.STATE_EXPANDED: {
                    bottomSheetStationBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    break;
                }
                case BottomSheetBehavior.STATE_COLLAPSED: {
                    bottomSheetStationBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    break;
                }
                default: handled = false;
            }
            return handled;
        }
    }

    public static Fragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created on the main thread, so the news runnable it posts runs on the UI thread; it must
        // exist before onResume posts to it.
        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Published here rather than in onCreate, so instance only points at a fragment that has a
        // view.
        instance = this;
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come before any use of the @BindView fields, which stay null until bound.
        ButterKnife.bind(this, view);

        mActivity = getActivity();

        bottomSheetStationBehavior = BottomSheetBehavior.from(bottomSheetStation);
        // The sheet starts hidden and appears only when a station or vehicle is chosen.
        bottomSheetStationBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // Records the city the map is built for, so the first onResume finds no change and does
        // not rebuild it again.
        currentCityCode = SettingsStorage.getCityCode();

        // initToolbar needs the bound search box, and initMap creates the overlays and
        // locationListener that later steps, onStart and onStop rely on.
        initToolbar();
        initBottomSheetBar();
        initMap();
        initMenu();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        initOnBackPressed();

        //Thread animation
        running = true;
        runningToken = new Object();
        new Thread(new VehiclesAnimationRunnable()).start();
        new Thread(new MapRedrawRunnable()).start();

        // locationListener is only null if initMap has not run; tracking restarts only if the user
        // had it on before onStop.
        if (locationListener != null && isListenForCoordinates) {
            locationListener.startGetLocation();
        }

        // Forcing first and then unpausing lets the new polling thread fetch on its first pass
        // instead of waiting 5 seconds.
        forceServerRequest();
        unpauseServerRequest();

        // A queued station takes priority; otherwise the station sheet that was open before onStop
        // restarts its forecasts with the remembered stationId.
        if (startWithStationId != 0) {
            showStationForecastsById(startWithStationId, true);
            startWithStationId = 0;
        } else if (stationForecastsView != null) {
            stationForecastsView.startShowForecasts(stationId);
        }

        // Independent of the station branch, so a vehicle sheet left open before onStop restarts
        // with the remembered vehicleId.
        if (vehicleForecastsView != null)
            vehicleForecastsView.startShowForecasts(vehicleId);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("update_log", "onResume");

        // post runs the runnable at once, and the runnable then schedules itself every 30 seconds
        // until onPause removes it.
        handler.post(updateNewsTaskRunnable);

        String newCityCode = SettingsStorage.getCityCode();
        // On a city switch, polling is paused while the map, stations and search list are rebuilt
        // for the new city, open forecasts are hidden, and all routes of DataCache.routes become
        // visible.
        if (!newCityCode.equals(currentCityCode)) {
            pauseServerRequest();
            currentCityCode = newCityCode;
            ServerCity c = DataCache.citiesHash.get(currentCityCode);
            map.getController().setCenter(new GeoPoint(c.lat, c.lon));
            fillMapByStations();
            fillSearchByStations();
            hideAllForecasts();
            // Joins route ids with commas, for example ids 3, 7 and 12 give "3,7,12", which is the
            // format the polling thread splits.
            StringBuilder rids = new StringBuilder();
            String delim = "";
            for (ServerRoute r : DataCache.routes) {
                rids.append(delim).append(r.id);
                delim = ",";
            }
            SettingsStorage.setVisibleRoutesIds(rids.toString());
            // Polling resumes with maxk reset and no 5-second wait, so vehicles of the new routes
            // are fetched on the next loop pass.
            forceServerRequest();
            unpauseServerRequest();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("update_log", "onPause");

        // An unfinished news request is cancelled so its onPostExecute does not touch the icon
        // while the fragment is paused.
        if(updateNewsTask!=null && updateNewsTask.getStatus() != AsyncTask.Status.FINISHED)
            updateNewsTask.cancel(true);

        handler.removeCallbacks(updateNewsTaskRunnable); //Останавливаем таймер
    }

    @Override
    public void onStop()
    {
        super.onStop();

        deInitOnBackPressed();

        // Stops updates but leaves isListenForCoordinates set, which is what lets onStart restart
        // them.
        if (locationListener != null)
            locationListener.stopGetLocation();

        pauseServerRequest();

        // Both collections are cleared under the same lock the polling and redraw threads take, so
        // neither thread sees a half-cleared state; the next poll after onStart creates the
        // markers again.
        synchronized (lockMarkersHashMap) {
            markerHashMap.clear();
            vehicles.clear();
        }

        // The forecast views are kept, not nulled, so onStart can restart them with the saved
        // stationId and vehicleId.
        if (stationForecastsView != null)
            stationForecastsView.stopShowForecasts();
        if (vehicleForecastsView != null)
            vehicleForecastsView.stopShowForecasts();

        //Stop thread
        running = false;
    }

    /**
     * Puts lastServerRequest far enough in the past that the elapsed-seconds test in the polling
     * loop passes at once, and resets maxk to 0 for that request.
     */
    public static void forceServerRequest()
    {
        maxk = 0;
        lastServerRequest = new Date(1483228800);
    }

    /**
     * Only stops new polls from starting; markers already on the map stay and keep animating.
     */
    public static void pauseServerRequest()
    {
        serverRequestsPause = true;
    }
    public static void unpauseServerRequest()
    {
        serverRequestsPause = false;
    }

    /**
     * Static so callers can queue a station before the fragment exists; the next onStart consumes
     * the id.
     */
    public static void setStartWithStationId(int stationId) {
        startWithStationId = stationId;
    }

    /**
     * Created in initMap; null until then, which the checks in onStart and onStop guard against.
     */
    MyLocationListener locationListener = null;
    /**
     * Guards markerHashMap and the vehicles overlay, which the polling thread changes and the
     * UI-thread redraw reads.
     */
    final Object lockMarkersHashMap = new Object();
    /**
     * Vehicle markers keyed by the server's vehicle id. New markers are added only while the map
     * holds at most 1000 entries, so it can reach 1001.
     */
    final Map<String, CustomVehicleMarker> markerHashMap = new HashMap<>();
    /**
     * Set in onStart and cleared in onStop; both background loops test it on every pass.
     */
    boolean running = false;
    /** Renewed by each onStart; a thread started earlier sees the change and ends. */
    private volatile Object runningToken;
    /**
     * Time the last poll began; the loop fetches again once at least 5 whole seconds have passed.
     */
    private static Date lastServerRequest;
    /**
     * At most one of the two forecast views is filled at a time by the click handlers; stationId
     * and vehicleId keep what they showed so onStart can restart them.
     */
    private StationForecastsView stationForecastsView = null;
    private int stationId;
    private String vehicleId;
    private VehicleForecastsView vehicleForecastsView = null;
    /**
     * Latest news request, kept so onPause and the next timer tick can cancel it if still running.
     */
    private UpdateNewsTask updateNewsTask = null;

    /**
     * Added as the last overlay so taps on empty map reach it; it hides any open forecasts and
     * drops both views, so onStart will not restart them.
     */
    public class EmptyClickOverlay extends Overlay {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
            hideAllForecasts();
            stationForecastsView = null;
            vehicleForecastsView = null;
            // Returning false leaves the tap unconsumed, so other overlays can still react to it.
            return false;
        }

        /**
         * Draws nothing; the overlay exists only to receive taps.
         */
        @Override
        public void draw(Canvas c, MapView osmv, boolean shadow) {

        }
    }

    /**
     * Background polling loop, one thread per onStart, running until the running flag is cleared
     * in onStop or a later onStart starts its own. Every 5 seconds it fetches vehicle animations
     * for the visible routes and updates markerHashMap and the vehicles overlay under
     * lockMarkersHashMap, which the UI-thread redraw also takes.
     */
    public class VehiclesAnimationRunnable implements Runnable {
        /**
         * Captures the runningToken in force when the thread object is built in onStart; the loop
         * ends as soon as the field holds a different token.
         */
        private final Object token = runningToken;

        @Override
        public void run() {
            // Same effect as forceServerRequest, so a freshly started thread fetches on its first
            // pass.
            maxk = 0;
            lastServerRequest = new Date(1483228800);
            while (running && token == runningToken) {
                try {
                    // Elapsed time is compared in whole seconds, so 4999 ms gives 4 and waits,
                    // while 5000 ms gives 5 and fetches, unless polling is paused.
                    if ((new Date().getTime() - lastServerRequest.getTime()) / 1000 >= 5 && !serverRequestsPause) { // Обновляем раз в 5 секунд
                        // Stamped before the request, so a failed or empty response also waits the
                        // full 5 seconds before the next try.
                        lastServerRequest = new Date();
                        String visibleRids = SettingsStorage.getVisibleRoutesIds();
                        // The visible route ids as strings; "3,7" gives ["3","7"], and an empty
                        // setting gives [""], which matches no route, so every marker is removed.
                        List<String> separated = new ArrayList<String>(Arrays.asList(visibleRids.split(",")));
                        synchronized (lockMarkersHashMap) {
                            // Markers whose route is no longer visible are collected first and
                            // removed afterwards, because removing from the map while iterating
                            // its key set would throw ConcurrentModificationException.
                            Set<String> keys = markerHashMap.keySet();
                            ArrayList<String> idsToRemove = new ArrayList<>();
                            for (String key : keys) {
                                CustomVehicleMarker cm = markerHashMap.get(key);
                                if (!separated.contains(Integer.toString(cm.routeId)))
                                    idsToRemove.add(key);
                            }
                            for (String key : idsToRemove) {
                                CustomVehicleMarker cm = markerHashMap.get(key);
                                // Dropping the selected vehicle also clears the selection and
                                // removes its route polyline from the map.
                                if (cm.selected) {
                                    selectedVehicleMarker = null;
                                    if (polylines.getItems() != null)
                                        polylines.remove(cm.customRoute);
                                }
                                vehicles.remove(cm);
                                markerHashMap.remove(key);
                            }
                        }
                        // Blocking network call made outside the lock, so the redraw thread keeps
                        // animating while it waits; visible ids and maxk go with the city code.
                        List<ServerAnim> anims = Server.getApi9Instance().getAnims(SettingsStorage.getCityCode(), visibleRids, Integer.toString(maxk)).execute().body();
                        // An empty body skips this round; since lastServerRequest was already
                        // updated, the next attempt comes 5 seconds later.
                        if (anims == null) {
                            Log.d("VehiclesAnimationRun", "anims == null ");
                            continue;
                        }
                        Log.d("VehiclesAnimationRun", "anims.size = " + anims.size());
                        Date cur = new Date();
                        synchronized (lockMarkersHashMap) {
                            for (int i = 0; i < anims.size(); ++i) {
                                ServerAnim anim = anims.get(i);
                                // Coordinates arrive as integers scaled by one million and are
                                // turned into degrees here, for example 56500000 becomes 56.5.
                                anim.lng /= 1000000.0;
                                anim.lat /= 1000000.0;
                                // maxk ends each response holding the largest anim_key seen so
                                // far, and that value goes into the next request.
                                if (anim.anim_key > maxk)
                                    maxk = anim.anim_key;
                                List<ServerAnimPoint> serverAnimPoints = anim.anim_points;
                                // A missing point list is treated as empty, so the marker then
                                // starts at the vehicle's own position.
                                if (serverAnimPoints == null)
                                    serverAnimPoints = new ArrayList<>();
                                for (int j = 0; j < serverAnimPoints.size(); ++j) {
                                    ServerAnimPoint pt = serverAnimPoints.get(j);
                                    pt.lat /= 1000000.0;
                                    pt.lon /= 1000000.0;
                                }

                                CustomVehicleMarker marker = null;
                                ServerRoute route = DataCache.routesHash.get(anim.rid);
                                // A vehicle whose route is not in DataCache.routesHash gets no
                                // marker and is skipped.
                                if (route != null) {
                                    // A marker is created only for an id not yet in the map and
                                    // while the map holds 1000 or fewer entries; known ids reuse
                                    // their marker below.
                                    if (!markerHashMap.containsKey(anim.id) && markerHashMap.size() <= 1000) {
                                        marker = new CustomVehicleMarker(map);
                                        marker.id = anim.id;
                                        marker.routeType = anim.rtype;
                                        marker.setIconsByRouteType(mActivity, anim.rtype);

                                        marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
                                        // Starts at the first animation point, or at the vehicle's
                                        // reported position with its direction less 90 when there
                                        // are no points.
                                        ServerAnimPoint p;
                                        if (serverAnimPoints.size() > 0)
                                            p = serverAnimPoints.get(0);
                                        else
                                            p = new ServerAnimPoint(0, anim.lat, anim.lng, anim.dir-90);

                                        marker.setCurrentAnimPosition(p.lat, p.lon, p.dir);
                                        markerHashMap.put(anim.id, marker);
                                        vehicles.add(marker);
                                        // Each click toggles this vehicle's selection. Selecting
                                        // draws its route and fills the sheet with vehicle
                                        // forecasts; deselecting removes the route and hides the
                                        // sheet.
                                        marker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                                            @Override
                                            public boolean onMarkerClick(Marker marker, MapView mapView) {
                                                final CustomVehicleMarker cm = (CustomVehicleMarker) marker;
                                                cm.selected = !cm.selected;
                                                int rid = cm.routeId;
                                                ArrayList<Integer> rids = new ArrayList<>();
                                                rids.add(rid);

                                                // The sheet is emptied and both view references
                                                // dropped before deciding, so a previously open
                                                // station or vehicle view is discarded either way.
                                                bottomSheetStationWhite.removeAllViews();
                                                stationForecastsView = null;
                                                vehicleForecastsView = null;
                                                if (cm.selected) {
                                                    selectedVehicleMarker = cm;
                                                    CustomRoute cr = new CustomRoute(rids, cm.routeType);
                                                    cr.show();
                                                    cm.customRoute = cr;
                                                    polylines.add(cr);

                                                    vehicleForecastsView = new VehicleForecastsView(mActivity);
                                                    bottomSheetStationWhite.removeAllViews();
                                                    bottomSheetStationWhite.addView(vehicleForecastsView);
                                                    vehicleForecastsView.startShowForecasts(cm.id);
                                                    vehicleId = cm.id;

                                                    bottomSheetStationBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

                                                    // Builds the sheet header from cached route data,
                                                    // for example a type named "Bus" and number 5 give
                                                    // "Bus №5", a missing type gives just "№5", and the
                                                    // description reads "from -> to" with the end
                                                    // stations' names.
                                                    ServerRoute sr = DataCache.routesHash.get(cm.routeId);
                                                    ServerStation from = DataCache.stationsHash.get(sr.from_station_id);
                                                    ServerStation to = DataCache.stationsHash.get(sr.to_station_id);
                                                    ServerRouteType serverRouteType = DataCache.routeTypes.get(sr.type);
                                                    String routeTypeName = ((serverRouteType == null) ? "" : serverRouteType.name + " ");
                                                    vehicleForecastsView.setRouteName(routeTypeName + "№" + sr.number);
                                                    vehicleForecastsView.setRouteDescription(from.name + " -> " + to.name);
                                                    vehicleForecastsView.setRouteType(sr.type);
                                                    vehicleForecastsView.updateRouteFav(sr.id);
                                                } else {
                                                    selectedVehicleMarker = null;
                                                    polylines.remove(cm.customRoute);

                                                    bottomSheetStationBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                                }

                                                // Returning true consumes the click so no other
                                                // overlay handles it.
                                                return true;
                                            }
                                        });
                                    } else {
                                        marker = markerHashMap.get(anim.id);
                                    }
                                }
                                // Fields are refreshed on every response; lastResponseTime feeds
                                // the 120-second expiry check below.
                                if (marker != null) {
                                    marker.lastResponseTime = cur;
                                    marker.routeId = anim.rid;
                                    marker.routeNumber = anim.rnum;
                                    // The server sends these flags as strings, and only "1" counts
                                    // as true.
                                    marker.hasLowFloor = anim.low_floor.equals("1");
                                    marker.hasWifi = anim.wifi.equals("1");

                                    // Points are replayed only when the batch key changed, so a
                                    // repeated response does not restart the same animation.
                                    if (serverAnimPoints.size() > 0 && marker.anim_key != anim.anim_key) {
                                        marker.anim_key = anim.anim_key;
                                        marker.playAnimPoints(serverAnimPoints);
                                    }
                                }
                            }

                            // Second pruning pass: a marker goes if it has not appeared for more
                            // than 120 seconds, so 121 s removes it and 120 s keeps it, or if its
                            // route left the visible list read at the start of this pass.
                            Set<String> keys = markerHashMap.keySet();
                            ArrayList<String> idsToRemove = new ArrayList<>();
                            for (String key : keys) {
                                CustomVehicleMarker cm = markerHashMap.get(key);
                                if ((cur.getTime() - cm.lastResponseTime.getTime()) / 1000 > 120 || !separated.contains(Integer.toString(cm.routeId))) {
                                    idsToRemove.add(key);
                                }
                            }
                            for (String key : idsToRemove) {
                                CustomVehicleMarker cm = markerHashMap.get(key);
                                if (cm.selected) {
                                    selectedVehicleMarker = null;
                                    if (polylines.getItems() != null)
                                        polylines.remove(cm.customRoute);
                                    }
                                vehicles.remove(cm);
                                markerHashMap.remove(key);
                            }
                        }
                        // Skips the sleep; the next pass fails the 5-second test and then sleeps.
                        continue;
                    }
                    // Short sleep between checks, so a forced request starts within about 10 ms.
                    Thread.sleep(10);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Spinner adapter whose rows come from the Types enum; adapter position i is
     * Types.values()[i], which the menu handler relies on.
     */
    private static class SelectStationTypesAdapter extends ArrayAdapter<String> {

        /**
         * Rows with drawableRes -1 are headers or spacers, drawn without an icon or border.
         */
        public static enum Types {
            DefaultRoutes(-1, "Показать транспорт на карте:"),
            ShowAllRoutes(R.drawable.menu_item_search_ico, "Все маршруты"),
            ShowFavoriteRoutes(R.drawable.menu_item_fav_ico, "Избранные маршруты"),
            Empty(-1, ""),
            Default(-1, "Выбрать остановку:"),
            SearchStationByWord(R.drawable.menu_item_search_ico, "Поиск по ключевому слову"),
            ShowFavoriteStations(R.drawable.menu_item_fav_ico, "Избранные остановки"),
            SearchLast10Stations(R.drawable.menu_item_last_ico, "Последние 10 остановок"),
            ShowNearestStations(R.drawable.menu_item_nearest_ico, "Ближайшие остановки"),
            SearchStationOnMap(R.drawable.menu_item_map_ico, "Поиск остановки на карте");

            private int drawableRes;
            private String text;

            Types(int drawableRes, String text) {
                this.drawableRes = drawableRes;
                this.text = text;
            }

            public int getDrawableRes() {
                return drawableRes;
            }

            public String getText() {
                return text;
            }

            /**
             * Texts in enum declaration order, which fixes each row's position in the spinner.
             */
            public static String[] getValues(Context context) {
                String values[] = new String[Types.values().length];
                int i = 0;
                for (Types type : Types.values()) {
                    values[i] = type.getText();
                    i++;
                }
                return values;
            }
        }

        /**
         * Set by initMenu; called from the drop-down rows' touch listener, not from the spinner's
         * selection listener.
         */
        public SelectStationTypesAdapterListener clickListener;
        public int selectedItemPos;

        public SelectStationTypesAdapter(Context context) {
            super(context, R.layout.menu_spinner_item, Types.getValues(context));
        }

        /**
         * The collapsed spinner face; position 0 and rows without a real drawable show no icon.
         */
        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.menu_spinner_item, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.itemTextView);
            Types type = Types.values()[position];
            textView.setText(type.getText());
            if (position > 0 && type.getDrawableRes() > 0) {
                textView.setCompoundDrawablesWithIntrinsicBounds(type.getDrawableRes(), 0, 0, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            return convertView;
        }

        /**
         * The touch listener is attached only when a row is first inflated, so it reads the
         * position from the view tag, which is rewritten on every bind; a recycled row therefore
         * reports its current position.
         */
        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.menu_spinner_item, null);
                final View finalView = view;
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        selectedItemPos = (int) finalView.getTag();
                        if (clickListener != null)
                            clickListener.onSelect(selectedItemPos);
                        // Returning false leaves the touch unconsumed, so the spinner still
                        // handles it as usual.
                        return false;
                    }
                });
            }

            view.setTag(position);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.linearButton);
            TextView textView = (TextView) view.findViewById(R.id.itemTextView);
            Types type = Types.values()[position];
            textView.setText(type.getText());
            // Header and spacer rows lose the bordered background that option rows get.
            if (type.getDrawableRes() == -1)
                layout.setBackgroundDrawable(null);
            else
                layout.setBackgroundResource(R.drawable.corner_border);
            if (position > 0 && type.getDrawableRes() > 0) {
                textView.setCompoundDrawablesWithIntrinsicBounds(type.getDrawableRes(), 0, 0, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            return view;
        }
    }

    public interface SelectStationTypesAdapterListener {
        void onSelect(int pos);
    }

    /**
     * The sheet is emptied first, so an id missing from DataCache.stationsHash leaves the sheet
     * empty and changes nothing else; a known station opens collapsed, is recorded as viewed, and
     * becomes the selected station.
     */
    public void showStationForecastsById(int stationId, boolean moveMapCenter) {
        bottomSheetStationWhite.removeAllViews();
        stationForecastsView = null;
        vehicleForecastsView = null;
        if (DataCache.stationsHash.containsKey(stationId)) {
            ServerStation station = DataCache.stationsHash.get(stationId);

            this.stationId = stationId;
            stationForecastsView = new StationForecastsView(mActivity);
            bottomSheetStationWhite.removeAllViews();
            bottomSheetStationWhite.addView(stationForecastsView);
            stationForecastsView.startShowForecasts(station.id);
            SettingsStorage.insertViewedStation(station.id);

            bottomSheetStationBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            stationForecastsView.setStationName(station.name);
            stationForecastsView.setStationDescription(station.description);
            stationForecastsView.setStationType(station.type);
            stationForecastsView.updateStationFav(station.id);
            selectedStation = station;

            // Optionally centres on the station at zoom 16.
            if (moveMapCenter) {
                map.getController().setCenter(new GeoPoint(station.lat0, station.lon0));
                map.getController().setZoom(16);
            }
        }
    }

    /**
     * Rebuilds all station markers: existing items are copied first because removing them from the
     * overlay while iterating its own list would change that list mid-loop.
     */
    public void fillMapByStations() {
        List<Overlay> items = new ArrayList<>(stations.getItems());
        for (Overlay o : items)
            stations.remove(o);

        for (int i = 0; i < DataCache.stations.size(); i++) {
            final ServerStation serverStation = DataCache.stations.get(i);
            final CustomStationMarker stmarker = new CustomStationMarker(map);
            stmarker.station = serverStation;
            stmarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker, MapView mapView) {
                    CustomStationMarker csm = (CustomStationMarker) marker;
                    // Opens the station only when no station is selected; while one is selected,
                    // tapping another station marker does nothing.
                    if (selectedStation == null) {
                        bottomSheetStationWhite.removeAllViews();
                        stationForecastsView = null;
                        vehicleForecastsView = null;
                        stationId = csm.station.id;
                        stationForecastsView = new StationForecastsView(mActivity);
                        bottomSheetStationWhite.removeAllViews();
                        bottomSheetStationWhite.addView(stationForecastsView);
                        stationForecastsView.startShowForecasts(csm.station.id);
                        SettingsStorage.insertViewedStation(csm.station.id);
                        bottomSheetStationBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        stationForecastsView.setStationName(csm.station.name);
                        stationForecastsView.setStationDescription(csm.station.description);
                        stationForecastsView.setStationType(csm.station.type);
                        stationForecastsView.updateStationFav(csm.station.id);
                        selectedStation = csm.station;
                    }

                    return true;
                }
            });
            // Type 0 gets the plain station icon, and every other type gets the tram icon.
            if (serverStation.type == 0) {
                stmarker.setIcon(getResources().getDrawable(R.drawable.station));
            } else {
                stmarker.setIcon(getResources().getDrawable(R.drawable.tram_station));
            }
            stmarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
            stmarker.setPosition(new GeoPoint(serverStation.lat0, serverStation.lon0));

            stations.add(stmarker);
        }
    }

    public void fillSearchByStations() {
        // The adapter receives its own copy of the cached station list.
        searchTextView.setAdapter(new MySearchStationsArrayAdapter(getContext(), new ArrayList<ServerStation>(DataCache.stations)));
    }

    /**
     * Hides the sheet and clears whichever selection exists; a selected vehicle is also unmarked
     * and its route polyline removed. Callers null the forecast views themselves.
     */
    public void hideAllForecasts() {
        if (selectedStation != null) {
            bottomSheetStationBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            selectedStation = null;
        }
        if (selectedVehicleMarker != null) {
            bottomSheetStationBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            selectedVehicleMarker.selected = false;
            polylines.remove(selectedVehicleMarker.customRoute);
            selectedVehicleMarker = null;
        }
    }

    private void initMap() {
        final String suffix;
        if(getResources().getDisplayMetrics().density >= 1.5)
            suffix = "@2x.png";
        else
            suffix = ".png";

        int tiles_size = getResources().getDisplayMetrics().density >= 1.5 ? 512 : 256;
        map.setTileSource(new OnlineTileSourceBase("", 10, 18, tiles_size, "", new String[] { SettingsStorage.getMapsUrl() }) {
            @Override
            public String getTileURLString(MapTile aTile) {
                // Example tile URL for zoom 14 at x 100, y 200 on a dense screen: base +
                // "getTile.php?z=14&x=100&y=200&e=@2x.png".
                return getBaseUrl()
                        + "getTile.php?z=" + aTile.getZoomLevel()
                        + "&x=" + aTile.getX()
                        + "&y=" + aTile.getY()
                        + "&e=" + suffix;
            }
        });
        // The delayed listener fires once scrolling has paused for 1000 ms and saves the centre as
        // "latE6;lonE6", for example "56500000;84970000", which initMap reads back on the next
        // start.
        map.setMapListener(new DelayedMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent e) {
                IGeoPoint center = map.getMapCenter();
                String scenter = Integer.toString(center.getLatitudeE6()) + ";" + Integer.toString(center.getLongitudeE6());
                SettingsStorage.setLastMapCenter(scenter);
                return true;
            }

            @Override
            public boolean onZoom(ZoomEvent e) {
                return true;
            }

        }, 1000));
        map.setMultiTouchControls(true);
        final IMapController mapController = map.getController();
        // Starts at zoom 14, centred on the saved map centre if there is one, otherwise on the
        // stored city's centre.
        mapController.setZoom(14);
        GeoPoint startPoint = null;
        String sLastMapCenter = SettingsStorage.getLastMapCenter();
        if(sLastMapCenter != null && !sLastMapCenter.isEmpty()){
            String[] arr = sLastMapCenter.split(";");
            startPoint = new GeoPoint(Integer.parseInt(arr[0]), Integer.parseInt(arr[1]));
        }
        if(startPoint == null) {
            ServerCity c = DataCache.citiesHash.get(SettingsStorage.getCityCode());
            startPoint = new GeoPoint(c.lat, c.lon);
        }
        mapController.setCenter(startPoint);

        // Overlay order sets drawing order from bottom to top: route polylines, own position,
        // stations, vehicles, and the tap-catching overlay last.
        polylines = new FolderOverlay();
        vehicles =  new CustomFolderOverlay();
        vehicles.showZoomAbove =  10;
        stations =  new CustomFolderOverlay();
        stations.showZoomAbove =  16;
        map.getOverlays().add(polylines);

        myLocationMarker = new Marker(map);
        // The position marker swallows clicks, so tapping it opens nothing.
        myLocationMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker, MapView mapView) {
                return true;
            }
        });
        myLocationMarker.setIcon(getResources().getDrawable(R.drawable.position2x));
        myLocationMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_CENTER);
        myLocationMarker.setEnabled(false);
        map.getOverlays().add(myLocationMarker);

        map.getOverlays().add(stations);
        map.getOverlays().add(vehicles);
        map.getOverlays().add(new EmptyClickOverlay());

        fillMapByStations();

        locationListener = new MyLocationListener(mActivity, new MyLocationListener.CoordinatesListener() {
            @Override
            public void onSuccess(double lat, double lng) {
                // Recenter only when the position is outside the visible area
                IGeoPoint northwest = map.getProjection().fromPixels(0, 0);
                // The visible area is bounded by the top-left and bottom-right pixel corners; a
                // fix north, south, east or west of that box recentres at zoom 16, while a fix
                // inside only moves the marker.
                IGeoPoint southeast = map.getProjection().fromPixels(map.getWidth(), map.getHeight());
                if (northwest.getLatitude() < lat || northwest.getLongitude() > lng || southeast.getLatitude() > lat || southeast.getLongitude() < lng) {
                    mapController.setZoom(16);
                    mapController.setCenter(new GeoPoint(lat, lng));
                }
                myLocationMarker.setPosition(new GeoPoint(lat, lng));
            }

            @Override
            public void onFailure(String status) {
                // Failures are shown in a dialog with the status text appended to the fixed
                // message.
                new android.support.v7.app.AlertDialog.Builder(getActivity())
                        .setTitle("Ошибка")
                        .setMessage("При получении координат с GPS " + status)
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

    }

    /**
     * Each drop-down choice hides the spinner and runs the matching block; choices are compared by
     * enum value, and the header and spacer rows match no block.
     */
    private void initMenu() {
        final SelectStationTypesAdapter typesAdapter = new SelectStationTypesAdapter(getContext());
        spinner.setAdapter(typesAdapter);
        typesAdapter.clickListener = new SelectStationTypesAdapterListener() {
            @Override
            public void onSelect(int pos) {
                spinner.setVisibility(View.GONE);
                // All routes become visible, polling is forced and zoom reset to 14; if tracking
                // was on, onNavClick turns it off.
                if (SelectStationTypesAdapter.Types.values()[pos]== SelectStationTypesAdapter.Types.ShowAllRoutes) {
                    StringBuilder rids = new StringBuilder();
                    String delim = "";
                    for (ServerRoute r : DataCache.routes) {
                        rids.append(delim).append(r.id);
                        delim = ",";
                    }
                    SettingsStorage.setVisibleRoutesIds(rids.toString());
                    forceServerRequest();
                    map.getController().setZoom(14);
                    if (isListenForCoordinates){
                        onNavClick();
                    }
                }
                if (SelectStationTypesAdapter.Types.values()[pos]== SelectStationTypesAdapter.Types.ShowFavoriteRoutes) {
                    // Visible routes become the favourite route ids as stored, in the same
                    // comma-separated form.
                    SettingsStorage.setVisibleRoutesIds(SettingsStorage.getFavRoutesIds());
                    forceServerRequest();
                    map.getController().setZoom(14);
                    if (isListenForCoordinates){
                        onNavClick();
                    }
                }
                if (SelectStationTypesAdapter.Types.values()[pos]== SelectStationTypesAdapter.Types.SearchStationByWord) {
                    searchTextView.requestFocus();
                    searchTextView.setText("");
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    if (isListenForCoordinates){
                        onNavClick();
                    }
                }
                if (SelectStationTypesAdapter.Types.values()[pos]== SelectStationTypesAdapter.Types.ShowFavoriteStations) {
                    if (isListenForCoordinates) {
                        onNavClick();
                    }
                    onFavClick();
                }
                // Turns tracking on if needed, centres on the position marker at zoom 15, and
                // empties the visible routes, so polling removes every vehicle.
                if (SelectStationTypesAdapter.Types.values()[pos]== SelectStationTypesAdapter.Types.ShowNearestStations) {
                    if (!isListenForCoordinates) {
                        onNavClick();
                    }
                    map.getController().setCenter(myLocationMarker.getPosition());
                    map.getController().setZoom(15);
                    SettingsStorage.setVisibleRoutesIds("");
                    forceServerRequest();
                }
                // Empties the visible routes like the nearest-stations choice, but centres on the
                // stored city instead of the current position.
                if (SelectStationTypesAdapter.Types.values()[pos]== SelectStationTypesAdapter.Types.SearchStationOnMap) {
                    ServerCity c = DataCache.citiesHash.get(SettingsStorage.getCityCode());
                    SettingsStorage.setVisibleRoutesIds("");
                    forceServerRequest();
                    map.getController().setCenter(new GeoPoint(c.lat, c.lon));
                    map.getController().setZoom(15);
                }
                // Fills the search box with the entry's label and opens the drop-down half a
                // second later instead of at once.
                if (SelectStationTypesAdapter.Types.values()[pos]== SelectStationTypesAdapter.Types.SearchLast10Stations) {
                    searchTextView.requestFocus();
                    searchTextView.setText("Последние 10");
                    searchTextView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchTextView.showDropDown();
                        }
                    }, 500);

                }
            }
        };

        // Selection is handled by the drop-down touch listener, so these callbacks are
        // intentionally empty.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initBottomSheetBar() {
        bottomSheetStationBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // The expand button is shown in every state except fully expanded.
                if(newState == BottomSheetBehavior.STATE_EXPANDED)
                    expandButton.setVisibility(View.GONE);
                else
                    expandButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Threshold 1 makes station suggestions appear after the first typed character.
     */
    private void initToolbar() {
        toolbar.inflateMenu(R.menu.main_options);
        searchTextView.setupOnDismiss();
        searchTextView.setThreshold(1);
        fillSearchByStations();
        searchTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ServerStation serverStation = (ServerStation) parent.getItemAtPosition(position);

                // Unlike a marker tap, this always opens the chosen station, because any open
                // station or vehicle is hidden first.
                hideAllForecasts();
                stationForecastsView = null;
                vehicleForecastsView = null;
                stationId = serverStation.id;
                stationForecastsView = new StationForecastsView(mActivity);
                bottomSheetStationWhite.removeAllViews();
                bottomSheetStationWhite.addView(stationForecastsView);
                stationForecastsView.startShowForecasts(serverStation.id);
                SettingsStorage.insertViewedStation(serverStation.id);
                bottomSheetStationBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                stationForecastsView.setStationName(serverStation.name);
                stationForecastsView.setStationDescription(serverStation.description);
                stationForecastsView.setStationType(serverStation.type);
                stationForecastsView.updateStationFav(serverStation.id);
                selectedStation = serverStation;

                // Hides the keyboard and clears the box, then centres on the station at zoom 17,
                // closer than the other ways of opening a station.
                InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                searchTextView.clearFocus();
                searchTextView.setText("");
                map.getController().setCenter(new GeoPoint(serverStation.lat0, serverStation.lon0));
                map.getController().setZoom(17);
            }
        });
    }

    /**
     * Checks in order: with neither GPS nor network location on it asks to enable location,
     * without fine-location permission it asks for it, and only when both pass does it toggle
     * tracking together with the marker and button icon.
     */
    @OnClick(R.id.navButton)
    void onNavClick() {
        LocationManager locationManager =
                (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetwEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!isGPSEnabled && !isNetwEnabled)
            FragmentUtil.requestGPSWorking(getActivity());
        else if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            FragmentUtil.requestGPSPermission(getActivity());
        } else {
            if (!isListenForCoordinates) {
                Log.d("location", "locationManager.requestLocationUpdates");
                myLocationMarker.setEnabled(true);
                locationListener.startGetLocation();
                isListenForCoordinates = true;
                navButton.setImageResource(R.drawable.naviblackdown2x);
            } else {
                Log.d("location", "locationManager.removeUpdates");
                myLocationMarker.setEnabled(false);
                locationListener.stopGetLocation();
                isListenForCoordinates = false;
                navButton.setImageResource(R.drawable.naviblack2x);
            }
        }
    }

    /**
     * For request code 125 with the first result granted, it performs the same toggle as
     * onNavClick, which normally turns tracking on after the user grants permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length > 0 && grantResults.length > 0) {
            Log.v("", "Permission: " + permissions[0] + "was " + grantResults[0]);
        }
        if (requestCode == 125 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!isListenForCoordinates) {
                    Log.d("location", "locationManager.requestLocationUpdates");
                    myLocationMarker.setEnabled(true);
                    locationListener.startGetLocation();
                    isListenForCoordinates = true;
                    navButton.setImageResource(R.drawable.naviblackdown2x);
                } else {
                    Log.d("location", "locationManager.removeUpdates");
                    myLocationMarker.setEnabled(false);
                    locationListener.stopGetLocation();
                    isListenForCoordinates = false;
                    navButton.setImageResource(R.drawable.naviblack2x);
                }
            }
        }
    }

    @OnClick(R.id.filterButton)
    void onFilterClick() {
        FilterActivity.start(mActivity);
    }

    @OnClick(R.id.favButton)
    void onFavClick() {
        FavActivity.start(mActivity);
    }

    @OnClick(R.id.main_menu)
    void onMainMenuClick() {
        startActivity(new Intent(getContext(), MenuActivity.class));
    }

    @OnClick(R.id.expand_btn)
    void onExpandBtnClick() {
        bottomSheetStationBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @OnClick(R.id.zoomInButton)
    void onZoomInClick() {
        map.getController().zoomIn();
    }

    @OnClick(R.id.zoomOutButton)
    void onZoomOutClick() {
        map.getController().zoomOut();
    }

    @OnClick(R.id.newsButton)
    void onNewsClick(){
        getContext().startActivity(new Intent(getContext(), NewsActivity.class));
    }

    /**
     * The listener is registered only when the host activity implements
     * BackPressedListenerController; otherwise Back never reaches the sheet.
     */
    private void initOnBackPressed(){
        if(mActivity instanceof BackPressedListenerController){
            ((BackPressedListenerController)mActivity).addOnBackPressedListener(backPressedListener);
        }
    }

    private void deInitOnBackPressed(){
        if(mActivity instanceof BackPressedListenerController){
            ((BackPressedListenerController)mActivity).removeOnBackPressedListener(backPressedListener);
        }
    }

    private Handler handler;

    /**
     * News poll interval: 30 seconds.
     */
    private static final int POST_DELAYED_MILLIS = 30 * 1000; // ms
    /**
     * Each run cancels an unfinished request, starts a new one and schedules itself again, so
     * after a resume at 0 s requests go out at 0, 30, 60 s and so on until onPause removes it.
     */
    private Runnable updateNewsTaskRunnable = new Runnable()
    {
        public void run()
        {
            Log.d("update_log", "updateRunnable");
            if(updateNewsTask!=null && updateNewsTask.getStatus() != AsyncTask.Status.FINISHED)
                updateNewsTask.cancel(true);

            updateNewsTask = new UpdateNewsTask();
            updateNewsTask.execute();
            handler.postDelayed(updateNewsTaskRunnable, POST_DELAYED_MILLIS);
        }
    };

    /**
     * Fetches the news list as JSON and reports on the UI thread whether any item is newer than
     * the last read time.
     */
    private class UpdateNewsTask extends AsyncTask<Void, Void, Integer> {

        private ArrayList<ServerNews> serverNews;

        protected Integer doInBackground(Void... params) {
            // Stays null when any step throws, which onPostExecute treats as no new news.
            Integer responseCode = null;
            try
            {
                Log.d("update_log", "background-start");
                serverNews = new ArrayList<>();
                    String url = SettingsStorage.getNewsUrl() + "getNews.php?city=tomskgeo";
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(url)
                            .build();
                    Response response = client.newCall(request).execute();
                    // Only a 200 response is parsed; news dates use the pattern "yyyy-MM-dd
                    // HH:mm:ss".
                    if (response.code() == 200) {
                        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                        serverNews = gson.fromJson(response.body().string(), new TypeToken<ArrayList<ServerNews>>() {
                        }.getType());
                    }
                Log.d("update_log", "background end");
                responseCode = response.code();
                response.close();
            }
            catch(Exception exc) {
                exc.printStackTrace();
            }
            return responseCode;
        }

        /**
         * Runs on the UI thread; hasNew becomes true at the first item dated after the stored read
         * time, and the icon is set on every completed request, so a failed fetch shows the plain
         * icon.
         */
        protected void onPostExecute(Integer responseCode) {
            try {
                super.onPostExecute(responseCode);
                boolean hasNew = false;
                if (responseCode != null && responseCode == 200) {
                    Date latestReadNewsTime = SettingsStorage.getLatestReadNewsTime();
                    for (ServerNews news : serverNews) {
                        if (news.date.after(latestReadNewsTime)) { //если дата новости  больше последней прочитанной
                            hasNew = true;
                            break;
                        }
                    }
                }
                updateNewsIcon(hasNew);
            }
            catch(Exception exc){
                exc.printStackTrace();
            }
        }
    }

    private void updateNewsIcon(boolean hasNew){
        Log.d("update_log", "updateIcon");
        if(hasNew)
            newsButton.setImageResource(R.drawable.news2x_new);
        else
            newsButton.setImageResource(R.drawable.news2x);
    }

    /**
     * Redraw loop: about every 30 ms it asks the UI thread to advance each vehicle marker one
     * animation step under lockMarkersHashMap and then invalidate the map.
     */
    public class MapRedrawRunnable implements Runnable {
        /**
         * Captured when onStart builds the object, exactly as in the polling thread.
         */
        private final Object token = runningToken;

        @Override
        public void run() {
            // Ends once onStop clears running or a later onStart starts its own; a null activity
            // also stops it, because runOnUiThread needs one.
            while (running && token == runningToken && mActivity != null) {
                try {
                    // Marker steps and invalidate touch views, so they run on the UI thread; this
                    // thread only paces them.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (lockMarkersHashMap) {
                                for (Map.Entry<String, CustomVehicleMarker> entry : markerHashMap.entrySet()) {
                                    CustomVehicleMarker cm = entry.getValue();
                                    cm.doAnimStep();
                                }
                            }
                            map.invalidate();
                        }
                    });
                    // 30 ms between posts gives at most about 33 redraws per second.
                    Thread.sleep(30);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }
    }
}
