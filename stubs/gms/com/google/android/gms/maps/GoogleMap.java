/*
 * Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap: no tiles are drawn; the map keeps its
 * camera, markers and lines as state, and tells its camera listener of every camera move, as the real map does
 * once a move ends.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private OnCameraChangeListener cameraListener;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            camera = new CameraPosition(update.bounds.getCenter(), camera.zoom);
        } else {
            camera = new CameraPosition(update.target, update.zoom != null ? update.zoom : camera.zoom);
        }
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
        }
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public final Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options.getPoints());
        polylines.add(line);
        return line;
    }

    public final void clear() {
        markers.clear();
        polylines.clear();
    }

    /** What the map shows: its markers. */
    public final List<Marker> getMarkers() {
        return markers;
    }

    /** What the map shows: its lines. */
    public final List<Polyline> getPolylines() {
        return polylines;
    }
}
