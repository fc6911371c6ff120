// Stand-in for Google Maps' CameraUpdate (com.google.android.gms:play-services-maps, not served here): a
// move of the map's camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
