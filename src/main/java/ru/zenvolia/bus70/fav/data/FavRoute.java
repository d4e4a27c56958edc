/*
 * Plain holder for a single route id, with no behaviour of its own.
 */
package ru.zenvolia.bus70.fav.data;

public class FavRoute
{
    public int routeId;
}
