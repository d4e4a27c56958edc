/*
 * A single longitude and latitude pair held in public fields.
 */
package ru.zenvolia.bus70.server.data;

public class ServerRouteNode {
    public double lon, lat;
}
