/*
 * Holds a camera fixed at build time; the builder starts at zoom 12 and tilt 0 unless they are
 * set.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for Baidu's map SDK (not served): the camera of a map (centre, zoom, tilt).
 */
public final class MapStatus {

    public final float overlook;
    public final float zoom;
    public final LatLng target;

    MapStatus(float overlook, float zoom, LatLng target) {
        this.overlook = overlook;
        this.zoom = zoom;
        this.target = target;
    }

    public static final class Builder {
        private float overlook;
        private float zoom = 12;
        private LatLng target;

        public Builder overlook(float overlook) {
            this.overlook = overlook;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(overlook, zoom, target);
        }
    }
}
