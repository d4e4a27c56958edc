/*
 * Wraps the "settings" SharedPreferences file behind static getters and setters for app state:
 * first-run flag, server data caches, city code, map centre, API base URLs, the news-read mark and
 * per-city lists of favourite stations, favourite routes and recently viewed stations. initStorage
 * must be called with a Context before any other method, since every method reads the static
 * context. The per-city lists are stored as comma-separated id strings under keys suffixed with
 * the current city code, so changing the city code switches to a different set of lists. The typed
 * list helpers parse those strings, edit the list in memory and write the whole string back.
 */
package ru.zenvolia.bus70.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import ru.zenvolia.bus70.fav.data.FavRoute;
import ru.zenvolia.bus70.fav.data.FavStation;
import ru.zenvolia.bus70.main.data.ViewedStation;

// хранит настройки приложения
public abstract class SettingsStorage {

    public static final String PREFS_NAME = "settings";
    /**
     * Set only by initStorage; until then every accessor throws NullPointerException.
     */
    private static Context context;


    public static void initStorage(Context appCtx) {
        context = appCtx;
    }

    public static boolean getIsFirstRun() {
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);
        // The flag is a string rather than a boolean: absent or "" means first run, any other
        // value means not.
        return mSettings.getString("isFirstRun","").isEmpty();
    }

    public static void setIsFirstRun(boolean ifr) {
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = mSettings.edit();
        if(ifr) {
            editor.putString("isFirstRun", "");
        } else {
            editor.putString("isFirstRun", "No");
        }
        // apply queues an asynchronous write and commit then writes synchronously, so the value is
        // on disk when the setter returns; every setter below repeats this pair.
        editor.apply();
        editor.commit();
    }

    public static long getLastDataUpdateFromServer() {
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);

        // Stored as a decimal string; defaults to 0 when absent, and a non-numeric stored value
        // throws NumberFormatException.
        return Long.parseLong(mSettings.getString("lastDataUpdateFromServer", "0"));
    }

    public static void setLastDataUpdateFromServer(long lastUpdate) {
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = mSettings.edit();

        editor.putString("lastDataUpdateFromServer", Long.toString(lastUpdate));

        editor.apply();
        editor.commit();
    }

    public static String getCitiesCache() {
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);

        // Returns "[]" when nothing has been cached yet, so callers always get a string even
        // before the first download; the routes and stations caches below do the same.
        return mSettings.getString("citiesCache", "[]");
    }

    public static void setCitiesCache(String c) {
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = mSettings.edit();

        editor.putString("citiesCache", c);

        editor.apply();
        editor.commit();
    }


    public static String getRoutesCache() {
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);

        return mSettings.getString("routesCache", "[]");
    }

    public static void setRoutesCache(String r) {
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = mSettings.edit();

        editor.putString("routesCache", r);

        editor.apply();
        editor.commit();
    }


    static public String getStationsCache() {
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);

        return mSettings.getString("stationsCache", "[]");
    }

    static public void setStationsCache(String stationsCache) {
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = mSettings.edit();

        editor.putString("stationsCache", stationsCache);

        editor.apply();
        editor.commit();
    }


    public static String getCityCode() {
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);

        // Empty until a city is chosen; the per-city keys below then end in a bare "_".
        return mSettings.getString("cityCode", "");
    }

    public static void setCityCode(String cityCode) {
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = mSettings.edit();

        editor.putString("cityCode", cityCode);

        editor.apply();
        editor.commit();
    }


    public static String getLastMapCenter() {
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);

        return mSettings.getString("lastMapCenter", "");
    }
    public static void setLastMapCenter(String center) {
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = mSettings.edit();

        editor.putString("lastMapCenter", center);

        editor.apply();
        editor.commit();
    }





    //ids которые нужно показать на карте
    public static String getVisibleRoutesIds() {
        String code = getCityCode();
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);

        // Key is "filteredRoutesIds_" plus the city code, e.g. "filteredRoutesIds_" + "tomsk" for
        // city code "tomsk", so each city keeps its own route filter.
        return mSettings.getString("filteredRoutesIds_" + code, "");
    }
    public static void setVisibleRoutesIds(String rids) {
        String code = getCityCode();
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = mSettings.edit();

        editor.putString("filteredRoutesIds_" + code, rids);

        editor.apply();
        editor.commit();
    }


    //fav станции через запятую
    public static String getFavStationsIds() {
        String code = getCityCode();
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);

        return mSettings.getString("favStationsIds_" + code, "");
    }
    public static void setFavStationsIds(String rids) {
        String code = getCityCode();
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = mSettings.edit();

        editor.putString("favStationsIds_" + code, rids);

        editor.apply();
        editor.commit();
    }


    //fav маршруты  через запятую
    public static String getFavRoutesIds() {
        String code = getCityCode();
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);

        return mSettings.getString("favRoutesIds_" + code, "");
    }
    public static void setFavRoutesIds(String rids) {
        String code = getCityCode();
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = mSettings.edit();

        editor.putString("favRoutesIds_" + code, rids);

        editor.apply();
        editor.commit();
    }



    public static List<FavStation> getFavStations() {
        // Splitting "" yields one empty token, which the isEmpty check skips, so an empty value
        // gives an empty list; "12,,7" gives stations 12 and 7. A non-numeric token throws
        // NumberFormatException.
        List<String> separated = new ArrayList<>(Arrays.asList(getFavStationsIds().split(",")));

        List<FavStation> ret = new ArrayList<>();
        for(int i=0; i<separated.size(); i++) {
            FavStation fs = new FavStation();
            if (separated.get(i).isEmpty()) continue;

            fs.stationId = Integer.parseInt(separated.get(i));
            ret.add(fs);
        }

        return ret;
    }

    public static void setFavStations(List<FavStation> favStations) {
        // The delimiter starts empty and becomes "," after the first item, so ids 12 and 7 are
        // joined as "12,7" with no trailing comma, and an empty list stores "".
        StringBuilder fsids = new StringBuilder();
        String delim = "";
        for(FavStation fs: favStations) {
            fsids.append(delim).append(fs.stationId);

            delim = ",";
        }

        setFavStationsIds(fsids.toString());
    }

    public static boolean isFavStation(int stationId) {
        List<FavStation> favStations = SettingsStorage.getFavStations();
        for(FavStation favStation: favStations) {
            if (favStation.stationId == stationId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Appends without checking for an existing entry, so inserting 12 twice stores "12,12";
     * callers can check isFavStation first.
     */
    public static void insertFavStation(int stationId) {
        List<FavStation> favStations = SettingsStorage.getFavStations();

        FavStation fs = new FavStation();
        fs.stationId = stationId;
        favStations.add(fs);

        SettingsStorage.setFavStations(favStations);
    }

    public static void removeFavStation(int stationId) {
        List<FavStation> favStations = SettingsStorage.getFavStations();

        // Removes every entry with this id, including duplicates, using the iterator so the list
        // can shrink during the loop.
        for(Iterator<FavStation> iterator = favStations.iterator(); iterator.hasNext();) {
            FavStation favStation = iterator.next();
            if (favStation.stationId == stationId) {
                iterator.remove();
            }
        }

        SettingsStorage.setFavStations(favStations);
    }



    public static List<FavRoute> getFavRoutes() {
        // Same parsing as getFavStations: empty tokens are skipped and a non-numeric token throws.
        List<String> separated = new ArrayList<>(Arrays.asList(getFavRoutesIds().split(",")));

        List<FavRoute> ret = new ArrayList<>();
        for(int i=0; i<separated.size(); i++) {
            FavRoute fs = new FavRoute();
            if (separated.get(i).isEmpty()) continue;

            fs.routeId = Integer.parseInt(separated.get(i));
            ret.add(fs);
        }

        return ret;
    }

    /**
     * Joins route ids the same way as setFavStations, e.g. routes 3 and 41 become "3,41".
     */
    public static void setFavRoutes(List<FavRoute> favRoutes) {
        StringBuilder fsids = new StringBuilder();
        String delim = "";
        for(FavRoute fs: favRoutes) {
            fsids.append(delim).append(fs.routeId);

            delim = ",";
        }

        setFavRoutesIds(fsids.toString());
    }


    public static boolean isFavRoute(int routeId) {
        List<FavRoute> favRoutes = SettingsStorage.getFavRoutes();
        for(FavRoute favRoute: favRoutes) {
            if (favRoute.routeId == routeId) {
                return true;
            }
        }

        return false;
    }

    /**
     * Like insertFavStation, this adds a duplicate if the route is already a favourite.
     */
    public static void insertFavRoute(int routeId) {
        List<FavRoute> favRoutes = SettingsStorage.getFavRoutes();

        FavRoute fs = new FavRoute();
        fs.routeId = routeId;
        favRoutes.add(fs);

        SettingsStorage.setFavRoutes(favRoutes);
    }

    /**
     * Drops all entries matching routeId, then rewrites the whole string for the current city.
     */
    public static void removeFavRoute(int routeId) {
        List<FavRoute> favRoutes = SettingsStorage.getFavRoutes();

        for(Iterator<FavRoute> iterator = favRoutes.iterator(); iterator.hasNext();) {
            FavRoute favRoute = iterator.next();
            if (favRoute.routeId == routeId) {
                iterator.remove();
            }
        }

        SettingsStorage.setFavRoutes(favRoutes);
    }


    /**
     * Parses the viewed-station string in stored order, which insertViewedStation keeps as most
     * recent first.
     */
    public static List<ViewedStation> getLast10ViewedStation() {
        List<String> separated = new ArrayList<>(Arrays.asList(getViewedStationsIds().split(",")));
        List<ViewedStation> ret = new ArrayList<>();
        for(int i=0; i<separated.size(); i++) {
            ViewedStation fs = new ViewedStation();
            if (separated.get(i).isEmpty()) continue;

            fs.stationId = Integer.parseInt(separated.get(i));
            ret.add(fs);
        }

        return ret;
    }

    public static void insertViewedStation(int stationId) {
        List<ViewedStation> vStations = SettingsStorage.getLast10ViewedStation();

        // Проверка на повторы
        ViewedStation fs = new ViewedStation();
        fs.stationId = stationId;
        // Any earlier occurrence is removed so the station appears only once, e.g. stored "5,3,8"
        // plus station 3 becomes "3,5,8".
        for (Iterator<ViewedStation> iterator = vStations.iterator(); iterator.hasNext(); ) {
            ViewedStation viewedStation = iterator.next();
            if (viewedStation.stationId == stationId) {
                iterator.remove();
            }
        }

        // Повторов быть не должно
        vStations.add(0, fs);

        // Проверка на 10 элементов
        if (vStations.size() > 10) {
            // Drops only one item, from the end (the oldest), which is enough to keep ten when the
            // stored list already held at most ten.
            vStations.remove(vStations.size() - 1);
        }

        // Serialised with the same comma-join as the favourites lists.
        StringBuilder fsids = new StringBuilder();
        String delim = "";
        for (ViewedStation vs : vStations) {
            fsids.append(delim).append(vs.stationId);

            delim = ",";
        }

        setViewedStationsIds(fsids.toString());
    }


    public static String getViewedStationsIds() {
        String code = getCityCode();
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);

        // Key is "viewedStationsIds_" plus the city code, so each city has its own recent list.
        return mSettings.getString("viewedStationsIds_" + code, "");
    }


    public static void setViewedStationsIds(String rids) {
        String code = getCityCode();
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = mSettings.edit();

        editor.putString("viewedStationsIds_" + code, rids);

        editor.apply();
        editor.commit();
    }



    public static void setMainIsLastActivity(boolean isLastActivity) {
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = mSettings.edit();

        // Stored as a real boolean, unlike the string-based flags above; absent reads back as
        // false.
        editor.putBoolean("is_main_last", isLastActivity);

        editor.apply();
        editor.commit();
    }

    public static boolean isMainLastActivity() {
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);
        return mSettings.getBoolean("is_main_last", false);
    }




    public static void setApi9Url(String api9Url) {
        if (!api9Url.startsWith("http")) api9Url = "http://" + api9Url;

        if (!api9Url.endsWith("/")) {
            api9Url = api9Url + "/";
        }

        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = mSettings.edit();

        editor.putString("api_9_url", api9Url);

        editor.apply();
        editor.commit();
    }

    public static String getApi9Url() {
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);
        // Used until setApi9Url stores a value; the trailing slash matches what the setter
        // produces.
        return mSettings.getString("api_9_url", "http://api.transit.example/api9/");
    }



    /**
     * Base URL of getNews.php, normalised the same way as setApi9Url.
     */
    public static void setNewsUrl(String newsUrl) {
        if (!newsUrl.startsWith("http")) newsUrl = "http://" + newsUrl;

        if (!newsUrl.endsWith("/")) {
            newsUrl = newsUrl + "/";
        }

        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = mSettings.edit();

        editor.putString("news_url", newsUrl);

        editor.apply();
        editor.commit();
    }

    public static String getNewsUrl() {
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);
        // Default ends in "/" like every value the setter stores.
        return mSettings.getString("news_url", "http://transit.example/php/");
    }



    public static void setMapsUrl(String mapsUrl) {
        // Same normalisation as setApi9Url: scheme prefix if missing, trailing slash if missing.
        if (!mapsUrl.startsWith("http")) mapsUrl = "http://" + mapsUrl;

        if (!mapsUrl.endsWith("/")) {
            mapsUrl = mapsUrl + "/";
        }

        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = mSettings.edit();

        editor.putString("maps_url", mapsUrl);

        editor.apply();
        editor.commit();
    }

    public static String getMapsUrl() {
        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);
        // The default keeps an explicit port; a value stored through setMapsUrl replaces the whole
        // string.
        return mSettings.getString("maps_url", "http://maps.transit.example:8080/");
    }



    public static void setLatestReadNewsTime(Date date) {
        // The stored time only moves forward: a date equal to or earlier than the current mark is
        // ignored; a null date throws.
        if(date.after(getLatestReadNewsTime())) {
            SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = mSettings.edit();

            editor.putLong("last_readed_news_time", date.getTime());

            editor.apply();
            editor.commit();
        }
    }

    public static Date getLatestReadNewsTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // With no stored value the mark is ten years before now, so the first real news date
        // always passes the after() check in setLatestReadNewsTime.
        calendar.add(Calendar.YEAR, -10);
        Date defaultDate = calendar.getTime();

        SharedPreferences mSettings = context.getSharedPreferences(PREFS_NAME, 0);
        // The key holds epoch milliseconds written with putLong.
        long time = mSettings.getLong("last_readed_news_time", defaultDate.getTime());
        return new Date(time);
    }
}
