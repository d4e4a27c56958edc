/*
 * Shows the bus and tram stations closest to the user's position in a list. A location fix comes
 * from the last known location in onCreate or from MyLocationListener callbacks, and each one goes
 * through onSuccess to applySearch. applySearch cancels any unfinished SearchTask and starts a new
 * one. The task scans DataCache.stations off the main thread, and its result replaces the
 * RecyclerView adapter. Location updates run between onStart and onStop. When both location
 * providers are off, the user is prompted, and the listener is rebuilt when the activity gets
 * result code 11122 back.
 */
package ru.zenvolia.bus70.menu;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import ru.zenvolia.bus70.FragmentUtil;
import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.main.MyLocationListener;
import ru.zenvolia.bus70.menu.adapters.NearbyStationAdapter;
import ru.zenvolia.bus70.menu.listeners.OnStationClickListener;
import ru.zenvolia.bus70.server.DataCache;
import ru.zenvolia.bus70.server.data.ServerStation;

public class NearbyStationsActivity extends AppCompatActivity implements MyLocationListener.CoordinatesListener{

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.no_location_message)
    TextView noLocationMessage;
    /**
     * Created in onCreate and replaced in onActivityResult; onStart, onStop and onDestroy call it
     * directly, so it must be non-null from onCreate on.
     */
    private MyLocationListener myLocationListener;
    /**
     * Holds only the most recent search. applySearch cancels the previous one before replacing it,
     * so at most one task is meant to update the list.
     */
    private SearchTask searchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_stations_activity);
        ButterKnife.bind(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));


        myLocationListener = new MyLocationListener(this, this);


        // Fills the list at once from a cached fix, before any fresh update arrives. When no fix
        // is cached this is null, and the list stays empty until onSuccess is called.
        Location location = myLocationListener.getLastKnownLocation();

        if(location != null){
            onSuccess(location.getLatitude(), location.getLongitude());
        }

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetwEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if(!isGPSEnabled && !isNetwEnabled){
            // The click listener hides the list and shows the no-location message instead, so the
            // screen is not left blank when location stays off.
            FragmentUtil.requestGPSWorking(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recyclerView.setVisibility(View.GONE);
                    noLocationMessage.setVisibility(View.VISIBLE);
                }
            });
        }else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is only checked when at least one provider is enabled; with both off, the
            // provider prompt above is shown instead.
            FragmentUtil.requestGPSPermission(this);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The same request code is handled in PickStationActivity. Providers are read again here
        // because the user may or may not have enabled one.
        if(requestCode == 11122){
            LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetwEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if(!isGPSEnabled && !isNetwEnabled){
                recyclerView.setVisibility(View.GONE);
                noLocationMessage.setVisibility(View.VISIBLE);
            }else{
                // The old listener is stopped before the field is overwritten, because onStop and
                // onDestroy only stop whatever the field holds at that time.
                if(myLocationListener != null)myLocationListener.stopGetLocation();
                myLocationListener = new MyLocationListener(this, this);
                myLocationListener.startGetLocation();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onCreate always runs first, so the listener exists here; updates are stopped again in
        // onStop.
        myLocationListener.startGetLocation();
    }

    @OnClick(R.id.back_button)
    public void onBackButtonClicked() {
        finish();
    }

    @Override
    public void onSuccess(double lat, double lng) {
        applySearch(lat, lng);
    }

    /**
     * Failures are ignored, so the list keeps whatever the last successful search produced.
     */
    @Override
    public void onFailure(String message) {
    }



    private void applySearch(double lat, double lng){
        if(searchTask != null){
            // cancel(true) also interrupts the worker thread. A cancelled AsyncTask gets
            // onCancelled instead of onPostExecute, so results from an older position cannot
            // overwrite a newer one.
            if(searchTask.getStatus() != AsyncTask.Status.FINISHED)searchTask.cancel(true);
        }

        searchTask = new SearchTask(lat, lng);
        searchTask.execute();

    }

    private class SearchTask extends AsyncTask<Void, Void, ArrayList<ServerStation>>{
        private double lat;
        private double lng;
        /**
         * Search radius in meters for the first pass; the fallback below ignores it.
         */
        private int maxDistanceM = 1000;

        SearchTask(double lat, double lng){
            this.lat = lat;
            this.lng = lng;
        }

        @Override
        protected ArrayList<ServerStation> doInBackground(Void... params) {

            try {
                final ArrayList<Pair<ServerStation, Integer>> stationsWithDistance = new ArrayList<>();
                final ArrayList<ServerStation> stations = new ArrayList<ServerStation>();

                for(ServerStation station: DataCache.stations){
                    // Checked on every station so a superseded search stops early; the empty list
                    // it returns is never shown.
                    if(isCancelled())return new ArrayList<>();
                    int distance = distFrom(lat, lng, station.lat0, station.lon0);
                    if(distance <= maxDistanceM){
                        stationsWithDistance.add(new Pair<>(station, distance));
                    }
                }

                if(!stationsWithDistance.isEmpty()){
                    // Selection sort: each round takes the smallest remaining distance and removes
                    // it. The strict < keeps the earlier entry on ties, e.g. distances 300, 120,
                    // 300 give the order 120, the first 300, the second 300.
                    while (!stationsWithDistance.isEmpty()){
                        Pair<ServerStation, Integer> nearestPair = stationsWithDistance.get(0);

                        for(Pair<ServerStation, Integer> pair: stationsWithDistance){
                            if(pair.second < nearestPair.second)nearestPair = pair;
                        }

                        stations.add(nearestPair.first);
                        stationsWithDistance.remove(nearestPair);
                    }
                }else{
                    // Reached only when no station is within 1000 m; the list then holds just the
                    // single nearest station. The nearbyStation == null test makes the first
                    // station always accepted, so even a station farther than the 1,000,000 m
                    // start value can win.
                    ServerStation nearbyStation = null;
                    int nearbyStationMeters = 1000000;

                    for(ServerStation station: DataCache.stations){
                        if(isCancelled())return new ArrayList<>();
                        int distance = distFrom(lat, lng, station.lat0, station.lon0);

                        if(nearbyStation == null || distance < nearbyStationMeters){
                            nearbyStationMeters = distance;
                            nearbyStation = station;
                        }
                    }

                    // Null only when DataCache.stations is empty.
                    if(nearbyStation != null){
                        stations.add(nearbyStation);
                    }
                }



                return stations;

            }catch (Exception e){
                return new ArrayList<>();
            }



        }

        @Override
        protected void onPostExecute(ArrayList<ServerStation> serverStations) {
            super.onPostExecute(serverStations);
            if (isCancelled())return;

            // A new adapter is built for each result and gets the search origin along with the
            // stations. Tapping a row opens the forecast screen for that station id.
            recyclerView.setAdapter(new NearbyStationAdapter(lat, lng, serverStations, new OnStationClickListener() {
                @Override
                public void onClick(int stationId) {
                    StationForecastActivity.start(NearbyStationsActivity.this, stationId);
                }
            }));



        }
    }


    /**
     * Haversine great-circle distance on a sphere with the mean Earth radius, truncated to whole
     * meters. Example: a latitude difference of 0.01° at equal longitude gives 6371000 × 0.0001745
     * ≈ 1111.9, returned as 1111.
     */
    public static int distFrom(double lat1, double lng1, double lat2, double lng2) {
        double earthRadius = 6371000; //meters
        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lng2-lng1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLng/2) * Math.sin(dLng/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double dist = earthRadius * c;

        return (int) (dist);
    }

    @Override
    protected void onStop() {
        super.onStop();
        myLocationListener.stopGetLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stopping again here covers the listener that onActivityResult may have started while the
        // activity was visible.
        myLocationListener.stopGetLocation();
    }
}
