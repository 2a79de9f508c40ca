/*
 * Exercises SettingFragment, hosted by FragmentHost, against the watch settings the server stores,
 * along with the screens its rows open: alarm receive type, theme, language, the health editors,
 * time periods and re-login. Before each test a guardian is seeded, together with sleep on,
 * message type 3 and timed power on from 07:00 to 21:30. open waits until the 07:00 time is drawn
 * before a test acts. Configs are loaded as Main loads them. started drains the next activity that
 * the host started, so each test can build it and, where a result matters, hand the result back
 * with receiveResult. Stored values are read from host.settings() only after awaiting the view
 * change that the server's answer brings.
 */
package com.quamevia.galbs2.settings;

import static com.quamevia.galbs2.care.FragmentHost.WATCH;
import static com.quamevia.galbs2.care.FragmentHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.care.FragmentHost;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.ConfigManager;
import com.quamevia.galbs2.view.activity.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Built fresh before each test and stopped after it, so no server state or activity carries
     * over from one test to the next.
     */
    private FragmentHost host;

    @Before
    public void start() throws Exception {
        host = new FragmentHost();
        JsonObject me = new JsonObject();
        me.addProperty("phone", "13900139000");
        host.server.getStore().list(host.server.getStore().watch(WATCH), "guardians").add(me);
        // This is the baseline that several tests read back, such as "On 06:00, off 21:05" being
        // derived from 07:00 and 21:30.
        JsonObject settings = host.settings();
        settings.addProperty("isSleep", 1);
        settings.addProperty("msgRecType", 3);
        settings.addProperty("isTimeSwitch", 1);
        settings.addProperty("powerOnTime", "07:00");
        settings.addProperty("powerOffTime", "21:30");
    }

    @After
    public void stop() {
        host.stop();
    }

    /** Loads the configs as Main does at start. */
    private void loadConfigs() throws Exception {
        GalbsAllData.GetGalbsAllDataCallBack ignored = new GalbsAllData.GetGalbsAllDataCallBack() {
            public void onFailue(int code, Throwable e) {}

            public void onSuccess(boolean isGet) {}
        };
        GalbsAllData.getHardwardConfig(host.activity, ignored);
        GalbsAllData.getAppConfig(host.activity, ignored);
        await(() -> GalbsAllData.getHdConfig() != null && GalbsAllData.getAppConfig() != null);
    }

    private void open() throws Exception {
        loadConfigs();
        host.show(new SettingFragment());
        // Waiting for the label keeps a test from clicking before the page holds its values.
        await(() -> host.text(R.id.TV_time_on_off).contains("07:00"));
    }

    private int background(int id) {
        // The switches here are checked through their background, so this returns the resource id
        // that the background was created from.
        return shadowOf(host.view(id).getBackground()).getCreatedFromResId();
    }

    private Intent started() throws Exception {
        await(() -> shadowOf(host.activity).peekNextStartedActivity() != null);
        // Peeking waits without consuming the intent, and the get then removes it, so a second
        // call sees the next started activity.
        return shadowOf(host.activity).getNextStartedActivity();
    }

    private String string(int id) {
        return host.activity.getString(id);
    }

    /** The five inquiries fill the page, rows follow the flags, and the timer reloads the labels. */
    @Test
    public void pageShowsWhatTheInquiriesAnswer() throws Exception {
        // The watch's twjk module is set to 0 before the configs load. The temperature row is then
        // expected to be gone while the blood row stays visible.
        host.server.getStore().watch(WATCH).getAsJsonObject("modules").addProperty("twjk", 0);
        loadConfigs();
        // These are changed after the configs load but before the page shows. batPat 3 shows as
        // custom, msgRecType 2 as only network, and the on time of 08:15 pairs with the seeded off
        // time of 21:30.
        host.settings().addProperty("batPat", 3);
        host.settings().addProperty("msgRecType", 2);
        host.settings().addProperty("powerOnTime", "08:15");
        SettingFragment page = host.show(new SettingFragment());
        await(() -> string(R.string.mode_power_custom).equals(host.text(R.id.hint))
                && string(R.string.only_network).equals(host.text(R.id.Alarmhint))
                && "On 08:15, off 21:30".equals(host.text(R.id.TV_time_on_off))
                && background(R.id.set_sleep) == R.drawable.switch_on);
        assertEquals(View.GONE, host.view(R.id.RL_temperature).getVisibility());
        assertEquals(View.VISIBLE, host.view(R.id.RL_blood).getVisibility());

        // Nothing is clicked here, so the await relies on the page picking up the new batPat by
        // itself.
        host.settings().addProperty("batPat", 2);
        await(() -> string(R.string.mode_power_performance).equals(host.text(R.id.hint)));

        // The page's view made again (back from the back stack) fills again.
        host.activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        host.activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        await(() -> "On 08:15, off 21:30".equals(host.text(R.id.TV_time_on_off)));
    }

    /** Sleep (main guardian only) and friend switches set the watch and follow its answer. */
    @Test
    public void sleepAndFriendSwitches() throws Exception {
        open();
        await(() -> background(R.id.set_sleep) == R.drawable.switch_on);
        // Sleep starts on, and one click turns it off with isSleep stored as 0. Friend starts
        // unset, and one click turns it on with isFriend stored as 1.
        host.click(R.id.set_sleep);
        await(() -> background(R.id.set_sleep) == R.drawable.switch_off);
        assertEquals(0, host.settings().get("isSleep").getAsInt());
        host.click(R.id.set_friend);
        await(() -> background(R.id.set_friend) == R.drawable.switch_on);
        assertEquals(1, host.settings().get("isFriend").getAsInt());

        // Once the user is no longer the main guardian, the click must leave isSleep at 0. The
        // test settles instead of awaiting, since no change is expected.
        AppPreferences.getInstance().setMainGuardian(false).commit();
        host.click(R.id.set_sleep);
        FragmentHost.settle();
        assertEquals(0, host.settings().get("isSleep").getAsInt());
    }

    /** Picked times are sent and shown; the toggle turns timed power off. */
    @Test
    public void timedPowerOnOff() throws Exception {
        open();
        host.click(R.id.TV_time_on_off);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TimePicker) picker.findViewById(R.id.time_on_picker)).setCurrentHour(6);
        ((TimePicker) picker.findViewById(R.id.time_off_picker)).setCurrentMinute(5);
        // Only the on hour and the off minute were changed, so 07:00 becomes 06:00 and 21:30
        // becomes 21:05.
        picker.findViewById(R.id.time_picker_sure).performClick();
        await(() -> "On 06:00, off 21:05".equals(host.text(R.id.TV_time_on_off)));
        assertEquals("06:00", host.settings().get("powerOnTime").getAsString());
        assertEquals("21:05", host.settings().get("powerOffTime").getAsString());

        // Starts from the seeded isTimeSwitch of 1 and toggles it to off.
        host.click(R.id.IV_set_on_off);
        await(() -> background(R.id.IV_set_on_off) == R.drawable.switch_off);
        assertEquals(0, host.settings().get("isTimeSwitch").getAsInt());

        GalbsAllData.setAppConfigNull(); // no config yet: the picker opens at 06:00 and 22:00
        host.click(R.id.TV_time_on_off);
        // With the app config cleared, the off picker opens at hour 22 rather than the stored 21.
        assertEquals(22, (int) ((TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.time_off_picker)).getCurrentHour());
    }

    /** The alarm type screen gets the current type, sets the picked one and returns it to the label. */
    @Test
    public void alarmReceiveType() throws Exception {
        open();
        host.click(R.id.RL_Alarm);
        Intent intent = started();
        // The seeded msgRecType of 3 is passed in. Picking only network sets 2 in the picker's
        // result, and the label shows it once the result is handed back.
        assertEquals(3, intent.getIntExtra("ALARM_RECEIVE_TYPE_SET", 0));
        Activity picker = Robolectric.buildActivity(ActivityAlarmReceiveType.class, intent).setup().get();
        picker.findViewById(R.id.RB_only_network).performClick();
        await(() -> shadowOf(picker).getResultIntent().getIntExtra("ALARM_RECEIVE_TYPE_SET", 0) == 2);
        shadowOf(host.activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(string(R.string.only_network), host.text(R.id.Alarmhint));
        // After what 1 is sent to the fragment's static uiHandler and the host settles, the label
        // must still show the picked type.
        SettingFragment.uiHandler.sendEmptyMessage(1);
        FragmentHost.settle();
        assertEquals(string(R.string.only_network), host.text(R.id.Alarmhint));

        host.click(R.id.RL_Alarm); // left with Back: nothing picked, the label stays
        // A cancelled result with no intent must leave the label unchanged.
        shadowOf(host.activity).receiveResult(started(), Activity.RESULT_CANCELED, null);
        assertEquals(string(R.string.only_network), host.text(R.id.Alarmhint));
    }

    /** Theme opens its screen; the language screen applies the picked language. */
    @Test
    public void themeAndLanguage() throws Exception {
        open();
        host.click(R.id.RL_app_theme_switch);
        assertEquals(SwitchAppThemeActivity.class.getName(), started().getComponent().getClassName());
        host.click(R.id.RL_app_language_switch);
        Activity languages = Robolectric.buildActivity(SwitchAppLanguageActivity.class, started()).setup().get();
        ListView list = (ListView) languages.findViewById(R.id.language_list);
        // The position passed is the enum ordinal, so the list rows follow the order of
        // AppEnums.Language. Picking German stores it, makes ConfigManager report de-de and
        // finishes the screen.
        list.performItemClick(list, AppEnums.Language.German.ordinal(), 0);
        assertEquals(AppEnums.Language.German, AppPreferences.getInstance().getLanguage());
        assertEquals("de-de", ConfigManager.getLocale(languages));
        assertTrue(languages.isFinishing());
    }

    /** Each health row hands its inquiry to its editor, whose switch sets the watch; the health tab shows it. */
    @Test
    @SuppressWarnings("unchecked")
    public void pedometerBloodAndTemperatureEditors() throws Exception {
        open();
        HealthFragment health = host.show(new HealthFragment());
        // Before any edit, the health tab formats 10 into its temperature text.
        assertEquals(host.activity.getString(R.string.health_temperature, 10), host.text(R.id.health_temperature_text));
        int[] rows = {R.id.RL_pedemoter, R.id.RL_blood, R.id.RL_temperature};
        Class<?>[] editors = {ActivityPedemoterSet.class, ActivityBloodSet.class, ActivityTemperatureSet.class};
        String[] extras = {"pedemoter_set", "Blood_set", "temperature_set"};
        String[] keys = {"odograph", "bloodp", "bodyTemp"};
        // For each row, the loop seeds an interval of 30, opens the editor, checks that it shows
        // 30, types 15 and flips the switch. The key itself is absent until the server stores it
        // as 1, so has(key) is the signal to await.
        for (int i = 0; i < 3; i++) {
            final String key = keys[i];
            host.settings().addProperty(key + "_Interval", 30);
            host.click(rows[i]);
            Intent intent = started();
            assertTrue(intent.hasExtra(extras[i]));
            Activity editor = Robolectric.buildActivity((Class<Activity>) editors[i], intent).setup().get();
            TextView interval = (TextView) editor.findViewById(R.id.health_set_interval);
            assertEquals("30", interval.getText().toString());
            interval.setText("15");
            editor.findViewById(R.id.health_set_switch).performClick();
            await(() -> host.settings().has(key));
            assertEquals(1, host.settings().get(key).getAsInt());
            assertEquals(15, host.settings().get(key + "_Interval").getAsInt());
        }
        // After the tab is hidden and shown again, its pedometer text carries the new interval of
        // 15.
        host.activity.getSupportFragmentManager().beginTransaction().hide(health).commitNow();
        host.activity.getSupportFragmentManager().beginTransaction().show(health).commitNow();
        assertEquals(host.activity.getString(R.string.health_pedometer, 15), host.text(R.id.health_pedometer_text));
    }

    /** The time periods the inquiry answers are listed. */
    @Test
    public void timeQuantum() throws Exception {
        open();
        host.click(R.id.RL_time_quantum);
        Activity periods = Robolectric.buildActivity(TimeQuantumActivity.class, started()).setup().get();
        ListView list = (ListView) periods.findViewById(R.id.time_quantum_list);
        // The inquiry gives two periods, and each item is formatted as "start - end".
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("08:00 - 11:30", list.getAdapter().getItem(0));
    }

    /** A watch not activated shows the re-login banner, which stops Main's timer and logs in again. */
    @Test
    public void reLoginBanner() throws Exception {
        AppPreferences.getInstance().setDeviceActivateState(WATCH, false);
        final int[] what = {0};
        // Records the last what sent to Main. The banner click must send 8 and start
        // Activity_login.
        Main.mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                what[0] = msg.what;
            }
        };
        open();
        assertEquals(string(R.string.devices_no_activate_again_log_in), host.text(R.id.BT_again_login));
        host.click(R.id.BT_again_login);
        assertEquals(8, what[0]);
        assertEquals(Activity_login.class.getName(), started().getComponent().getClassName());
    }
}
