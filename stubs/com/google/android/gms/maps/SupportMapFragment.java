// Stand-in for Google Maps' SupportMapFragment (com.google.android.gms:play-services-maps, not served
// here): a support-library fragment whose view is a plain placeholder for the map.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hands its map to the callback once the fragment's view has been made.
 */
public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private OnMapReadyCallback callback;

    public void getMapAsync(OnMapReadyCallback callback) {
        this.callback = callback;
        if (getView() != null) {
            callback.onMapReady(map);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.click();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (callback != null) {
            callback.onMapReady(map);
        }
    }
}
