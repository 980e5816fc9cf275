/*
 * Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment: a support Fragment whose view
 * is a plain coloured area standing for the map, and whose GoogleMap keeps the map's state.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(getActivity());
        view.setBackgroundColor(0xFFE8F0D8);
        return view;
    }

    public final GoogleMap getMap() {
        return map;
    }
}
