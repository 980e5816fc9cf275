/*
 * Stand-in for Google Play services' com.google.android.gms.maps.model.Marker: a marker shown on the map.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    /** The drawable resource of the marker's image. */
    public int getIconResource() {
        return options.icon.resourceId;
    }
}
