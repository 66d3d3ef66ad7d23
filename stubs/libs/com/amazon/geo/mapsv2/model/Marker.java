// Stand-in for Amazon Maps v2 (not served by a registry): a marker on the map.
package com.amazon.geo.mapsv2.model;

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
