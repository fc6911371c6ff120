// Stand-in for Google Maps' MarkerOptions (com.google.android.gms:play-services-maps, not served here):
// where a marker stands and its image (null: the default marker).
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
