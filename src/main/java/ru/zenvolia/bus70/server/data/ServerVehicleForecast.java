/*
 * Pairs a stid with an arrt value in two public int fields.
 */
package ru.zenvolia.bus70.server.data;

public class ServerVehicleForecast {
    public int stid;
    public int arrt;
}
