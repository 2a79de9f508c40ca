/*
 * Implements the map hooks MapTabFragment calls for this tab using Google's map. addMap inserts a
 * child map fragment and makes infoView the whole info window. showLastPosition replaces the
 * single marker with one at the stored last position, with an icon chosen by location type. It
 * then moves the camera there and opens the info window. The tab's handler lives in a static
 * field, so all instances share it and code without an instance can reach it.
 */
package com.quamevia.galbs2.view.gmap;

import android.os.Handler;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.utils.MarkerIconFactory;
import com.quamevia.galbs2.view.MapTabFragment;

/**
 * Main's first tab on Google's map (see MapTabFragment for the handler's messages): the last
 * position shows as a marker, with the info window over it.
 */
public class PositionGMapFragment extends MapTabFragment {

    /**
     * Static, so the most recent setHandler call from any instance decides what getHandler
     * returns.
     */
    public static Handler handler;

    private SupportMapFragment mapFragment;
    private Marker positionMarker;

    @Override
    protected void addMap() {
        mapFragment = SupportMapFragment.newInstance(new GoogleMapOptions()
                .compassEnabled(false).zoomControlsEnabled(false));
        getChildFragmentManager().beginTransaction().add(R.id.location_track_map, mapFragment).commit();
        mapFragment.getMap().setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning a view from getInfoWindow replaces the default window frame entirely,
                // so getInfoContents is not used.
                return infoView;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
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
        GoogleMap map = mapFragment.getMap();
        // At most one position marker exists; the old one goes first, so a missing last position
        // leaves the map with no marker.
        if (positionMarker != null) {
            positionMarker.remove();
            positionMarker = null;
        }
        Track track = settings.getLastPosition();
        if (track == null) {
            return;
        }
        LatLng latLng = new LatLng(track.getLat(), track.getLon());
        // infoView is filled before the marker exists, so showInfoWindow below renders this
        // track's details.
        fillInfoView(track);
        positionMarker = map.addMarker(new MarkerOptions().position(latLng)
                .icon(MarkerIconFactory.getIcon(track.getLocationType(), getActivity())));
        // Zoom is set to 15 on every call, replacing whatever zoom the map had.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        positionMarker.showInfoWindow();
    }
}
