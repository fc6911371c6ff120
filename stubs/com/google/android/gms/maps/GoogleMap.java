// Stand-in for Google Maps' GoogleMap (com.google.android.gms:play-services-maps, not served here). A map
// renderer is not rebuilt: this map keeps its camera, markers and settings, and draws no tiles.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private CameraPosition cameraPosition;
    private OnMapClickListener onMapClickListener;

    /**
     * Told of a tap on the map.
     */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    GoogleMap() {
    }

    /**
     * This map has no my-location layer.
     */
    public boolean isMyLocationEnabled() {
        return false;
    }

    /**
     * Null: this map has no my-location layer.
     */
    public Location getMyLocation() {
        return null;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The real addMarker returns the new Marker; this one returns nothing.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /**
     * A tap on the map's view. The map has no projection, so the tap is reported at the camera's
     * target.
     */
    void click() {
        OnMapClickListener listener = onMapClickListener;
        if (listener != null) {
            listener.onMapClick(cameraPosition == null ? null : cameraPosition.target);
        }
    }
}
