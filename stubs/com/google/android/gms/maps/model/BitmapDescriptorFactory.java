// Stand-in for Google Maps' BitmapDescriptorFactory (com.google.android.gms:play-services-maps, not served
// here): makes marker images.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
