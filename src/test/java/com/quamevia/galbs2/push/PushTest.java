/*
 * Checks how pushes queued on the server for the watch reach the app and what they change: stored
 * alarms, notifications, preferences, messages to Main's handlers, and the pupil and contact
 * records. Before each test the server is started and both of Main's static handlers are replaced
 * by one handler that records each message's what in mainWhats, in the order received. After each
 * test they are cleared, pending HTTP requests are cancelled and the server is stopped.
 * Notifications are compared as a sorted list of "title|text" strings, so the order in which they
 * were posted does not matter. The last test uses no pushes: it follows a Bluetooth disconnect
 * broadcast to the alarm service and its dialog.
 */
package com.quamevia.galbs2.push;

import static com.quamevia.galbs2.chat.StandIn.WATCH;
import static com.quamevia.galbs2.chat.StandIn.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.cloud.push.PushService;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.chat.StandIn;
import com.quamevia.galbs2.dao.AlarmMsg;
import com.quamevia.galbs2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.galbs2.dao.impl.ContactDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.message.RequestCode.CommandType;
import com.quamevia.galbs2.service.BleAlarmService;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.view.activity.BleAlarmActivity;
import com.quamevia.galbs2.view.activity.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private StandInServer server;
    private Application app;
    /**
     * This is an instance field, so it starts empty in every test.
     */
    private final List<Integer> mainWhats = new ArrayList<Integer>();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start("");
        app = RuntimeEnvironment.getApplication();
        // The chained assignment points both statics at one handler, so alarm messages and main
        // messages land in mainWhats in the order they were sent.
        Main.alarmHandler = Main.mainHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                mainWhats.add(msg.what);
            }
        };
    }

    @After
    public void tearDown() throws Exception {
        Main.alarmHandler = Main.mainHandler = null;
        // A request a push started (the guardian list) is not answered into the next test.
        ((AsyncHttpClient) StandIn.field(null, HttpHelper.class, "client")).cancelAllRequests(true);
        server.stop();
    }

    private JsonObject push(CommandType type, String sender) {
        JsonObject push = new JsonObject();
        // Every push gets these three fields. Tests add their own fields, such as respMsg, content
        // or battery, on the returned object.
        push.addProperty("respType", type.getCode());
        push.addProperty("sender", sender);
        push.addProperty("serverTime", "2026-01-02 08:00:00");
        server.getStore().push(WATCH, push);
        return push;
    }

    private List<String> notified() {
        List<String> texts = new ArrayList<String>();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(
                Application.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // Joins title and text with "|" and sorts the list, so "Alarm|..." comes before
            // "Reminder|..." whatever the posting order.
            texts.add(n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT));
        }
        Collections.sort(texts);
        return texts;
    }

    /** Delivery: the account's queued pushes reach PushReceiver; reset password logs out, sale activation notifies. */
    @Test
    public void queuedPushesReachReceiver() throws Exception {
        // First checks that the manifest resolves a service for this action in the app's own
        // package. The same intent then starts PushService.
        Intent start = new Intent("com.quamevia.cloud.push.START_PUSH_LISTENER_ACTION").setPackage(app.getPackageName());
        assertNotNull(app.getPackageManager().resolveService(start, 0));
        // Both pushes are queued before the service starts. The battery field rides on the
        // reset-password push and is read back as the battery volume.
        push(CommandType.RESET_PASSWORD, WATCH).addProperty("battery", 55);
        push(CommandType.SALE_ACTIVATE, WATCH);
        ServiceController<PushService> service = Robolectric.buildService(PushService.class, start).create().startCommand(0, 1);
        // The service is destroyed only after both notifications have appeared.
        await(() -> notified().size() == 2);
        service.destroy();
        assertEquals(55, AppPreferences.getInstance().getBatteryVolume());
        assertFalse(AppPreferences.getInstance().isLoggedIn());
        assertTrue(notified().contains("Password reset|" + WATCH + ": The password was reset. Please log in again."));
    }

    /** The current watch's alarms are stored and notified and reach Main's badge; another watch's are not. */
    @Test
    public void alarmsStoredAndNotified() throws Exception {
        push(CommandType.CARE_SOS, WATCH).addProperty("respMsg", "help");
        push(CommandType.CARE_CALL_REMINDER, WATCH).addProperty("respMsg", "call");
        push(CommandType.ELETRONIC_FENCE_ALARM, WATCH).addProperty("content", "left school");
        // The same command from another sender must not be stored, notified or sent to Main.
        push(CommandType.CARE_SOS, "13700137000").addProperty("respMsg", "other");
        StandIn.deliverPushes(server);
        // Runs the work posted to the main thread, so the handler messages have reached mainWhats
        // before the lists are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> stored = new ArrayList<String>();
        for (AlarmMsg alarm : AlarmMsgDaoImpl.getInstance().findUnReadMsgBySender(WATCH)) {
            stored.add(alarm.getRespMsg());
        }
        // The SOS text comes back prefixed with "SOS: ". The call reminder is stored as sent, and
        // the fence alarm is stored from its content field.
        assertEquals(Arrays.asList("SOS: help", "call", "left school"), stored);
        assertEquals(Arrays.asList(CommandType.CARE_SOS.getCode(), CommandType.CARE_CALL_REMINDER.getCode(),
                CommandType.ELETRONIC_FENCE_ALARM.getCode()), mainWhats);
        // Three alarms are stored and Main receives three messages, but only two notifications are
        // posted. They are compared after sorting.
        assertEquals(Arrays.asList("Alarm|New alarm from " + WATCH, "Reminder|Call reminder from " + WATCH), notified());
    }

    /** An avatar change fetches the watch's info; the new picture is kept and Main refreshes it. */
    @Test
    public void avatarChangeRefreshesPupil() throws Exception {
        // The watch record gets a picture URL, which the info fetch then returns.
        server.getStore().watch(WATCH).addProperty("hdUrl", "http://127.0.0.1:18686/kid.png");
        push(CommandType.AVATORICO, WATCH);
        StandIn.deliverPushes(server);
        // Once Main has received what 4, the current pupil already holds the new URL.
        await(() -> mainWhats.contains(4));
        assertEquals("http://127.0.0.1:18686/kid.png", PupilInfoDaoImpl.getInstance().getCurrPupil().getHdUrl());
    }

    /** A guardian added by another phone is notified and Main refreshes; a friend added fetches the contacts. */
    @Test
    public void guardianAndFriendPushes() throws Exception {
        // The guardian push comes from a different number than the watch, while the friend push
        // comes from the watch itself.
        push(CommandType.GUARDIAN_ADD, "13900139001");
        push(CommandType.FRIEND_ADD, WATCH);
        StandIn.deliverPushes(server);
        // The friend push fills the contacts. Once the contacts are non-empty, Main has received 6
        // and the guardian notification is the first one after sorting.
        await(() -> !ContactDaoImpl.getInstance().getContacts().isEmpty());
        assertTrue(mainWhats.contains(6));
        assertTrue(notified().get(0).startsWith("Guardian authorization|13900139001"));
    }

    /** A dropped Bluetooth link sounds the alarm and opens its dialog; close stops the sound. */
    @Test
    public void bluetoothDropSoundsAlarmUntilClosed() {
        // The broadcast carries no device extra. It records "disconnected" in SharedPreferences
        // and starts BleAlarmService.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("disconnected", app.getSharedPreferences("ble_guard_realtime_state", 0)
                .getString("ble_guard_connect_state", null));
        // Registers a 60-second media entry for the default alarm URI, so that ShadowMediaPlayer
        // can prepare and play it once the service starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent alarm = shadowOf(app).getNextStartedService();
        assertEquals(BleAlarmService.class.getName(), alarm.getComponent().getClassName());
        // The started service intent is taken and the service is created by hand. Starting it
        // leads to BleAlarmActivity, which is built from the next started activity.
        Robolectric.buildService(BleAlarmService.class, alarm).create().startCommand(0, 1);
        ActivityController<BleAlarmActivity> dialog = Robolectric.buildActivity(BleAlarmActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        dialog.get().findViewById(R.id.ble_alarm_dialog_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.get().isFinishing());
        // Closing the dialog finishes the activity and sends this broadcast last, so it is read
        // from the end of the sent list.
        assertEquals("music_already_close_notification",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }
}
