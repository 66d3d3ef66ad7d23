// Stand-in for Amazon Maps v2 (not served by a registry): a circle on the map.
package com.amazon.geo.mapsv2.model;

public class Circle {
    private final double radius;

    public Circle(CircleOptions options) {
        radius = options.getRadius();
    }

    public double getRadius() {
        return radius;
    }
}
