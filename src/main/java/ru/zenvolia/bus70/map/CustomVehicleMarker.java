package ru.zenvolia.bus70.map;

import android.content.Context;
import android.os.SystemClock;

import java.util.Date;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import ru.zenvolia.bus70.R;
import ru.zenvolia.bus70.server.data.ServerAnimPoint;

/**
 * A live vehicle on the map. Each poll hands it the points it passes during the next poll interval,
 * and doAnimStep moves it along them.
 */
public class CustomVehicleMarker extends Marker {

    /**
     * A point's percent is its share of this interval, the server poll period.
     */
    private static final long ANIM_DURATION_MS = 5000;

    public String id;
    public String routeType;
    public int routeId;
    public String routeNumber;
    public boolean hasLowFloor;
    public boolean hasWifi;
    public Date lastResponseTime;
    public int anim_key;
    public boolean selected;
    public CustomRoute customRoute;

    private List<ServerAnimPoint> animPoints;
    private long animStartTime;

    public CustomVehicleMarker(MapView mapView) {
        super(mapView);
    }

    /**
     * Same type codes as VehicleForecastsView.setRouteType; an unknown code keeps the icon.
     */
    public void setIconsByRouteType(Context context, String type) {
        int icon;
        switch (type) {
            case "\u0410":
            case "\u0410\u0432":
                icon = R.drawable.bus2x;
                break;
            case "\u0422":
            case "\u0422\u0431":
                icon = R.drawable.troll2x;
                break;
            case "\u0422\u0440":
            case "\u0422\u043c":
                icon = R.drawable.tram2x;
                break;
            case "\u041c":
            case "\u041c\u0442":
                icon = R.drawable.marsh2x;
                break;
            default:
                return;
        }
        setIcon(context.getResources().getDrawable(icon));
    }

    public void setCurrentAnimPosition(double lat, double lon, double dir) {
        setPosition(new GeoPoint(lat, lon));
        setRotation((float) dir);
    }

    public void playAnimPoints(List<ServerAnimPoint> points) {
        animPoints = points;
        animStartTime = SystemClock.uptimeMillis();
    }

    /**
     * Puts the vehicle between the two points around this moment of the run, or on the last point
     * once the run is over.
     */
    public void doAnimStep() {
        if (animPoints == null || animPoints.isEmpty()) {
            return;
        }
        double percent = (SystemClock.uptimeMillis() - animStartTime) * 100.0 / ANIM_DURATION_MS;
        ServerAnimPoint from = animPoints.get(0);
        ServerAnimPoint to = from;
        for (ServerAnimPoint point : animPoints) {
            to = point;
            if (point.percent >= percent) {
                break;
            }
            from = point;
        }
        double share = to.percent == from.percent ? 1 : (percent - from.percent) / (to.percent - from.percent);
        share = Math.max(0, Math.min(1, share));
        setCurrentAnimPosition(from.lat + (to.lat - from.lat) * share,
                from.lon + (to.lon - from.lon) * share,
                from.dir + (to.dir - from.dir) * share);
    }
}
