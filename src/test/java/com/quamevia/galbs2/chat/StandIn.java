/*
 * Shared helpers for the chat and log-in tests. start resets the app, stores a logged-in account
 * and a pupil for WATCH with the given group id, and then starts the StandInServer. await pumps
 * the main looper until a condition holds. deliverPushes feeds the server's queued pushes to
 * PushReceiver, and rows and field read list contents and private fields.
 */
package com.quamevia.galbs2.chat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.quamevia.galbs2.TestApp;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.receive.PushReceiver;
import com.quamevia.galbs2.utils.AppPreferences;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * For the tests of #8 and #9: the stand-in server, and a guardian logged in to its watch as
 * Activity_login leaves it.
 */
public final class StandIn {
    public static final String WATCH = "13800138000";

    public static StandInServer start(String groupId) throws Exception {
        TestApp.reset();
        // Tests pass "g1" where a group chat is needed and "" where it is not.
        AppPreferences.getInstance().setAccount(WATCH).setPassword("123456").setMyPhone("13900139000")
                .setGroupId(groupId).setLoggedIn(true).commit();
        PupilInfoDaoImpl.getInstance().addPupil(new PupilInfo(WATCH, "Tom", "", "", true, true, "123456",
                false, 0, 2, "", "", "", 0, "", "86"));
        // The server is started last, after the preferences and the pupil exist.
        return new StandInServer(18686, Paths.get("stubs/server/data.json")).start();
    }

    /** Idles the main looper until the condition holds, at most 5 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Idles before each check, so work that is already queued counts at once. It fails after
        // 100 rounds of 50 ms sleeps, about 5 s.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** Hands the pushes queued for the watch's account to PushReceiver, as the push client does. */
    public static void deliverPushes(StandInServer server) {
        // Each push is wrapped as the "detail" extra of an ACTION_BASE intent, the same shape
        // ChatTest builds by hand.
        for (JsonObject push : server.getStore().takePushes(WATCH)) {
            new PushReceiver().onReceive(RuntimeEnvironment.getApplication(),
                    new Intent(PushReceiver.ACTION_BASE).putExtra("detail", push.toString()));
        }
    }

    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item becomes text through String.valueOf, so rows compare with the items'
            // toString, and a null item becomes "null".
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    public static Object field(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField searches only type itself, so the field must be declared there and not
        // inherited.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
