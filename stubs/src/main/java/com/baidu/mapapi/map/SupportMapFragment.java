package com.baidu.mapapi.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for Baidu's map SDK (not served): the map fragment. It draws no tiles; it shows a plain
 * view holding the info window the code shows, and its BaiduMap keeps what the code draws.
 */
public class SupportMapFragment extends Fragment {

    private final BaiduMap map = new BaiduMap();

    public static SupportMapFragment newInstance(BaiduMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        if (options.mapStatus != null) {
            fragment.map.setMapStatus(MapStatusUpdateFactory.newMapStatus(options.mapStatus));
        }
        return fragment;
    }

    public BaiduMap getBaiduMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(0xFFE3ECD9);
        map.attach(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        map.attach(null);
        super.onDestroyView();
    }
}
