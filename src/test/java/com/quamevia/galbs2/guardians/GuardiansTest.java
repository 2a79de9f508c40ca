/*
 * Robolectric tests of the guardian screens and the "my" pages against a StandInServer. setUp
 * resets the app and starts the server. It then keeps the watch W's "guardians" array from the
 * server store, logs in as ME, stores an unpaid pupil, loads the app config and records the main
 * guardian from it. Tests add to that array to shape what the server returns, open each screen
 * from the intent the previous one started, and assert on views, toasts and the array. tearDown
 * stops the server.
 */
package com.quamevia.galbs2.guardians;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.TestApp;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.view.activity.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Issue #10's jobs, each started by its intent against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GuardiansTest {
    /**
     * W is the watch account and ME the logged-in guardian, who appears first in the list as the
     * main one. DAD is a second number that the tests add as a guardian or log in with.
     */
    private static final String W = "13800138001", ME = "13900139001", DAD = "13600136000";
    /**
     * Ignores both outcomes, because the tests poll GalbsAllData for the loaded config instead.
     */
    private static final GalbsAllData.GetGalbsAllDataCallBack NONE = new GalbsAllData.GetGalbsAllDataCallBack() {
        public void onFailue(int code, Throwable error) {
        }

        public void onSuccess(boolean got) {
        }
    };
    private StandInServer server;
    private JsonArray guardians;
    private PupilInfo pupil;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        server = new StandInServer(18686, Paths.get("stubs/server/data.json")).start();
        // Tests read this array after the server has deleted or cleared guardians, so it is the
        // array the server itself answers from and changes.
        guardians = server.getStore().list(server.getStore().watch(W), "guardians");
        // logged in as Activity_login leaves it; the watch unpaid (validity 0, authorization 2)
        AppPreferences.getInstance().setAccount(W).setPassword("138001").setMyPhone(ME).setGroupId("g1")
                .setLoggedIn(true).commit();
        // The nick name and the "Watch" product name are checked on the guardian and "my" screens.
        pupil = new PupilInfo(W, "Amy", "", "", true, true, "138001", false, 0, 2, "2030-01-01", "", "Watch", 0, "", "86");
        PupilInfoDaoImpl.getInstance().addPupil(pupil);
        // The config loads asynchronously; await holds until it is set, and updateMainGuardian
        // then reads its guardian items as Activity_login does.
        GalbsAllData.getAppConfig(RuntimeEnvironment.getApplication(), NONE);
        await(() -> GalbsAllData.getAppConfig() != null);
        Activity_login.updateMainGuardian(GalbsAllData.getAppConfig().guardianItems);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Stops early once done holds, or after 100 rounds of 50 ms; the final assertTrue turns a
        // timeout into a plain failure.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    private void addGuardian(String phone, String nickName, String cornet) {
        JsonObject g = new JsonObject();
        g.addProperty("phone", phone);
        g.addProperty("serverTime", "2024-02-01 08:00:00");
        // isMain 0 keeps every added guardian from being the main one.
        g.addProperty("isMain", 0);
        g.addProperty("nickName", nickName);
        g.addProperty("cornet", cornet);
        g.addProperty("headUrl", "");
        guardians.add(g);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, so its views are ready when
        // it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The list screen, loaded; main guardian first. */
    private ListView list() throws Exception {
        final GuardianListActivity screen = start(GuardianListActivity.class, null);
        final ListView list = (ListView) screen.findViewById(R.id.activity_guardian_list);
        // The adapter is set only once the server's guardian list has arrived.
        await(() -> list.getAdapter() != null);
        return list;
    }

    private static Intent started() {
        // Reads the application's shadow, so a start from any activity is seen; it returns null
        // when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static void clickAdd(ListView list) {
        ((Activity) list.getContext()).getActionBar().getCustomView().findViewById(R.id.headBar_operation).performClick();
    }

    private static AppConfigration.JsonGuardian item(String phone) {
        // A linear search of the loaded config's guardian items by phone number, returning null
        // when there is no match.
        for (AppConfigration.JsonGuardian g : GalbsAllData.getAppConfig().guardianItems) {
            if (phone.equals(g.guardian)) {
                return g;
            }
        }
        return null;
    }

    @Test
    public void guardianListAndPushRefreshKeepEveryField() throws Exception {
        addGuardian(DAD, "Dad", "600");
        ListView list = list();
        // ME and DAD give two rows, with the main guardian first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(ME, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.guardian_phone)).getText());
        assertEquals("You can add 10 more guardians.",
                ((TextView) ((Activity) list.getContext()).findViewById(R.id.could_add_guardian_count)).getText());
        // The added guardian's cornet is carried into the config's guardian items.
        assertEquals("600", item(DAD).cornet);

        addGuardian("13700137000", "Eve", "700");
        // An explicit refresh picks up the guardian added to the server array after the screen
        // loaded.
        GuardianListActivity.requestGuardianList(RuntimeEnvironment.getApplication());
        await(() -> item("13700137000") != null);
        assertEquals("Eve", item("13700137000").nickName);
        assertEquals("700", item("13700137000").cornet);

        // A refresh that brings no list leaves no stale row to tap.
        server.getStore().watch(W).remove("guardians");
        ((GuardianListActivity) list.getContext()).onResume();
        // With the "guardians" key removed, resuming leaves the adapter null, so no row from the
        // old list can be tapped, and the count text shows the full 12 again.
        await(() -> list.getAdapter() == null);
        assertEquals("You can add 12 more guardians.",
                ((TextView) ((Activity) list.getContext()).findViewById(R.id.could_add_guardian_count)).getText());
    }

    @Test
    public void mainGuardianAddsOne() throws Exception {
        // The main guardian's add button opens SetGuardianActivity, which is built from that
        // started intent.
        clickAdd(list());
        SetGuardianActivity add = start(SetGuardianActivity.class, started());
        ((EditText) add.findViewById(R.id.guardian_nick_name_input)).setText("Dad");
        ((EditText) add.findViewById(R.id.guardian_phone_input)).setText(ME);
        click(add, R.id.add_guardian_btn);
        // ME is already a guardian, so the add is refused with a toast.
        assertEquals("This number is a guardian already.", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.guardian_phone_input)).setText(DAD);
        click(add, R.id.add_guardian_btn);
        await(add::isFinishing);
        // The new guardian is appended after the main one, at index 1.
        assertEquals("Dad", guardians.get(1).getAsJsonObject().get("nickName").getAsString());
        // A successful add queues a push of respType 212 for the watch.
        assertEquals(212, server.getStore().takePushes(W).get(0).get("respType").getAsInt());
    }

    @Test
    public void onlyMainGuardianAddsAndAtMostTwelve() throws Exception {
        // Logged in as DAD, who is not the main guardian: add starts nothing and shows a dialog
        // instead.
        AppPreferences.getInstance().setMyPhone(DAD).commit();
        addGuardian(DAD, "Dad", "");
        clickAdd(list());
        assertNull(started());
        assertNotNull(ShadowDialog.getLatestDialog());

        AppPreferences.getInstance().setMyPhone(ME).commit();
        // Ten more guardians bring the count to 12 (ME, DAD and 10 numbers ending 10 to 19), so
        // even the main guardian's add is refused with a toast.
        for (int i = 10; i < 20; i++) {
            addGuardian("137001370" + i, "G" + i, "");
        }
        clickAdd(list());
        assertNull(started());
        assertEquals("A watch can have at most 12 guardians.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearLeavesTheMainGuardian() throws Exception {
        addGuardian(DAD, "Dad", "");
        click((Activity) list().getContext(), R.id.clear_guardian);
        Intent intent = started();
        assertEquals(2, intent.getIntExtra("title_string", 0));
        ResetActivity reset = start(ResetActivity.class, intent);
        click(reset, R.id.reset_sure_btn);
        await(reset::isFinishing);
        // Clearing removes every guardian except ME, the main one.
        assertEquals(1, guardians.size());
        assertEquals(ME, guardians.get(0).getAsJsonObject().get("phone").getAsString());
    }

    @Test
    public void detailDeletesAnotherGuardianButNeverTheMain() throws Exception {
        addGuardian(DAD, "Dad", "600");
        ListView list = list();
        // Row 0 is the main guardian, and its detail screen hides the delete button.
        list.performItemClick(null, 0, 0);
        GuardianDetailActivity main = start(GuardianDetailActivity.class, started());
        assertFalse(main.findViewById(R.id.delete_guardian_btn).isShown());

        // Row 1 is DAD, whose detail screen shows the cornet and can delete him.
        list.performItemClick(null, 1, 1);
        GuardianDetailActivity dad = start(GuardianDetailActivity.class, started());
        assertEquals("600", ((TextView) dad.findViewById(R.id.guardian_detail_cornet)).getText());
        click(dad, R.id.delete_guardian_btn);
        await(dad::isFinishing);
        assertEquals(1, guardians.size());
    }

    @Test
    public void accountsListsWatchesAndMakesOneCurrent() throws Exception {
        PupilInfoDaoImpl pupils = PupilInfoDaoImpl.getInstance();
        // A second pupil that is not current makes two rows on the accounts screen.
        pupils.addPupil(new PupilInfo("13800138000", "Tom", "", "", false, true, "123456", false, 0, 2, "", "", "", 0, "", "86"));
        Accounts accounts = start(Accounts.class, null);
        ListView list = (ListView) accounts.findViewById(R.id.accounts_list);
        assertEquals(2, list.getAdapter().getCount());

        pupils.addPupil(new PupilInfo("13800138002", "Ben", "", "", false, true, "138002", false, 0, 2, "", "", "", 0, "", "86"));
        // Handler message 4, delivered by idling, makes the list show the pupil just added.
        Accounts.handler.sendEmptyMessage(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());

        // Tapping row 1 makes that pupil current, stores its number as the account and closes the
        // screen.
        list.performItemClick(null, 1, 1);
        assertEquals("13800138000", pupils.getCurrPupil().getPhone());
        assertEquals("13800138000", AppPreferences.getInstance().getAccount());
        assertTrue(accounts.isFinishing());
    }

    @Test
    public void myPageShowsPayOnlyWhileUnpaid() throws Exception {
        // recreate destroys and rebuilds the activity; three fragments afterwards show that none
        // was added a second time.
        MyGalbsActivity my = Robolectric.buildActivity(MyGalbsActivity.class).setup().recreate().get();
        assertEquals(3, my.getSupportFragmentManager().getFragments().size()); // turned: each once
        assertNotNull(my.getSupportFragmentManager().findFragmentByTag("product_pay"));
        assertNotNull(my.getSupportFragmentManager().findFragmentByTag("product_suoluo"));
        assertEquals("Watch", ((TextView) my.findViewById(R.id.product_name)).getText());

        // Validity 1 and authorization 1 mark the watch as paid, so the pay fragment is no longer
        // added.
        pupil.setBIsValidity(1);
        pupil.setAuthorization(1);
        PupilInfoDaoImpl.getInstance().modifyPupil(pupil);
        my = start(MyGalbsActivity.class, null);
        assertNull(my.getSupportFragmentManager().findFragmentByTag("product_pay"));

        // With no stored pupil, neither product fragment is added and a toast asks for a new
        // log-in.
        PupilInfoDaoImpl.getInstance().deleteByPhoneNum(W);
        my = start(MyGalbsActivity.class, null);
        assertNull(my.getSupportFragmentManager().findFragmentByTag("product_suoluo"));
        assertEquals("No watch is stored. Please log in again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void myQrCodeCarriesBothPhonesAndTheModule() throws Exception {
        // The hardware config is loaded first and must be set before the QR screen is opened.
        GalbsAllData.getHardwardConfig(RuntimeEnvironment.getApplication(), NONE);
        await(() -> GalbsAllData.getHdConfig() != null);
        final ImageView image = (ImageView) start(MyQRCodeActivity.class, null).findViewById(R.id.my_qrcode_image);
        // The bitmap can appear after the screen is built, so the test waits for it.
        await(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The pixels of a 400 by 400 region go into an RGBLuminanceSource, which ZXing's
        // QRCodeReader then decodes.
        int[] pixels = new int[400 * 400];
        qr.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(400, 400, pixels)))).getText();
        // The decoded text joins ME, W and "0" with commas.
        assertEquals(ME + "," + W + ",0", text);
    }
}
