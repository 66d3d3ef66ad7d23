// Stand-in for Amazon Maps v2 (not served by a registry): a marker image.
package com.amazon.geo.mapsv2.model;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
