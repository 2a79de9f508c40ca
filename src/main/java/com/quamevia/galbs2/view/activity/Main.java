/*
 * Runs the app's main screen, where a bottom GridView menu switches fragments inside
 * R.id.main_content, with a side drawer, a "more" popup, an alarm badge and a blinking avatar in
 * the header. onCreate reads the activation flags from AppPreferences. An unactivated device gets
 * only the views and menu; an activated one also starts KernelService, the downloader, an update
 * check and SIM binding. onStart then either handles a changed SIM state or loads hardware,
 * no-operation and app configuration through chained GalbsAllData callbacks, which end in initMenu
 * with the tab count chosen by isConfigMissing. Other components reach the screen through the
 * static mainHandler, updateHandler and alarmHandler, whose integer message codes select the work.
 */
package com.quamevia.galbs2.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.cloud.push.PushManager;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.DeviceSettings;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.commons.util.NetworkChecker;
import com.quamevia.commons.util.PhoneInfo;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseActivity;
import com.quamevia.galbs2.message.CodedStringPacket;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.message.TextMessage;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.effects.dialog.CustomProgressDialog;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.CheckUpdateResponse;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.GuardianEntity;
import com.quamevia.galbs2.entity.QueryGuardianResponseInfo;
import com.quamevia.galbs2.service.KernelService;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.AppState;
import com.quamevia.galbs2.utils.AvatarCache;
import com.quamevia.galbs2.utils.DialogUtils;
import com.quamevia.galbs2.utils.DownloadHelper;
import com.quamevia.galbs2.utils.ErrorReporter;
import com.quamevia.galbs2.utils.MoreMenuHelper;
import com.quamevia.galbs2.utils.DrawerHelper;
import com.quamevia.galbs2.utils.TimeoutNotifier;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.MorePopup;
import com.quamevia.galbs2.view.RoundedImageView;
import com.quamevia.galbs2.view.gmap.PositionGMapFragment;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 主界面
 */
public class Main extends BaseActivity implements OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Passed as the source tag to ErrorReporter.report when the guardian query fails.
     */
    private static final String TAG = Main.class.getSimpleName();
    /**
     * Static so other components can post to the live screen; initViews assigns a MainHandler that
     * holds the activity only weakly, and onDestroy clears its pending messages.
     */
    public static Handler mainHandler;
    /**
     * Created only by initUpdateHandler on the activated path; it receives what=1 results from
     * checkAppVersion (arg1 1, 2 or 3), 2 to start a user-visible check, 3 and 4 carrying a value
     * in arg1, and 10 after hardware config arrives.
     */
    public static Handler updateHandler;
    /**
     * Created in initViews; msg.what is compared with alarmWhat first and otherwise translated to
     * a RequestCode.CommandType, and the listed alarm types refresh the unread badge.
     */
    public static Handler alarmHandler;
    /**
     * Static so the static MainHandler can cancel it on code 8; scheduleTimeout assigns it and
     * onDestroy cancels it.
     */
    static Timer timeoutTimer;
    /**
     * Set by MainHandler code 5 after a data reload; refreshOnResume consumes it and resets
     * selectedTab to 0.
     */
    private static boolean needsReset = false;
    private GridView menuGrid = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();//图片加载器
    private PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
    /**
     * Starts at 50; initMenu replaces it with settings.getBatteryVolume() and updateHandler code 4
     * replaces it with arg1 before passing it to drawerHelper.
     */
    private int alarmLevel = 50;//默认50
    /**
     * Grid position of the visible tab; onItemClick does nothing when the tapped position equals
     * it.
     */
    private int selectedTab = 0;//当前选中的tab
    /**
     * 底部按钮数组
     */
    private int[] normalIcons;// 未选择图片资源id数组
    /**
     * Parallel to normalIcons and menuNames: initMenu gives all three the same length (3 or 4) and
     * grid positions index all three.
     */
    private int[] selectedIcons;// 选择图片资源id数组
    /**
     * Its length sets both the adapter count and the grid column count, so every tab fits in one
     * row.
     */
    private String[] menuNames;// 文本标签
    /* 无网络提示 */
    private View noNetworkWarnLayout;
    /**
     * The no-network bar becomes visible on MainHandler code 1 and hidden on code 2; tapping it
     * opens system settings when the device is activated.
     */
    private TextView titleText; // 标题栏文本
    /**
     * Shows the unread alarm count; updateAlarmBadge hides it whenever the count is zero or
     * unavailable.
     */
    private TextView alarmCountText; // 报警数量标示
    private RoundedImageView pupilHeadImage;//被监护人头像
    private DisplayImageOptions imageOptions;
    /**
     * Theme resource ids resolved by loadThemeResources; the two colour ids are turned into
     * ColorStateLists when tabs are drawn.
     */
    private int defaultLogoRes;
    private int textNormalColorRes;
    private int textSelectColorRes;
    /* 主页内容 */
    private android.support.v4.app.FragmentManager fragmentManager;
    /**
     * Created on the first showFragment call for tab 0 on an unactivated device, then only shown
     * or hidden.
     */
    private HomeFragment homeFragment;
    private android.support.v4.app.FragmentTransaction fragmentTransaction = null;
    //软件版本
    private int versionCode;
    /**
     * Written by the network callback in checkAppVersion and read by updateHandler when arg1 is 1,
     * so it holds the latest server answer.
     */
    private CheckUpdateResponse updateResponse;
    /**
     * versionCode and packageName come from PackageInfo in startUpdateCheck and are sent to the
     * server; upgradeUrl and upgradeFileName are set by the update dialogs just before
     * downloadUpgrade reads them.
     */
    private String packageName;
    private DownloadHelper downloader;
    private String upgradeUrl;
    private String upgradeFileName;
    /* 更多功能 */
    private ImageView moreFunctionButton;
    /**
     * Rebuilt together with moreMenuHelper every time initMoreButton runs, which happens on each
     * initMenu call.
     */
    private MorePopup morePopup;
    /* 侧边栏 */
    private DrawerLayout drawerLayout;
    /**
     * drawerHelper owns the navigation item listener and the header; updatePupilHead and
     * updateHandler codes 4 and 10 depend on initDrawer having set it.
     */
    private NavigationView navigationView;
    private DrawerHelper drawerHelper;
    private MoreMenuHelper moreMenuHelper;
    /* 主页面4个页面 */
    public PositionGMapFragment gmapFragment;
    /**
     * Fragments are created lazily on first display and then reused; hideFragments hides every one
     * that is non-null, so a null field means the fragment was never added.
     */
    public HealthFragment healthFragment;
    public SettingFragment settingFragment;
    public CareFragment careFragment;
    /**
     * Used for tab 0 instead of gmapFragment when AppState.isBaiduMap() is true.
     */
    public ActivityLocationTrack listFragment; //轨迹
    private AppPreferences settings = AppPreferences.getInstance();
    private AlarmMsgDaoImpl alarmMsgDao = AlarmMsgDaoImpl.getInstance();
    /**
     * False from the start of checkAppVersion until its onFinish; updateHandler code 2 starts a
     * check only when this is true, so repeated requests during a running check are dropped.
     */
    private boolean updateCheckIdle = true;
    /**
     * True for automatic checks, where only the silent update prompt may appear; updateHandler
     * code 2 sets it false so the progress, result and failure dialogs are shown.
     */
    private boolean silentCheck = true;
    /**
     * SOS报警什么
     */
    public static int alarmWhat = 100;
    /**
     * Holds arg1 of updateHandler code 3.
     */
    int pendingUpdateState;
    /**
     * trackEnabled comes from isAppActivated and activated from isDeviceActivated, both for the
     * stored account in onCreate; activated decides whether tab 0 shows a map or HomeFragment and
     * gates most startup work.
     */
    boolean trackEnabled;
    boolean activated;
    /**
     * The avatar blink: a one-second fade from opaque to transparent that startSplashAnimation
     * restarts at every end.
     */
    AnimationSet animationSet;
    AlphaAnimation fadeAnimation;
    /**
     * Set true when a valid pupil's avatar is tapped; the animation listener then stops restarting
     * the blink.
     */
    boolean headAnimationPaused = false;
    /**
     * Last result of checkPupilValidity; it is left unchanged when the validity flag is neither 0
     * nor 1.
     */
    boolean invalidPupil = false;
    /**
     * Scheduled once by scheduleTimeout to fire after 60 seconds on the Timer thread.
     */
    TimerTask timerTask = new TimerTask() {

        @Override
        public void run() {
            // Runs on the Timer's background thread, so the message hands the dialog work to
            // sessionHandler's looper.
            sessionHandler.sendEmptyMessage(7);
        }
    };
    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it is
     * bound to the creating thread's looper; only code 7 does work, showing TimeoutNotifier.
     */
    Handler sessionHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7:
                    new TimeoutNotifier(Main.this).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示指定的标签页
     */
    private void showFragment(int index, boolean isHide) {
        // Stored first so onItemClick can compare against it. isHide selects the layout: true
        // gives three tabs (position, care, settings), false gives four with health at index 2 and
        // settings at 3. For example, index 2 shows SettingFragment when isHide is true and
        // HealthFragment when it is false.
        selectedTab = index;

        //hide
        fragmentTransaction = fragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);

        if (isHide) {
            switch (index) {
                case 0:// 定位界面
                    // Tab 0 depends on activation: an activated device gets a map fragment, an
                    // unactivated one gets HomeFragment.
                    if (activated) {
                        // AppState.isBaiduMap() picks ActivityLocationTrack; otherwise
                        // PositionGMapFragment is used.
                        if (AppState.isBaiduMap()) {
                            if (listFragment == null) {
                                // Added to the container only once; later visits just show the
                                // existing instance.
                                listFragment = new ActivityLocationTrack();
                                fragmentTransaction.add(R.id.main_content, listFragment);
                            } else {
                                fragmentTransaction.show(listFragment);
                            }
                        } else {
                            if (gmapFragment == null) {
                                gmapFragment = new PositionGMapFragment();
                                fragmentTransaction.add(R.id.main_content, gmapFragment);
                            } else {
                                fragmentTransaction.show(gmapFragment);
                            }
                        }
                    } else {
                        if (homeFragment == null) {
                            homeFragment = new HomeFragment();
                            fragmentTransaction.add(R.id.main_content, homeFragment);
                        } else {
                            fragmentTransaction.show(homeFragment);
                        }
                    }
                    break;

                case 1:// 监护界面
                    if (careFragment == null) {
                        careFragment = new CareFragment();
                        fragmentTransaction.add(R.id.main_content, careFragment);
                    } else {
                        fragmentTransaction.show(careFragment);
                    }
                    break;
                case 2:// 设置界面
                    if (settingFragment == null) {
                        settingFragment = new SettingFragment();
                        fragmentTransaction.add(R.id.main_content, settingFragment);
                    } else {
                        fragmentTransaction.show(settingFragment);
                    }

                    break;

                // An index outside 0..2 adds nothing, so the commit leaves every fragment hidden.
                default:
                    break;
            }
        } else {
            // The four-tab layout matches initMenu when the config is complete.
            switch (index) {
                case 0:// 定位界面
                    if (activated) {
                        if (AppState.isBaiduMap()) {
                            if (listFragment == null) {
                                listFragment = new ActivityLocationTrack();
                                fragmentTransaction.add(R.id.main_content, listFragment);
                            } else {
                                fragmentTransaction.show(listFragment);
                            }
                        } else {
                            if (gmapFragment == null) {
                                gmapFragment = new PositionGMapFragment();
                                fragmentTransaction.add(R.id.main_content, gmapFragment);
                            } else {
                                fragmentTransaction.show(gmapFragment);
                            }
                        }
                    } else {
                        if (homeFragment == null) {
                            homeFragment = new HomeFragment();
                            fragmentTransaction.add(R.id.main_content, homeFragment);
                        } else {
                            fragmentTransaction.show(homeFragment);
                        }
                    }
                    break;

                case 1:// 监护界面
                    if (careFragment == null) {
                        careFragment = new CareFragment();
                        fragmentTransaction.add(R.id.main_content, careFragment);
                    } else {
                        fragmentTransaction.show(careFragment);
                    }
                    break;
                case 2:// 健康界面
                    if (healthFragment == null) {
                        healthFragment = new HealthFragment();
                        fragmentTransaction.add(R.id.main_content, healthFragment);
                    } else {
                        fragmentTransaction.show(healthFragment);
                    }
                    break;

                case 3:// 设置界面
                    if (settingFragment == null) {
                        settingFragment = new SettingFragment();
                        fragmentTransaction.add(R.id.main_content, settingFragment);
                    } else {
                        fragmentTransaction.show(settingFragment);
                    }
                    break;
                // An index outside 0..3 adds nothing, so the commit leaves every fragment hidden.
                default:
                    break;
            }
        }
        //commit fragment事务
        fragmentTransaction.commit();
    }

    /**
     * Maps code 1 to a timeout text, 2 to a data error text and 3 to a network text; any other
     * code leaves the message null. This activity is the dialog's click listener, so onClick
     * dismisses it.
     */
    private void showErrorDialog(Context context, int errorCode) {
        String message = null;

        switch (errorCode) {
            case 2: {
                message = context.getString(R.string.data_error_and_contact_customer_service);
                break;
            }

            case 1: {
                message = context.getString(R.string.get_data_timeout);
                break;
            }

            case 3: {
                message = context.getResources().getString(R.string.network_exception);
                break;
            }
            default:
                break;
        }

        // A dialog is not attached while the activity is finishing, since its window is being torn
        // down.
        if (!isFinishing()) {
            DialogHelper.showMessageDialog(context,
                    context.getString(R.string.application_init), message, this);
        }
    }

    /**
     * Only fragments that were created are hidden; a null field was never added to the manager.
     */
    private void hideFragments(android.support.v4.app.FragmentTransaction transaction) {
        if (listFragment != null) {
            transaction.hide(listFragment);
        }
        if (gmapFragment != null) {
            transaction.hide(gmapFragment);
        }

        if (healthFragment != null) {
            transaction.hide(healthFragment);
        }
        if (careFragment != null) {
            transaction.hide(careFragment);
        }
        if (settingFragment != null) {
            transaction.hide(settingFragment);
        }
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }

    }

    /**
     * Resets the stored last position to a zero-coordinate Track stamped at epoch time zero, so
     * any real fix is newer. It then sends code 2 to the static handler of the active map fragment
     * and copies the current pupil's track flag into settings, using false when there is no pupil.
     */
    private void refreshTrack(Context context) {
        Date lastTime = new Date(0);
        Track track = new Track(null, (double) 0, (double) 0, "", lastTime);
        settings.saveLastPosition(track).commit();

        if (AppState.isBaiduMap()) {
            // The static handler is null until that fragment exists, so the message is skipped
            // before first display.
            if (ActivityLocationTrack.handler != null) {
                Message message = new Message();
                message.what = 2;
                ActivityLocationTrack.handler.sendMessage(message);
            }
        } else {
            if (PositionGMapFragment.handler != null) {
                Message message = new Message();
                message.what = 2;
                PositionGMapFragment.handler.sendMessage(message);
            }
        }

        if (pupilDao.getCurrPupil() != null) {
            settings.setTrackChecked(pupilDao.getCurrPupil().getIsTrack())
                    .commit();
        }else{
            settings.setTrackChecked(false).commit();
        }
    }

    /**
     * 加载当前被监护人的监护人列表<br>
     */
    private void loadGuardianList(Context context) {
        // With neither Wi-Fi nor mobile data it shows a toast and returns. Otherwise it posts a
        // GUARDIAN_LIST_QUERY with an empty JSON body to url_user_manager and, on state 1,
        // replaces guardianItems in the cached app config with the returned guardians.
        NetworkChecker networkChecker = new NetworkChecker(context);
        // The empty branch is the connected case; execution falls through to the request below.
        if (networkChecker.isWifiConnected() || networkChecker.isMobileConnected()) {

        } else {
            ToastUtils.show(context, context.getString(R.string.network_exception), 0);
            return;
        }
        //ServiceRequest header
        ServiceRequest header = new ServiceRequest(context,
                RequestCode.ModuleType.USER_MANAGER,
                RequestCode.CommandType.GUARDIAN_LIST_QUERY);
        //JSON body
        String json = "";
        // The packet combines the request header and the JSON body, and its writer's bytes become
        // the POST entity.
        CodedStringPacket packet = new CodedStringPacket(json, header);

        byte[] bytes = packet.getWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);

        HttpHelper.post(context,
                context.getResources().getString(R.string.url_user_manager),
                entity, null, new com.loopj.android.http.TextHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                        // An empty body is ignored without reporting an error.
                        if (!TextUtils.isEmpty(responseBody)) {
                            try {
                                QueryGuardianResponseInfo result = JsonParser.fromJson(responseBody, QueryGuardianResponseInfo.class);
                                int resultCode = result.getState();
                                // State 1 is success; any other state goes to ErrorReporter with
                                // the returned code.
                                if (resultCode == 1) {
                                    List<GuardianEntity> guardianList = result.getGuardianList();

                                    // Returning here keeps the existing guardian list when there
                                    // is no cached config or the response has no list.
                                    if (GalbsAllData.getAppConfig() == null ||
                                            GalbsAllData.getAppConfig().guardianItems == null)
                                        return;
                                    if (guardianList == null)
                                        return;
                                    // Cleared and refilled so the cached list matches the response
                                    // in server order, duplicates included.
                                    GalbsAllData.getAppConfig().guardianItems.clear();
                                    for (int index = 0; index < guardianList.size(); index++) {
                                        AppConfigration appConfigration = new AppConfigration();
                                        // JsonGuardian is an inner class, so a new AppConfigration
                                        // instance is created only to qualify the constructor.
                                        AppConfigration.JsonGuardian jsonGuardian = appConfigration.new JsonGuardian();
                                        GuardianEntity entity = guardianList.get(index);
                                        jsonGuardian.guardian = entity.getPhone();
                                        jsonGuardian.guardian_Time = entity.getServerTime();
                                        jsonGuardian.isMain = entity.getIsMain();
                                        jsonGuardian.nickName = entity.getNickName();
                                        jsonGuardian.cornet = entity.getCornet();
                                        jsonGuardian.headUrl = entity.getHeadUrl();
                                        GalbsAllData.getAppConfig().guardianItems.add(jsonGuardian);
                                    }
                                    // Pushes the refreshed list to
                                    // Activity_login.updateMainGuardian.
                                    Activity_login.updateMainGuardian(GalbsAllData.getAppConfig().guardianItems);
                                } else {
                                    ErrorReporter.report(context, TAG, resultCode);
                                }
                            } catch (Exception e) {
                                // Parse failures are printed and swallowed, and the cached list
                                // stays as it was.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                        // Any HTTP failure is reported as ErrorReporter.NETWORK_FAILURE, whatever
                        // the status code.
                        ErrorReporter.report(context, TAG, ErrorReporter.NETWORK_FAILURE);
                    }
                });
    }

    /**
     * 初始化标签菜单
     */
    private void initMenu(boolean isHide) {
        // isHide true builds three tabs (position, care, setting) and false builds four with
        // health third. Icons come from theme attributes with drawable fallbacks, and menuNames is
        // read from the matching string array, so all three arrays share one length.
        if (isHide) {
            TypedArray naIcons = this.obtainStyledAttributes(new int[]{
                    R.attr.main_activity_bottom_position_normal_icon,
                    R.attr.main_activity_bottom_carer_normal_icon,
                    R.attr.main_activity_bottom_setting_normal_icon});
            TypedArray saIcons = this.obtainStyledAttributes(new int[]{
                    R.attr.main_activity_bottom_position_selected_icon,
                    R.attr.main_activity_bottom_carer_selected_icon,
                    R.attr.main_activity_bottom_setting_selected_icon});
            normalIcons = new int[3];
            normalIcons[0] = naIcons.getResourceId(0,
                    R.drawable.menu_position_normal);
            normalIcons[1] = naIcons.getResourceId(1,
                    R.drawable.menu_love_normal);
            normalIcons[2] = naIcons.getResourceId(2,
                    R.drawable.menu_setting_normal);

            selectedIcons = new int[3];
            selectedIcons[0] = saIcons.getResourceId(0,
                    R.drawable.menu_position_selected);
            selectedIcons[1] = saIcons.getResourceId(1,
                    R.drawable.menu_love_selected);
            selectedIcons[2] = saIcons.getResourceId(2,
                    R.drawable.menu_setting_selected);

            // TypedArrays must be recycled after use so the framework can reuse them.
            naIcons.recycle();
            saIcons.recycle();
            menuNames = getResources().getStringArray(R.array.main_menu_names_hide_health);
        } else {
            normalIcons = new int[4];
            TypedArray naIcons = this.obtainStyledAttributes(new int[]{
                    R.attr.main_activity_bottom_position_normal_icon,
                    R.attr.main_activity_bottom_carer_normal_icon,
                    R.attr.main_activity_bottom_healthy_normal_icon,
                    R.attr.main_activity_bottom_setting_normal_icon});
            TypedArray saIcons = this.obtainStyledAttributes(new int[]{
                    R.attr.main_activity_bottom_position_selected_icon,
                    R.attr.main_activity_bottom_carer_selected_icon,
                    R.attr.main_activity_bottom_healthy_selected_icon,
                    R.attr.main_activity_bottom_setting_selected_icon});
            normalIcons[0] = naIcons.getResourceId(0,
                    R.drawable.menu_position_normal);
            normalIcons[1] = naIcons.getResourceId(1,
                    R.drawable.menu_love_normal);
            normalIcons[2] = naIcons.getResourceId(2,
                    R.drawable.menu_health_normal);
            normalIcons[3] = naIcons.getResourceId(3,
                    R.drawable.menu_setting_normal);

            selectedIcons = new int[4];
            selectedIcons[0] = saIcons.getResourceId(0,
                    R.drawable.menu_position_selected);
            selectedIcons[1] = saIcons.getResourceId(1,
                    R.drawable.menu_love_selected);
            selectedIcons[2] = saIcons.getResourceId(2,
                    R.drawable.menu_health_selected);
            selectedIcons[3] = saIcons.getResourceId(3,
                    R.drawable.menu_setting_selected);

            naIcons.recycle();
            saIcons.recycle();
            menuNames = getResources().getStringArray(R.array.main_menu_names);
        }
        // Replaces the popup and its helper, so anything held by the previous MoreMenuHelper is
        // discarded.
        initMoreButton();
        menuGrid = (GridView) this.findViewById(R.id.menu_grid);
        // A new adapter redraws every cell with position 0 highlighted, matching showFragment(0)
        // below.
        menuGrid.setAdapter(new GridMenuAdapter(this));
        // Columns equal the tab count, for example 3 or 4, keeping all tabs in one row so
        // onItemClick can use getChildAt(position).
        menuGrid.setNumColumns(menuNames.length);
        menuGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        menuGrid.setGravity(Gravity.TOP);
        menuGrid.setOnItemClickListener(this);
        alarmLevel = settings.getBatteryVolume();
        // The screen returns to tab 0 on every call, including the repeated calls after
        // configuration loads.
        showFragment(0, isHide);
    }

    /**
     * Resolves the default logo and tab text colour resource ids from the current theme, with
     * fallbacks. It runs in onCreate before initMenu and updatePupilHead, which read these ids.
     */
    private void loadThemeResources() {
        TypedArray themeArray = this.obtainStyledAttributes(new int[]{
                R.attr.app_default_logo_picture,
                R.attr.main_activity_bottom_text_normal_color,
                R.attr.main_activity_bottom_text_select_color
        });
        defaultLogoRes = themeArray.getResourceId(0, R.drawable.ic_launcher);
        textNormalColorRes = themeArray.getResourceId(1, R.color.text_grey);
        textSelectColorRes = themeArray.getResourceId(2, R.color.app_main_color);
        themeArray.recycle();
    }

    /**
     * Requests the app config and hardware config; each success posts to updateHandler. Failures
     * are ignored here, since this runs as part of the background update check.
     */
    private void loadAppConfig() {
        GalbsAllData.GetGalbsAllDataCallBack callBack = new GalbsAllData.GetGalbsAllDataCallBack() {

            @Override
            public void onFailue(int statusCode, Throwable error) {

            }

            @Override
            public void onSuccess(boolean isSuccess) {
                updateHandler.sendEmptyMessage(9);
                // isSuccess is part of the loop condition, so a false result skips the search; the
                // loop stops at the first guardian whose phone equals the stored own phone and
                // saves that nickname.
                for (int i = 0; isSuccess && i < GalbsAllData.getAppConfig().guardianItems.size(); i++) {
                    if (GalbsAllData.getAppConfig().guardianItems.get(i).guardian
                            .equals(settings.getMyPhone())) {
                        settings.setMyNickName(GalbsAllData.getAppConfig().guardianItems.get(i).nickName);
                        break;
                    }
                }
            }
        };
        GalbsAllData.getAppConfig(this, callBack);

        // 硬件配置
        GalbsAllData.GetGalbsAllDataCallBack hwCallBack = new GalbsAllData.GetGalbsAllDataCallBack() {

            @Override
            public void onFailue(int statusCode, Throwable error) {

            }

            @Override
            public void onSuccess(boolean isSuccess) {
                // Code 10 makes updateHandler refresh the drawer header and the more-menu
                // contents.
                updateHandler.sendEmptyMessage(10);
            }
        };
        GalbsAllData.getHardwardConfig(this, hwCallBack);
    }

    private void initUpdateHandler() {
        // Starts silent, so the first check from onCreate shows no progress or result dialogs.
        silentCheck = true;
        updateHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1: {
                        if (msg.arg1 == 1) {
                            if (!silentCheck) {
                                String path = updateResponse.getUpgradeUrl();
                                if (!path.startsWith("http://")
                                        && !path.startsWith("https://")) {
                                    return;
                                }
                                final String uri = path;
                                final String name = uri.substring(uri.lastIndexOf("/"), uri.length());
                                String downloadPath = getFilesDir().toString();
                                String info = updateResponse.getUpgradeInfo();//更新信息

                                // No dialog is attached while the activity is finishing.
                                if (!isFinishing()) {
                                    DialogUtils.showUpdateDialog(getString(R.string.check_updates),
                                            getString(R.string.find_new_version), info, Main.this,
                                            new DialogUtils.ConfirmCancelListener() {

                                                @Override
                                                public void onConfirm() {
                                                    upgradeUrl = uri;
                                                    upgradeFileName = name;
                                                    downloadUpgrade();
                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                }
                            } else {
                                // The silent path prompts only while the "update_spf" flag
                                // is_check is true; it defaults to true and checkAppVersion sets
                                // it back to true whenever a higher version number arrives.
                                // Example: stored 5, server 6 stores 6 with is_check true, so a
                                // prompt appears; the user ticks the box, is_check becomes false,
                                // and a later answer of 6 (not greater than 6) keeps it false, so
                                // no prompt.
                                SharedPreferences sp = getSharedPreferences("update_spf", Context.MODE_PRIVATE);
                                boolean isCheck = sp.getBoolean("is_check", true);
                                // Also guards against no server answer having been parsed yet.
                                if (!isCheck || updateResponse == null)
                                    return;
                                String path = updateResponse.getUpgradeUrl();
                                String info = updateResponse.getUpgradeInfo();//更新信息
                                if (!path.startsWith("http://") && !path.startsWith("https://")) {
                                    return;
                                }
                                final String uri = path;
                                final String name = uri.substring(uri.lastIndexOf("/"), uri.length());
                                String downloadPath = getFilesDir().toString();
                                DialogUtils.showUpdateCheckDialog(getString(R.string.update_tips),
                                        getString(R.string.have_new_version_is_update), getString(R.string.not_tips),
                                        info, Main.this, new DialogUtils.CheckListener() {
                                            // Either button with the box ticked suppresses future
                                            // prompts for this version; only confirm starts the
                                            // download.
                                            @Override
                                            public void onCheckConfirm(boolean isCheck) {
                                                if (isCheck) {
                                                    sp.edit().putBoolean("is_check", false).commit();
                                                }
                                                upgradeUrl = uri;
                                                upgradeFileName = name;
                                                downloadUpgrade();
                                            }

                                            @Override
                                            public void onCheckCancel(boolean isCheck) {
                                                if (isCheck) {
                                                    sp.edit().putBoolean("is_check", false).commit();
                                                }
                                            }
                                        }
                                );
                            }
                        } else if (msg.arg1 == 2) {
                            // arg1 2 means the app is already current; the message appears only
                            // for manual checks.
                            if (!silentCheck) {
                                DialogHelper.showMessageDialog(Main.this,
                                        getString(R.string.check_updates),
                                        getString(R.string.newest),
                                        new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                DialogHelper.dismissAllDialogs();
                                            }
                                        });
                            }
                        } else if (msg.arg1 == 3) {
                            // arg1 3 covers network failure, an empty or unparsable body, and a
                            // non-1 state; it is shown only for manual checks.
                            if (!silentCheck) {
                                DialogHelper.showMessageDialog(Main.this,
                                        getString(R.string.check_updates),
                                        getString(R.string.get_version_failed),
                                        new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                DialogHelper.dismissAllDialogs();
                                            }
                                        });
                            }
                        }
                        break;
                    }

                    case 2: {
                        // A manual check makes the following dialogs visible and is ignored while
                        // another check is running.
                        if (updateCheckIdle) {
                            silentCheck = false;
                            startUpdateCheck();
                        }
                        break;
                    }

                    case 3: {
                        // Stores arg1 of code 3.
                        pendingUpdateState = msg.arg1;
                        break;
                    }

                    case 4: {
                        // Code 4 carries a new alarm level in arg1 and forwards it to the drawer.
                        alarmLevel = msg.arg1;
                        drawerHelper.setAlarmLevel(alarmLevel);
                        break;
                    }

                    case 10:
                        // Both helpers are null-checked because the message can arrive from a
                        // background request.
                        if (drawerHelper != null) {
                            drawerHelper.refreshHeader();
                        }
                        if (moreMenuHelper != null) {
                            moreMenuHelper.refresh();
                        }
                        break;
                    default:
                        break;

                }
            }

        };
    }

    private void initDrawer() {
        // The listener callbacks are all empty; DrawerHelper handles the navigation items.
        // onCreate calls this first because later steps use drawerHelper.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int drawerState) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }
        });
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        drawerHelper = new DrawerHelper(this, drawerLayout, navigationView);
        navigationView.setNavigationItemSelectedListener(drawerHelper.getNavigationListener());
    }

    private void startUpdateCheck() {
        // The progress dialog appears only for manual checks; dismissal happens in
        // checkAppVersion's onFinish.
        if (!silentCheck)
            DialogHelper.showProgressDialog(Main.this, getString(R.string.updating));
        // 应用版本信息
        PackageInfo pInfo = null;
        try {
            // If the lookup fails, versionCode and packageName keep their previous values (0 and
            // null before the first success).
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
            packageName = pInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Refreshes the cached config and the avatar alongside each version check.
        loadAppConfig();
        updatePupilHead();

        // 延时执行
        new Thread() {
            @Override
            public void run() {
                try {
                    // Waits two seconds (2 * 1000 ms) before contacting the server.
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Runs on this worker thread, which checkAppVersion turns into a Looper thread for
                // the duration of the request.
                checkAppVersion(versionCode, packageName);
            }
        }.start();

    }

    // 下载软件
    @AfterPermissionGranted(128)
    private void downloadUpgrade() {
        // @AfterPermissionGranted(128) makes EasyPermissions call this again after the user grants
        // storage access. The URL is rechecked here because this entry point can be reached
        // without the dialogs' checks.
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            if (TextUtils.isEmpty(upgradeUrl) ||
                    (!upgradeUrl.startsWith("http://") && !upgradeUrl.startsWith("https://"))) {
                return;
            }
            // downloader is created only on the activated path of onCreate.
            downloader.startDownload(upgradeUrl, upgradeFileName);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage),
                    128, perms);
        }
    }

    private void initStatistics() {
        // Turns on debug output for the statistics library and records a custom "onCreate" event.
        StatConfig.setDebugEnable(true);
        StatService.trackCustomEvent(this, "onCreate", "");
    }

    private void initViews() {
        // The fragment manager and the views found below must exist before initMenu,
        // updateAlarmBadge or updatePupilHead run.
        fragmentManager = getSupportFragmentManager();
        mainHandler = new MainHandler(this);

        alarmHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A value equal to alarmWhat refreshes the badge directly; any other value goes
                // through CommandType.fromCode.
                if (msg.what == alarmWhat) {
                    updateAlarmBadge();
                } else {
                    RequestCode.CommandType commandType = RequestCode.CommandType.fromCode(msg.what);
                    switch (commandType) {
                        case ELETRONIC_FENCE_ALARM: //电子围栏报警
                            updateAlarmBadge();//更新报警Count
                            break;
                        case CARE_CALL_REMINDER:
                        case CARE_LOWER_BATTERY_ALARM: //电量报警
                        case CARE_AGAINST_FALL_ALARM://防摔报警
                        case CARE_SOS: //求救报警
                        case HEALTH_BLOOD_ALARM://血压报警
                        case HEALTH_THERMOMETER_ALARM://温度报警
                        case HEALTH_SLEEP_ALARM:
                            updateAlarmBadge();//更新报警Count
                            break;
                        // Other command types leave the badge untouched.
                        default:
                            break;
                    }
                }
            }
        };

        noNetworkWarnLayout = findViewById(R.id.no_network_warn_layout);
        titleText = (TextView) findViewById(R.id.main_title_tv);
        alarmCountText = (TextView) findViewById(R.id.alarm_count_text);
        pupilHeadImage = (RoundedImageView) findViewById(R.id.pupil_head_img);
        // Uses activated and the pupil state, so onCreate reads those flags before calling
        // initViews.
        startSplashAnimation();
    }

    private void startSplashAnimation() {
        boolean isFirstClick = settings.isFirstClickUserHeadPhoto();
        // 被监护人无效、设备未激活或未点击过头像时闪动头像
        if (checkPupilValidity() || !activated || !isFirstClick) {
            animationSet = new AnimationSet(true);
            // Fades from fully opaque to transparent over 1000 ms; with no fill-after, the view
            // returns to opaque at the end of each cycle.
            fadeAnimation = new AlphaAnimation(1, 0);
            fadeAnimation.setDuration(1000);
            animationSet.addAnimation(fadeAnimation);

            fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Restarting from onAnimationEnd loops the blink until onClickHandler sets
                    // headAnimationPaused.
                    if (!headAnimationPaused) {
                        pupilHeadImage.startAnimation(animationSet);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            pupilHeadImage.startAnimation(animationSet);
        }
    }

    private void initMoreButton() {
        // The more-function button opens the popup through MoreMenuHelper, anchored on the button.
        moreFunctionButton = (ImageView) findViewById(R.id.more_function);
        morePopup = new MorePopup(this);
        moreMenuHelper = new MoreMenuHelper(this, morePopup);

        moreFunctionButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                moreMenuHelper.showMenu(moreFunctionButton);
            }
        });
    }

    /**
     * Returns true when the pupil is invalid: no current pupil, or validity flag 0. Flag 1 returns
     * false, and any other value returns the previous result; for example, a flag of 2 after an
     * earlier 0 still returns true.
     */
    private boolean checkPupilValidity() {
        PupilInfo pupilInfo = PupilInfoDaoImpl.getInstance().getCurrPupil();
        if (null == pupilInfo) {
            invalidPupil = true;
            return invalidPupil;
        }

        if (pupilInfo.getBIsValidity() == 0) {
            invalidPupil = true;
        } else if (1 == pupilInfo.getBIsValidity()) {
            invalidPupil = false;
        }

        return invalidPupil;
    }

    private void refreshTrackFragment() {
        // Only activated devices with tracking enabled refresh, and only the map fragment that
        // exists for the current map choice.
        if (activated && trackEnabled) {
            if (AppState.isBaiduMap()) {
                if (listFragment != null) {
                    listFragment.refresh();
                }
            } else {
                if (gmapFragment != null) {
                    gmapFragment.refresh();
                }
            }
        }
    }

    private void updateAlarmBadge() {
        // With no current pupil or a null unread list, the badge is hidden and the more-menu badge
        // is set to 0.
        if (pupilDao.getCurrPupil() == null || alarmMsgDao.findUnReadMsgBySender(pupilDao.getCurrPupil().getPhone()) == null) {
            alarmCountText.setVisibility(View.GONE);
            if (moreMenuHelper != null) {
                moreMenuHelper.updateBadge(0);
            }
            return;
        }

        // The count is the size of the unread list for the current pupil's phone; for example, 3
        // unread messages show "3" on both badges.
        int unReadCount = alarmMsgDao.findUnReadMsgBySender(pupilDao.getCurrPupil().getPhone()).size();
        if (unReadCount > 0) {
            if (moreMenuHelper != null) {
                moreMenuHelper.updateBadge(unReadCount);
            }
            alarmCountText.setVisibility(View.VISIBLE);
            alarmCountText.setText(String.valueOf(unReadCount));
        } else {
            alarmCountText.setVisibility(View.GONE);
            if (moreMenuHelper != null) {
                moreMenuHelper.updateBadge(0);
            }
        }
    }

    private void updatePupilHead() {
        // An http or https hdUrl is loaded through ImageLoader and also cached by AvatarCache;
        // anything else shows the theme's default logo.
        PupilInfo pupilInfo = pupilDao.getCurrPupil();
        if (null == pupilInfo) {
            pupilHeadImage.setImageResource(defaultLogoRes);
        } else {
            if (pupilInfo == null) {
                pupilHeadImage.setImageResource(defaultLogoRes);
                return;
            }

            String publicHd = pupilInfo.getHdUrl();

            if (!TextUtils.isEmpty(publicHd) && publicHd.length() >= 1
                    && (publicHd.startsWith("http://") || publicHd.startsWith("https://"))) {
                imageLoader.displayImage(publicHd, pupilHeadImage, imageOptions);
                AvatarCache.loadHdAvatar(this.getApplicationContext(), publicHd);
            } else {
                pupilHeadImage.setImageResource(defaultLogoRes);
            }
        }
        // The drawer header always receives the default logo, whatever image the avatar shows.
        drawerHelper.setHeadLogo(defaultLogoRes);
    }

    private boolean isConfigMissing() {
        // True when any of the three caches is null, or when the hardware flags ydjb, xyjk and
        // twjk are all 0. The result is passed as isHide, so a missing config hides the health
        // tab. Example: ydjb 0, xyjk 1, twjk 0 gives false, so four tabs.
        if (GalbsAllData.getHdConfig() == null ||
                GalbsAllData.getAppConfig() == null ||
                GalbsAllData.getNoOperationCfg() == null ||
                (GalbsAllData.getHdConfig().ydjb == 0 &&
                        GalbsAllData.getHdConfig().xyjk == 0 &&
                        GalbsAllData.getHdConfig().twjk == 0)) {
            return true;
        }

        return false;
    }

    private void scheduleTimeout() {
        // Schedules timerTask for 60000 ms (60 s) unless the device is both activated and
        // tracking; MainHandler code 8 and onDestroy cancel it.
        if (!trackEnabled || !activated) {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(timerTask, 60000);
        }
    }

    /**
     * 检测APP是否有新的版本
     *
     * @param versionCode int号码  例如 1
     * @param packageName 工程包名称
     */
    public void checkAppVersion(int versionCode, String packageName) {
        // Runs on the worker thread from startUpdateCheck. Looper.prepare gives that thread a
        // looper, the async response handler created here delivers its callbacks through it, and
        // Looper.loop blocks until onFinish quits it, after which the thread ends. Every outcome
        // reaches updateHandler as what=1: arg1 1 update, 2 current, 3 failure.
        Looper.prepare();
        // Cleared again in onFinish, so updateHandler code 2 ignores requests until this request
        // ends.
        updateCheckIdle = false;

        //ServiceRequest header
        ServiceRequest serviceRequest = new ServiceRequest(this,
                RequestCode.ModuleType.SYSTEM_MANAGER,
                RequestCode.CommandType.CHECK_APP_UPDATE);

        //Text body
        TextMessage textMessage = new TextMessage(versionCode, packageName, serviceRequest);

        // The body carries the current versionCode and packageName inside the SYSTEM_MANAGER
        // header.
        byte[] bytes = textMessage.getWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);

        HttpHelper.post(this,
                getString(R.string.url_sys_manager),
                entity, null, new com.loopj.android.http.AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        Message message = new Message();

                        // A null body counts as a failed check (arg1 3).
                        if (bytes == null) {
                            message.what = 1;
                            message.arg1 = 3;
                            updateHandler.sendMessage(message);
                            return;
                        }

                        try {
                            // Decoded with the platform default charset before JSON parsing.
                            String s = new String(bytes);
                            if (!TextUtils.isEmpty(s)) {
                                updateResponse = JsonParser.fromJson(s, CheckUpdateResponse.class);
                                int resultCode = updateResponse.getState();

                                if (resultCode == 1) {
                                    boolean isUpdate = false;
                                    // Only isCanUpgrade equal to 1 means an update; any other
                                    // value reports the app as current.
                                    isUpdate = (1 == updateResponse.getIsCanUpgrade()) ? true : false;
                                    if (isUpdate) {
                                        // A non-numeric version string throws, and the catch below
                                        // reports it as arg1 3.
                                        int newVersion = Integer.valueOf(updateResponse.getNewVersionNum());
                                        //一个保存当前app版本的地方,
                                        final SharedPreferences sp = getSharedPreferences("update_spf", Context.MODE_PRIVATE);
                                        // The last version seen is stored in "update_spf"; 0 is
                                        // used when nothing is stored yet.
                                        int oldVersion = sp.getInt("version_num", 0);
                                        // The newest server version is saved on every positive
                                        // answer, even when it is not higher.
                                        settings.setNewestAppVersion(newVersion);
                                        if (newVersion > oldVersion) {
                                            // A higher number re-enables the silent prompt by
                                            // setting is_check true; for example, stored 5 and new
                                            // 6 writes 6 and true.
                                            sp.edit().putInt("version_num", newVersion).putBoolean("is_check", true).commit();
                                        }
                                        message.what = 1;
                                        message.arg1 = 1;
                                        updateHandler.sendMessage(message);
                                    } else {
                                        message.what = 1;
                                        message.arg1 = 2;
                                        updateHandler.sendMessage(message);
                                    }
                                } else {
                                    message.what = 1;
                                    message.arg1 = 3;
                                    updateHandler.sendMessage(message);
                                }
                            } else {
                                message.what = 1;
                                message.arg1 = 3;
                                updateHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            // Any parsing exception becomes a failure report instead of leaving
                            // the handler without a message.
                            e.printStackTrace();
                            message.what = 1;
                            message.arg1 = 3;
                            updateHandler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        Message message = new Message();
                        message.what = 1;
                        message.arg1 = 3;
                        updateHandler.sendMessage(message);
                    }

                    // Runs after success or failure: marks the checker idle, closes the
                    // manual-check progress dialog and quits this thread's looper so Looper.loop
                    // returns.
                    @Override
                    public void onFinish() {
                        updateCheckIdle = true;
                        if (!silentCheck)
                            DialogHelper.dismissProgressDialog();
                        Looper.myLooper().quit();
                    }
                });
        Looper.loop();
    }

    public void loadApplicationData(final Context context) {
        // The 30-second (30 * 1000 ms) progress dialog shows error 1 if nothing dismisses it in
        // time. Then the stored track is reset and a chain runs: hardware config, then the
        // no-operation config, then app config. A failure callback shows error 3 and a false
        // result shows error 2.
        DialogHelper.showProgressDialogWithCallback(context, context.getString(R.string.loading_application_data), 30 * 1000, new CustomProgressDialog.CancelCallback() {
            @Override
            public void onTimeout() {
                showErrorDialog(context, 1);
            }
        });
        // 初始化轨迹
        refreshTrack(context);

        GalbsAllData.GetGalbsAllDataCallBack hardwareConfigCallBack = new GalbsAllData.GetGalbsAllDataCallBack() {
            @Override
            public void onFailue(int statusCode, Throwable error) {
                DialogHelper.dismissProgressDialog();
                showErrorDialog(context, 3);
            }

            @Override
            public void onSuccess(boolean isSuccess) {
                // The dialog closes as soon as the hardware config answers, before the later
                // stages finish.
                DialogHelper.dismissProgressDialog();
                if (isSuccess) {
                    GalbsAllData.GetGalbsAllDataCallBack noOpQueryResponseCallBack = new GalbsAllData.GetGalbsAllDataCallBack() {
                        @Override
                        public void onSuccess(boolean isSuccess) {
                            if (isSuccess) {
                                { // each time: loadAppConfig in onCreate has filled the cache already
                                    //应用配置
                                    GalbsAllData.GetGalbsAllDataCallBack callBack = new GalbsAllData.GetGalbsAllDataCallBack() {
                                        @Override
                                        public void onSuccess(boolean isSuccess) {
                                            if (isSuccess) {
                                                AppConfigration config = GalbsAllData.getAppConfig();
                                                // Zero values get defaults, for example interval 0
                                                // becomes 15 and end hour 0 becomes 24; track_Start
                                                // is stored as received.
                                                if (config.track_Interval == 0) {
                                                    config.track_Interval = 15;
                                                }
                                                if (config.track_End == 0) {
                                                    config.track_End = 24;
                                                }
                                                // The track settings are written in one chained
                                                // commit, with the switch on for any nonzero track
                                                // value.
                                                settings.setTrackIntervalTime(config.track_Interval)
                                                        .setTrackTimeStart(config.track_Start)
                                                        .setTrackTimeEnd(config.track_End)
                                                        .setTrackSwitch(config.track != 0)
                                                        .commit();
                                                Activity_login.updateMainGuardian(config.guardianItems);
                                                // Rebuilds the tabs to match the freshly loaded
                                                // hardware flags; the menu returns to tab 0.
                                                initMenu(isConfigMissing());
                                            } else {
                                                showErrorDialog(context, 2);
                                            }
                                        }

                                        @Override
                                        public void onFailue(int statusCode, Throwable error) {
                                            showErrorDialog(context, 3);
                                        }
                                    };
                                    // Only starts the request; its callback above runs later.
                                    GalbsAllData.getAppConfig(context, callBack);
                                }
                                // Runs at once with the caches as they stand, before the
                                // app-config callback above rebuilds the menu again.
                                initMenu(isConfigMissing());
                            } else {
                                showErrorDialog(context, 2);
                            }
                        }

                        @Override
                        public void onFailue(int statusCode, Throwable error) {
                            showErrorDialog(context, 3);
                        }
                    };
                    // Requested only after a successful hardware config, keeping the three loads
                    // in order.
                    GalbsAllData.getNoOperationCfg(context, noOpQueryResponseCallBack);
                } else {
                    showErrorDialog(context, 2);
                }
            }
        };
        // Start of the chain; everything above runs from this request's callbacks.
        GalbsAllData.getHardwardConfig(context, hardwareConfigCallBack);
    }

    public void handleSimChange(int state) {
        String message;

        // State 1 means the SIM changed and -1 means there is no SIM; any other value shows the
        // invalid-SIM text. onStart calls this only for nonzero states.
        switch (state) {
            case 1: {
                message = getString(R.string.sim_change_tips);
                break;
            }

            case -1: {
                message = getString(R.string.no_sim_tips);
                break;
            }

            default: {
                message = getString(R.string.sim_invalid_tips);
                break;
            }
        }

        ToastUtils.show(this, message);
        // Resetting to 0 stops onStart from calling this again, and clearing the login forces a
        // fresh login through Activity_login.
        settings.setSimState(0).commit();
        settings.setLoggedIn(false).commit();

        Intent intent = new Intent(this, Activity_login.class);
        startActivity(intent);

    }

    /**
     * EasyPermissions calls this again with request code 129 once both phone permissions are
     * granted.
     */
    @AfterPermissionGranted(129)
    public void bindSimInfo() {
        String[] perms = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Binds only when no SIM change is pending (state 0). The IMSI, phone number and SIM
            // state index are stored in AppPreferences, sent to PushManager and copied into
            // DeviceSettings.
            if (settings.getSimState() == 0) {
                String imsi = PhoneInfo.getImsi(this);
                String phoneNumber = PhoneInfo.getPhoneNumber(this);
                int imsiStateIndex = PhoneInfo.getSimInfo(this).getSimStateIndex();
                //保存本地
                settings.setImsi(imsi).commit();
                settings.setImsiStateIndex(imsiStateIndex).commit();
                //IMSI存入推送
                PushManager.getInstance().bindImsi(imsi);
                //手机号存入云推送
                PushManager.getInstance().bindPhone(phoneNumber);
                //保存本地
                DeviceSettings.getInstance(getApplication()).setImsi(imsi);
                DeviceSettings.getInstance(getApplication()).setPhoneNumber(phoneNumber);
                DeviceSettings.getInstance(getApplication()).setSimState(imsiStateIndex);
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_call), 129, perms);
        }
    }

    public void refreshOnResume() {
        // Consumes the flag set by MainHandler code 5; only the stored index is reset, the grid is
        // not redrawn here.
        if (needsReset) {
            needsReset = false;
            selectedTab = 0;
        }

        updateAlarmBadge();
    }

    /**
     * Request 1000 with result 1 hands the data to MoreMenuHelper; request 3 with RESULT_OK
     * installs the downloaded APK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == 1)
                if (moreMenuHelper != null) {
                    moreMenuHelper.handleResult(data);
                }
        } else if (requestCode == 3) {
            if (downloader != null && resultCode == RESULT_OK) {
                downloader.installDownloadedApk();
            }
        }
    }

    /**
     * Click listener for the message dialogs this activity opens; the confirm button closes them
     * all.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_button_sure:
                DialogHelper.dismissAllDialogs();
                break;

            default:
                break;
        }
    }

    /**
     * Handles taps on the avatar and the no-network bar. On an unactivated device the avatar
     * cancels the session timer through code 8 and opens login. When activated, an invalid pupil
     * keeps the blink running and allows drawer swipes only while tracking; a valid pupil stops
     * the blink, records the first tap and disables swipes. In both cases the drawer is then
     * toggled.
     */
    public void onClickHandler(View view) {
        switch (view.getId()) {
            case R.id.pupil_head_img:
                if (!activated) {
                    mainHandler.sendEmptyMessage(8);
                    Intent intent = new Intent(this, Activity_login.class);
                    startActivity(intent);
                } else {
                    if (checkPupilValidity()) {
                        headAnimationPaused = false;
                        if (activated && trackEnabled) {
                            drawerHelper.setSwipeEnabled(true);
                        } else {
                            drawerHelper.setSwipeEnabled(false);
                        }
                    } else {
                        headAnimationPaused = true;
                        settings.setFirstClickUserHeadPhoto(true);
                        drawerHelper.setSwipeEnabled(false);
                    }
                    if (drawerLayout != null) {
                        if (drawerLayout.isDrawerOpen(Gravity.START)) {
                            drawerLayout.closeDrawer(Gravity.START);
                        } else {
                            drawerLayout.openDrawer(Gravity.START);
                        }
                    }
                }
                break;
            case R.id.no_network_warn_layout:
                if (!activated) {
                    ToastUtils.show(this, "" + getResources().getString(R.string.device_no_activate));
                } else {
                    // Opens the system settings screen so the user can restore connectivity.
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Order matters: the drawer comes first because later steps use drawerHelper, the flags are
     * read before the timer and views depend on them, and the theme ids are loaded before initMenu
     * draws tabs. On the activated path, initUpdateHandler must precede startUpdateCheck, whose
     * callbacks post to updateHandler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        initDrawer();
        trackEnabled = settings.isAppActivated(settings.getAccount());
        activated = settings.isDeviceActivated(settings.getAccount());
        scheduleTimeout();
        loadThemeResources();

        if (!activated) {
            initViews();
            initMenu(isConfigMissing());
        } else {
            // 启动后台服务
            if (!AppState.isServiceRunning(context, "com.quamevia.galbs2.service.KernelService")) {
                // KernelService is started from a new thread when AppState reports it is not
                // running.
                new Thread() {
                    public void run() {
                        Intent kernelService = new Intent(context,
                                KernelService.class);
                        context.startService(kernelService);
                    }

                }.start();
            }

            if (!AppState.isServiceRunning(context, "com.quamevia.galbs2.service.KernelService")) {
                new Thread() {
                    public void run() {
                        Intent kernelService = new Intent(context,
                                KernelService.class);
                        context.startService(kernelService);
                    }

                }.start();
            }

            // The downloader exists only for activated devices; onDestroy unregisters it.
            downloader = new DownloadHelper(this);
            downloader.register();

            initStatistics();
            initViews();
            // The first menu uses whatever config is cached; onStart later reloads data and
            // rebuilds it.
            initMenu(isConfigMissing());
            initUpdateHandler();
            NetworkChecker networkChecker = new NetworkChecker(context);

            // The startup update check runs only when Wi-Fi or mobile data is connected, and stays
            // silent.
            if (networkChecker.isWifiConnected() || networkChecker.isMobileConnected()) {
                startUpdateCheck();
            }

            fragmentTransaction = fragmentManager.beginTransaction();
            // May show a permission request; the binding then resumes through
            // @AfterPermissionGranted(129).
            bindSimInfo();
        }
    }

    /**
     * Closes dialogs, unregisters the downloader, cancels the session timer and clears
     * mainHandler's queue; the static handler fields themselves stay assigned.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.dismissAllDialogs();
        DialogHelper.dismissProgressDialog();
        if (downloader != null) {
            downloader.unregister();
        }

        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Ignores a tap on the current tab. Otherwise the tapped cell gets the selected icon and
     * colour, every other cell the normal ones, the matching fragment is shown and the title
     * changes. Grid children are RelativeLayouts whose child 1 is the icon and child 2 the label.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (selectedTab != position) {
            RelativeLayout currentItem = (RelativeLayout) menuGrid.getChildAt(position);
            ImageView icon = (ImageView) currentItem.getChildAt(1);
            icon.setImageResource(selectedIcons[position]);    //切换Selected
            Resources resources = this.getBaseContext().getResources();
            TextView textView = (TextView) currentItem.getChildAt(2);
            textView.setTextColor(resources.getColorStateList(textSelectColorRes));
            textView.setText(menuNames[position]);
            //切换UnSelected
            for (int k = 0; k < normalIcons.length; k++) {
                if (k != position) {
                    RelativeLayout tempItem = (RelativeLayout) menuGrid.getChildAt(k);
                    ImageView imageView = (ImageView) tempItem.getChildAt(1);
                    imageView.setImageResource(normalIcons[k]);
                    TextView textView1 = (TextView) tempItem.getChildAt(2);
                    textView1.setTextColor(resources.getColorStateList(textNormalColorRes));
                    textView1.setText(menuNames[k]);
                }
            }
            //显示本地tab对应的Fragment
            showFragment(position, isConfigMissing());
            titleText.setText(menuNames[position]);
        }
    }

    /**
     * The back key sends the task to the background instead of finishing this activity;
     * super.onKeyDown is not called for any key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            moveTaskToBack(true);
        }
        return false;
    }

    /**
     * Only activated devices reset the tab and refresh the alarm badge on resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (activated) {
            refreshOnResume();
        }
    }

    /**
     * Empty body without a super call, so no view or fragment state is saved for this activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Runs each time the screen becomes visible: a nonzero SIM state is handled first, otherwise
     * the full data load runs when online and error 3 is shown when offline.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (activated) {
            int state = settings.getSimState();
            if (state != 0) {
                handleSimChange(state);
            } else {
                NetworkChecker networkChecker = new NetworkChecker(context);
                if (networkChecker.isWifiConnected() || networkChecker.isMobileConnected()) {
                    loadApplicationData(Main.this);
                } else {
                    showErrorDialog(Main.this, 3);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes any EasyPermissions settings dialog still open when the activity leaves the
        // screen.
        EasyPermissions.closeSettingsDialog();
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a destroyed activity
     * alive; once the activity is collected, messages are dropped. Codes: 1 and 2 show or hide the
     * no-network bar (2 also refreshes the track), 3 handles a SIM change, 4 refreshes the avatar,
     * 5 reloads data, 6 reloads guardians, 8 cancels the session timer.
     */
    static class MainHandler extends Handler {
        WeakReference<Main> activityRef;

        public MainHandler(Main activity) {
            activityRef = new WeakReference<Main>(activity);
        }

        /**
         * dispatchMessage is overridden instead of handleMessage, and any exception in a case is
         * printed and swallowed.
         */
        @Override
        public void dispatchMessage(Message msg) {
            try {
                Main activity = activityRef.get();

                if (activity != null) {
                    switch (msg.what) {
                        case 1: {
                            activity.noNetworkWarnLayout.setVisibility(View.VISIBLE);
                            break;
                        }

                        case 2: {
                            activity.noNetworkWarnLayout.setVisibility(View.GONE);
                            activity.refreshTrackFragment();
                            break;
                        }

                        case 3: {
                            activity.handleSimChange(AppPreferences.getInstance().getSimState());
                            break;
                        }

                        case 4: {
                            activity.updatePupilHead();
                            break;
                        }

                        case 5: {
                            activity.loadApplicationData(activity);
                            // Makes the next onResume reset selectedTab to 0, since
                            // loadApplicationData ends by rebuilding the menu on tab 0.
                            needsReset = true;
                            activity.updatePupilHead();
                            break;
                        }

                        case 6: {
                            activity.loadGuardianList(activity);
                            break;
                        }

                        case 8: {
                            if (timeoutTimer != null) {
                                timeoutTimer.cancel();
                            }
                            break;
                        }

                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the outer menuNames, normalIcons and selectedIcons each time a cell is drawn, so it
     * shows whatever initMenu assigned last.
     */
    private class GridMenuAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;

        public GridMenuAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One cell per tab name, so 3 or 4.
            return menuNames.length;
        }

        @Override
        public Object getItem(int position) {
            // No item objects are needed; cells are built directly from the outer arrays.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MenuViewHolder holder = null;

            // Inflates grid_menu only when no recycled view is offered and caches the icon and
            // label in a holder stored in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_menu, parent, false);

                holder = new MenuViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.menu_image);
                holder.label = (TextView) convertView.findViewById(R.id.menu_text);
                convertView.setTag(holder);
            } else {
                holder = (MenuViewHolder) convertView.getTag();
            }
            Resources resources = getBaseContext().getResources();

            // Position 0 is always drawn as selected, matching showFragment(0) in initMenu; later
            // selection changes are applied to the cells directly by onItemClick.
            if (position == 0) { // 取出当前位置的菜单，设置默认选中状态
                holder.icon.setImageResource(selectedIcons[position]);
                ColorStateList colors = resources.getColorStateList(textSelectColorRes);
                holder.label.setTextColor(colors);
            } else { // 未选中状态
                holder.icon.setImageResource(normalIcons[position]);
                ColorStateList colors = resources.getColorStateList(textNormalColorRes);
                holder.label.setTextColor(colors);
            }

            holder.label.setText(menuNames[position]);
            return convertView;
        }

        /**
         * Holds the cell's icon and label so recycled views skip findViewById.
         */
        private final class MenuViewHolder {
            public ImageView icon;
            public TextView label;
        }
    }
}
