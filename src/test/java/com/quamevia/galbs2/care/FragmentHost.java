/*
 * Builds a logged-in Robolectric host for a single Fragment. The constructor resets the app,
 * starts a StandInServer, stores the account, the activation flags and a pupil for WATCH, and only
 * then sets up a bare FragmentActivity with the app theme applied. Tests call show to attach a
 * fragment, click and text to drive and read its views, and settings to read the server's stored
 * settings for the watch. They use await or settle to pump the main looper while server answers
 * come back, and stop to shut the server down.
 */
package com.quamevia.galbs2.care;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.TestApp;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.utils.AppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * The care and settings tabs as Main hosts them: the stand-in server, the logged-in state that
 * Activity_login leaves, and a plain FragmentActivity for the tab.
 */
public class FragmentHost {
    public static final String WATCH = "13800138000";
    public final StandInServer server;
    public final FragmentActivity activity;

    public FragmentHost() throws Exception {
        TestApp.reset();
        server = new StandInServer(18686, Paths.get("stubs/server/data.json")).start();
        AppPreferences prefs = AppPreferences.getInstance();
        // The account is marked as the main guardian and logged in, and the watch and the app are
        // both marked activated, so the fragment starts past the log-in and activation steps.
        prefs.setAccount(WATCH).setPassword("123456").setMyPhone("13900139000").setMainGuardian(true)
                .setLoggedIn(true).commit();
        prefs.setDeviceActivateState(WATCH, true);
        prefs.setAppActivateState(WATCH, true);
        PupilInfoDaoImpl.getInstance().addPupil(new PupilInfo(WATCH, "Tom", "", "", true, true, "123456",
                false, 1, 2, "", "", "", 1, "", "86"));
        // The activity is built only after the preferences and the pupil are written, so whatever
        // it reads during setup already sees them.
        activity = Robolectric.setupActivity(FragmentActivity.class);
        ((GalbsApplication) activity.getApplication()).applyTheme(AppEnums.TitleMode.NoTitle, activity);
    }

    public <T extends Fragment> T show(T fragment) {
        // commitNow attaches the fragment synchronously under the content view. idle then runs the
        // work the fragment posted during creation, before the caller looks at any views.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        return fragment;
    }

    public JsonObject settings() {
        return server.getStore().settings(server.getStore().watch(WATCH));
    }

    public String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static String dialogMessage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog has been shown, so callers compare text without
        // checking for null.
        return dialog == null ? "" : ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the server's answers arrive and be handled until done holds; fails after 5 s.
     */
    public static void await(Callable<Boolean> done) throws Exception {
        // done is checked before each wait, so a condition that already holds returns at once. i
        // counts the failed checks: the 101st false result meets i == 100 and throws, after 100
        // sleeps of 50 ms.
        for (int i = 0; !done.call(); i++) {
            if (i == 100) {
                throw new AssertionError("not done in 5 s");
            }
            Thread.sleep(50);
            idle();
        }
    }

    /**
     * Lets every answer now on its way arrive.
     */
    public static void settle() throws Exception {
        // Runs six fixed rounds of a 50 ms sleep followed by idling, about 300 ms in all, with no
        // condition that could end it early.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    public void stop() {
        server.stop();
    }

    public View view(int id) {
        return activity.findViewById(id);
    }
}
