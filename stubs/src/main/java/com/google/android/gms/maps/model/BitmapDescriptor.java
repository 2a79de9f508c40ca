package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (not served on Maven Central): a marker icon, named by its drawable.
 */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
