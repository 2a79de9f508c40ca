/*
 * Robolectric tests of the start and log-in flow against a StandInServer. They cover the guide,
 * log-in, password change, input errors, the country code picker, QR log-in, SMS activation,
 * password reset, the edge swipe, the theme offer and SIM reading. setUp resets the app, starts
 * the server, marks the guide seen, grants the permissions, fixes ANDROID_ID and clears the
 * first-use flag, so login() goes straight from GuideActivity to Activity_login. Robolectric does
 * not launch screens by itself: awaitStart waits for the intent the app fired, and open builds
 * that activity from it.
 */
package com.quamevia.galbs2.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.TestApp;
import com.quamevia.galbs2.chat.StandIn;
import com.quamevia.galbs2.dao.MsgBean;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.MsgDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.message.RequestCode.CommandType;
import com.quamevia.galbs2.service.KernelService;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.view.activity.*;
import com.quamevia.galbs2.view.adapter.CountryCodeAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import cn.hugo.android.scanner.CaptureActivity;
import standin.StandInServer;

/** Issue #3's jobs, each from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * All of these are granted in setUp; only simIsReadOnceThePhonePermissionIsGranted denies
     * them.
     */
    private static final String[] PERMS = {"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE",
            "android.permission.SEND_SMS", "android.permission.READ_SMS", "android.permission.CAMERA"};
    /**
     * Matches the SMS compose intents that activation and password reset start.
     */
    private static final Predicate<Intent> SMS = i -> Intent.ACTION_SENDTO.equals(i.getAction());
    private StandInServer server;
    private Application app;
    private AppPreferences prefs;
    private SharedPreferences theme;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        server = new StandInServer(18686, Paths.get("stubs/server/data.json")).start();
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance();
        prefs.setGuide(true).commit();
        shadowOf(app).grantPermissions(PERMS);
        // The fixed ANDROID_ID "a1b2" shows up in the SMS bodies checked below.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        theme = app.getSharedPreferences("theme_configure", Context.MODE_PRIVATE);
        // is_first_use false skips the theme offer; only firstUseOffersTheThemes sets it back to
        // true.
        theme.edit().putBoolean("is_first_use", false).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Allows up to 160 rounds of 50 ms, about 8 s, which is longer than the helpers in the
        // other test classes allow.
        for (int i = 0; i < 160 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /** Runs the clock as it waits: with frames paused, a pending frame holds Main's answers back. */
    private static void awaitAsFramesRun(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 160 && !done.call(); i++) {
            Thread.sleep(50);
            // idleFor moves the looper's clock 50 ms on each round, so delayed messages come due;
            // plain idle runs only what is due already.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.call());
    }

    private Intent awaitStart(Predicate<Intent> match) throws Exception {
        // A one-element array lets the lambda hand its match back out.
        Intent[] hit = {null};
        await(() -> {
            // Takes started intents in order until one matches. Intents that do not match are
            // dropped, so a later awaitStart cannot see them.
            for (Intent i; hit[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                hit[0] = match.test(i) ? i : null;
            }
            return hit[0] != null;
        });
        return hit[0];
    }

    private static Predicate<Intent> of(Class<?> c) {
        return i -> i.getComponent() != null && i.getComponent().getClassName().equals(c.getName());
    }

    private <T extends Activity> T open(Class<T> c) throws Exception {
        // If c is never started, awaitStart fails the test through its assertion.
        return Robolectric.buildActivity(c, awaitStart(of(c))).setup().get();
    }

    /** The launcher (the guide, seen before) forwards to the log-in screen. */
    private Activity_login login() throws Exception {
        // The guide is marked seen, so GuideActivity only forwards, and the activity built here is
        // not kept.
        Robolectric.buildActivity(GuideActivity.class).setup();
        return open(Activity_login.class);
    }

    private static TextView view(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    private static void logIn(Activity_login a, String code, String phone, String pwd) {
        view(a, R.id.input_country_code).setText(code);
        view(a, R.id.ET_lg_number).setText(phone);
        view(a, R.id.ET_lg_pwd).setText(pwd);
        a.findViewById(R.id.BT_lg_login).performClick();
    }

    private static void clickSure() throws Exception {
        // The dialog may come only after the server has answered, so the test waits for one that
        // has a sure button.
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick();
    }

    @Test
    public void guideShowsOnceThenLogIn() throws Exception {
        // With the guide unseen, GuideActivity shows five pages and marks the guide seen; back
        // then opens the log-in screen and finishes the guide.
        prefs.setGuide(false).commit();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(5, ((ViewPager) guide.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertTrue(prefs.isGuide());
        guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        awaitStart(of(Activity_login.class));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void logInOpensMainOrPasswordChange() throws Exception {
        logIn(login(), "86", "13800138001", "138001");
        awaitStart(of(Main.class));
        assertTrue(prefs.isLoggedIn());
        // The country code is saved under the account number.
        assertEquals("86", prefs.getSetting("13800138001"));
        assertEquals("Amy", PupilInfoDaoImpl.getInstance().getCurrPupil().getNickName());
        Intent push;
        // Skips other started services until the push listener's action appears; if it never does,
        // push becomes null and getAction throws.
        do {
            push = shadowOf(app).getNextStartedService();
        } while (!"com.quamevia.cloud.push.START_PUSH_LISTENER_ACTION".equals(push.getAction()));

        // After logging out, the second account is sent to the password change screen, and the new
        // password reaches the server's account before Main opens.
        prefs.setLoggedIn(false).commit();
        logIn(login(), "86", "13800138002", "138002");
        activity_mod_pwd screen = open(activity_mod_pwd.class);
        view(screen, R.id.mod_pwd_new_edittext).setText("654321");
        view(screen, R.id.mod_pwd_confirm_edittext).setText("654321");
        screen.findViewById(R.id.mod_pwd_confirm_btn).performClick();
        awaitStart(of(Main.class));
        assertEquals("654321", server.getStore().account("13800138002").get("password").getAsString());
    }

    /**
     * Main, as the log-in opens it, keeps the config's track settings and knows the main guardian;
     * the watch logged in without a picture takes a new one from a push.
     */
    @Test
    public void logInKnowsTheMainGuardianAndTakesAvatars() throws Exception {
        JsonObject watch = server.getStore().watch(StandIn.WATCH);
        // The watch's track interval is set on the server before log-in, so Main can pick it up
        // from the config.
        server.getStore().settings(watch).addProperty("track_Interval", 30);
        logIn(login(), "86", StandIn.WATCH, "123456");
        // Frames are paused, so awaitAsFramesRun must move the clock forward for Main's answers to
        // arrive.
        ShadowChoreographer.setPaused(true); // Main's head image flashes for ever
        open(Main.class);
        awaitAsFramesRun(() -> prefs.isMainGuardian());
        assertEquals(30, prefs.getTrackIntervalTime());
        assertEquals(24, prefs.getTrackTimeEnd());
        // A new hdUrl on the server and an AVATORICO push for the watch should end with that URL
        // stored on the current pupil.
        watch.addProperty("hdUrl", "http://127.0.0.1:18686/kid.png");
        JsonObject push = new JsonObject();
        push.addProperty("respType", CommandType.AVATORICO.getCode());
        push.addProperty("sender", StandIn.WATCH);
        server.getStore().push(StandIn.WATCH, push);
        StandIn.deliverPushes(server);
        awaitAsFramesRun(() -> watch.get("hdUrl").getAsString().equals(PupilInfoDaoImpl.getInstance().getCurrPupil().getHdUrl()));
    }

    @Test
    public void logInShowsWhatIsWrong() throws Exception {
        Activity_login a = login();
        // The cases line up with the messages: an empty number, an empty password, a number with a
        // hyphen, and the country code "999".
        String[][] cases = {{"86", "", "1"}, {"86", "138", ""}, {"86", "138-1", "1"}, {"999", "138", "1"}};
        int[] messages = {R.string.input_account_name_not_empty, R.string.input_password_not_empty,
                R.string.input_account_format_error, R.string.country_area_code_is_invalide};
        for (int i = 0; i < cases.length; i++) {
            logIn(a, cases[i][0], cases[i][1], cases[i][2]);
            assertEquals(app.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // A wrong password brings back a server error code shown in a toast, and the app stays
        // logged out.
        logIn(a, "86", "13800138001", "000000");
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("-1010102"));
        assertFalse(prefs.isLoggedIn());
    }

    @Test
    public void countryCodeIsPickedFromTheList() throws Exception {
        Activity_login a = login();
        a.findViewById(R.id.go_to_set_area_code_layout).performClick();
        // The picker is started for a result, and the test builds it from that intent.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        SelectAreaCodeActivity select = Robolectric.buildActivity(SelectAreaCodeActivity.class, pick).setup().get();
        ListView list = (ListView) select.findViewById(R.id.area_code_list);
        list.performItemClick(null, ((CountryCodeAdapter) list.getAdapter()).findPosition("United Kingdom:44"), 0);
        // The picker returns result code 5, which the test passes back to the log-in screen
        // through receiveResult.
        assertEquals(5, shadowOf(select).getResultCode());
        shadowOf(a).receiveResult(pick, 5, shadowOf(select).getResultIntent());
        assertEquals("United Kingdom", view(a, R.id.get_device_area_code).getText().toString());
        assertEquals("44", view(a, R.id.input_country_code).getText().toString());
        // Typing a code switches the label to match it again.
        view(a, R.id.input_country_code).setText("86");
        assertEquals("China", view(a, R.id.get_device_area_code).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeLogsIn() throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode("{\"IPhone\":\"13800138001\"}", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Draws the encoded matrix as black and white pixels, so the image can be saved as a PNG.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                image.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        File file = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Activity_login a = login();
        view(a, R.id.input_country_code).setText("86");
        a.findViewById(R.id.ET_scan_number).performClick();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(scan).putExtra("image_path", file.getPath())).setup().get();
        // Passing the capture result back fills in the password and logs in through to Main.
        shadowOf(a).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("138001", view(a, R.id.ET_lg_pwd).getText().toString());
        awaitStart(of(Main.class));
        assertEquals("13800138001", prefs.getAccount());
    }

    @Test
    public void deviceAndAppAreActivatedBySms() throws Exception {
        Activity_login a = login();
        logIn(a, "86", "13800138003", "138003");
        // Confirming leads to an SMS to the account number itself, whose body carries the number
        // and the ANDROID_ID.
        clickSure();
        Intent sms = awaitStart(SMS);
        assertEquals("smsto:+8613800138003", sms.getDataString());
        assertEquals("FSXL#13800138003#a1b2#", sms.getStringExtra("sms_body"));

        ShadowDialog.reset();
        // The second account's SMS goes to a service number, with only the ANDROID_ID as its body.
        logIn(a, "86", "13800138005", "138005");
        clickSure();
        sms = awaitStart(SMS);
        assertEquals("smsto:10690000001", sms.getDataString());
        assertEquals("a1b2", sms.getStringExtra("sms_body"));

        a.findViewById(R.id.activate_device_or_app).performClick();
        // The activate screen's app button sends an SMS to yet another service number.
        open(ActivateDeviceOrApp.class).findViewById(R.id.activate_app_btn).performClick();
        assertEquals("smsto:10690000002", awaitStart(SMS).getDataString());
    }

    @Test
    public void monitoredInfoIsInitialised() throws Exception {
        PupilInfoDaoImpl pupils = PupilInfoDaoImpl.getInstance();
        pupils.addPupil(new PupilInfo("13800138004", "kid", "", "", true, true, "p", false, 0, 0, "", "", "", 0, "", "86"));
        // A stored pupil and message for the account let the test check that both are removed.
        MsgDaoImpl.getInstance().addMsg(new MsgBean(null, null, null, "13800138004", "hi", 0, "", "", false));
        Activity_login a = login();
        logIn(a, "86", "13800138004", "138004");
        clickSure();
        // Confirming deletes the local pupil and its messages, sets the server account's state to
        // 1, and shows no toast.
        await(() -> pupils.findPupilByPhoneNum("13800138004") == null);
        assertEquals(1, server.getStore().account("13800138004").get("state").getAsInt());
        assertTrue(MsgDaoImpl.getInstance().findMsgsBySender("13800138004").isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
        ShadowDialog.reset();
        // Logging in again after that leads to the SMS activation.
        logIn(a, "86", "13800138004", "138004");
        clickSure();
        assertEquals("smsto:10690000001", awaitStart(SMS).getDataString());
    }

    @Test
    public void forgottenPasswordIsResetBySms() throws Exception {
        // The stored pupil and its saved country code let the reset screen prefill the number as
        // "+86" followed by the account.
        PupilInfoDaoImpl.getInstance().addPupil(new PupilInfo("13800138001", "kid", "", "", true, true, "p", false, 0, 0, "", "", "", 0, "", "86"));
        prefs.saveSetting("13800138001", "86");
        login().findViewById(R.id.how_get_pwd_text).performClick();
        Activity screen = open(ActivityResetPassword.class);
        assertEquals("+8613800138001", view(screen, R.id.device_number_edittext).getText().toString());
        screen.findViewById(R.id.reset_pwd_confirm_btn).performClick();
        Intent sms = awaitStart(SMS);
        assertEquals("smsto:+8613800138001", sms.getDataString());
        assertEquals("CZMM#", sms.getStringExtra("sms_body"));
    }

    /** A swipe from the left edge, beside the number field, closes the screen. */
    @Test
    public void edgeSwipeClosesTheScreen() throws Exception {
        login().findViewById(R.id.how_get_pwd_text).performClick();
        Activity screen = open(ActivityResetPassword.class);
        int[] at = new int[2];
        screen.findViewById(R.id.device_number_edittext).getLocationInWindow(at);
        // A press at x = 2, near the left edge, moves to 40 and then 300 and is lifted at 300, all
        // at the number field's y plus 2.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 2}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_UP, 300}}) {
            // The arguments are down time, event time, action, x, y and meta state.
            screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], at[1] + 2, 0));
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void firstUseOffersTheThemes() throws Exception {
        // On first use, log-in offers a dialog whose sure button opens the theme screen; choosing
        // the elder theme sets mode 3 and clears the flag.
        theme.edit().putBoolean("is_first_use", true).commit();
        login();
        clickSure();
        open(SwitchAppThemeActivity.class).findViewById(R.id.theme_elder).performClick();
        assertEquals(3, prefs.getThemeMode());
        assertFalse(theme.getBoolean("is_first_use", true));
    }

    @Test
    public void simIsReadOnceThePhonePermissionIsGranted() throws Exception {
        // With the permissions denied, log-in asks for them with request code 129 and reads no
        // IMSI.
        shadowOf(app).denyPermissions(PERMS);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("460001234567890");
        Activity_login a = login();
        assertEquals(129, shadowOf(a).getLastRequestedPermission().requestCode);
        assertNull(prefs.getImsi());

        shadowOf(app).grantPermissions(PERMS);
        // Reporting both permissions granted makes the screen read the IMSI, set state index 6 and
        // SIM state 0, and start KernelService.
        a.onRequestPermissionsResult(129, new String[]{PERMS[0], PERMS[1]}, new int[]{0, 0});
        assertEquals("460001234567890", prefs.getImsi());
        assertEquals(6, prefs.getImsiStateIndex());
        assertEquals(0, prefs.getSimState());
        assertEquals(KernelService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A different subscriber id seen at the next log-in sets the SIM state to 1.
        shadowOf(tm).setSubscriberId("460009999999999");
        login();
        assertEquals(1, prefs.getSimState());
    }
}
