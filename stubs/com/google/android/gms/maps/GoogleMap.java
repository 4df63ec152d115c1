// Stand-in for Play services maps' GoogleMap (play-services-maps). Play services' host app isn't
// on these machines: this map keeps its markers, camera, style and listener in memory and draws
// nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    static final float MAX_ZOOM = 21f;

    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2f;
    private MapStyleOptions style;
    private OnMarkerClickListener markerClickListener;

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    /** The markers on the map now. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        // Only the top is clamped; Play services also clamps the lowest zoom.
        cameraZoom = Math.min(update.zoom, MAX_ZOOM);
    }

    /** Moves the camera at once: nothing is drawn, so there is nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    public float getMaxZoomLevel() {
        // Fixed here; Play services' maximum depends on the place and map type.
        return MAX_ZOOM;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        return style != null;
    }

    public MapStyleOptions getMapStyle() {
        return style;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** A tap on the marker, as the map would report it. */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
