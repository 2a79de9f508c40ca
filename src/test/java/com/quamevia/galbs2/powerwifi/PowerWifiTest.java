/*
 * Drives the settings tab's power mode, sedentary reminder and Wi-Fi screens through Robolectric,
 * checking both what the views show and what the server behind FragmentHost stores for the watch.
 * Each test first seeds the watch's settings through host.settings(), then calls open, which loads
 * the hardware and app configs, shows SettingFragment, clicks one row and builds the activity that
 * the click started. The helpers compare drawables by the resource id they were created from, and
 * they read stored settings with -1 standing for a missing key. Commands sent without a network
 * are checked by clearing the active network and reading the SMS body of the intent that the click
 * starts. The Wi-Fi test depends on pushes(), which hands the server's queued pushes to
 * PushReceiver before the list is read.
 */
package com.quamevia.galbs2.powerwifi;

import static com.quamevia.galbs2.care.FragmentHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.care.FragmentHost;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.receive.PushReceiver;
import com.quamevia.galbs2.view.activity.ActivityPowerMode;
import com.quamevia.galbs2.view.activity.SettingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The settings tab's power mode, sedentary reminder and Wi-Fi screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PowerWifiTest {
    /**
     * Built fresh before each test and stopped after it, so no server state or activity carries
     * over from one test to the next.
     */
    private FragmentHost host;

    @Before
    public void start() throws Exception {
        host = new FragmentHost();
        // Adds a guardian record carrying a phone number to the watch's stored guardians list,
        // before any screen asks for it.
        JsonObject me = new JsonObject();
        me.addProperty("phone", "13900139000");
        host.server.getStore().list(host.server.getStore().watch(FragmentHost.WATCH), "guardians").add(me);
    }

    @After
    public void stop() {
        // Runs even when a test fails, so the server is always stopped.
        host.stop();
    }

    /** Loads the configs as Main does, shows the settings tab and opens the screen behind a row. */
    private Activity open(int row) throws Exception {
        // Both config loads report through this callback. Its results are ignored, and readiness
        // is polled below instead.
        GalbsAllData.GetGalbsAllDataCallBack ignored = new GalbsAllData.GetGalbsAllDataCallBack() {
            public void onFailue(int statueCode, Throwable throwable) {
            }

            public void onSuccess(boolean isGet) {
            }
        };
        GalbsAllData.getHardwardConfig(host.activity, ignored);
        GalbsAllData.getAppConfig(host.activity, ignored);
        // The loads are asynchronous, so the fragment is shown only after both static getters
        // return non-null.
        await(() -> GalbsAllData.getHdConfig() != null && GalbsAllData.getAppConfig() != null);
        host.show(new SettingFragment());
        host.click(row);
        // The row click starts an activity from the host. That intent is taken off the queue and
        // its target is built, so the caller gets the screen behind the row.
        return screen(started(host.activity));
    }

    private static Intent started(Activity from) throws Exception {
        // Waits because a click may start its activity only after async work. Peeking leaves the
        // intent queued, and the get then removes it, so the next call sees the following intent.
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Activity screen(Intent intent) throws Exception {
        // Loads the class named in the intent's component and takes it through create, start and
        // resume with setup, passing the same intent.
        Class<Activity> type = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static int image(Activity screen, int id) {
        // Returns the drawable resource id the ImageView was created from, so tests compare
        // against R.drawable ids.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searches from the decor view, so an id anywhere in the activity's window is found.
        return text(screen.getWindow().getDecorView(), id);
    }

    private int setting(String key) {
        // A missing key gives -1, which keeps "never stored" apart from a stored 0.
        return host.settings().has(key) ? host.settings().get(key).getAsInt() : -1;
    }

    /** Without a network the watch command goes out as an SMS: its text. */
    private static String smsAfterClick(Activity screen, int id) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network info the click starts an intent instead of a request, and the
        // next activity started from the same screen carries the text under sms_body. Nothing
        // restores the network, so it stays off for the rest of the test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(id).performClick();
        return started(screen).getStringExtra("sms_body");
    }

    @Test
    public void powerModeSwitchesAndOpensPresetEditor() throws Exception {
        // Seeded as 0 so that picking performance shows a change to 2.
        host.settings().addProperty("batPat", 0);
        Activity modes = open(R.id.RL_power);
        modes.findViewById(R.id.performance_enter).performClick();
        // The icon swaps only after the server answers, so the test awaits it. After that, the
        // stored setting, the result intent and the static app config all hold 2.
        await(() -> image(modes, R.id.performance_enter) == R.drawable.selected);
        assertEquals(R.drawable.unselected, image(modes, R.id.save_enter));
        assertEquals(2, setting("batPat"));
        assertEquals(2, shadowOf(modes).getResultIntent().getIntExtra("POWER_MODE_SET", -1));
        assertEquals(2, GalbsAllData.getAppConfig().batPat);

        // The balance row starts ActivityPowerMode. Its switch icons are checked right after it
        // opens, before anything is clicked.
        modes.findViewById(R.id.RL_banalnceMode).performClick();
        Activity preset = screen(started(modes));
        assertEquals(ActivityPowerMode.class, preset.getClass());
        assertEquals(R.drawable.switch_on, image(preset, R.id.syn_time_switch));
        assertEquals(R.drawable.switch_off, image(preset, R.id.guard_blood_switch));
        // Kept last because smsAfterClick leaves the network cleared.
        assertEquals("DYPH#", smsAfterClick(modes, R.id.banalnce_enter));
    }

    @Test
    public void customPowerModeSwitches() throws Exception {
        // Sets the twjk entry in the watch's modules to 0 before the screen loads. The temperature
        // switch and its row are then expected to be disabled.
        host.server.getStore().watch(FragmentHost.WATCH).getAsJsonObject("modules").addProperty("twjk", 0);
        Activity modes = open(R.id.RL_power);
        modes.findViewById(R.id.custom_enter).performClick();
        // The editor's intent is kept so that the editor's result can later be handed back to the
        // modes screen.
        Intent editor = started(modes);
        Activity custom = screen(editor);
        // These are parallel arrays: the switch id, the settings key it writes and its starting
        // icon, all tied together by the index i.
        int[] switches = {R.id.alarm_power_low_switch, R.id.syn_time_switch, R.id.alarm_fall_against_switch,
                R.id.sport_pedemoter_switch, R.id.guard_blood_switch};
        String[] keys = {"batAlarm", "syncTime", "falloff", "odograph", "bloodp"};
        int[] icons = {R.drawable.switch_on, R.drawable.switch_off, R.drawable.switch_on, R.drawable.switch_off,
                R.drawable.switch_off};
        for (int i = 0; i < switches.length; i++) {
            final int id = switches[i];
            final int before = icons[i];
            assertEquals(before, image(custom, id));
            custom.findViewById(id).performClick();
            await(() -> image(custom, id) != before);
            // A switch shown on is clicked off and stored as 0, and one shown off is stored as 1.
            // For example, batAlarm starts as switch_on and ends as 0, while syncTime starts as
            // switch_off and ends as 1.
            int on = before == R.drawable.switch_on ? 0 : 1;
            assertEquals(on, setting(keys[i]));
        }
        assertFalse(custom.findViewById(R.id.guard_temperature_switch).isEnabled());
        assertFalse(custom.findViewById(R.id.RL_guard_temperature).isEnabled());
        // After the edits, the stored mode is 3.
        assertEquals(3, setting("batPat"));
        // The custom screen's result is passed to the modes screen by hand, and the modes screen
        // then sets 3 in its own result.
        shadowOf(modes).receiveResult(editor, Activity.RESULT_OK, shadowOf(custom).getResultIntent());
        assertEquals(3, shadowOf(modes).getResultIntent().getIntExtra("POWER_MODE_SET", -1));

        // Each text pairs with switches[i]. In the second round every switch is clicked again with
        // the network off, and each click yields its own SMS text.
        String[] texts = {"KQDLBJ#", "GBTBSJ#", "KQFTL#", "GBJB#", "GBXY#"};
        for (int i = 0; i < switches.length; i++) {
            assertEquals(texts[i], smsAfterClick(custom, switches[i]));
        }
    }

    @Test
    public void sedentaryReminderLoadsAndSaves() throws Exception {
        // Type 2 is drawn as the third choice, selected3, so the alarm types count from 0 while
        // the row ids count from 1.
        host.settings().addProperty("isSedentary", 1);
        host.settings().addProperty("sedentaryInterval", 45);
        host.settings().addProperty("sedentaryAlarmType", 2);
        Activity sedentary = open(R.id.RL_sedentariness);
        TextView interval = (TextView) sedentary.findViewById(R.id.FET_time);
        // The field is filled once the inquiry answers, so its text is awaited rather than read at
        // once.
        await(() -> "45".equals(interval.getText().toString()));
        assertEquals(R.drawable.selected,
                shadowOf(sedentary.findViewById(R.id.selected3).getBackground()).getCreatedFromResId());

        interval.setText("30");
        // RL_selecte1, the first row, stores alarm type 0, as the check below shows.
        sedentary.findViewById(R.id.RL_selecte1).performClick();
        sedentary.findViewById(R.id.sure_btn).performClick();
        final String saved = sedentary.getString(R.string.set_success);
        // Success shows only as the toast after the server answers, so the stored settings are
        // read only after that toast.
        await(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(30, setting("sedentaryInterval"));
        assertEquals(0, setting("sedentaryAlarmType"));

        interval.setText("");
        sedentary.findViewById(R.id.sure_btn).performClick();
        // Empty input is refused at once with a toast, so no await is needed.
        assertEquals(sedentary.getString(R.string.sedentary_interval_is_null), ShadowToast.getTextOfLatestToast());
        interval.setText("4o"); // no number: refused the same way
        sedentary.findViewById(R.id.sure_btn).performClick();
        assertEquals(sedentary.getString(R.string.sedentary_interval_is_null), ShadowToast.getTextOfLatestToast());

        interval.setText("30");
        // The network is off by now. The SMS text carries the interval of 30 and the alarm type of
        // 0 picked above.
        assertEquals("KQJZ#30#0#", smsAfterClick(sedentary, R.id.sure_btn));
        interval.setText(""); // turning it off asks for no interval
        assertEquals("GBJZ#", smsAfterClick(sedentary, R.id.headBar_operation));
    }

    /** Hands the watch's queued pushes to PushReceiver, as the push client does. */
    private void pushes() throws Exception {
        // Each round drains whatever the server has queued for the watch and hands each item to a
        // new PushReceiver. The await ends on the first round that found any, so pushes queued
        // after that wait for the next call.
        await(() -> {
            List<JsonObject> queued = host.server.getStore().takePushes(FragmentHost.WATCH);
            for (JsonObject push : queued) {
                new PushReceiver().onReceive(host.activity,
                        new Intent(PushReceiver.ACTION_BASE).putExtra("detail", push.toString()));
            }
            return !queued.isEmpty();
        });
        FragmentHost.idle();
    }

    private static String rowState(ListView list, int row) {
        // Builds the row's view fresh from the adapter with no recycled view, so it reflects the
        // adapter's current data even for a row that is off screen.
        return text(list.getAdapter().getView(row, null, list), R.id.connected_wifi_state);
    }

    @Test
    public void watchWifiListConnectAndDisconnect() throws Exception {
        // The watch's list arrives as pushes, so it is read only after pushes() has run.
        Activity wifi = open(R.id.RL_wifi);
        pushes();
        ListView list = (ListView) wifi.findViewById(R.id.device_wifi_list);
        // There are four rows. Home is the first and is marked connected, and the header above the
        // list shows the same SSID.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Home", text(list.getAdapter().getView(0, null, list), R.id.wifi_ssid));
        String connected = wifi.getString(R.string.wifi_already_connected);
        assertEquals(connected, rowState(list, 0));
        assertEquals("Home", text(wifi, R.id.connected_wifi_ssid));

        // Row 2 is Cafe. A password dialog opens, and after the answering pushes Cafe is connected
        // and Home drops to saved.
        list.performItemClick(null, 2, 2);
        Dialog password = ShadowDialog.getLatestDialog();
        ((TextView) password.findViewById(R.id.input_password)).setText("coffee123");
        password.findViewById(R.id.sure_input).performClick();
        pushes();
        assertEquals("Cafe", text(wifi, R.id.connected_wifi_ssid));
        assertEquals(connected, rowState(list, 2));
        assertEquals(wifi.getString(R.string.wifi_already_save), rowState(list, 0));

        // Tapping the connected header and confirming disconnects the watch. The header hides, and
        // wifiConnected is stored as an empty string.
        wifi.findViewById(R.id.current_connected_wifi_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_sure).performClick();
        pushes();
        assertEquals(View.GONE, wifi.findViewById(R.id.current_connected_wifi_layout).getVisibility());
        assertEquals("", host.settings().get("wifiConnected").getAsString());

        host.settings().add("wifiSaved", new JsonArray()); // the watch forgot Home: joining it fails
        list.performItemClick(null, 0, 0);
        pushes();
        assertEquals("Home", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.current_wifi_name));

        // Row 3, the last one, starts the manual add screen instead of opening a dialog. Its
        // result code and intent are handed back by hand.
        list.performItemClick(null, 3, 3);
        Intent manual = started(wifi);
        Activity add = screen(manual);
        ((TextView) add.findViewById(R.id.input_wifi_name)).setText(" Library ");
        // The name was typed with spaces around it, and the SSID shown after the pushes is
        // Library, without them.
        add.findViewById(R.id.headBar_operation).performClick();
        shadowOf(wifi).receiveResult(manual, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        pushes();
        assertEquals("Library", text(wifi, R.id.connected_wifi_ssid));

        // The last list came from this watch, so the screen now inquires it instead of refreshing.
        Activity again = screen(new Intent(host.activity, wifi.getClass()));
        // A second instance of the screen is built from a plain intent. Its list reaches four rows
        // without pushes() being called, and row 1 shows as connected.
        ListView cached = (ListView) again.findViewById(R.id.device_wifi_list);
        await(() -> cached.getAdapter().getCount() == 4);
        assertEquals(connected, rowState(cached, 1));
    }
}
