package ru.zenvolia.bus70.map;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import ru.zenvolia.bus70.server.data.ServerStation;

/**
 * A station on the map; the tap listeners read the station back from it.
 */
public class CustomStationMarker extends Marker {

    public ServerStation station;

    public CustomStationMarker(MapView mapView) {
        super(mapView);
    }
}
