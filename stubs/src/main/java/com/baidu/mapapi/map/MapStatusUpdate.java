package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu's map SDK (not served): a change of the camera.
 */
public final class MapStatusUpdate {

    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
