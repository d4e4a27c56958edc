/*
 * Opens the city screen from the menu's gear button, filters the city list by typed text and picks
 * Томск. It then checks the stored city code and map centre and that the stations were loaded
 * before the screen finished. A second pick destroys the screen at once, and the test checks that
 * the load still completes.
 */
package ru.zenvolia.bus70.settings;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import ru.zenvolia.bus70.AppTestBase;
import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.server.DataCache;
import ru.zenvolia.bus70.server.data.ServerStation;
import ru.zenvolia.bus70.storage.SettingsStorage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Choosing the city (job 3).
 */
public class SettingsTest extends AppTestBase {

    @Test
    public void pickingCityStoresItReloadsDataAndCloses() throws Exception {
        Activity menu = startApp();
        menu.findViewById(R.id.gear_btn).performClick();
        final Activity settings = follow(menu);
        ListView list = settings.findViewById(R.id.lvCitiesList);
        EditText search = settings.findViewById(R.id.searchCity);
        // The list shows a letter header "Т" before the city, so the city is child 1, the row
        // clicked below.
        assertEquals("Т\nТомск\n", texts(list));

        search.setText("Северск");
        // No match empties the adapter; "ТОМ" finds Томск again, so filtering ignores case.
        assertEquals(0, list.getAdapter().getCount());
        search.setText("ТОМ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Т\nТомск\n", texts(list));

        // Clearing the city and the stations first means the values asserted below can only come
        // from this pick.
        SettingsStorage.setCityCode("");
        DataCache.stations = new ArrayList<ServerStation>();
        list.getChildAt(1).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settings.isFinishing();
            }
        });
        assertEquals("tomskgeo", SettingsStorage.getCityCode());
        assertEquals("56484192;84947631", SettingsStorage.getLastMapCenter());
        assertEquals(12, DataCache.stations.size());

        // The screen goes away while the city loads.
        menu.findViewById(R.id.gear_btn).performClick();
        Activity again = follow(menu);
        // Zeroing the update time lets the wait below see the new load's write, which must still
        // arrive after pause, stop and destroy.
        SettingsStorage.setLastDataUpdateFromServer(0L);
        ((ListView) again.findViewById(R.id.lvCitiesList)).getChildAt(1).performClick();
        controllerOf(again).pause().stop().destroy();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SettingsStorage.getLastDataUpdateFromServer() > 0;
            }
        });
    }
}
