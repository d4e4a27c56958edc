/*
 * Drives the route filter grid through the menu and main-screen entry points and checks both the
 * switches it shows and the visible route ids it writes to SettingsStorage. Every view lookup goes
 * through row(), which first drains the main looper so pending layout and binding have run.
 * switches() reads the section header switches at the fixed HEADERS positions and turns them into
 * a "+"/"-" string. The expected id strings fix both which ids are visible and the order in which
 * the filter writes them.
 */
package ru.zenvolia.bus70.filter;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.Config;

import ru.zenvolia.bus70.AppTestBase;
import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.main.MainActivity;
import ru.zenvolia.bus70.menu.MenuFilterActivity;
import ru.zenvolia.bus70.storage.SettingsStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The route filter (job 4) and its selection rules. Tall screen: the whole grid is laid out. */
@Config(qualifiers = "h1000dp")
public class FilterTest extends AppTestBase {

    // Grid positions: 0 buses, 1 bus 4, 2 trolleybuses, 3-4, 5 minibuses, 6-7, 8 trams, 9-10.
    private static final int[] HEADERS = {0, 2, 5, 8};

    /**
     * Idles the main looper before the lookup; findViewByPosition returns null for a position that
     * is not laid out yet, and the tall screen qualifier keeps all eleven positions on screen.
     */
    private static View row(RecyclerView grid, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return grid.getLayoutManager().findViewByPosition(position);
    }

    private static void toggle(RecyclerView grid, int header) {
        // Only header rows carry the switch, so header must be one of HEADERS or findViewById
        // returns null.
        row(grid, header).findViewById(R.id.switch_).performClick();
    }

    /** The type switches in section order, "+" on, "-" off. */
    private static String switches(RecyclerView grid) {
        // For example, with only the bus section switched off this yields "-+++".
        StringBuilder out = new StringBuilder();
        for (int header : HEADERS) {
            out.append(((SwitchCompat) row(grid, header).findViewById(R.id.switch_)).isChecked() ? '+' : '-');
        }
        return out.toString();
    }

    @Test
    public void menuFilterGroupsRoutesAndRewritesVisibleRoutes() throws Exception {
        Activity menu = startApp();
        menu.findViewById(R.id.select_trip_btn).performClick();
        Activity filter = follow(menu);
        assertTrue(filter instanceof MenuFilterActivity);
        assertTrue(((FragmentActivity) filter).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof FilterFragment);

        RecyclerView grid = filter.findViewById(R.id.my_recycler_view);
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // Headers are told apart by having a textRouteTypeName view and are prefixed " | "; each
        // row also records its span size, so headers spanning both columns show "/2" and routes
        // "/1".
        StringBuilder rows = new StringBuilder("columns " + layout.getSpanCount());
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View row = row(grid, i);
            rows.append(row.findViewById(R.id.textRouteTypeName) != null ? " | " : " ")
                    .append(texts(row).trim()).append('/').append(layout.getSpanSizeLookup().getSpanSize(i));
        }
        assertEquals("columns 2 | Автобусы/2 4/1 | Троллейбусы/2 3/1 4/1 | Маршрутные такси/2 9/1 29/1"
                + " | Трамваи/2 1/1 3/1", rows.toString());
        assertEquals("++++", switches(grid));

        // Starting from all routes visible, the tap removes ids 1 and 2 and the bus switch goes
        // off because its section is no longer complete.
        row(grid, 1).performClick(); // bus 4, both directions
        assertEquals("3,4,7,8,5,6", SettingsStorage.getVisibleRoutesIds());
        assertEquals("-+++", switches(grid));
        // Switching trolleybuses off drops their ids 3 and 4.
        toggle(grid, 2);
        assertEquals("7,8,5,6", SettingsStorage.getVisibleRoutesIds());
        // Switching buses back on restores 1 and 2 at the front, ahead of the other sections' ids.
        toggle(grid, 0);
        assertEquals("1,2,7,8,5,6", SettingsStorage.getVisibleRoutesIds());
        assertEquals("+-++", switches(grid));

        filter.findViewById(R.id.show_btn).performClick();
        Intent main = shadowOf(filter).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Masking with both flags lets the intent carry other flags while still requiring
        // CLEAR_TASK and NEW_TASK together.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(flags, main.getFlags() & flags);
    }

    @Test
    public void mainScreenFilterButtonOpensFilterAndBackClosesIt() throws Exception {
        SettingsStorage.setMainIsLastActivity(true);
        Activity main = startApp();
        main.findViewById(R.id.filterButton).performClick();
        Activity filter = follow(main);
        assertTrue(filter instanceof FilterActivity);
        assertEquals("Автобусы", texts(row((RecyclerView) filter.findViewById(R.id.my_recycler_view), 0)).trim());

        ((ViewGroup) filter.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        assertTrue(filter.isFinishing());
    }

    @Test
    public void typeSwitchIsOnOnlyWhileAllItsRoutesAreVisible() throws Exception {
        Activity menu = startApp();
        // Set before the filter opens, so the grid builds its switches from this stored string.
        SettingsStorage.setVisibleRoutesIds("1,3,5,6,7,8"); // bus 4 one way only, trolleybus 4 hidden
        menu.findViewById(R.id.select_trip_btn).performClick();
        RecyclerView grid = follow(menu).findViewById(R.id.my_recycler_view);
        // Bus is off because id 2 is missing and trolleybus because id 4 is missing; the last two
        // sections have all their ids.
        assertEquals("--++", switches(grid));

        row(grid, 1).performClick(); // bus 4 counted selected through id 1, so the tap hides it
        // The result comes back in section order: "5,6,7,8" from the stored string is written as
        // "7,8,5,6".
        assertEquals("3,7,8,5,6", SettingsStorage.getVisibleRoutesIds());
        toggle(grid, 2);
        // Turning the incomplete trolleybus section on adds only the missing id 4 next to 3.
        assertEquals("3,4,7,8,5,6", SettingsStorage.getVisibleRoutesIds());
        assertEquals("-+++", switches(grid));

        // With every section switched off the stored string is empty, not null.
        toggle(grid, 2);
        toggle(grid, 5);
        toggle(grid, 8);
        assertEquals("", SettingsStorage.getVisibleRoutesIds());
        assertEquals("----", switches(grid));
    }
}
