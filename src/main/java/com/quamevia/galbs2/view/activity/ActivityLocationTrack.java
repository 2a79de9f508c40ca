/*
 * Puts a Baidu map into the tab in place of the base class's map. It keeps the tab handler in this
 * class's static field and shows the last stored position of the watch. showLastPosition converts
 * that position to the map's coordinates, centres the map on it at the current zoom, and shows the
 * base class's filled info view there. With no position, the info window is hidden.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Handler;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.utils.CoordinateConverter;
import com.quamevia.galbs2.view.MapTabFragment;

/**
 * Main's first tab on Baidu's map (see MapTabFragment for the handler's messages): the last
 * position shows in an info window at the map's centre.
 */
public class ActivityLocationTrack extends MapTabFragment {

    public static Handler handler;

    private SupportMapFragment mapFragment;

    @Override
    protected void addMap() {
        // The map starts at zoom level 15.
        mapFragment = SupportMapFragment.newInstance(new BaiduMapOptions()
                .mapStatus(new MapStatus.Builder().zoom(15).build()));
        // A child fragment, so the map follows this tab's lifecycle inside the location_track_map
        // container.
        getChildFragmentManager().beginTransaction().add(R.id.location_track_map, mapFragment).commit();
    }

    @Override
    protected void setHandler(Handler tabHandler) {
        handler = tabHandler;
    }

    @Override
    protected Handler getHandler() {
        return handler;
    }

    @Override
    protected void showLastPosition() {
        BaiduMap map = mapFragment.getBaiduMap();
        Track track = settings.getLastPosition();
        if (track == null) {
            map.hideInfoWindow();
            return;
        }
        // Location type 1 goes through fromGps. Any other type goes through the general convert.
        LatLng latLng = 1 == track.getLocationType()
                ? CoordinateConverter.fromGps(track.getLat(), track.getLon())
                : CoordinateConverter.convert(new LatLng(track.getLat(), track.getLon()));
        // Only the centre moves; the zoom the user chose is kept.
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(latLng)
                .zoom(map.getMapStatus().zoom).build()));
        fillInfoView(track);
        map.showInfoWindow(new InfoWindow(infoView, latLng, -47));
    }
}
