/*
 * Mutable data holder: a position, several text attributes, a time and a list of ServerAnimPoint
 * entries, all in public fields.
 */
package ru.zenvolia.bus70.server.data;

import java.util.Date;
import java.util.List;

public class ServerAnim {
    public int rid;
    public int dir;
    public double lat;
    public double lng;
    public String rtype, rnum, id, low_floor, wifi, gos_num;
    public Date time;
    public List<ServerAnimPoint> anim_points;
    public int anim_key;
}
