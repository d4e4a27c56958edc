/*
 * Hides a group of overlays below a zoom threshold: drawing and taps reach the folder only at zoom
 * showZoomAbove or higher.
 */
package ru.zenvolia.bus70.map;

import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.FolderOverlay;
import org.osmdroid.views.overlay.Overlay;

/**
 * A layer of markers that is drawn and takes taps only from the zoom level showZoomAbove on.
 */
public class CustomFolderOverlay extends FolderOverlay {

    /**
     * Defaults to 0, which shows the folder at every zoom.
     */
    public int showZoomAbove;

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (mapView.getZoomLevel() >= showZoomAbove) {
            super.draw(canvas, mapView, shadow);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapView mapView) {
        // Below the threshold it returns false without asking its items, so the tap goes on to
        // other overlays.
        return mapView.getZoomLevel() >= showZoomAbove && super.onSingleTapConfirmed(e, mapView);
    }

    public void clear() {
        // Iterates over a copy, because remove changes the list being looped over.
        for (Overlay item : new ArrayList<>(getItems())) {
            remove(item);
        }
    }
}
