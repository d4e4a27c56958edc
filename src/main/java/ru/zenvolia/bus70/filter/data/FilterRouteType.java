package ru.zenvolia.bus70.filter.data;

/**
 * A section of the route filter: one vehicle type and its switch.
 */
public class FilterRouteType {
    public String name;
    public String type;
    public boolean selected;
    public int routesCount;
}
