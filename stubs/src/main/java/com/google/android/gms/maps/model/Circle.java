package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (not served on Maven Central): a circle on the map.
 */
public final class Circle {

    private final LatLng center;
    private final double radius;
    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;

    public Circle(LatLng center, double radius, int fillColor, int strokeColor, float strokeWidth) {
        this.center = center;
        this.radius = radius;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
