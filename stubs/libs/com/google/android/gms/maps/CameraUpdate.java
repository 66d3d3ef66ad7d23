// Stand-in for Google Maps (no registry serves it on support-library fragments): a camera move.
package com.google.android.gms.maps;

public final class CameraUpdate {
}
