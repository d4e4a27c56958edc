/*
 * Covers picking a station on a map: station markers, their zoom-dependent icons, the confirm
 * dialog that opens a forecast, and the location button. open() reaches PickStationActivity from
 * the menu. Icons are compared by their drawable ConstantState, read from the marker through
 * reflection and from resources through res(). The location test borrows locations() and fix()
 * from StationListsTest to switch providers and build fixes.
 */
package ru.zenvolia.bus70.menu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.time.Duration;

import ru.zenvolia.bus70.AppTestBase;
import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.map.CustomStationMarker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: picking a station on the map. */
public class PickStationTest extends AppTestBase {

    private PickStationActivity open() throws Exception {
        Activity menu = startApp();
        menu.findViewById(R.id.find_on_map).performClick();
        return (PickStationActivity) follow(menu);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Marker keeps its icon in a protected field with no getter in osmdroid 5.6.5. */
    private Drawable.ConstantState icon(Marker marker) throws Exception {
        Field field = Marker.class.getDeclaredField("mIcon");
        field.setAccessible(true);
        // Returns the constant state so it can be compared with one loaded through res() by
        // equals, not by drawable identity.
        return ((Drawable) field.get(marker)).getConstantState();
    }

    private Drawable.ConstantState res(int id) {
        return RuntimeEnvironment.getApplication().getResources().getDrawable(id).getConstantState();
    }

    /**
     * Reads which resource the button's current drawable was created from, telling the idle and
     * following icons apart.
     */
    private static int navIcon(PickStationActivity pick) {
        return shadowOf(pick.navButton.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void stationsAreMarkersWhoseTapConfirmsAndOpensTheForecast() throws Exception {
        PickStationActivity pick = open();

        // Station markers sit directly in the map overlays here, 12 of them, unlike the main
        // screen's folder layers.
        int count = 0;
        for (Object overlay : pick.map.getOverlays()) {
            if (overlay instanceof CustomStationMarker) {
                count++;
            }
        }
        assertEquals(12, count);
        CustomStationMarker lenina = pick.markers.get(0);
        CustomStationMarker tram = pick.markers.get(11);
        // At the opening zoom ordinary stations use the small icon and rail stations the small
        // rail icon.
        assertEquals(res(R.drawable.station_small_marker_ico), icon(lenina));
        assertEquals(res(R.drawable.station_small_marker_rail_ico), icon(tram));

        // A tap at the marker's place on the drawn map.
        lenina.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)), pick.map, false);
        Projection projection = pick.map.getProjection();
        Point at = projection.toPixels(lenina.getPosition(), null);
        Rect screen = projection.getIntrinsicScreenRect();
        long now = SystemClock.uptimeMillis();
        // The tap is given in coordinates relative to the intrinsic screen rect, the frame the
        // marker's hit-test uses.
        lenina.onSingleTapConfirmed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                at.x - screen.left, at.y - screen.top, 0), pick.map);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Выбрать остановку?", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the dialog opens the forecast for station 1.
        StationListsTest.assertOpensForecast(pick, 1);

        pick.findViewById(R.id.zoomInButton).performClick();
        idle(1000);
        pick.findViewById(R.id.zoomInButton).performClick();
        idle(1000);
        assertEquals(16, pick.map.getZoomLevel());
        // At zoom 16 both kinds switch to full station icons, and one zoom-out to 15 brings back
        // the small icon.
        assertEquals(res(R.drawable.station), icon(lenina));
        assertEquals(res(R.drawable.tram_station), icon(tram));
        pick.findViewById(R.id.zoomOutButton).performClick();
        idle(1000);
        assertEquals(15, pick.map.getZoomLevel());
        assertEquals(res(R.drawable.station_small_marker_ico), icon(lenina));
    }

    @Test
    public void navButtonFollowsTheLocationOrAsksToTurnItOn() throws Exception {
        // Providers start switched off; the returned shadow manager is kept to feed a fix later.
        ShadowLocationManager lm = StationListsTest.locations(false);
        PickStationActivity pick = open();

        pick.navButton.performClick();
        // With no provider on, the button asks for location through a dialog and the icon stays
        // unchanged.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Местоположение на карте", shadowOf(dialog).getTitle().toString());
        assertEquals(R.drawable.naviblack2x, navIcon(pick));

        // The user turns a provider on in the settings screen and comes back.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        StationListsTest.locations(true);
        // Returning RESULT_OK for the started settings intent, after providers are switched on,
        // makes the screen start listening and change its icon.
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(pick.isListenForCoordinates);
        assertEquals(R.drawable.naviblackdown2x, navIcon(pick));

        lm.simulateLocation(StationListsTest.fix(56.47, 84.9482));
        idle(100);
        // Overlay 0 is the user marker, which moves to the simulated fix.
        GeoPoint position = ((Marker) pick.map.getOverlays().get(0)).getPosition();
        assertEquals(56.47, position.getLatitude(), 1e-6);
        assertEquals(84.9482, position.getLongitude(), 1e-6);
    }
}
