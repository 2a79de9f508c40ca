package com.google.android.gms.maps;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps (not served on Maven Central): the map. It keeps the camera, markers,
 * circles and the info window on show, so a run can read them back, and lays the info window in
 * the fragment's plain view.
 */
public class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Circle> circles = new ArrayList<Circle>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private InfoWindowAdapter adapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private Marker infoMarker;
    private View infoWindow;
    private FrameLayout view;

    void attach(FrameLayout view) {
        this.view = view;
        layInfoWindow();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options.getPosition(), options.getIcon());
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options.getCenter(), options.getRadius(), options.getFillColor(),
                options.getStrokeColor(), options.getStrokeWidth());
        circles.add(circle);
        return circle;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Circle> getCircles() {
        return circles;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void clear() {
        markers.clear();
        circles.clear();
        hideInfoWindow(infoMarker);
    }

    /**
     * The info window on show, made by the adapter when its marker showed it, or null.
     */
    public View getInfoWindow() {
        return infoWindow;
    }

    /**
     * Called by a marker: asks the adapter for the window's view and shows it.
     */
    public void showInfoWindow(Marker marker) {
        infoMarker = marker;
        infoWindow = null;
        if (adapter != null) {
            infoWindow = adapter.getInfoWindow(marker);
            if (infoWindow == null) {
                infoWindow = adapter.getInfoContents(marker);
            }
        }
        layInfoWindow();
    }

    /**
     * Called by a marker: hides its window if it is on show.
     */
    public void hideInfoWindow(Marker marker) {
        if (marker != null && marker == infoMarker) {
            infoMarker = null;
            infoWindow = null;
            layInfoWindow();
        }
    }

    /**
     * Called by a marker being removed.
     */
    public void removeMarker(Marker marker) {
        hideInfoWindow(marker);
        markers.remove(marker);
    }

    private void layInfoWindow() {
        if (view == null) {
            return;
        }
        view.removeAllViews();
        if (infoWindow != null) {
            if (infoWindow.getParent() != null) {
                ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
            }
            view.addView(infoWindow, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }
}
