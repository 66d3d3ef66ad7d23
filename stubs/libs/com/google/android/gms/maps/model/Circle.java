// Stand-in for Google Maps (no registry serves it on support-library fragments): a circle on the map.
package com.google.android.gms.maps.model;

public class Circle {
    private final double radius;

    public Circle(CircleOptions options) {
        radius = options.getRadius();
    }

    public double getRadius() {
        return radius;
    }
}
