/*
 * Plain holder for a single station id, with no behaviour of its own.
 */
package ru.zenvolia.bus70.fav.data;

public class FavStation
{
    public int stationId;
}
