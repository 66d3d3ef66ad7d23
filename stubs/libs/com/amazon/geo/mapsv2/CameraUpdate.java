// Stand-in for Amazon Maps v2 (not served by a registry): a camera move.
package com.amazon.geo.mapsv2;

public final class CameraUpdate {
}
