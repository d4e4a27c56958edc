/*
 * Reads a legacy SQLite database and copies its current city code and favourite stations into
 * SettingsStorage. importData opens the database through LocalStorageOpenHelper and reads the city
 * code from the global parameters table. Only a non-empty code is copied, and only then are
 * favourites considered. Favourites are imported only while SettingsStorage holds none, so a later
 * run never overwrites or duplicates them. Any failure is swallowed, which makes the import
 * best-effort.
 */
package ru.zenvolia.bus70.storage.compat_v1;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import ru.zenvolia.bus70.fav.data.FavStation;
import ru.zenvolia.bus70.storage.SettingsStorage;

public class AccessToOldData {
    public static final String DB_T_GLOBAL_PARAM_NAME = "GlobalParametrs";
    public static final String DB_T_CITY_PARAM_NAME = "CityParameters";
    public static final String PARAM_NAME_CURRENT_CITY_CODE = "CurrentCityCode";
    public static final String DB_T_LAST_STATION_NAME = "LastStation";
    public static final String DB_T_STATION_NAME = "Station";
    public static final String DB_T_CITY_NAME = "City";
    public static final String DB_T_FAV_STATION_NAME = "FavStation";

    public static void importData(Context context) {
        // The helper, and with it the database, is closed once the import ends or fails.
        try (LocalStorageOpenHelper dbHelper = new LocalStorageOpenHelper(context)) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            if (db.isOpen()) {
                String currentCityCode = "";
                String where = "Name = '" + PARAM_NAME_CURRENT_CITY_CODE + "'";
                String[] columns = {"StringValue"};
                Cursor c = db.query(DB_T_GLOBAL_PARAM_NAME, columns, where, null, null, null, null);
                if (c.moveToFirst()) {
                    // A NULL StringValue comes back as null here; the null check below treats it
                    // like a missing row.
                    currentCityCode = c.getString(c.getColumnIndex("StringValue"));
                }
                c.close();
                if (currentCityCode != null && !currentCityCode.isEmpty()) {
                    SettingsStorage.setCityCode(currentCityCode);
                    // Requiring an empty favourites list means that running the import again
                    // leaves the existing favourites as they are.
                    if (SettingsStorage.getFavStations().size() <= 0) {
                        // The join matches all three key columns because Station is keyed by city,
                        // id and type. Ordering by LastUse descending puts the most recently used
                        // station first in the imported list.
                        String sqlQuery = "select Station.* from \"Station\" inner join \"FavStation\" on  \"Station\".Id = \"FavStation\".StationId and \"Station\".Type = \"FavStation\".StationType and \"Station\".CityCode = \"FavStation\".CityCode where \"Station\".CityCode = ? order by \"FavStation\".LastUse DESC";
                        c = db.rawQuery(sqlQuery, new String[]{currentCityCode});
                        List<FavStation> listNewStations = new ArrayList<FavStation>();
                        if (c.moveToFirst()) {
                            do {
                                int id = c.getInt(c.getColumnIndex("Id"));
                                int type = c.getInt(c.getColumnIndex("Type"));
                                FavStation fs = new FavStation();
                                fs.stationId = id;
                                // Stations of type 1 are stored with an id offset
                                if (type == 1) {
                                    // For example, a station with Id 42 and Type 1 becomes 10042,
                                    // while one with Type 0 stays 42.
                                    fs.stationId += 10000;
                                }

                                listNewStations.add(fs);
                            } while (c.moveToNext());
                        }
                        // When no rows match, this stores an empty list.
                        SettingsStorage.setFavStations(listNewStations);
                        c.close();
                    }

                }
            }
        } catch (Exception e) {
        }
    }
}
