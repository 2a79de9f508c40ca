package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps (not served on Maven Central): how a map fragment starts.
 */
public final class GoogleMapOptions {

    private boolean compassEnabled = true;
    private boolean zoomControlsEnabled = true;

    public GoogleMapOptions compassEnabled(boolean enabled) {
        compassEnabled = enabled;
        return this;
    }

    public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }
}
