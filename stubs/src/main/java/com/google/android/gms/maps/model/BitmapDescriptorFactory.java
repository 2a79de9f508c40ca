package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (not served on Maven Central): makes marker icons.
 */
public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
