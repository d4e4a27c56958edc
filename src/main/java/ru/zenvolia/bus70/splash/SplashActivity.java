/*
 * Runs the startup sequence, then opens the screen last used. onCreate starts a 500 ms timer and
 * init side by side; finishActivity runs once the timer has fired and init has set isInitFinished,
 * called by whichever of the two comes second. init imports old data on first run, loads the city
 * list and then the city data, taking the cached path when the last update is at most four whole
 * days old. It requests location and storage permissions where they are missing, and any load
 * failure shows a dialog whose only button exits the process. onRequestPermissionsResult runs init
 * again after permission results.
 */
package ru.zenvolia.bus70.splash;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.osmdroid.config.Configuration;

import ru.zenvolia.bus70.FragmentUtil;
import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.main.MainActivity;
import ru.zenvolia.bus70.menu.MenuActivity;
import ru.zenvolia.bus70.server.DataCache;
import ru.zenvolia.bus70.server.data.ServerRoute;
import ru.zenvolia.bus70.storage.SettingsStorage;
import ru.zenvolia.bus70.storage.compat_v1.AccessToOldData;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set by init's success path; the timer reads it to tell whether it is the second of the two
     * events.
     */
    private boolean isInitFinished;
    /**
     * Set when the 500 ms delay ends; init's success path reads it for the same purpose.
     */
    private boolean isTimeout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Both flags start false, and finishActivity needs both to be true.
        isInitFinished = false;
        isTimeout = false;

        // The runnable fires no sooner than 500 ms, so the splash stays up at least that long even
        // if init finishes at once.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                isTimeout = true;
                if (isInitFinished)
                    finishActivity();
            }
        }, 500);

        init();
    }

    private void init() {
        // The first-run flag is cleared before the import, so an import that throws is not tried
        // again on the next start.
        if (SettingsStorage.getIsFirstRun()) {
            SettingsStorage.setIsFirstRun(false);

            AccessToOldData.importData(getApplicationContext());
        }

        // A stored 0, which SettingsFragment writes after a failed load, gives a huge day count,
        // so fromCache becomes false.
        long lastUpdate = SettingsStorage.getLastDataUpdateFromServer();
        Date date = new Date();
        // data loaded less than 5 days ago is taken from the cache
        final boolean fromCache = TimeUnit.MILLISECONDS.toDays(date.getTime() - lastUpdate) <= 4;

        // Cities load first, and the city data load starts only from this success callback, so a
        // failure here ends startup at the exit dialog.
        DataCache.loadCitiesFromServer(new DataCache.DataLoadListener() {
            @Override
            public void onSucceed() {
                // the Tomsk city is always used at startup
                SettingsStorage.setCityCode("tomskgeo");
                // Without both location permissions, init stops here and resumes from
                // onRequestPermissionsResult with request code 1288.
                if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                    requestLocationPermissions();
                }
                else {
                    SettingsStorage.setCityCode("tomskgeo");
                    // Uses the same fromCache flag as the city-list load.
                    DataCache.loadFromServer(new DataCache.DataLoadListener() {
                                @Override
                                public void onSucceed() {
                                    // The timestamp is refreshed only after a real server load, so
                                    // cached loads do not extend the four-day window. The time
                                    // written is the one taken when init started.
                                    if (!fromCache) {
                                        SettingsStorage.setLastDataUpdateFromServer(date.getTime());
                                    }

                                    String visibleRids = SettingsStorage.getVisibleRoutesIds();
                                    // An empty setting means no selection is stored yet. Every
                                    // loaded route id is then joined with commas, so ids 3, 7 and
                                    // 12 give "3,7,12".
                                    if (visibleRids.isEmpty()) {
                                        StringBuilder rids = new StringBuilder();
                                        String delim = "";

                                        for (ServerRoute r : DataCache.routes) {
                                            rids.append(delim).append(r.id);
                                            delim = ",";
                                        }
                                        SettingsStorage.setVisibleRoutesIds(rids.toString());
                                    }
                                    Configuration.getInstance().setMapViewHardwareAccelerated(true);

                                    // Without storage permission, isInitFinished stays false and
                                    // the splash remains open. Startup continues only if a
                                    // permission result runs init again.
                                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashActivity.this);

                                        alertDialog.setTitle("Отображение карты");
                                        alertDialog.setMessage("Для отображения карты необходимо разрешить доступ к хранилищу.");
                                        alertDialog.setPositiveButton("Продолжить", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                FragmentUtil.requestStoragePermission(SplashActivity.this);
                                            }
                                        });
                                        alertDialog.show();
                                    } else {
                                        // Marks init as done. If the 500 ms timer has already
                                        // fired, this call opens the next screen; otherwise the
                                        // timer will.
                                        isInitFinished = true;
                                        if (isTimeout) {
                                            finishActivity();
                                        }
                                    }
                                }

                                @Override
                                public void onFailed() {
                                    // There is no retry path here: the dialog's only button ends
                                    // the process.
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashActivity.this);

                                    alertDialog.setTitle("Ошибка");
                                    alertDialog.setMessage("Не удалось загрузить данные с сервера. Попробуйте немного позже.");
                                    alertDialog.setPositiveButton("Выйти", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // System.exit ends the whole process instead of only
                                            // finishing this activity.
                                            System.exit(0);
                                        }
                                    });
                                    alertDialog.show();
                                }
                            }
                            , fromCache);
                }
            }

            @Override
            public void onFailed() {
                // The same exit-only dialog as a failed data load, shown for the city-list step.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SplashActivity.this);

                alertDialog.setTitle("Ошибка");
                alertDialog.setMessage("Не удалось получить список городов с сервера. Попробуйте немного позже.");
                alertDialog.setPositiveButton("Выйти", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                });
                alertDialog.show();
            }
        }, fromCache);
    }

    private void finishActivity() {
        // Opens MainActivity or MenuActivity, whichever SettingsStorage marks as last used. finish
        // then removes the splash, so Back does not return to it.
        if (SettingsStorage.isMainLastActivity()) {
            startActivity(new Intent(this, MainActivity.class));
        } else {
            startActivity(new Intent(this, MenuActivity.class));
        }
        finish();
    }

    /**
     * Great-circle distance by the spherical law of cosines. The central angle in degrees times 60
     * gives nautical miles, times 1.1515 gives statute miles, and times 1.609344 gives kilometres.
     * For example, points one degree of latitude apart give about 111.2 km.
     */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        return (60 * dist * 1.1515 * 1.609344);
    }

    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Logs only the first permission and its result, and only when both arrays are non-empty;
        // Android passes empty arrays when the request is interrupted.
        if (permissions.length > 0 && grantResults.length > 0) {
            Log.v("", "Permission: " + permissions[0]
                    + "was " + grantResults[0]);
        }
        // Code 124 runs init again whatever was granted, and init repeats its own permission
        // checks.
        if (requestCode == 124) {
            init();
        }
        // Code 1288 is the location request. If either location permission is still missing, the
        // splash closes without opening another screen; otherwise init restarts from the city-list
        // load.
        if (requestCode == 1288) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                this.finish();
            }
            else{
                init();
            }
        }
    }

    /**
     * Asks for both location permissions at once under code 1288, which onRequestPermissionsResult
     * matches.
     */
    private void requestLocationPermissions(){
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                1288);
    }
}
