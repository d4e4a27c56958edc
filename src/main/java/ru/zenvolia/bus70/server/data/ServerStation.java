/*
 * Public-field holder for a station: id, name, description, an integer type and two coordinate
 * pairs.
 */
package ru.zenvolia.bus70.server.data;

public class ServerStation {
    public int id;
    public String name;
    public String description;
    public int type;
    public double lon0;
    public double lat0;
    public double lon1;
    public double lat1;
}
