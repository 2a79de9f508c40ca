package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu's map SDK (not served): makes camera changes.
 */
public final class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
