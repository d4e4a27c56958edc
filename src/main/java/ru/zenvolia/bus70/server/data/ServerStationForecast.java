/*
 * Forecast entry with public fields: obj_id, rid, arrt and several text attributes.
 */
package ru.zenvolia.bus70.server.data;

public class ServerStationForecast {
    public String obj_id;

    public int rid;

    public int arrt;

    public String last;

    public String where;

    public String low_floor;

    public String wifi;
}
