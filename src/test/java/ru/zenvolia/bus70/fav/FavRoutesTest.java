/*
 * Opens the favourite routes screen from the menu after marking two routes as favourites. It
 * checks that only those routes are listed, under their vehicle-type headings. It also checks that
 * the show button asks for the main activity with the clear-task and new-task flags.
 */
package ru.zenvolia.bus70.fav;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;

import ru.zenvolia.bus70.AppTestBase;
import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.main.MainActivity;
import ru.zenvolia.bus70.menu.MenuFavRoutesActivity;
import ru.zenvolia.bus70.storage.SettingsStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourite routes from the menu (job 5). */
public class FavRoutesTest extends AppTestBase {

    @Test
    public void listsOnlyFavouriteRoutesByTypeAndShowOpensTheMainScreenAlone() throws Exception {
        Activity menu = startApp();
        // Inserted after startApp and before the favourites screen is opened.
        SettingsStorage.insertFavRoute(2); // bus 4, the way back
        SettingsStorage.insertFavRoute(7); // minibus 9
        menu.findViewById(R.id.favourite_trips_btn).performClick();
        Activity favs = follow(menu);
        assertTrue(favs instanceof MenuFavRoutesActivity);
        assertTrue(((FragmentActivity) favs).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof FavRoutesFragment);

        // Runs pending main-thread work before the list's texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Автобусы\n4\nМаршрутные такси\n9\n", texts(favs.findViewById(R.id.fav_routes_recycler_view)));

        favs.findViewById(R.id.show_btn).performClick();
        Intent main = shadowOf(favs).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        // The mask checks that both flags are set while allowing any others.
        assertEquals(flags, main.getFlags() & flags);
    }
}
