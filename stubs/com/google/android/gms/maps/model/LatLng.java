// Stand-in for Google Maps' LatLng (com.google.android.gms:play-services-maps, not served here): a point
// on the earth in degrees.
package com.google.android.gms.maps.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // Kept as given; the real LatLng clamps latitude to ±90 and wraps longitude to ±180.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
