/*
 * Tests the location, track and fence screens against a StandInServer on port 18686 that is loaded
 * from a JSON data file. Before each test the app is reset and a guardian is logged in to the
 * watch, with its pupil record saved. await advances the main looper's clock and sleeps in real
 * time so answers from the server can arrive. deliverPushes hands queued server pushes to
 * PushReceiver. Tests edit the server's stored watch object, such as online and receiveMode, to
 * choose whether a locate is answered directly, by push, or not at all.
 */
package com.quamevia.galbs2.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Polyline;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonObject;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.TestApp;
import com.quamevia.galbs2.chat.StandIn;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.receive.PushReceiver;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.PositionPoller;
import com.quamevia.galbs2.utils.TrackSimplifier;
import com.quamevia.galbs2.view.BatteryView;
import com.quamevia.galbs2.view.activity.ActivityLocationTrack;
import com.quamevia.galbs2.view.activity.Activity_login;
import com.quamevia.galbs2.view.activity.FencesActivity;
import com.quamevia.galbs2.view.activity.GuideActivity;
import com.quamevia.galbs2.view.activity.Main;
import com.quamevia.galbs2.view.activity.PositionActivity;
import com.quamevia.galbs2.view.activity.TrackActivity;
import com.quamevia.galbs2.view.activity.TrackCheckActivity;
import com.quamevia.galbs2.view.gmap.PositionGMapActivity;
import com.quamevia.galbs2.view.gmap.PositionGMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PositionTest {
    /**
     * Used as the account, the pupil's number and the key for the server's watch data and pushes.
     */
    private static final String WATCH = "13800138000";
    /**
     * The location text the server's data is expected to return, shown on the map cards.
     */
    private static final String PLACE = "Futian Central Park, Shenzhen";
    private StandInServer server;

    /** A guardian logged in to the watch, as Activity_login leaves it (Baidu's map). */
    @Before
    public void start() throws Exception {
        // Clears the app's statics so state from an earlier test does not carry over.
        TestApp.reset();
        AppPreferences.getInstance().setAccount(WATCH).setMyPhone("13900139000").setMapType(0)
                .setTrackSwitch(true).setLoggedIn(true).commit();
        PupilInfoDaoImpl.getInstance().addPupil(new PupilInfo(WATCH, "Tom", "", "", true, true, "123456",
                false, 0, 2, "", "", "", 0, "", "86"));
        // The same port appears in the recording URL the monitor tests register.
        server = new StandInServer(18686, Paths.get("stubs/server/data.json")).start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Runs the main looper, its clock a fifth of a second a turn, until the condition holds; the
     * clock runs no more than four times as fast as the server's answers come.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 400 turns, each moving the looper clock by 200 ms and then sleeping 50 ms of real
        // time. That is at most 80 s of looper time and at least 20 s of real time before the test
        // fails.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (condition.call()) {
                return;
            }
            // The real sleep gives work on other threads time to finish before the next turn looks
            // again.
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** What the push client does with the pushes the server queued, once there are some. */
    private void deliverPushes(Context context) throws Exception {
        List<JsonObject> pushes = new ArrayList<JsonObject>();
        // Polls about every 50 ms for up to 100 tries, roughly 5 s, and stops once any push has
        // been taken. If none come, nothing is delivered and nothing fails here; the caller's
        // later await fails instead.
        for (int i = 0; i < 100 && pushes.isEmpty(); i++) {
            Thread.sleep(50);
            pushes.addAll(server.getStore().takePushes(WATCH));
        }
        for (JsonObject push : pushes) {
            // Each push goes in as JSON text in the intent's detail extra. onReceive is called
            // directly rather than through a broadcast.
            new PushReceiver().onReceive(context, new Intent(PushReceiver.ACTION_BASE).putExtra("detail", push.toString()));
        }
    }

    /** The next activity of this class that the screen started, skipping others. */
    private static Intent started(Activity screen, Class<?> type) {
        // Drains the shadow's queue of started intents. Intents of other classes are consumed on
        // the way, so a later call cannot find them. An AssertionError is thrown when the queue
        // runs out without a match.
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(type.getName() + " not started");
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search: true if this view is a TextView whose text has exactly these characters,
     * or if any descendant matches.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the most recent dialog is searched, and the answer is false when no dialog has been
     * shown. The message is resolved through the given context's resources.
     */
    private static boolean dialogShows(Context context, int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && shows(dialog.getWindow().getDecorView(), context.getString(message));
    }

    /**
     * The cast throws ClassCastException if the fragment holds Google's map instead of Baidu's.
     */
    private static BaiduMap baiduMap(Fragment map) {
        return ((com.baidu.mapapi.map.SupportMapFragment) map).getBaiduMap();
    }

    @Test
    public void locatesOnBaiduMap() throws Exception {
        PositionActivity activity = Robolectric.buildActivity(PositionActivity.class).setup().get();
        // The map fragment is found by its tag, position_new.
        BaiduMap map = baiduMap(activity.getSupportFragmentManager().findFragmentByTag("position_new"));
        // The info window appears once the location has been shown.
        await(() -> map.getInfoWindow() != null);
        View card = map.getInfoWindow().getView();
        assertEquals(PLACE + "(GPS)", text(card, R.id.map_mark_position_text));
        assertEquals("80%", text(card, R.id.map_mark_battery_vol));
        assertEquals(80, ((BatteryView) card.findViewById(R.id.image_battery_vol)).getLevel());
        // A located position is also saved in preferences as the last one.
        assertEquals(PLACE, AppPreferences.getInstance().getLastPosition().getLocation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121)); // no timeout once located
        assertFalse(dialogShows(activity, R.string.get_position_timeout));

        // With receiveMode 1 on the server, the next answer comes only by push, so pushes must be
        // delivered before the window appears.
        server.getStore().watch(WATCH).addProperty("receiveMode", 1);
        activity = Robolectric.buildActivity(PositionActivity.class).setup().get();
        BaiduMap pushed = baiduMap(activity.getSupportFragmentManager().findFragmentByTag("position_new"));
        deliverPushes(activity);
        await(() -> pushed.getInfoWindow() != null);
        assertEquals(PLACE + "(GPS)", text(pushed.getInfoWindow().getView(), R.id.map_mark_position_text));
    }

    @Test
    public void offlineAndTimeoutShowTheirMessages() throws Exception {
        // With the watch marked offline on the server, the screen shows the offline dialog instead
        // of locating.
        server.getStore().watch(WATCH).addProperty("online", 0);
        Context activity = Robolectric.buildActivity(PositionActivity.class).setup().get();
        await(() -> dialogShows(activity, R.string.user_offline_please_try_later));

        // Clears the latest dialog so the next check cannot see the offline one.
        ShadowDialog.reset();
        server.getStore().watch(WATCH).addProperty("online", 1);
        server.getStore().watch(WATCH).addProperty("receiveMode", 1);
        // receiveMode 1 with no pushes delivered leaves the request unanswered, so after 121 s the
        // timeout dialog shows.
        Robolectric.buildActivity(PositionActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(dialogShows(activity, R.string.get_position_timeout));
    }

    @Test
    public void locatesOnGoogleMapWithFences() throws Exception {
        PositionGMapActivity activity = Robolectric.buildActivity(PositionGMapActivity.class).setup().get();
        GoogleMap map = ((com.google.android.gms.maps.SupportMapFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("position_new")).getMap();
        await(() -> map.getInfoWindow() != null);
        assertEquals(PLACE + "(GPS)", text(map.getInfoWindow(), R.id.map_mark_position_text));
        // The first circle drawn on the map has a 300 m radius, the radius of the fence the fence
        // tests list first.
        assertEquals(300, map.getCircles().get(0).getRadius(), 0);

        // Located again a minute later, the first request's timeout does not end the second one.
        server.getStore().watch(WATCH).addProperty("receiveMode", 1);
        // The first request's clock is at 60 s when refresh starts a second request, which waits
        // for a push that is never delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        View refresh = activity.findViewById(R.id.headBar_operation);
        refresh.performClick();
        // At 125 s after the first request, its timeout would be due. No dialog shows, because
        // only the current request's timeout counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        assertFalse(dialogShows(activity, R.string.get_position_timeout));
        // 125 s after the refresh, the second request's timeout shows, so a timeout lands between
        // 65 and 125 s after its request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(dialogShows(activity, R.string.get_position_timeout));

        // A request the server cannot be reached for ends the spinner, so the next one can start.
        server.stop();
        View spinner = Robolectric.buildActivity(PositionGMapActivity.class).setup().get()
                .findViewById(R.id.headBar_operation);
        // A failed request clears the refresh button's animation.
        await(() -> spinner.getAnimation() == null);
    }

    @Test
    public void mainTabFragmentsShowMenuAndLocate() throws Exception {
        // A plain FragmentActivity hosts the tab fragments so they can be tested outside Main.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityLocationTrack baidu = new ActivityLocationTrack();
        // commitNow attaches the fragment at once, so its views can be found on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, baidu).commitNow();
        ViewGroup menu = (ViewGroup) host.findViewById(R.id.location_track_menu);
        await(() -> menu.getChildCount() > 0);
        assertEquals(host.getString(R.string.main_page_top_menu_position), ((TextView) menu.getChildAt(0)).getText());
        baidu.refresh();
        BaiduMap map = baiduMap(baidu.getChildFragmentManager().getFragments().get(0));
        await(() -> map.getInfoWindow() != null);
        // Unlike the position screens, this card shows the place without the (GPS) suffix.
        assertEquals(PLACE, text(map.getInfoWindow().getView(), R.id.map_mark_position_text));
        // An empty last position is saved with date 0. After message 2 is sent to the fragment's
        // static handler and the looper runs, the map has no info window.
        AppPreferences.getInstance().saveLastPosition(new Track(null, 0, 0, "", new Date(0))).commit();
        ActivityLocationTrack.handler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(map.getInfoWindow());

        // Map type 1 selects Google's map. receiveMode 1 means this locate is answered only by the
        // pushes delivered below.
        AppPreferences.getInstance().setMapType(1).commit();
        server.getStore().watch(WATCH).addProperty("receiveMode", 1);
        PositionGMapFragment google = new PositionGMapFragment();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, google).commitNow();
        google.refresh();
        deliverPushes(host);
        GoogleMap gmap = ((com.google.android.gms.maps.SupportMapFragment) google.getChildFragmentManager()
                .getFragments().get(0)).getMap();
        // Waits for a marker, then checks the info window's text.
        await(() -> !gmap.getMarkers().isEmpty());
        assertEquals(PLACE, text(gmap.getInfoWindow(), R.id.map_mark_position_text));
    }

    /** The app's start: the guide, seen, goes on to the log-in screen and it, logged in, to Main, which loads the config; then TRACE is tapped. */
    private static Main startThenTrace() throws Exception {
        TestApp.reset(); // a new start: the statics are gone, the preferences and the database stay
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Each screen is built from the intent the previous one started. The guide moves on only
        // when the guide has been seen, and the login screen only when logged in.
        Activity login = Robolectric.buildActivity(Activity_login.class, started(guide, Activity_login.class)).setup().get();
        Main main = Robolectric.buildActivity(Main.class, started(login, Main.class)).setup().get();
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.location_track_menu);
        // Waits for both the loaded app config and at least two menu items before the second item
        // is read and tapped.
        await(() -> GalbsAllData.getAppConfig() != null && menu.getChildCount() > 1);
        assertEquals(main.getString(R.string.main_page_top_menu_trace), ((TextView) menu.getChildAt(1)).getText());
        menu.getChildAt(1).performClick();
        return main;
    }

    /** The watch's TRACK_SWITCH push, handed on as the push client does. */
    private void trackSwitch(Context context, int on) throws Exception {
        // Builds the push the watch would send, queues it on the server and delivers it. opStatus
        // is 1 to turn tracking on and 0 to turn it off.
        JsonObject push = new JsonObject();
        push.addProperty("respType", 608);
        push.addProperty("opStatus", on);
        server.getStore().push(WATCH, push);
        deliverPushes(context);
    }

    /** Main's TRACE item opens today's track once the watch pushed its tracking on, also after a new start; the check once a push stops it. */
    @Test
    public void todaysTrackAndTheTrackSwitchPush() throws Exception {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the screen asks by the phone's clock
        ShadowChoreographer.setPaused(true); // Main's head image flashes for ever
        // Tracking starts switched off, so the first TRACE tap opens the check screen.
        AppPreferences.getInstance().setGuide(true).setTrackSwitch(false).commit();
        AppPreferences.getInstance().setDeviceActivateState(WATCH, true);
        AppPreferences.getInstance().setAppActivateState(WATCH, true);
        Main main = startThenTrace();
        started(main, TrackCheckActivity.class); // the watch's config holds no track
        // Once the on push is handled, a new start still opens today's track, so the switch
        // outlives the reset of statics.
        trackSwitch(main, 1);
        main = startThenTrace(); // left and started again
        TrackActivity activity = Robolectric.buildActivity(TrackActivity.class, started(main, TrackActivity.class))
                .setup().get();
        Fragment mapFragment = activity.getSupportFragmentManager().findFragmentByTag("map_track_today");
        BaiduMap map = baiduMap(mapFragment);
        await(() -> !map.getOverlays().isEmpty());
        // Today's map holds six overlays, the sixth being the track line with five points.
        assertEquals(6, map.getOverlays().size());
        assertEquals(5, ((Polyline) map.getOverlays().get(5)).getPoints().size());

        // The off push, arriving while today's track is open, hides the map and shows the
        // tracking-off text.
        trackSwitch(activity, 0);
        await(mapFragment::isHidden); // the clock runs Main's frames, which hold the handler back till drawn
        assertEquals(View.VISIBLE, activity.findViewById(R.id.track_off_tv).getVisibility());
        // After the off push, a new start opens the check screen again.
        started(startThenTrace(), TrackCheckActivity.class);
    }

    /** The day's round trip keeps its turning points; the straight stretch's middle is left out. */
    @Test
    public void trackCheckShowsTheThinnedDay() throws Exception {
        TrackCheckActivity activity = Robolectric.buildActivity(TrackCheckActivity.class).setup().get();
        BaiduMap map = baiduMap(activity.getSupportFragmentManager().getFragments().get(0));
        await(() -> !map.getOverlays().isEmpty());
        // The fourth overlay is the thinned line of three points.
        assertEquals(3, ((Polyline) map.getOverlays().get(3)).getPoints().size());

        activity.findViewById(R.id.track_check_previous).performClick();
        // Asking for the previous day, which has no track, toasts the empty message and clears the
        // map.
        await(() -> activity.getString(R.string.get_track_empty).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(map.getOverlays().isEmpty());
    }

    @Test
    public void fencesAreListedAddedAndChanged() throws Exception {
        FencesActivity activity = Robolectric.buildActivity(FencesActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.fence_list);
        await(() -> list.getCount() == 1);
        // The list starts with the one fence from the server's data, shown as title and radius in
        // metres.
        assertEquals("School (300 m)", list.getItemAtPosition(0));

        ((EditText) activity.findViewById(R.id.fence_title)).setText("Library");
        ((EditText) activity.findViewById(R.id.fence_radius)).setText("200");
        activity.findViewById(R.id.fence_save).performClick();
        // Saving a title and radius with nothing selected adds a fence as a new row.
        await(() -> list.getCount() == 2);
        assertEquals("Library (200 m)", list.getItemAtPosition(1));

        // Clicking a row selects that fence, so the next save changes it. The server keeps two
        // fences, not three.
        list.performItemClick(null, 0, 0);
        ((EditText) activity.findViewById(R.id.fence_radius)).setText("500");
        activity.findViewById(R.id.fence_save).performClick();
        await(() -> "School (500 m)".equals(list.getItemAtPosition(0)));
        assertEquals(2, server.getStore().watch(WATCH).getAsJsonArray("fences").size());

        // The long-click listener is called directly with a null view. It asks for confirmation
        // before deleting.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick(); // the confirmation
        await(() -> list.getCount() == 1);
        assertEquals("Library (200 m)", list.getItemAtPosition(0));
        // The delete also removes the fence on the server.
        assertEquals(1, server.getStore().watch(WATCH).getAsJsonArray("fences").size());
    }

    /** An empty field is refused with a word; a long radius is cut to the field's five digits. */
    @Test
    public void fenceInputIsRefusedOrBounded() throws Exception {
        FencesActivity activity = Robolectric.buildActivity(FencesActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.fence_list);
        await(() -> list.getCount() == 1);
        // Saving with both fields empty only toasts, and no fence is added.
        activity.findViewById(R.id.fence_save).performClick();
        assertEquals(activity.getString(R.string.fence_input_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.fence_title)).setText("Pool");
        ((EditText) activity.findViewById(R.id.fence_radius)).setText("99999999999");
        activity.findViewById(R.id.fence_save).performClick();
        await(() -> list.getCount() == 2);
        // The eleven digits entered are saved as five.
        assertEquals("Pool (99999 m)", list.getItemAtPosition(1));
    }

    /** A poll queued for the watch's answer is dropped when the locate stops or its screen closes. */
    @Test
    public void noPollRunsAfterTheLocateEnds() throws Exception {
        // A poller on a bare activity with a listener that does nothing, to watch only its
        // handler.
        PositionPoller poller = new PositionPoller(Robolectric.buildActivity(Activity.class).setup().get(),
                new PositionPoller.PositionListener() {
                    public void onStop() {
                    }

                    public void onStart(Animation animation) {
                    }
                });
        poller.start();
        // Reads the poller's private handler by reflection to see the queued poll.
        Handler pollHandler = (Handler) StandIn.field(poller, PositionPoller.class, "handler");
        await(() -> pollHandler.hasMessages(0)); // the watch answered: its track is asked for 5 s on
        // Stopping must remove the queued poll.
        poller.stop();

        ActivityController<PositionGMapActivity> screen = Robolectric.buildActivity(PositionGMapActivity.class).setup();
        // Closing the screen while its static handler holds a queued message must drop it.
        await(() -> PositionGMapActivity.handler.hasMessages(0));
        screen.pause().stop().destroy();
        // Runs 200 s of looper time with real sleeps between turns. If any dropped poll ran, a
        // located position would be saved, and the null check would fail.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Thread.sleep(50);
        }
        assertNull(AppPreferences.getInstance().getLastPosition());
    }

    /** The simplifier takes a day with no points, and a zero threshold keeps every turn. */
    @Test
    public void simplifierTakesAnEmptyDayAndAZeroThreshold() throws Exception {
        List<Throwable> crashes = new ArrayList<Throwable>();
        // Errors on the simplifier's other threads would be lost to this test. Collecting them
        // through the default handler lets the test check them, and the finally block puts back
        // the previous handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        try {
            // An empty day with threshold 50 must never call back. A call would fail on whichever
            // thread makes it.
            new TrackSimplifier(new ArrayList<Track>(), 50).simplifyAsync(tracks -> fail("an empty day has no result"));
            ArrayList<Track> day = new ArrayList<Track>();
            // Latitude goes up and then down, so B is a turn. With a zero threshold, all three
            // points stay.
            day.add(new Track(null, 22.54, 114.05, "A", new Date(1000)));
            day.add(new Track(null, 22.55, 114.06, "B", new Date(2000000)));
            day.add(new Track(null, 22.54, 114.07, "C", new Date(4000000)));
            List<List<Track>> results = new ArrayList<List<Track>>();
            new TrackSimplifier(day, 0).simplifyAsync(results::add);
            await(() -> !results.isEmpty());
            assertEquals(3, results.get(0).size());
            // Neither run threw an error that reached the default handler.
            assertTrue(crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** Today's track screen, recreated, keeps one map. */
    @Test
    public void recreatedTrackScreenKeepsOneMap() throws Exception {
        // recreate() destroys the screen and builds it again. Exactly one fragment tagged
        // map_track_today must remain, with one other fragment beside it.
        TrackActivity activity = Robolectric.buildActivity(TrackActivity.class).setup().recreate().get();
        int maps = 0;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            maps += "map_track_today".equals(f.getTag()) ? 1 : 0;
        }
        assertEquals(1, maps);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size() - maps);
    }
}
