package com.calnovex.passengerapp.screens.bookingflow;

import android.os.Bundle;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map fragment of the app's screens: it hands its map to the screen once the map is ready.
 */
public class MySupportMapFragment extends SupportMapFragment {

    public interface MapCallback {
        void onMapReady(GoogleMap googleMap);
    }

    private MapCallback mapCallback;

    public void setMapCallback(MapCallback mapCallback) {
        this.mapCallback = mapCallback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mapCallback != null) {
            mapCallback.onMapReady(getMap());
        }
    }
}
