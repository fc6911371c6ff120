// Stand-in for Google Maps' BitmapDescriptor (com.google.android.gms:play-services-maps, not served here):
// names the image of a marker.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {

    /** The drawable resource of the image. */
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
