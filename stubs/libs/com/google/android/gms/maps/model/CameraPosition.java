// Stand-in for Google Maps (no registry serves it on support-library fragments): where the camera looks.
package com.google.android.gms.maps.model;

public class CameraPosition {
    public final LatLng target;

    public CameraPosition(LatLng target) {
        this.target = target;
    }
}
