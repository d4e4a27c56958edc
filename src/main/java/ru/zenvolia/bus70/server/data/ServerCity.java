/*
 * Public-field holder for a city: name, server strings, code, and coordinates that
 * SettingsFragment uses as the map center.
 */
package ru.zenvolia.bus70.server.data;

public class ServerCity {
    public String name;
    public String servermaps;
    public String server1;
    public double lat, lon;
    public String code;
}
