/*
 * Exercises SessionHistoryService's stored sessions, their one-week expiry and its heavy-use rule.
 * It also checks the order, duplicate and ten-entry rules of SettingsStorage's id lists and the
 * import of a version-1 SQLite database on the first start. addSession writes through
 * SessionHistoryService, so every session added in a test counts toward that test's later checks.
 */
package ru.zenvolia.bus70.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import ru.zenvolia.bus70.AppTestBase;
import ru.zenvolia.bus70.storage.compat_v1.LocalStorageOpenHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Session history (job 20), the id lists of SettingsStorage and the legacy database import.
 */
public class StorageTest extends AppTestBase {

    private static final long MINUTE = 60 * 1000L;

    @Test
    public void sessionsExpireAfterAWeekAndHeavyUseIsDetected() {
        long now = System.currentTimeMillis();
        assertFalse(SessionHistoryService.isSessionsExists());
        // A session 8 days old still makes isSessionsExists true, but getSessions leaves it out.
        addSession(now - 8 * 24 * 60 * MINUTE, 60 * MINUTE);
        assertTrue(SessionHistoryService.isSessionsExists());
        assertEquals(0, SessionHistoryService.getSessions().size());

        for (int i = 0; i < 5; i++) {
            addSession(now, 12 * MINUTE);
        }
        // An hour in 5 sessions is not more than 5 a day; the 6th session tips it.
        assertFalse(SessionHistoryService.isUnscrupulousUser());
        addSession(now, 12 * MINUTE);
        assertTrue(SessionHistoryService.isUnscrupulousUser());
        // Averages are per active day: a session yesterday gives 3 sessions and 41 minutes a day.
        addSession(now - 24 * 60 * MINUTE, 10 * MINUTE);
        assertFalse(SessionHistoryService.isUnscrupulousUser());
        // Seven is the six sessions of today plus yesterday's one; the 8-day-old session stays
        // excluded.
        assertEquals(7, SessionHistoryService.getSessions().size());
    }

    @Test
    public void shortSessionsAreNotHeavyUse() {
        for (int i = 0; i < 6; i++) {
            addSession(System.currentTimeMillis(), 5 * MINUTE);
        }
        assertFalse(SessionHistoryService.isUnscrupulousUser());
    }

    @Test
    public void idListsKeepTheirRules() {
        SettingsStorage.insertFavStation(3);
        SettingsStorage.insertFavStation(17);
        // Favourite ids come back comma-joined in insertion order; after inserting 3 twice, a
        // single remove clears it, so duplicates are not stored.
        assertEquals("3,17", SettingsStorage.getFavStationsIds());
        SettingsStorage.insertFavStation(3);
        SettingsStorage.removeFavStation(3);
        assertEquals("17", SettingsStorage.getFavStationsIds());

        for (int id = 1; id <= 12; id++) {
            SettingsStorage.insertViewedStation(id);
        }
        SettingsStorage.insertViewedStation(5);
        // Re-inserting 5 moves it to the front; ids 1 and 2 have dropped out, keeping the list at
        // ten, most recent first.
        assertEquals("5,12,11,10,9,8,7,6,4,3", SettingsStorage.getViewedStationsIds());

        long read = System.currentTimeMillis() - MINUTE;
        SettingsStorage.setLatestReadNewsTime(new Date(read));
        // The older time is ignored, so the stored value only moves forward.
        SettingsStorage.setLatestReadNewsTime(new Date(read - MINUTE));
        assertEquals(read, SettingsStorage.getLatestReadNewsTime().getTime());
    }

    @Test
    public void firstStartImportsLegacyFavourites() throws Exception {
        // Builds the legacy "data" database with its schema at version 1 before the app starts, so
        // the first start imports it.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("data", Context.MODE_PRIVATE, null);
        for (String sql : LocalStorageOpenHelper.CREATE_SQL) {
            db.execSQL(sql);
        }
        db.setVersion(1);
        db.execSQL("INSERT INTO GlobalParametrs (Name, StringValue) VALUES ('CurrentCityCode', 'tomskgeo')");
        db.execSQL("INSERT INTO Station (CityCode, Id, Name, Type) VALUES ('tomskgeo', 7, 'A', 0), ('tomskgeo', 25, 'B', 1)");
        db.execSQL("INSERT INTO FavStation (CityCode, StationId, StationType, LastUse) VALUES"
                + " ('tomskgeo', 7, 0, '2020-01-01 10:00:00'), ('tomskgeo', 25, 1, '2020-02-01 10:00:00')");
        db.close();

        startApp();
        assertEquals("tomskgeo", SettingsStorage.getCityCode());
        // Station 25 of type 1 is imported as 10025, while type-0 station 7 keeps its id; the one
        // used last comes first.
        assertEquals("10025,7", SettingsStorage.getFavStationsIds());
    }

    private static void addSession(long time, long duration) {
        SessionHistoryService.Session session = new SessionHistoryService.Session();
        session.date = new Date(time);
        session.duration = duration;
        SessionHistoryService.addSession(session);
    }
}
