/*
 * Keeps the camera status, overlays and info window in memory and draws no map, so code under test
 * can read back what it set.
 */
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's map SDK (not served): the map. It keeps the status (camera), overlays and
 * info window the code gives it, so a run can read them back, and lays the info window in the
 * fragment's plain view.
 */
public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus mapStatus = new MapStatus.Builder().build();
    private InfoWindow infoWindow;
    /**
     * In this stub the listener is stored but never called, unlike the SDK, which calls it when a
     * marker is tapped.
     */
    private OnMarkerClickListener markerClickListener;
    private FrameLayout view;

    void attach(FrameLayout view) {
        this.view = view;
        layInfoWindow();
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.build();
        overlays.add(overlay);
        return overlay;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void clear() {
        overlays.clear();
        hideInfoWindow();
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        layInfoWindow();
    }

    public void hideInfoWindow() {
        infoWindow = null;
        layInfoWindow();
    }

    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    private void layInfoWindow() {
        if (view == null) {
            return;
        }
        view.removeAllViews();
        if (infoWindow == null) {
            return;
        }
        View card = infoWindow.view;
        if (card == null) {
            ImageView image = new ImageView(view.getContext());
            image.setImageBitmap(infoWindow.bitmap.getBitmap());
            card = image;
        } else if (card.getParent() != null) {
            ((ViewGroup) card.getParent()).removeView(card);
        }
        view.addView(card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
