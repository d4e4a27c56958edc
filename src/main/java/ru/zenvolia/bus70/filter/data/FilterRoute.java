package ru.zenvolia.bus70.filter.data;

import java.util.List;

/**
 * One line of the route filter: every server route of the same type and number, by id.
 */
public class FilterRoute {
    public List<Integer> ids;
    public String name;
    public String number;
    public String type;
    public boolean selected;
}
