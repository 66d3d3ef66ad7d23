// Stand-in for Google Maps (no registry serves it on support-library fragments): a marker image.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
