/*
 * Adds TrackTodayFragment once and publishes a TrackHandler in the static handler, so pushes about
 * the track switch can reach the fragment. TrackHandler holds the activity weakly and drops
 * messages once the activity is gone or finishing.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.CommonPushResp;

import java.lang.ref.WeakReference;

/**
 * Today's track (the TRACE menu item while tracking is on): hosts TrackTodayFragment.
 * <p>handler: 1 the watch's track switch changed (a CommonPushResp; opStatus 1 is on), which
 * shows or hides the map.
 */
public class TrackActivity extends BaseSwipeBackActivity {

    public static Handler handler;

    private TrackTodayFragment trackFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_activity);
        setTitleRes(R.string.track_today);

        trackFragment = (TrackTodayFragment) getSupportFragmentManager().findFragmentById(R.id.track_content);
        // After a configuration change the fragment manager restores the fragment, so a new one is
        // added only on first creation.
        if (trackFragment == null) {
            trackFragment = new TrackTodayFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.track_content, trackFragment).commit();
        }
        handler = new TrackHandler(this);
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped so that none is handled after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    static final class TrackHandler extends Handler {

        private final WeakReference<TrackActivity> activityRef;

        TrackHandler(TrackActivity activity) {
            activityRef = new WeakReference<TrackActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TrackActivity activity = activityRef.get();
            // Any message other than what 1 is ignored, as is any message that arrives after the
            // activity has been collected or is finishing, so no view of a closed screen is
            // touched.
            if (activity == null || activity.isFinishing() || msg.what != 1) {
                return;
            }
            // PushReceiver has stored the switch already
            activity.trackFragment.setMapVisible(((CommonPushResp) msg.obj).getOpStatus() == 1);
        }
    }
}
