/*
 * Retrofit description of the transit server's HTTP API. Each method maps to a GET of a PHP
 * endpoint relative to the base URL, sends its arguments as query parameters, and returns a Call
 * that does nothing until it is executed or enqueued. DataCache uses the routes, stations and
 * route-nodes calls; for example getRouteNodes("tomskgeo", 5) requests
 * getRouteNodes.php?city=tomskgeo&id=5.
 */
package ru.zenvolia.bus70.server;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.zenvolia.bus70.server.data.ServerAnim;
import ru.zenvolia.bus70.server.data.ServerCity;
import ru.zenvolia.bus70.server.data.ServerRoute;
import ru.zenvolia.bus70.server.data.ServerRouteNode;
import ru.zenvolia.bus70.server.data.ServerStation;
import ru.zenvolia.bus70.server.data.ServerStationForecast;
import ru.zenvolia.bus70.server.data.ServerVehicleForecast;

public interface IServerApi9 {

    @GET("getAllCities.php")
    Call<List<ServerCity>> getAllCities();

    @GET("getAllStations.php")
    Call<List<ServerStation>> getAllStations(@Query("city") String city);


    @GET("getAllRoutes.php")
    Call<List<ServerRoute>> getAllRoutes(@Query("city") String city);



    @GET("getRouteNodes.php")
    Call<List<ServerRouteNode>> getRouteNodes(@Query("city") String city, @Query("id") int rid);

    @GET("getStationForecasts.php")
    Call<List<ServerStationForecast>> getStationForecasts(@Query("city") String city, @Query("sid") int sid);

    @GET("getVehicleForecasts.php")
    Call<List<ServerVehicleForecast>> getVehicleForecasts(@Query("city") String city, @Query("vehid") String vids);

    @GET("getVehicleAnimations.php")
    Call<List<ServerAnim>> getAnims(@Query("city") String city, @Query("rids") String rids, @Query("curk") String curk);
}
