/*
 * Public-field holder for a route: id, name, number, type and two station ids. SplashActivity
 * joins the id values into the visible-routes setting.
 */
package ru.zenvolia.bus70.server.data;

public class ServerRoute {
    public int id;
    public String name;
    public String number;
    public int from_station_id;
    public int to_station_id;
    public String type;

    @Override
    public String toString() {
        return "ServerRoute{" +
                "id=" + id +
                ", pluralName='" + name + '\'' +
                ", type='" + type + '\'' +
                ", number='" + number + '\'' +
                '}';
    }
}
