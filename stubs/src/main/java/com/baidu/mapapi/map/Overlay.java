package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu's map SDK (not served): something drawn on the map.
 */
public abstract class Overlay {
}
