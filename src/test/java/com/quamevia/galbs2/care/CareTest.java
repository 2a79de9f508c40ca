/*
 * Tests the care tab and its weather, time-sync and schedule pages under Robolectric against the
 * server FragmentHost starts. Each test gets a new host in @Before, which @After stops. Pages are
 * shown through host.show, and server state is changed through its store. Asynchronous results are
 * awaited by polling conditions, and deliverPushes feeds the pushes queued for the watch to
 * PushReceiver.
 */
package com.quamevia.galbs2.care;

import static com.quamevia.galbs2.care.FragmentHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quamevia.cloud.entity.PushEntity;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.receive.PushReceiver;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.view.activity.CareFragment;
import com.quamevia.galbs2.view.activity.ScheduleFragment;
import com.quamevia.galbs2.view.activity.TimeSyncFragment;
import com.quamevia.galbs2.view.activity.WeatherFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CareTest {
    /**
     * Created anew for each test; gives access to the activity, the server and view helpers.
     */
    private FragmentHost host;

    @Before
    public void start() throws Exception {
        host = new FragmentHost();
    }

    @After
    public void stop() {
        host.stop();
    }

    /** What the push client does with the pushes queued for the account. */
    private void deliverPushes() {
        for (JsonObject push : host.server.getStore().takePushes(FragmentHost.WATCH)) {
            // Each push becomes an intent whose action ends in the GA_LBS message type's index,
            // with the push JSON as the detail extra.
            Intent intent = new Intent("com.quamevia.action.base_" + PushEntity.CloudMsgType.GA_LBS.getIndex());
            new PushReceiver().onReceive(host.activity, intent.putExtra("detail", push.toString()));
        }
        // Lets the work the receiver posted run before the caller inspects the screen.
        FragmentHost.idle();
    }

    private Class<?> shownPage(CareFragment care) {
        Class<?> shown = null;
        for (Fragment page : host.activity.getSupportFragmentManager().getFragments()) {
            // At most one page besides the care fragment may be visible; a second one fails this
            // assert.
            if (page != care && page.isVisible()) {
                assertEquals(null, shown);
                shown = page.getClass();
            }
        }
        return shown;
    }

    /** Weather is offered once the fetched config says wztq=1; each item shows its own page. */
    @Test
    public void careTabSwitchesItsPages() throws Exception {
        CareFragment care = host.show(new CareFragment());
        final GridView grid = (GridView) host.view(R.id.care_menu_grid);
        // Three cells appear only after the config is fetched, and weather must be the first of
        // them.
        await(() -> grid.getChildCount() == 3);
        assertEquals("Weather", ((TextView) grid.getChildAt(0).findViewById(R.id.track_menu_text)).getText());
        assertEquals(WeatherFragment.class, shownPage(care));
        // The item click goes through the grid's listener as a tap would; idle then lets the page
        // switch complete.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        FragmentHost.idle();
        assertEquals(TimeSyncFragment.class, shownPage(care));
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        FragmentHost.idle();
        assertEquals(ScheduleFragment.class, shownPage(care));
    }

    /** With nothing cached the screen asks; the pushed forecast is shown, kept and shown next time. */
    @Test
    public void weatherShowsThePushedForecastThenTheCachedOne() throws Exception {
        // Adds a pm25 value to the watch's stored forecast before the page asks for it.
        host.server.getStore().watch(FragmentHost.WATCH).getAsJsonObject("weather").getAsJsonObject("weatherSum")
                .addProperty("pm25", "35.5");
        WeatherFragment first = host.show(new WeatherFragment());
        // Pushes are delivered inside the poll, so one queued at any point during the wait is
        // picked up.
        await(() -> {
            deliverPushes();
            return "Shenzhen".equals(host.text(R.id.today_weather));
        });
        assertEquals("28 ~ 21", host.text(R.id.TV_today_temparature));
        assertEquals("Rain", host.text(R.id.TV_oneday_cloud));

        // commitNow removes the first page at once, before the second one is shown.
        host.activity.getSupportFragmentManager().beginTransaction().remove(first).commitNow();
        host.show(new WeatherFragment());
        FragmentHost.settle();
        assertEquals("Shenzhen", host.text(R.id.today_weather));
        // The second page showed the city with no push queued for the watch, so the kept forecast
        // is what it displays.
        assertTrue(host.server.getStore().takePushes(FragmentHost.WATCH).isEmpty());
    }

    /** Offline, not activated and no forecast within 60 s each tell the user. */
    @Test
    public void weatherTellsWhyThereIsNone() throws Exception {
        // online 0 makes the server report the watch offline, which the page shows as a dialog.
        host.server.getStore().watch(FragmentHost.WATCH).addProperty("online", 0);
        host.show(new WeatherFragment());
        final String offline = host.activity.getString(R.string.user_offline_please_try_later);
        await(() -> offline.equals(FragmentHost.dialogMessage()));

        // With the watch marked not activated locally, the toast is checked right after the click
        // without idling, so refresh must fail before any request.
        AppPreferences.getInstance().setDeviceActivateState(FragmentHost.WATCH, false);
        host.click(R.id.IV_weather_refersh);
        assertEquals(host.activity.getString(R.string.device_no_activate), ShadowToast.getTextOfLatestToast());

        // Advancing the main looper by 61 s passes the 60 s wait, so the page's own timeout shows
        // the failure dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(host.activity.getString(R.string.get_weather_failure), FragmentHost.dialogMessage());
    }

    /** The clock shows the phone's time; the sync checks the watch is online, then syncs it. */
    @Test
    public void timeSyncSyncsAnOnlineWatch() throws Exception {
        host.show(new TimeSyncFragment());
        // The hour's ones digit picks the expected drawable; at 14:05 it is 4, giving four.
        int ones = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) % 10;
        ImageView hourOnes = (ImageView) host.view(R.id.IV_hour_1);
        assertEquals(new int[]{R.drawable.zero, R.drawable.one, R.drawable.two, R.drawable.three, R.drawable.four,
                R.drawable.five, R.drawable.six, R.drawable.seven, R.drawable.eight, R.drawable.nine}[ones],
                shadowOf(hourOnes.getDrawable()).getCreatedFromResId());

        host.click(R.id.BT_sync_time);
        final String done = host.activity.getString(R.string.time_sync_sucess);
        await(() -> done.equals(FragmentHost.dialogMessage()));
        // A successful sync is recorded in the watch's settings as syncTime 1.
        assertEquals(1, host.settings().get("syncTime").getAsInt());

        // The same button with the watch offline ends in a toast, not the dialog used on the
        // weather page.
        host.server.getStore().watch(FragmentHost.WATCH).addProperty("online", 0);
        host.click(R.id.BT_sync_time);
        final String offline = host.activity.getString(R.string.user_offline_please_try_later);
        await(() -> offline.equals(ShadowToast.getTextOfLatestToast()));
    }
}
