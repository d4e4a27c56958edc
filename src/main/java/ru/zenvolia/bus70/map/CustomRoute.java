/*
 * Draws route lines for a set of route ids in one colour, chosen from the vehicle type code. The
 * constructor resolves the colour through the application context. show then asks DataCache for
 * each id's nodes and adds a Polyline when they arrive, so lines appear one at a time as the
 * callbacks come in.
 */
package ru.zenvolia.bus70.map;

import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Polyline;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.SmartTransportApplication;
import ru.zenvolia.bus70.server.DataCache;
import ru.zenvolia.bus70.server.data.ServerRouteNode;

/**
 * The lines of one or more routes, drawn in the colour of their vehicle type.
 */
public class CustomRoute extends FolderOverlay {

    /**
     * Kept as passed in; show reads it each time it runs.
     */
    private final ArrayList<Integer> rids;
    private final int color;

    public CustomRoute(ArrayList<Integer> rids, String routeType) {
        this.rids = rids;
        int colorRes;
        // Two codes map to each of the troll, tram and marsh colours, and any other code gets the
        // bus colour. routeType must not be null, since a switch on a null String throws.
        switch (routeType) {
            case "\u0422":
            case "\u0422\u0431":
                colorRes = R.color.troll;
                break;
            case "\u0422\u0440":
            case "\u0422\u043c":
                colorRes = R.color.tram;
                break;
            case "\u041c":
            case "\u041c\u0442":
                colorRes = R.color.marsh;
                break;
            default:
                colorRes = R.color.bus;
                break;
        }
        // Resolved through the application context, so SmartTransportApplication.onCreate must
        // have run first.
        color = ContextCompat.getColor(SmartTransportApplication.getContext(), colorRes);
    }

    /**
     * Loads each route's nodes and adds its line once they arrive.
     */
    public void show() {
        for (int rid : rids) {
            DataCache.getRouteNodes(rid, new DataCache.DataGetListener() {
                // A failed load is ignored, so that route simply has no line.
                @Override
                public void onFailed() {
                }

                @Override
                @SuppressWarnings("unchecked")
                public void onSucceed(Object data) {
                    List<GeoPoint> points = new ArrayList<>();
                    // The cache hands back an Object that is taken to be a list of
                    // ServerRouteNode; the node order becomes the order of the line's points.
                    for (ServerRouteNode node : (List<ServerRouteNode>) data) {
                        points.add(new GeoPoint(node.lat, node.lon));
                    }
                    Polyline line = new Polyline();
                    line.setColor(color);
                    line.setWidth(8);
                    line.setPoints(points);
                    // Each call to show adds new lines without removing earlier ones.
                    add(line);
                }
            });
        }
    }
}
