/*
 * Base class for the app's activities. onCreate applies the saved language and the no-title theme,
 * records screen size and density for subclasses, and registers the activity in ActivityStack;
 * finish and onDestroy both remove it. setContentView binds ButterKnife views after inflation.
 * Permission results are passed to EasyPermissions, which calls back into onPermissionsGranted or
 * onPermissionsDenied; on denial the request code selects the rationale text for the settings
 * dialog.
 */
package com.quamevia.galbs2.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;

import butterknife.ButterKnife;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.utils.AppEnums;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 所有activity的基類
 */
public abstract class BaseActivity extends FragmentActivity implements EasyPermissions.PermissionCallbacks {

    private final static String TAG = BaseActivity.class.getSimpleName();

    /**
     * Call this method when activity has its own title
     */
    private void applyNoTitleTheme() {
        // Picks one of the main-activity styles according to the user's theme mode.
        GalbsApplication application = (GalbsApplication) getApplication();
        application.applyTheme(AppEnums.TitleMode.NoTitle, this);
    }

    //dialog TAG
    private static String DIALOG_TAG = "basedialog";
    protected Context context;
    protected int screenWidth;
    protected int screenHeight;
    protected float density;
    protected Boolean flag = false;
    /**
     * Shared singleton: each activity adds itself in onCreate and removes itself in finish or
     * onDestroy.
     */
    protected ActivityStack activityStack = ActivityStack.getInstance();
    protected String simpleName;

    /*
     * Finish this activity
     *
     * @see android.app.Activity#finish()
     */
    @Override
    public void finish() {

        // super.finish runs first, and then the entry is removed right away. onDestroy removes it
        // again later, so the stack forgets the activity as soon as it starts closing.
        super.finish();

        // Remove this activity from the list maintained by ActivityStack
        activityStack.remove(this);
    }

    private PupilInfoDaoImpl pupilInfoDao = PupilInfoDaoImpl.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language is re-applied on every activity creation, so a change saved in preferences
        // reaches screens created afterwards.
        GalbsApplication.initDeviceSettings(this.getApplicationContext());
        // setTheme has to run before the subclass inflates its layout. Subclasses call
        // setContentView after super.onCreate, so the theme is already in place.
        // BaseSwipeBackActivity later replaces it with a titled theme.
        applyNoTitleTheme();
        context = this;
        // Fills in pixel width, height and density from the default display on each creation. For
        // example, a 1080×1920 display at density 3.0 gives screenWidth 1080, screenHeight 1920
        // and density 3.0.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        simpleName = getClass().getSimpleName();
        // Registers the activity last, after all fields are filled.
        activityStack.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack instance = ActivityStack.getInstance();
        instance.remove(this);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        String permissionString = null;
        // Request codes 122, 124 and 129 share the call rationale, and 128 and 130 share storage.
        // 131 maps to location, 125 to camera, 127 to SMS, 123 to battery and 126 to audio
        // recording. Any other code gets the generic ask-again text.
        switch (requestCode) {
            case 122:
                permissionString = getString(R.string.rationale_call);
                break;
            case 128:
            case 130:
                permissionString = getString(R.string.rationale_storage);
                break;
            case 131:
                permissionString = getString(R.string.app_need_get_location_permission);
                break;
            case 125:
                permissionString = getString(R.string.rationale_camera);
                break;
            case 124:
                permissionString = getString(R.string.rationale_call);
                break;
            case 129:
                permissionString = getString(R.string.rationale_call);
                break;
            case 127:
                permissionString = getString(R.string.rationale_sms);
                break;
            case 123:
                permissionString = getString(R.string.rationale_battery);
                break;
            case 126:
                permissionString = getString(R.string.rationale_record_audio);
                break;
            default:
                permissionString = getString(R.string.rationale_ask_again);
                break;
        }
        Log.d("test_permission", "BaseActivity permissionString = " + permissionString + " code =" + requestCode);
        // The static flag stops a second settings dialog from opening while one is already on
        // screen.
        if (!EasyPermissions.settingsDialogShowing) {
            EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, permissionString, R.string.setting,
                    R.string.cancel, perms);
        }


    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions reads the results and then invokes onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding must follow super.setContentView because ButterKnife looks up views in the newly
        // inflated layout.
        ButterKnife.bind(this);
    }
}
