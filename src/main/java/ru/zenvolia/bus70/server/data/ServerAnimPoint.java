/*
 * Mutable point with a percent, coordinates and a direction; the four-argument constructor fills
 * every field, while the empty one leaves Java defaults.
 */
package ru.zenvolia.bus70.server.data;

public class ServerAnimPoint {
    public ServerAnimPoint() {}

    public ServerAnimPoint(int percent, double lat, double lon, double dir) {
        this.percent = percent;
        this.dir = dir;
        this.lat = lat;
        this.lon = lon;
    }

    public int percent;
    public double lat, lon;
    public double dir;
}
