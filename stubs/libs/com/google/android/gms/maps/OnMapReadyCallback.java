// Stand-in for Google Maps (no registry serves it on support-library fragments): told when the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
