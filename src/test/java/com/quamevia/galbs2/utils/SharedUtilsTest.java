/*
 * Checks shared utilities under Robolectric: the offline SMS fallback of GAlHttp, error toasts
 * from ErrorReporter, map and user settings kept by AppPreferences, a command string from
 * CommandBuilder, and how DialogUtils replaces a progress dialog and times it out. The settings
 * tests call TestApp.reset() before they read defaults.
 */
package com.quamevia.galbs2.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.TestApp;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * RobolectricTestRunner gives a simulated Android framework, so toasts, dialogs, started
 * activities and connectivity are shadows the tests can set and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedUtilsTest {

    /** Offline, a command goes to the current watch by SMS; the caller hears -111 and onSent. */
    @Test
    public void offlineCommandGoesBySms() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the pupil whose number 13800138000 the SMS must reach; the address checked
        // below puts +86 ahead of it.
        PupilInfoDaoImpl.getInstance().addPupil(new PupilInfo("13800138000", "kid", "", "", true, true,
                "pwd", false, 1, 2, "", "", "", 0, "imsi", "86"));
        // Clearing the active network makes the device look offline, which sends post down the SMS
        // path instead of HTTP.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // One-element arrays let the anonymous callbacks record what they were given, since
        // captured locals must be final.
        final int[] status = {0};
        final boolean[] sent = {false};
        GAlHttp http = new GAlHttp("http://127.0.0.1:1/", null);
        http.setOnSmsListener(new GAlHttp.SmsCallback() {
            public void onSent() {
                sent[0] = true;
            }

            public void onFailure(Throwable error) {
            }
        });
        http.post(app, "DW#", new GAlHttp.ResponseCallback() {
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                status[0] = statusCode;
            }

            public void onSuccess(String content) {
            }
        });
        // Robolectric records the started activity instead of opening an SMS app, so the intent is
        // read from here.
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+8613800138000", sms.getDataString());
        assertEquals("DW#", sms.getStringExtra("sms_body"));
        assertTrue(sent[0]);
        assertEquals(GAlHttp.SMS_FALLBACK, status[0]);
    }

    /** A failed request tells the user: -555 as a network failure, a server state with its code. */
    @Test
    public void errorCodesShowTheirMessage() {
        Context app = RuntimeEnvironment.getApplication();
        // The expected text comes from the string resource, so the check follows the app's
        // wording.
        ErrorReporter.report(app, "t", ErrorReporter.NETWORK_FAILURE);
        assertEquals(app.getString(R.string.error_network_failure), ShadowToast.getTextOfLatestToast());
        ErrorReporter.report(app, "t", 7);
        assertEquals("The request failed (code 7).", ShadowToast.getTextOfLatestToast());
    }

    /** The map follows the login's localization: 1 is Google's, anything else Baidu's. */
    @Test
    public void mapFollowsStoredLocalization() {
        TestApp.reset();
        // With no map type stored after the reset, Baidu's map is the one chosen.
        assertTrue(AppState.isBaiduMap());
        // commit stores the value before AppState is asked again, and 1 then selects Google's map.
        AppPreferences.getInstance().setMapType(1).commit();
        assertFalse(AppState.isBaiduMap());
    }

    /** The config's SMS setting leaves the SMS switch readable; a saved user's values may hold ':'. */
    @Test
    public void preferencesReadBackWhatWasSaved() {
        TestApp.reset();
        AppPreferences prefs = AppPreferences.getInstance();
        // The setting is stored as the string "1", which isSendSms reads back as true.
        prefs.setSendSmsSetting("1").commit();
        assertTrue(prefs.isSendSms());

        Map<AppPreferences.UserInfoField, String> user = new HashMap<AppPreferences.UserInfoField, String>();
        user.put(AppPreferences.UserInfoField.User_Name, "13800138000");
        // A value holding ':' must come back whole after it is saved and read again.
        user.put(AppPreferences.UserInfoField.Pass_Word, "a:b");
        user.put(AppPreferences.UserInfoField.Is_LogIn, "true");
        prefs.setLastUserInfo(user);
        Map<AppPreferences.UserInfoField, String> read = prefs.getLastUserInfo();
        assertEquals("a:b", read.get(AppPreferences.UserInfoField.Pass_Word));
        assertEquals("true", read.get(AppPreferences.UserInfoField.Is_LogIn));

        // PZJK(2) puts its argument between '#' marks after the command name.
        assertEquals("PZJK#2#", CommandBuilder.PZJK(2));
    }

    /** A second progress dialog replaces the first, and the first one's timeout leaves it showing. */
    @Test
    public void progressDialogReplacesTheOneBefore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Timeline, with 10 read as seconds like the idle steps: the first dialog shows at 0 with
        // its timeout due at 10, and the second replaces it at 5 with its timeout due at 15. At 11
        // the first's timeout has passed but the second still shows, and at 16 the second has
        // timed out.
        DialogUtils.showProgress(activity, 10);
        Dialog first = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        DialogUtils.showProgress(activity, 10);
        Dialog second = ShadowDialog.getLatestDialog();
        // Showing a new progress dialog dismisses the one before it.
        assertFalse(first.isShowing());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(second.isShowing());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(second.isShowing());
    }
}
