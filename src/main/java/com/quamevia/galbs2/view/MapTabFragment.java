package com.quamevia.galbs2.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.LocationPushResp;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.MainMenuPresenter;
import com.quamevia.galbs2.utils.PositionPoller;
import com.quamevia.galbs2.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Main's first tab, whichever the map: the watch's last position, the top menu, and a refresh
 * that locates the watch now. Each map's tab adds its map, shows the position on it and keeps
 * the tab's handler in its own static field.
 * <p>handler: 2 the last position was reset, 3 a new one was saved, 4 a pushed position
 * (LocationPushResp), 5 the watch's photo changed, 6 the menu names (ArrayList of String, null
 * when they could not be loaded).
 */
public abstract class MapTabFragment extends Fragment implements View.OnClickListener {

    private MainMenuPresenter menuPresenter;
    private PositionPoller poller;
    private LinearLayout menuLayout;
    private ImageView refreshView;
    protected View infoView;
    protected AppPreferences settings = AppPreferences.getInstance();

    /**
     * Adds the map fragment to R.id.location_track_map.
     */
    protected abstract void addMap();

    /**
     * Shows the last position on the map, or none when it was reset.
     */
    protected abstract void showLastPosition();

    protected abstract void setHandler(Handler handler);

    protected abstract Handler getHandler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.location_track_fragment, container, false);
        menuLayout = (LinearLayout) root.findViewById(R.id.location_track_menu);
        refreshView = (ImageView) root.findViewById(R.id.location_track_refresh);
        refreshView.setOnClickListener(this);
        infoView = inflater.inflate(R.layout.map_mark_position_info, null);
        addMap();

        setHandler(new MapTabHandler(this));
        poller = new PositionPoller(getActivity(), pollListener);
        menuPresenter = new MainMenuPresenter(getActivity());
        menuPresenter.loadMenuConfig();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        showLastPosition();
    }

    @Override
    public void onDestroy() {
        getHandler().removeCallbacksAndMessages(null);
        poller.stop();
        super.onDestroy();
    }

    /**
     * Locates the watch now, unless a locate is running.
     */
    public void refresh() {
        if (!poller.isRunning()) {
            poller.start();
        }
    }

    @Override
    public void onClick(View v) {
        refresh();
    }

    private PositionPoller.PositionListener pollListener = new PositionPoller.PositionListener() {
        @Override
        public void onStart(Animation animation) {
            refreshView.startAnimation(animation);
        }

        @Override
        public void onStop() {
            refreshView.clearAnimation();
        }
    };

    /**
     * Fills the info window with the position's time and place and the watch's photo.
     */
    protected void fillInfoView(Track track) {
        ((TextView) infoView.findViewById(R.id.map_mark_position_time))
                .setText(StringUtils.formatForDisplay(track.getFormatDate()));
        ((TextView) infoView.findViewById(R.id.map_mark_position_text)).setText(track.getLocation());
        PupilInfo pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
        if (pupil != null) {
            ImageLoader.getInstance().displayImage(pupil.getHdUrl(),
                    (ImageView) infoView.findViewById(R.id.map_mark_head_photo));
        }
    }

    private void showMenu(List<String> names) {
        menuLayout.removeAllViews();
        for (final String name : names) {
            Button item = new Button(getActivity());
            item.setText(name);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuPresenter.openMenuItem(name);
                }
            });
            menuLayout.addView(item);
        }
    }

    /**
     * A pushed position ends the locate: it is saved as the last position, with the battery.
     */
    private void handlePushResult(LocationPushResp resp) {
        poller.stop();
        List<Track> tracks = resp.getDatas();
        if (resp.getOpStatus() != 1 || tracks == null || tracks.isEmpty()) {
            return;
        }
        Track track = tracks.get(tracks.size() - 1);
        track.setLocationType(resp.getLocationType());
        settings.saveLastPosition(track);
        if (resp.getBattery() != 0) {
            settings.setBatteryVolume(resp.getBattery());
        }
        settings.commit();
        showLastPosition();
    }

    static final class MapTabHandler extends Handler {

        private final WeakReference<MapTabFragment> fragmentRef;

        MapTabHandler(MapTabFragment fragment) {
            fragmentRef = new WeakReference<MapTabFragment>(fragment);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            MapTabFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.getView() == null) {
                return;
            }
            switch (msg.what) {
                case 2:
                case 3:
                case 5:
                    fragment.showLastPosition();
                    break;
                case 4:
                    fragment.handlePushResult((LocationPushResp) msg.obj);
                    break;
                case 6:
                    if (msg.obj != null) {
                        fragment.showMenu((List<String>) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
