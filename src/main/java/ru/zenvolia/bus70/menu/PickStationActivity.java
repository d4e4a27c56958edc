/*
 * Lets the user pick a station on an osmdroid map and then opens StationForecastActivity for it.
 * onCreate sets up the tile source and the selected city's center, then creates one marker per
 * cached station. A delayed zoom listener swaps all marker icons between small and large whenever
 * the zoom crosses level 15, and lastZoom records which set is shown. The nav button toggles
 * following the user's location. isListenForCoordinates is shared by onNavClick, onStart and the
 * location callback, which recenters the map when a fix falls outside the visible area. The
 * location listener is rebuilt on every onStart and stopped in onStop.
 */
package ru.zenvolia.bus70.menu;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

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
import org.osmdroid.views.overlay.Marker;

import ru.zenvolia.bus70.FragmentUtil;
import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.main.MyLocationListener;
import ru.zenvolia.bus70.map.CustomStationMarker;
import ru.zenvolia.bus70.server.DataCache;
import ru.zenvolia.bus70.server.data.ServerCity;
import ru.zenvolia.bus70.server.data.ServerStation;
import ru.zenvolia.bus70.storage.SettingsStorage;

public class PickStationActivity extends AppCompatActivity {
    @BindView(R.id.map)
    public MapView map;
    @BindView(R.id.navButton)
    ImageView navButton;

    private MyLocationListener myLocationListener;
    /**
     * True while the map follows the user. It is not reset in onStop, so onStart resumes updates
     * if following was on.
     */
    boolean isListenForCoordinates = false;
    /**
     * Hidden until following is turned on; its position is still updated on every fix.
     */
    private Marker myLocationMarker;
    private IMapController mapController;
    /**
     * One marker per station, filled once and then reused so zoom changes only swap icons.
     */
    List<CustomStationMarker> markers;
    /**
     * The zoom level the current icons were chosen for. initMap sets it to 14 before any marker is
     * built.
     */
    private int lastZoom = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_station);
        ButterKnife.bind(this);
        // The list must exist and initMap must run first, because initStationMarkers reads
        // markers, map and lastZoom.
        markers = new ArrayList<>();
        initMap();
        initStationMarkers();


    }

    @Override
    protected void onStart() {
        super.onStart();

        // A new listener is made on each onStart and stopped in onStop.
        myLocationListener = new MyLocationListener(this, new MyLocationListener.CoordinatesListener() {
            @Override
            public void onSuccess(double latitude, double longitude) {
                // The visible bounds come from projecting the top-left and bottom-right screen
                // corners to coordinates.
                IGeoPoint northwestPoint = map.getProjection().fromPixels(0, 0);
                IGeoPoint southeastPoint = map.getProjection().fromPixels(map.getWidth(), map.getHeight());


                // Recenters only when following and the fix lies outside the visible box. Example:
                // if the top edge is at latitude 56.50 and the fix is at 56.52, the first test is
                // true, so the map zooms to 16 and centers on the fix.
                if (isListenForCoordinates && (northwestPoint.getLatitude() < latitude || northwestPoint.getLongitude() > longitude || southeastPoint.getLatitude() > latitude || southeastPoint.getLongitude() < longitude)) {
                    mapController.setZoom(16);
                    mapController.setCenter(new GeoPoint(latitude, longitude));
                }

                myLocationMarker.setPosition(new GeoPoint(latitude, longitude));
            }

            @Override
            public void onFailure(String message) {
                // Shows the listener's failure message in an alert appended to a fixed prefix; the
                // message text comes from MyLocationListener.
                new AlertDialog.Builder(PickStationActivity.this)
                        .setTitle("Ошибка")
                        .setMessage("При получении координат с GPS " + message)
                        .setPositiveButton(android.R.string.ok, null)
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
            }
        });

        // A fresh listener is created even when following is off, so onNavClick and onStop always
        // have one to call.
        if (isListenForCoordinates) {
            myLocationListener.startGetLocation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 11122) {
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetwEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Following is normally still off here, because onNavClick does not flip the flag when
            // both providers were off. Calling it now turns following on.
            if (isGPSEnabled || isNetwEnabled) {
                onNavClick();
            }
        }
    }


    private void initMap() {
        final String extension;

        // Screens with density 1.5 or more get the double-resolution tiles. The same threshold
        // below sets a 512 px tile size, so the file suffix and the size stay paired, e.g. density
        // 2.0 gives "@2x.png" and 512.
        if (getResources().getDisplayMetrics().density >= 1.5) {
            extension = "@2x.png";
        } else {
            extension = ".png";
        }

        int tileSize = 256;
        if (getResources().getDisplayMetrics().density >= 1.5) {
            tileSize = 512;
        }


        // The tile source allows zoom levels 10 to 18, uses the maps base URL from settings and
        // builds its own query. For example, zoom 14, x 3, y 5 on a low-density screen requests
        // getTile.php?z=14&x=3&y=5&e=.png.
        map.setTileSource(new OnlineTileSourceBase("", 10, 18, tileSize, "", new String[]{SettingsStorage.getMapsUrl()
        }) {
            @Override
            public String getTileURLString(MapTile aTile) {
                return getBaseUrl() + "getTile.php?z=" + aTile.getZoomLevel() + "&x=" + aTile.getX() + "&y=" + aTile.getY() + "&e=" + extension;
            }
        });


        map.setMultiTouchControls(true);

        // Events are delivered after a 50 ms delay. Scrolling needs no work, and zoom handling
        // only reacts when the level moves across the 15 boundary.
        map.setMapListener(new DelayedMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent event) {
                return true;
            }

            @Override
            public boolean onZoom(ZoomEvent event) {
                // Marker icons only change when the zoom crosses the 15 threshold
                if ((map.getZoomLevel() <= 15 && lastZoom <= 15) || (map.getZoomLevel() > 15 && lastZoom > 15)) {

                } else {
                    // lastZoom is set before initStationMarkers because that method picks icons
                    // from it. Example: going from 15 to 16 crosses the boundary, so lastZoom
                    // becomes 16 and the large icons are set, while 14 to 15 changes nothing.
                    lastZoom = map.getZoomLevel();
                    initStationMarkers();
                }

                return true;
            }

        }, 50));

        mapController = map.getController();
        // Must match the initial zoom below. It also makes the first initStationMarkers call choose
        // the small icons.
        lastZoom = 14;


        mapController.setZoom(14);


        ServerCity c = DataCache.citiesHash.get(SettingsStorage.getCityCode());
        // The start center is the coordinates of the city stored in settings, looked up in the
        // cached city map.
        GeoPoint startPoint = new GeoPoint(c.lat, c.lon);

        mapController.setCenter(startPoint);

        myLocationMarker = new Marker(map);

        // Returning true consumes taps on the user's own marker, so tapping it does nothing.
        myLocationMarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker, MapView mapView) {
                return true;
            }
        });
        myLocationMarker.setIcon(getResources().getDrawable(R.drawable.position2x));
        myLocationMarker.setAnchor(0.5f, 0.5f);
        myLocationMarker.setEnabled(false);
        map.getOverlays().add(myLocationMarker);
    }

    private void initStationMarkers() {
        // The first call builds the markers. Later calls, from zoom changes, only replace their
        // icons.
        if (markers.isEmpty()) {

            for (ServerStation serverStation : DataCache.stations) {


                final CustomStationMarker stmarker = new CustomStationMarker(map);
                stmarker.station = serverStation;

                stmarker.setAnchor(0.5f, 0.5f);
                GeoPoint startPoint = new GeoPoint(serverStation.lat0, serverStation.lon0);
                stmarker.setPosition(startPoint);
                stmarker.setOnMarkerClickListener(new Marker.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker, MapView mapView) {
                        CustomStationMarker customStationMarker = (CustomStationMarker) marker;
                        final ServerStation station = customStationMarker.station;

                        showConfirmationDialog(station);
                        return false;
                    }
                });

                // Above zoom 15 the full-size icons are used, otherwise the small ones. Type 0
                // gets the bus icon and every other type the tram icon.
                if (lastZoom > 15) {
                    if (serverStation.type == 0) {
                        stmarker.setIcon(getResources().getDrawable(R.drawable.station));
                    } else {
                        stmarker.setIcon(getResources().getDrawable(R.drawable.tram_station));
                    }

                } else {
                    if (serverStation.type == 0) {
                        stmarker.setIcon(getResources().getDrawable(R.drawable.station_small_marker_ico));
                    } else {
                        stmarker.setIcon(getResources().getDrawable(R.drawable.station_small_marker_rail_ico));
                    }
                }

                stmarker.setEnabled(true);
                markers.add(stmarker);
                map.getOverlays().add(stmarker);
            }
        } else {
            // Each marker keeps its station, so the icon can be chosen again without going back to
            // DataCache.
            for (CustomStationMarker stmarker : markers) {
                ServerStation serverStation = stmarker.station;

                if (lastZoom > 15) {
                    if (serverStation.type == 0) {
                        stmarker.setIcon(getResources().getDrawable(R.drawable.station));
                    } else {
                        stmarker.setIcon(getResources().getDrawable(R.drawable.tram_station));
                    }

                } else {
                    if (serverStation.type == 0) {
                        stmarker.setIcon(getResources().getDrawable(R.drawable.station_small_marker_ico));
                    } else {
                        stmarker.setIcon(getResources().getDrawable(R.drawable.station_small_marker_rail_ico));
                    }
                }


                // Forces a redraw so the swapped icons appear without waiting for the next map
                // movement.
                map.invalidate();
                map.requestLayout();
            }
        }
    }

    @OnClick(R.id.back_button)
    public void onBackButtonClicked() {
        finish();
    }

    @OnClick(R.id.zoomInButton)
    void onZoomInClick() {
        map.getController().zoomIn();
    }

    @OnClick(R.id.zoomOutButton)
    void onZoomOutClick() {
        map.getController().zoomOut();
    }

    @OnClick(R.id.navButton)
    void onNavClick() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetwEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!isGPSEnabled && !isNetwEnabled) {
            FragmentUtil.requestGPSWorking(this);
        } else {
            if (!isListenForCoordinates) {
                myLocationListener.startGetLocation();
                myLocationMarker.setEnabled(true);
                isListenForCoordinates = true;
                navButton.setImageResource(R.drawable.naviblackdown2x);
                Location location = myLocationListener.getLastKnownLocation();

                if (location != null) {
                    mapController.setZoom(16);
                    mapController.setCenter(new GeoPoint(location.getLatitude(), location.getLongitude()));
                }
            } else {

                myLocationMarker.setEnabled(false);
                isListenForCoordinates = false;
                myLocationListener.stopGetLocation();
                navButton.setImageResource(R.drawable.naviblack2x);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only updates stop here; the following flag stays set so onStart can restart them.
        myLocationListener.stopGetLocation();
    }

    /**
     * Asks the user to confirm the tapped station, showing its name and description. Yes opens the
     * forecast screen for the station's id, and both buttons dismiss the dialog.
     */
    private void showConfirmationDialog(final ServerStation serverStation) {
        new MaterialDialog.Builder(this)
                .title("Выбрать остановку?")
                .content(serverStation.name + "\n" + serverStation.description)
                .positiveText("Да")
                .negativeText("Нет")
                .buttonsGravity(GravityEnum.CENTER)
                .positiveColor(Color.BLACK)
                .negativeColor(Color.BLACK)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        StationForecastActivity.start(PickStationActivity.this, serverStation.id);
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
