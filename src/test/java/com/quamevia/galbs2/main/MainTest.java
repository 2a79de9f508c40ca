/*
 * Drives the Main activity under Robolectric through its jobs: tabs, data loading, the top menu,
 * the update download, guardians, alarm badges, the network bar, the drawer, the more popup and
 * the message centre. Every test runs against a server that setUp starts and tearDown stops. Most
 * tests build Main through main(), which writes the watch's activation flags before setup and, for
 * an activated watch, waits until the config answers have arrived. Because results arrive
 * asynchronously, tests poll with await, which advances the paused looper clock between checks,
 * while started walks the application's queue of started intents.
 */
package com.quamevia.galbs2.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.chat.StandIn;
import com.quamevia.galbs2.dao.AlarmMsg;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.message.RequestCode.CommandType;
import com.quamevia.galbs2.service.KernelService;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.view.MorePopup;
import com.quamevia.galbs2.view.activity.*;
import com.tencent.stat.StatService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Issue #11's jobs, each from the main screen as log-in opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * The watch number under which the tests write preferences, alarms and server store entries,
     * and the number the Call item is expected to dial.
     */
    private static final String WATCH = StandIn.WATCH;
    /**
     * A new server each test, so store edits a test makes, such as added settings or guardians, do
     * not reach the next test.
     */
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The head image flashes for ever: frames run only as the clock advances.
        ShadowChoreographer.setPaused(true);
        // Started before any activity is built, since Main sends its config requests while it is
        // being set up.
        server = StandIn.start(null);
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the Call item and the update download can reach the intents the
        // tests assert on.
        shadowOf(app).grantPermissions("android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Both flags are written before the build because they decide the tab set: the grid holds 3
     * items for an unactivated watch and 4 for an activated one with the full config. Returns only
     * once the activated case has settled, so callers can assert at once.
     */
    private Main main(boolean activated) throws Exception {
        AppPreferences.getInstance().setDeviceActivateState(WATCH, activated);
        AppPreferences.getInstance().setAppActivateState(WATCH, activated);
        final Main main = Robolectric.buildActivity(Main.class).setup().get();
        // If a test changes the stored config so the track end is no longer 24 or the grid shows
        // fewer than four items, this wait fails after its 15 s.
        if (activated) {
            // The config's track end is kept as the last config request is answered, before the tabs are set.
            await(() -> AppPreferences.getInstance().getTrackTimeEnd() == 24 && grid(main).getCount() == 4);
        }
        return main;
    }

    private static GridView grid(Main main) {
        return (GridView) main.findViewById(R.id.menu_grid);
    }

    /**
     * Main keeps one tab fragment visible and hides the rest, so the first unhidden fragment in
     * manager order is the current tab; returns null when none is added or all are hidden.
     */
    private static Fragment shown(Main main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Depth-first search returning the first TextView (buttons included) whose text ends with the
     * given text. endsWith lets a caller match a label's tail, such as a row that starts with
     * other text.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text(v).endsWith(text)) {
            return v;
        }
        // The instanceof test in the loop condition guards the cast: for a plain View the loop
        // body never runs and the method returns null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = withText(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /**
     * Only the latest dialog is checked, so a matching dialog left behind a newer one does not
     * count.
     */
    private static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && withText(d.getWindow().getDecorView(), text) != null;
    }

    /** The next started activity of this action or class name, skipping others. */
    private Intent started(String what) throws Exception {
        // A one-element array because the lambda may only capture effectively final locals but
        // must hand back the match.
        Intent[] hit = {null};
        await(() -> {
            // getNextStartedActivity removes each intent it returns, so non-matching intents read
            // here are gone for later calls. The loop stops at a match or an empty queue, and the
            // next await round looks again after idling.
            for (Intent i; hit[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                // && binds tighter than ||, so the null check guards only the class-name branch;
                // an action match needs no component.
                hit[0] = what.equals(i.getAction()) || i.getComponent() != null
                        && what.equals(i.getComponent().getClassName()) ? i : null;
            }
            return hit[0] != null;
        });
        return hit[0];
    }

    /** Idles the main looper, its clock running, until the condition holds, at most 15 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // 300 rounds of 50 ms looper time give the 15 s. The 30 ms real sleep per round gives work
        // on other threads time to post its results.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            idle();
            Thread.sleep(30);
        }
        // A final check so that a timeout fails here as an assertion instead of returning quietly.
        assertTrue(condition.call());
    }

    private static void idle() {
        // With the choreographer paused, frames and delayed tasks run only as far as this 50 ms
        // step moves the looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void addAlarm(CommandType type, int notifyType, String text) {
        // Adds a message for WATCH, timed now. The handler message each test sends afterwards is
        // what makes the screens read the store again.
        AlarmMsgDaoImpl.getInstance().addMsg(new AlarmMsg(new Date(), 1, WATCH, text, type.getCode(), notifyType, false));
    }

    @Test
    public void tabsFollowActivationAndConfig() throws Exception {
        Main home = main(false);
        assertEquals(3, grid(home).getCount());
        assertTrue(shown(home) instanceof HomeFragment);
        Main main = main(true);
        assertTrue(shown(main) instanceof ActivityLocationTrack);
        // Lets the grid lay out its children first; before layout, getChildAt(2) can return null.
        idle();
        grid(main).performItemClick(grid(main).getChildAt(2), 2, 2);
        idle();
        assertTrue(shown(main) instanceof HealthFragment);
        assertEquals("Health", text(main.findViewById(R.id.main_title_tv)));
    }

    @Test
    public void loadsAppDataFromStoredSettings() throws Exception {
        // Written before main() so that the first config load already carries track_Interval 30.
        server.getStore().settings(server.getStore().watch(WATCH)).addProperty("track_Interval", 30);
        main(true);
        assertNotNull(GalbsAllData.getNoOperationCfg());
        assertEquals(30, GalbsAllData.getAppConfig().track_Interval);
        // The first dialog shown during setup is expected to be the loading progress dialog.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertTrue(withText(progress.getWindow().getDecorView(), app.getString(R.string.loading_application_data)) != null);
        await(() -> !progress.isShowing());
    }

    @Test
    public void loadFailureShowsError() throws Exception {
        // An account other than WATCH, marked activated; the test expects loading for it to end in
        // the error dialog.
        AppPreferences.getInstance().setAccount("13800138009").commit();
        AppPreferences.getInstance().setDeviceActivateState("13800138009", true);
        Robolectric.buildActivity(Main.class).setup();
        await(() -> dialogShows(app.getString(R.string.data_error_and_contact_customer_service)));
    }

    @Test
    public void topMenuOpensGatesAndCalls() throws Exception {
        AppPreferences.getInstance().setMyPhone("13900139777").commit(); // not a guardian of the watch
        Main main = main(true);
        View menu = main.findViewById(R.id.location_track_menu);
        await(() -> withText(menu, "Voice monitor") != null);
        withText(menu, "Fences").performClick();
        started(FencesActivity.class.getName());
        // Edited after main() has loaded the config, so that Recording monitor reads the 0 and
        // answers with the no-support toast.
        GalbsAllData.getHdConfig().lyjk = 0;
        withText(menu, "Recording monitor").performClick();
        assertEquals(app.getString(R.string.no_support_lyjk), ShadowToast.getTextOfLatestToast());
        // My phone is not among the watch's guardians, so Photo monitor is expected to refuse with
        // the guardian warning.
        withText(menu, "Photo monitor").performClick();
        assertEquals(app.getString(R.string.no_guardian_warning), ShadowToast.getTextOfLatestToast());
        PupilInfo pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
        // A blank country code is stored; the test expects the call to dial WATCH without a prefix
        // and to store 86 as the code.
        pupil.setCountryCode("");
        PupilInfoDaoImpl.getInstance().modifyPupil(pupil);
        withText(menu, "Call").performClick();
        assertEquals("tel:" + WATCH, started(Intent.ACTION_CALL).getDataString());
        assertEquals("86", PupilInfoDaoImpl.getInstance().getCurrPupil().getCountryCode());
        withText(menu, "Voice monitor").performClick();
        await(() -> dialogShows(app.getString(R.string.voice_intercom_success)));
    }

    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath()); // where the provider's root lies
        Main main = main(true);
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.update_info_text) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_button).performClick();
        DownloadManager dm = (DownloadManager) app.getSystemService(app.DOWNLOAD_SERVICE);
        // The private downloader's downloadId is the key under which the shadow DownloadManager
        // keeps the request.
        Object downloader = StandIn.field(main, Main.class, "downloader");
        DownloadManager.Request request = shadowOf(dm).getRequest(
                (Long) StandIn.field(downloader, downloader.getClass(), "downloadId"));
        assertEquals("http://127.0.0.1:18686/update/galbs2-update.apk", shadowOf(request).getUri().toString());
        // Marking the request successful and then broadcasting completion starts the install path.
        // It first asks for the unknown-sources setting and starts the package viewer only after
        // an OK result.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        Intent unknownSources = started(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        shadowOf(main).receiveResult(unknownSources, Main.RESULT_OK, null);
        assertEquals("application/vnd.android.package-archive", started(Intent.ACTION_VIEW).getType());
    }

    @Test
    public void guardiansBadgeNetworkSimTimeoutServiceAndStatistics() throws Exception {
        AppPreferences.getInstance().setMyPhone("13900139777").commit();
        Main main = main(true);
        JsonObject guardian = new JsonObject();
        guardian.addProperty("phone", "13900139777");
        guardian.addProperty("isMain", 1);
        server.getStore().list(server.getStore().watch(WATCH), "guardians").add(guardian);
        // Sent after the guardian is added to the store; the awaits below expect Main to mark this
        // phone as main guardian and to hold two guardian items.
        Main.mainHandler.sendEmptyMessage(6);
        await(() -> AppPreferences.getInstance().isMainGuardian());
        assertEquals(2, GalbsAllData.getAppConfig().guardianItems.size());
        addAlarm(CommandType.HEALTH_SLEEP_ALARM, 1, "Sleep");
        Main.alarmHandler.sendEmptyMessage(CommandType.HEALTH_SLEEP_ALARM.getCode());
        idle();
        assertEquals("1", text(main.findViewById(R.id.alarm_count_text)));
        // peekNextStartedService leaves the queue untouched. The null guard covers an empty queue,
        // which the await simply retries.
        await(() -> KernelService.class.getName().equals(
                shadowOf(app).peekNextStartedService() == null ? null
                        : shadowOf(app).peekNextStartedService().getComponent().getClassName()));
        assertTrue(StatService.getEvents().contains("onCreate[]"));
        ServiceController<KernelService> service = Robolectric.buildService(KernelService.class).create();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, the broadcast is expected to show the warning bar, and a tap on
        // it to open Settings.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        View bar = main.findViewById(R.id.no_network_warn_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.performClick();
        started(Settings.ACTION_SETTINGS);
        shadowOf(cm).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.GONE, bar.getVisibility());
        service.destroy();
        ((android.os.Handler) StandIn.field(main, Main.class, "sessionHandler")).sendEmptyMessage(7);
        idle();
        assertTrue(dialogShows(app.getString(R.string.timeout_notice)));
        // With sim state 1, message 3 is expected to start log-in and clear the logged-in flag.
        AppPreferences.getInstance().setSimState(1).commit();
        Main.mainHandler.sendEmptyMessage(3);
        started(Activity_login.class.getName());
        assertFalse(AppPreferences.getInstance().isLoggedIn());
    }

    @Test
    public void drawerShowsWatchBatteryAndScreens() throws Exception {
        Main main = main(true);
        main.findViewById(R.id.pupil_head_img).performClick();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        await(() -> {
            drawer.computeScroll(); // the drawer slides as it is drawn
            return drawer.isDrawerOpen(Gravity.START);
        });
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        assertNotNull(withText(drawer, "Tom"));
        // arg1 carries 55, which the drawer is expected to show as "Battery: 55%".
        Main.updateHandler.obtainMessage(4, 55, 0).sendToTarget();
        idle();
        assertNotNull(withText(drawer, "Battery: 55%"));
        Menu screens = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        screens.performIdentifierAction(R.id.drawer_guardians, 0);
        started(GuardianListActivity.class.getName());
        screens.performIdentifierAction(R.id.drawer_my_qrcode, 0);
        started(MyQRCodeActivity.class.getName());
        screens.performIdentifierAction(R.id.drawer_my_galbs, 0);
        // Robolectric only records a started intent, so the activity is built here from that
        // intent in order to inspect its screen.
        MyGalbsActivity my = Robolectric.buildActivity(MyGalbsActivity.class,
                started(MyGalbsActivity.class.getName())).setup().get();
        assertEquals("", text(my.findViewById(R.id.product_valid_time))); // no end date, no "null"

        screens.performIdentifierAction(R.id.drawer_user_guide, 0);
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class,
                started(UserGuideActivity.class.getName())).setup().get();
        ViewPager pages = (ViewPager) guide.findViewById(R.id.view_pager);
        // Jumps to the last page with no smooth scroll, so the drag begins there.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        pages.beginFakeDrag(); // dragging on from the last page closes the guide
        assertTrue(guide.isFinishing());
    }

    @Test
    public void morePopupOpensMessagesAndAccounts() throws Exception {
        Main main = main(true);
        addAlarm(CommandType.CARE_SOS, 1, "SOS");
        Main.alarmHandler.sendEmptyMessage(Main.alarmWhat);
        main.findViewById(R.id.more_function).performClick();
        idle();
        MorePopup popup = (MorePopup) StandIn.field(main, Main.class, "morePopup");
        assertTrue(popup.isShowing());
        assertEquals("1", text(popup.badgeText));
        popup.messageItem.performClick();
        started(ActivityMsg.class.getName());
        popup.accountsItem.performClick();
        // Accounts is started for a result, so it sits in the for-result queue and not in the one
        // that started() reads.
        Intent accounts = shadowOf(main).getNextStartedActivityForResult().intent;
        // Accounts makes another watch the current one; its config misses the health modules.
        PupilInfoDaoImpl.getInstance().addPupil(new PupilInfo("13800138001", "Amy", "", "", false, true,
                "138001", false, 1, 1, "", "", "", 0, "", "86"));
        Accounts screen = Robolectric.buildActivity(Accounts.class, accounts).setup().get();
        ListView rows = (ListView) screen.findViewById(R.id.accounts_list);
        // The list order is not fixed, so the row is picked by phone number.
        int row = "13800138001".equals(((PupilInfo) rows.getItemAtPosition(0)).getPhone()) ? 0 : 1;
        rows.performItemClick(null, row, row);
        assertEquals(1, shadowOf(screen).getResultCode());
        // Passing the result back makes Main switch watch. It is done once the new config is
        // loaded and the grid drops to three items.
        shadowOf(main).receiveResult(accounts, shadowOf(screen).getResultCode(), new Intent());
        await(() -> GalbsAllData.getAppConfig() != null && grid(main).getCount() == 3);
        // After the switch, the popup's badge is expected to be hidden.
        assertEquals(View.GONE, popup.badgeText.getVisibility());
    }

    @Test
    public void messageCentreListsAndMarksRead() throws Exception {
        // Unactivated Main is enough here; it is kept for the badge asserted at the end.
        Main main = main(false);
        addAlarm(CommandType.CARE_SOS, 1, "SOS");
        addAlarm(CommandType.VOICE_TALK, CommandType.VOICE_TALK.getCode(), "Chat");
        addAlarm(CommandType.HEALTH_BLOOD_ALARM, 1, "Blood");
        Main.alarmHandler.sendEmptyMessage(Main.alarmWhat);
        idle();
        Bundle turned = new Bundle();
        // Saving the state of one instance and setting up a second from it acts as a rotation; the
        // assert below checks the tab fragment is not added twice.
        Robolectric.buildActivity(ActivityMsg.class).setup().saveInstanceState(turned);
        ActivityController<ActivityMsg> msg = Robolectric.buildActivity(ActivityMsg.class).setup(turned);
        idle();
        assertEquals(1, msg.get().getSupportFragmentManager().getFragments().size()); // turned: its tab once
        ListView list = (ListView) msg.get().findViewById(R.id.msg_list);
        // The first tab lists one of the three messages; the other two belong to other tabs.
        assertEquals(1, list.getCount());
        addAlarm(CommandType.ELETRONIC_FENCE_ALARM, 1, "Fence");
        // The static handler makes the open list read the store again, so the new fence message
        // shows up.
        ActivityAlarmDetail.handler.sendEmptyMessage(CommandType.ELETRONIC_FENCE_ALARM.getCode());
        idle();
        assertEquals(2, list.getCount());
        GridView tabs = (GridView) msg.get().findViewById(R.id.pedometer_menu_grid);
        tabs.performItemClick(tabs.getChildAt(3), 3, 3);
        idle();
        // fourthFragment is private and read by reflection; its list should begin with the Blood
        // message.
        Fragment health = (Fragment) StandIn.field(msg.get(), ActivityMsg.class, "fourthFragment");
        assertTrue(StandIn.rows((ListView) health.getView().findViewById(R.id.msg_list)).get(0).endsWith("Blood"));
        msg.pause().stop().restart().start().resume(); // left and back: the chosen tab stays
        idle();
        assertFalse(health.isHidden());
        // Destroying the message centre is expected to mark every message read, which hides Main's
        // alarm badge.
        msg.destroy();
        idle();
        assertTrue(AlarmMsgDaoImpl.getInstance().findUnReadMsgBySender(WATCH).isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.alarm_count_text).getVisibility());
    }
}
