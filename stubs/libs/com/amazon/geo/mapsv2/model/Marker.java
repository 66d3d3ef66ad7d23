// Stand-in for Amazon Maps v2 (not served by a registry): a marker on the map.
package com.amazon.geo.mapsv2.model;

public class Marker {
    private final String id;

    public Marker(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
