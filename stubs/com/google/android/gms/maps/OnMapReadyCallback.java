// Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms:play-services-maps, not served
// here): told when the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
