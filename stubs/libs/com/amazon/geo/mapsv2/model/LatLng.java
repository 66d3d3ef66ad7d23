// Stand-in for Amazon Maps v2 (not served by a registry): a point in degrees.
package com.amazon.geo.mapsv2.model;

public class LatLng {
    public LatLng(double latitude, double longitude) {
    }
}
