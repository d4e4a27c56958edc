/*
 * Reports the device position to a CoordinatesListener. startGetLocation checks location
 * permission and passes the newest last known fix straight away through onLocationChanged. It then
 * registers this object for updates from each enabled provider, and stopGetLocation unregisters
 * it. Every fix, cached or live, reaches onSuccess as latitude and longitude only.
 */
package ru.zenvolia.bus70.main;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/**
 * Hands the device position to a CoordinatesListener: the last known fix at once, then every new
 * fix from the enabled GPS and network providers.
 */
public class MyLocationListener implements LocationListener {

    public interface CoordinatesListener {
        void onSuccess(double lat, double lng);

        void onFailure(String message);
    }

    /**
     * On equal fix times, the first provider's fix is kept, because the comparison below is
     * strict.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final Context context;
    private final CoordinatesListener coordinatesListener;
    private final LocationManager locationManager;

    public MyLocationListener(Context context, CoordinatesListener coordinatesListener) {
        this.context = context;
        this.coordinatesListener = coordinatesListener;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startGetLocation() {
        // Fails only when both the fine and the coarse permission are missing; either one alone
        // lets the request go on.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // This is the only path that calls onFailure.
            coordinatesListener.onFailure("нет разрешения на доступ к геолокации");
            return;
        }
        // The cached fix is delivered before live updates are requested, so the caller gets a
        // position at once when one exists.
        Location location = getLastKnownLocation();
        if (location != null) {
            onLocationChanged(location);
        }
        // A disabled provider is skipped. When both are off, only the cached fix, if any, is
        // reported, and onFailure is not called.
        for (String provider : PROVIDERS) {
            if (locationManager.isProviderEnabled(provider)) {
                // Asks for at most one update per second per provider, with no minimum distance.
                locationManager.requestLocationUpdates(provider, 1000, 0, this);
            }
        }
    }

    public void stopGetLocation() {
        // Removes this listener from every provider it was registered with.
        locationManager.removeUpdates(this);
    }

    /**
     * The newer of the two providers' last known fixes, or null when there is none or no
     * permission.
     */
    public Location getLastKnownLocation() {
        Location best = null;
        try {
            for (String provider : PROVIDERS) {
                Location location = locationManager.getLastKnownLocation(provider);
                // The newer fix by time wins: with a GPS fix at 1000 ms and a network fix at 2000
                // ms, the network fix is returned.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Without permission the lookup throws SecurityException, which is reported here as no
            // fix.
            return null;
        }
        return best;
    }

    @Override
    public void onLocationChanged(Location location) {
        coordinatesListener.onSuccess(location.getLatitude(), location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
