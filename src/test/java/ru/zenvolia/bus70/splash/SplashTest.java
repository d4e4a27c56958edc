/*
 * Tests SplashActivity's start: the order of its permission requests, the hand-over to the screen
 * that was last open, and where station and route data come from. The permissions are denied up
 * front so the splash has to ask; answer then plays the system's part by granting them and calling
 * onRequestPermissionsResult. The second test walks the server, cache and error paths by deleting
 * served files, moving the last update time back and emptying the route cache.
 */
package ru.zenvolia.bus70.splash;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import ru.zenvolia.bus70.AppTestBase;
import ru.zenvolia.bus70.main.MainActivity;
import ru.zenvolia.bus70.menu.MenuActivity;
import ru.zenvolia.bus70.server.DataCache;
import ru.zenvolia.bus70.storage.SettingsStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start's rules (job 1): permissions asked before the hand-over, the server-or-cache load and
 * its error dialog.
 */
public class SplashTest extends AppTestBase {

    @Test
    public void permissionsAreAskedThenTheMainScreenOpensWhenItWasLast() throws Exception {
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(location);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the main screen marked as last, the splash must hand over to MainActivity rather
        // than the menu.
        SettingsStorage.setMainIsLastActivity(true);
        SplashActivity splash = start(SplashActivity.class);

        // Location is asked first, with code 1288; a dialog follows, and only after its positive
        // button does the storage request with code 124 come.
        answer(splash, 1288, location);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(splash, 124, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        waitUntil(splash::isFinishing);
        assertTrue(follow(splash) instanceof MainActivity);
    }

    /** Checks what the splash asked for, then grants it as the user would. */
    private static void answer(SplashActivity splash, int requestCode, String... permissions) throws Exception {
        // Robolectric keeps the last request, so on a second call this wait passes at once; the
        // looper idle before that call is what lets the splash make its new request.
        waitUntil(() -> shadowOf(splash).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every permission reads as
        // granted; the last assert confirms that.
        int[] granted = new int[permissions.length];
        splash.onRequestPermissionsResult(requestCode, permissions, granted);
        assertEquals(PackageManager.PERMISSION_GRANTED, granted[0]);
    }

    @Test
    public void dataComesFromTheServerElseFromTheCacheElseAnErrorShows() throws Exception {
        startApp();
        // The stored JSON holds 5.64985E7 while the station reports 56.4985, a factor of 1e6.
        assertEquals(56.4985, DataCache.stations.get(0).lat0, 1e-9);
        assertTrue(SettingsStorage.getStationsCache().contains("5.64985E7"));
        assertTrue(SettingsStorage.getLastDataUpdateFromServer() > 0);

        // Within 5 days the cached JSON is used, scaled once like the server's.
        new File(data, "tomskgeo/routes.json").delete();
        new File(data, "tomskgeo/stations.json").delete();
        assertTrue(startApp() instanceof MenuActivity);
        assertEquals(56.4985, DataCache.stations.get(0).lat0, 1e-9);
        assertEquals(8, DataCache.routes.size());

        // Older data asks the server; when it fails the cache still serves.
        SettingsStorage.setLastDataUpdateFromServer(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(5));
        assertTrue(startApp() instanceof MenuActivity);
        assertEquals(12, DataCache.stations.size());

        // An empty route cache while the server files are still gone leaves no data, so the error
        // dialog shows and the splash does not finish.
        SettingsStorage.setRoutesCache("[]");
        SplashActivity splash = start(SplashActivity.class);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Не удалось загрузить данные с сервера. Попробуйте немного позже.",
                shadowOf(dialog).getMessage().toString());
        assertTrue(!splash.isFinishing());
    }
}
