/*
 * Drives three monitor screens against a StandInServer that each test starts and stops. A tap
 * sends the request, and await runs until the screen shows it is waiting. StandIn.deliverPushes
 * then hands the server's queued pushes to the app, as the push client would. Results are checked
 * on the screen, the media player, the notification manager and the server's stored data.
 */
package com.quamevia.galbs2.monitor;

import static com.quamevia.galbs2.chat.StandIn.await;
import static com.quamevia.galbs2.chat.StandIn.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.chat.StandIn;
import com.quamevia.galbs2.message.RequestCode.CommandType;
import com.quamevia.galbs2.view.activity.ActivityModifyAntiHarassmentGroupPhone;
import com.quamevia.galbs2.view.activity.ActivityPhoto;
import com.quamevia.galbs2.view.activity.GroupsPhonesActivity;
import com.quamevia.galbs2.view.activity.GroupsSetActivity;
import com.quamevia.galbs2.view.activity.RecordingMonitorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    /**
     * A new server per test, started in setUp and stopped in tearDown, so no test leaves one
     * running for the next.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start("");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Job 1: the photo asked of the watch arrives by push and is shown. */
    @Test
    public void photoArrivesAndShows() throws Exception {
        ActivityPhoto activity = Robolectric.buildActivity(ActivityPhoto.class).setup().get();
        TextView state = (TextView) activity.findViewById(R.id.monitor_state);
        // Pushes are delivered only after the waiting text appears, so the request has been made
        // before its answer is handed on.
        activity.findViewById(R.id.monitor_start).performClick();
        await(() -> "Waiting for the watch's photo…".equals(state.getText().toString()));
        StandIn.deliverPushes(server);
        ImageView photo = (ImageView) activity.findViewById(R.id.monitor_image);
        // The image is awaited first because the push is handled asynchronously. Only then is the
        // state text checked.
        await(() -> photo.getDrawable() != null);
        assertEquals("A photo from the watch", state.getText().toString());
    }

    /**
     * Sets up the recording screen, taps start and waits for the waiting text. It returns the
     * controller, so a caller can keep the activity or drive its lifecycle onward.
     */
    private ActivityController<RecordingMonitorActivity> requestRecording() throws Exception {
        ActivityController<RecordingMonitorActivity> controller = Robolectric.buildActivity(RecordingMonitorActivity.class).setup();
        TextView state = (TextView) controller.get().findViewById(R.id.monitor_state);
        controller.get().findViewById(R.id.monitor_start).performClick();
        await(() -> "Waiting for the watch's recording…".equals(state.getText().toString()));
        return controller;
    }

    /** Job 2: the recording that arrives is played; with the screen closed it is notified instead. */
    @Test
    public void recordingPlaysOrIsNotified() throws Exception {
        // Registers this URL with ShadowMediaPlayer, giving a 1000 ms duration and no preparation
        // delay, so playing the pushed recording can succeed under Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:18686/files/recording.amr"),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        RecordingMonitorActivity activity = requestRecording().get();
        StandIn.deliverPushes(server);
        // Reads the activity's private field named player by reflection to see that playback
        // started.
        await(() -> ((MediaPlayer) StandIn.field(activity, RecordingMonitorActivity.class, "player")).isPlaying());

        // The second request's screen is paused, stopped and destroyed before its push arrives.
        // With no screen left, a notification is expected instead of playback.
        requestRecording().pause().stop().destroy();
        StandIn.deliverPushes(server);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by an id equal to the RECORD_MONITOR command code.
        assertNotNull(shadowOf(manager).getNotification(CommandType.RECORD_MONITOR.getCode()));
    }

    /** Job 3: a group's phone opened from the groups is renamed; the server and the list keep it. */
    @Test
    public void groupPhoneIsChanged() throws Exception {
        GroupsSetActivity groups = Robolectric.buildActivity(GroupsSetActivity.class).setup().get();
        ListView groupList = (ListView) groups.findViewById(R.id.simple_list);
        // The group list fills from the server asynchronously, so its first row is awaited before
        // it is clicked.
        await(() -> rows(groupList).contains("Family"));
        groupList.performItemClick(null, 0, 0);
        // The started intent is reused so the phone screen gets the group the click chose.
        GroupsPhonesActivity phones = Robolectric.buildActivity(GroupsPhonesActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        ListView phoneList = (ListView) phones.findViewById(R.id.simple_list);
        phoneList.performItemClick(null, 1, 0);
        ActivityModifyAntiHarassmentGroupPhone modify = Robolectric.buildActivity(ActivityModifyAntiHarassmentGroupPhone.class,
                shadowOf(phones).getNextStartedActivity()).setup().get();
        modify.findViewById(R.id.phone_modify_btn).performClick();
        // Tapping modify with nothing edited only toasts. The screen stays open and nothing is
        // sent.
        assertEquals("Nothing was changed.", ShadowToast.getTextOfLatestToast());
        ((EditText) modify.findViewById(R.id.ET_name)).setText("Papa");
        modify.findViewById(R.id.phone_modify_btn).performClick();
        // The screen finishes only once the change is accepted.
        await(modify::isFinishing);
        // Row 1 of the earlier phone screen's list shows the new name, so that list was refreshed.
        assertEquals("Papa (13600136000)", rows(phoneList).get(1));
        // In the server's store, the first whiteList group's second phone carries the new name.
        assertEquals("Papa", server.getStore().list(server.getStore().watch(StandIn.WATCH), "whiteList").get(0)
                .getAsJsonObject().getAsJsonArray("phones").get(1).getAsJsonObject().get("name").getAsString());
    }
}
