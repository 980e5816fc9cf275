package com.calnovex.models;

import com.google.android.gms.maps.model.LatLng;

public class FixedLocation {
    long id;            // Location's unique identifier
    String label;       // Label assigned to location
    LatLng location;    // Location fixed coordinates
    double price;       // Price associated to fixed location
}
