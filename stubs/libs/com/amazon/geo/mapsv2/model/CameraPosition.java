// Stand-in for Amazon Maps v2 (not served by a registry): where the camera looks.
package com.amazon.geo.mapsv2.model;

public class CameraPosition {
    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
