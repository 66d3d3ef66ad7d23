// Stand-in for Google Maps (no registry serves it on support-library fragments): a marker on the map.
package com.google.android.gms.maps.model;

public class Marker {
    private final String id;
    private final LatLng position;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.getPosition();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }
}
