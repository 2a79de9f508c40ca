package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu's map SDK (not served): the description of an overlay; the map makes the
 * overlay from it when it is added, so the description may be reused.
 */
public abstract class OverlayOptions {

    abstract Overlay build();
}
