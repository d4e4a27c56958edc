/*
 * Holds the app's transit data in static collections and fills them from the server, falling back
 * to JSON caches kept in SettingsStorage. loadFromServer first replaces every collection. It then
 * loads routes and runs prepareRoutes, and only after that loads stations and runs
 * prepareStations. The DataLoadListener hears success once both lists are in place, or failure as
 * soon as either list is empty from every source it tries. Route nodes are fetched lazily, one
 * route at a time, and kept in routesNodesHash until the next full load, while cities come from a
 * single hard-coded entry.
 */
package ru.zenvolia.bus70.server;

import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.zenvolia.bus70.server.data.ServerCity;
import ru.zenvolia.bus70.server.data.ServerRoute;
import ru.zenvolia.bus70.server.data.ServerRouteNode;
import ru.zenvolia.bus70.server.data.ServerRouteType;
import ru.zenvolia.bus70.server.data.ServerStation;
import ru.zenvolia.bus70.storage.SettingsStorage;

public abstract class DataCache {

    public interface DataLoadListener {

        void onFailed();

        void onSucceed();
    }

    public interface DataGetListener {

        void onFailed();

        void onSucceed(Object data);
    }

    /**
     * cities and citiesHash hold the same ServerCity objects, the map keyed by city code; both are
     * replaced rather than cleared on each city load.
     */
    public static List<ServerCity> cities = new ArrayList<ServerCity>();
    public static Map <String, ServerCity> citiesHash = new HashMap<>();

    /**
     * stationsHash maps station id to the same objects listed in stations and is filled by
     * prepareStations while it converts their coordinates.
     */
    public static List<ServerStation> stations = new ArrayList<ServerStation>();
    public static Map <Integer, ServerStation> stationsHash = new HashMap<>();

    /**
     * Keyed by route type code as it stands after the prepareRoutes override, so it holds one
     * entry per distinct code found in routes.
     */
    public static Map <String, ServerRouteType> routeTypes = new HashMap<>();
    public static List<ServerRoute> routes = new ArrayList<ServerRoute>();
    public static Map <Integer, ServerRoute> routesHash = new HashMap<>();
    /**
     * Per-route node lists keyed by route id, filled lazily by getRouteNodes and emptied by
     * loadFromServer.
     */
    public static Map <Integer, List<ServerRouteNode>> routesNodesHash = new HashMap<>();

    /**
     * Builds one fixed city. The server and loadFromCache are both ignored, and the listener
     * always succeeds. These coordinates are already in degrees, so they must not go through
     * prepareCities.
     */
    public static void loadCitiesFromServer(@Nullable final DataLoadListener listener, boolean loadFromCache) {

        cities = new ArrayList<ServerCity>();
        citiesHash = new HashMap<>();

        ServerCity c = new ServerCity();
        c.name = "Томск";
        c.code = "tomskgeo";
        c.lon = 84.947631;
        c.lat = 56.484192;
        cities.add(c);
        citiesHash.put(c.code, c);

        if (listener != null)
            listener.onSucceed();
    }

    /**
     * Loads routes and then stations for the city code stored in SettingsStorage. With
     * loadFromCache true, both lists come only from the JSON caches and the listener is called
     * before this method returns. Otherwise each list is requested from the server and read from
     * its cache when the reply fails or is empty, so routes and stations can come from different
     * sources.
     */
    public static void loadFromServer(@Nullable final DataLoadListener listener, boolean loadFromCache) {

        // New collections replace the old ones so data from an earlier city or load cannot mix in;
        // code still holding the old references keeps seeing the old data.
        stations = new ArrayList<ServerStation>();
        stationsHash = new HashMap<>();
        routes = new ArrayList<ServerRoute>();
        routeTypes = new HashMap<>();
        routesHash = new HashMap<>();
        routesNodesHash = new HashMap<>();

        final String cityCode = SettingsStorage.getCityCode();

        if (loadFromCache) {

            Log.d("", "load data from CACHE");

            String j = SettingsStorage.getRoutesCache();

            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<ServerRoute>>() {}.getType();
            // The cache holds routes in their unprocessed form, so prepareRoutes still has to run
            // after this read.
            routes = gson.fromJson(j, listType);

            if (routes.size() == 0) {

                if (listener != null)
                    listener.onFailed();

            } else {

                prepareRoutes();
                // Stations are loaded only after routes succeed, and in cache mode they come from
                // the cache as well.
                requestStations(cityCode, listener, true);
            }

        } else {

            Log.d("", "load data from SERVER");

            Server.getApi9Instance().getAllRoutes(cityCode).enqueue(new Callback<List<ServerRoute>>() {

                @Override
                public void onResponse(Call<List<ServerRoute>> call, Response<List<ServerRoute>> response) {

                    // A null body, as Retrofit gives for an unsuccessful HTTP status, is handled
                    // like an empty list and falls back to the cache.
                    routes = response.body();

                    if (routes == null || routes.size() == 0) {

                        String j = SettingsStorage.getRoutesCache();

                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<ServerRoute>>() {}.getType();
                        routes = gson.fromJson(j, listType);

                        if (routes.size() == 0) {

                            if (listener != null)
                                listener.onFailed();

                            return;
                        }
                    } else {

                        // The cache is rewritten only from a non-empty server list, and before
                        // prepareRoutes runs, so it keeps the type codes as the server sent them.
                        Gson gson = new Gson();
                        SettingsStorage.setRoutesCache(gson.toJson(routes));
                    }

                    prepareRoutes();
                    // Stations are still requested from the server here, even when routes came
                    // from the cache.
                    requestStations(cityCode, listener, false);
                }

                @Override
                public void onFailure(Call<List<ServerRoute>> call, Throwable t) {

                    // A network or conversion failure takes the same cache fallback as an empty
                    // reply and leaves the stored cache unchanged.
                    String j = SettingsStorage.getRoutesCache();

                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<ServerRoute>>() {}.getType();
                    routes = gson.fromJson(j, listType);

                    if (routes.size() == 0) {

                        if (listener != null)
                            listener.onFailed();

                        return;
                    }

                    prepareRoutes();
                    requestStations(cityCode, listener, false);
                }
            });
        }
    }

    /**
     * Second stage of loadFromServer and the only place its listener receives onSucceed, which
     * happens after prepareStations has run.
     */
    private static void requestStations(String cityCode, @Nullable final DataLoadListener listener, boolean loadFromCache) {

        if (loadFromCache) {

            String j = SettingsStorage.getStationsCache();

            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<ServerStation>>() {}.getType();
            stations = gson.fromJson(j, listType);

            if (stations.size() == 0) {

                if (listener != null)
                    listener.onFailed();

            } else {

                // Cached stations keep the scaled coordinates, so prepareStations runs on this
                // path too.
                prepareStations();

                if (listener != null)
                    listener.onSucceed();
            }
        } else {

            Server.getApi9Instance().getAllStations(cityCode).enqueue(new Callback<List<ServerStation>>() {

                @Override
                public void onResponse(Call<List<ServerStation>> call, Response<List<ServerStation>> response) {

                    stations = response.body();

                    if (stations == null || stations.size() == 0) {

                        String j = SettingsStorage.getStationsCache();

                        Gson gson = new Gson();
                        Type listType = new TypeToken<ArrayList<ServerStation>>() {}.getType();
                        stations = gson.fromJson(j, listType);

                        if (stations.size() == 0) {

                            if (listener != null)
                                listener.onFailed();

                            return;
                        }
                    } else {

                        Gson gson = new Gson();
                        // Saved before prepareStations divides the coordinates. The cached JSON
                        // therefore keeps the scaled values, and every read of it needs the same
                        // division.
                        SettingsStorage.setStationsCache(gson.toJson(stations));
                    }

                    prepareStations();

                    if (listener != null)
                        listener.onSucceed();
                }

                @Override
                public void onFailure(Call<List<ServerStation>> call, Throwable t) {

                    String j = SettingsStorage.getStationsCache();

                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<ServerStation>>() {}.getType();
                    stations = gson.fromJson(j, listType);

                    if (stations.size() == 0) {

                        if (listener != null)
                            listener.onFailed();

                        return;
                    }

                    prepareStations();

                    if (listener != null)
                        listener.onSucceed();
                }
            });
        }
    }

    /**
     * Divides city coordinates by 1e6, indexes cities by code and sorts them by name with
     * String.compareTo, which orders by char values rather than by locale rules.
     */
    private static void prepareCities() {

        for (ServerCity i : cities) {
            i.lat = i.lat / 1000000;
            i.lon = i.lon / 1000000;
            citiesHash.put(i.code, i);
        }

        Collections.sort(cities, new Comparator<ServerCity>() {
            @Override
            public int compare(ServerCity o1, ServerCity o2) {
                return (o1.name.compareTo(o2.name));
            }
        });
    }

    /**
     * Indexes each station by id and converts both coordinate pairs to degrees, for example
     * 56484192 becomes 56.484192. It must run exactly once per freshly read list, because a second
     * pass over the same objects would divide again.
     */
    private static void prepareStations() {

        for (ServerStation i : stations) {

            stationsHash.put(i.id, i);

            // server coordinates come scaled by 1e6
            i.lat0 = i.lat0 / 1000000;
            i.lon0 = i.lon0 / 1000000;
            i.lat1 = i.lat1 / 1000000;
            i.lon1 = i.lon1 / 1000000;
        }
    }

    /**
     * Indexes routes by id and builds one ServerRouteType per distinct type code, giving it
     * Russian singular and plural display names.
     */
    private static void prepareRoutes() {

        for (ServerRoute i : routes) {

            routesHash.put(i.id, i);

            // These three route numbers are moved into their own "Сев" group whatever type the
            // server gave. Because this runs after every read, from the cache or the server, the
            // override is applied on each load.
            if (i.number.equals("31/2С") || i.number.equals("30С") || i.number.equals("17С")) i.type = "Сев";

            if (!DataCache.routeTypes.containsKey(i.type)) {

                ServerRouteType srt = new ServerRouteType();
                srt.type = i.type;

                // Paired codes such as "А" and "Ав" get the same names but separate map entries; a
                // code not listed here leaves both names unassigned by this switch.
                switch (srt.type) {

                    case "А":
                    case "Ав":
                        srt.pluralName = "Автобусы";
                        srt.name = "Автобус";
                        break;
                    case "Т":
                    case "Тб":
                        srt.pluralName = "Троллейбусы";
                        srt.name = "Троллейбус";
                        break;
                    case "М":
                    case "Мт":
                        srt.pluralName = "Маршрутные такси";
                        srt.name = "Маршрутное такси";
                        break;
                    case "Тр":
                    case "Тм":
                        srt.pluralName = "Трамваи";
                        srt.name = "Трамвай";
                        break;
                    case "Сев":
                        srt.pluralName = "Северск";
                        srt.name = "Северск";
                        break;
                }

                DataCache.routeTypes.put(i.type, srt);
            }
        }
    }

    /**
     * Hands the node list for route rid to the listener. A list already in routesNodesHash is
     * handed over at once; otherwise it is fetched from the server, its coordinates are divided by
     * 1e6, and it is stored before the listener is called.
     */
    public static void getRouteNodes(final int rid, final DataGetListener listener) {


        if (routesNodesHash.containsKey(rid)) {

            if (listener != null)
                listener.onSucceed(routesNodesHash.get(rid));

        } else {

            Server.getApi9Instance().getRouteNodes(SettingsStorage.getCityCode(), rid).enqueue(new Callback<List<ServerRouteNode>>() {

                @Override
                public void onResponse(Call<List<ServerRouteNode>> call, Response<List<ServerRouteNode>> response) {

                    List<ServerRouteNode> nodes = response.body();

                    // Only a null body counts as failure; an empty list is stored and reported as
                    // success.
                    if (nodes == null) {

                        if (listener != null)
                            listener.onFailed();

                    } else {

                        for(int j = 0; j < nodes.size(); j++)
                        {
                            ServerRouteNode srn = nodes.get(j);

                            srn.lat = srn.lat / 1000000;
                            srn.lon = srn.lon / 1000000;
                        }

                        // If another request for the same route stored its list first, that list
                        // is kept and returned, so every caller gets one shared list per route.
                        if (!routesNodesHash.containsKey(rid))
                            routesNodesHash.put(rid, nodes);

                        if (listener != null)
                            listener.onSucceed(routesNodesHash.get(rid));
                    }
                }

                @Override
                public void onFailure(Call<List<ServerRouteNode>> call, Throwable t) {

                    if (listener != null)
                        listener.onFailed();
                }
            });
        }
    }

    /**
     * Matches both fields exactly and case-sensitively. The type is compared after the
     * prepareRoutes override, so "30С" is found only with type "Сев". Returns a new list each
     * call, empty when nothing matches.
     */
    public static List<ServerRoute> findRoutes(String byType, String byNum) {

        List<ServerRoute> ret = new ArrayList<ServerRoute>();

        for (ServerRoute r : routes) {

            if (r.number.equals(byNum) && r.type.equals(byType)) {

                ret.add(r);
            }
        }

        return ret;
    }
}
