/*
 * Runs the main menu of the app. loadMenuConfig requests the hardware config through GalbsAllData,
 * builds the menu labels that config enables and posts them with what=6 to whichever map screen
 * handler is active. openMenuItem maps a tapped label back to a MainMenu.Item, applies activation,
 * config and guardian checks, and then starts the matching screen, places a call or sends a
 * voice-monitor request. Calls end in dialCurrentPupil. It needs CALL_PHONE and READ_PHONE_STATE,
 * and through EasyPermissions request code 124 it runs again once they are granted. State shared
 * across calls includes the activation flags read at construction, the throttle timestamp and the
 * DAO's current pupil.
 */
package com.quamevia.galbs2.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.commons.util.NetworkChecker;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.PupilInfoCfg;
import com.quamevia.galbs2.message.CodedStringPacket;
import com.quamevia.galbs2.message.EmptyMessage;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.activity.ActivityLocationTrack;
import com.quamevia.galbs2.view.activity.ActivityPhoto;
import com.quamevia.galbs2.view.activity.Activity_login;
import com.quamevia.galbs2.view.activity.FencesActivity;
import com.quamevia.galbs2.view.activity.GroupsSetActivity;
import com.quamevia.galbs2.view.activity.PositionActivity;
import com.quamevia.galbs2.view.activity.RecordingMonitorActivity;
import com.quamevia.galbs2.view.activity.TalkActivity;
import com.quamevia.galbs2.view.activity.TalkListActivity;
import com.quamevia.galbs2.view.activity.TrackActivity;
import com.quamevia.galbs2.view.activity.TrackCheckActivity;
import com.quamevia.galbs2.view.gmap.PositionGMapActivity;
import com.quamevia.galbs2.view.gmap.PositionGMapFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MainMenuPresenter implements EasyPermissions.PermissionCallbacks {
    /**
     * TAG
     */
    private static final String TAG = MainMenuPresenter.class.getSimpleName();
    /**
     * Both are process-wide singletons, so account, activation and pupil data are shared with the
     * rest of the app.
     */
    AppPreferences userSession = AppPreferences.getInstance();
    private PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
    String phoneNumber = "";
    /**
     * Time in milliseconds of the last accepted voice-monitor request. Starting at 0 lets the
     * first tap through.
     */
    private long lastDialTime = 0;
    Activity activity;
    boolean appActivated;
    boolean deviceActivated;

    public MainMenuPresenter(Activity activity) {
        this.activity = activity;
        // Read once here, so deviceActivated as used by openMenuItem does not see activation
        // changes made after this presenter is built.
        appActivated = userSession.isAppActivated(userSession.getAccount());
        deviceActivated = userSession.isDeviceActivated(userSession.getAccount());

    }

    /**
     * For each returned item it finds the local pupil with the same phone, copies the server
     * fields onto it and saves it with modifyPupil. A null response or item list leaves the local
     * data unchanged.
     */
    private void updatePupilInfo(final PupilInfoCfg response) {
        if (response != null && response.getItems() != null) {
            for (int i = 0; i < response.getItems().size(); i++) {
                PupilInfo pupilInfo = pupilDao.findPupilByPhoneNum(response.getItems().get(i).getPhone());
                pupilInfo.setAuthorization(response.getItems().get(i).getAuthorization());
                pupilInfo.setBIsValidity(response.getItems().get(i).getBIsValidity());
                pupilInfo.setEndValidTime(response.getItems().get(i).getEndValidTime());
                pupilInfo.setLogoUrl(response.getItems().get(i).getLogoUrl());
                pupilInfo.setProductName(response.getItems().get(i).getProductName());
                pupilInfo.setImsi(response.getItems().get(i).getDeviceIMSI());
                pupilInfo.setCountryCode(response.getItems().get(i).getDeviceCountryCode());
                pupilDao.modifyPupil(pupilInfo);
            }
        }
    }


    /**
     * Compares the tapped label against the localized strings in a fixed order and returns the
     * first match, or null for an unknown or null label. The labels are the same resources
     * loadMenuConfig puts into the menu, so the lookup only works while those strings differ from
     * one another.
     */
    private MainMenu.Item resolveMenuItem(String menuName) {
        MainMenu.Item item = null;
        if (menuName != null) {
            // 位置
            if (menuName.equals(activity.getResources().getString(R.string.main_page_top_menu_position))) {
                item = MainMenu.Item.LOCATION;
            } else // 实时轨迹
            if (menuName.equals(activity.getResources().getString(R.string.main_page_top_menu_trace))) {
                item = MainMenu.Item.TRACE;
            } else // 围栏
            if (menuName.equals(activity.getResources().getString(R.string.main_page_top_menu_fence))) {
                item = MainMenu.Item.FENCE;
            } else //聊天
            if (menuName.equals(activity.getResources().getString(R.string.main_page_top_menu_chat))) {
                item = MainMenu.Item.CHAT;
            } else // 照片监控
            if (menuName.equals(activity.getResources().getString(R.string.Photo_monitoring))) {
                item = MainMenu.Item.PHOTO_MONITOR;
            } else //防骚扰
            if (menuName.equals(activity.getResources().getString(R.string.call_center_menu_names_anti_riot))) {
                item = MainMenu.Item.NO_CALL;
            } else //提示音监控
            if (menuName.equals(activity.getResources().getString(R.string.call_center_menu_names_prompt))) {
                item = MainMenu.Item.RECORD_MONITOR;
            } else //拨打电话
            if (menuName.equals(activity.getResources().getString(R.string.call_out))) {
                item = MainMenu.Item.CALL;
            } else //声音监控
            if (menuName.equals(activity.getResources().getString(R.string.call_center_menu_names_dialing))) {
                item = MainMenu.Item.REAL_TIME_MONITOR;
            }
        }

        return item;
    }

    /**
     * call pupil.
     *
     * @param phone phone to call.
     */
    private void callPupil(String phone) {
        // Without Wi-Fi or mobile data the user gets a toast and neither the pupil refresh nor the
        // call happens.
        NetworkChecker networkChecker = new NetworkChecker(activity);
        if (!networkChecker.isWifiConnected() && !networkChecker.isMobileConnected()) {
            ToastUtils.show(activity, activity.getResources().getString(R.string.network_exception),
                    Toast.LENGTH_SHORT);
            return;
        }
        // The body is the phone number encoded with a USER_MANAGER / PUPIL_INFO_QUERY header.
        ServiceRequest header = new ServiceRequest(activity,
                RequestCode.ModuleType.USER_MANAGER, RequestCode.CommandType.PUPIL_INFO_QUERY);
        byte[] body = new CodedStringPacket(phone, header).getWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(body);
        HttpHelper.post(activity, activity.getResources().getString(R.string.url_user_manager), entity, null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                // An empty body, a parse error or a state other than 1 skips the refresh only; the
                // call below is still placed with the locally stored pupil data.
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        PupilInfoCfg response = JsonParser.fromJson(responseString, PupilInfoCfg.class);
                        int state = response.getState();
                        //Response OK.
                        if (state == 1) {
                            updatePupilInfo(response);
                        } else {
                            ErrorReporter.report(activity, TAG, state);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }


                }
                dialCurrentPupil();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable
                    t) {
                ErrorReporter.report(activity, TAG, ErrorReporter.NETWORK_FAILURE);
                // Network failure is reported but the call still goes ahead with the stored data.
                dialCurrentPupil();
            }
        });

    }

    /**
     * 启动语音监听
     */
    private void startVoiceIntercom() {
        // Header and body are built before the support check, so they are discarded if the check
        // below returns early.
        ServiceRequest header = new ServiceRequest(this.activity,
                RequestCode.ModuleType.LOCATION, RequestCode.CommandType.VOICE_MONITOR);
        EmptyMessage body = new EmptyMessage(header);

        //检测当前安装的APP是否支持语音监听
        if(GalbsAllData.getHdConfig()!=null&&GalbsAllData.getHdConfig().yyjk==0){
            Toast.makeText(activity,R.string.no_support_yyjk,Toast.LENGTH_LONG).show();
            return;
        }
        // Shared button handler that closes every open dialog, used by the success and failure
        // dialogs below.
        View.OnClickListener cl = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.dismissAllDialogs();

            }
        };
        GAlHttp http = new GAlHttp(activity.getString(R.string.url_position), body);
        http.post(activity, CommandBuilder.YYJK(), new GAlHttp.ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                DialogHelper.showTitledDialog(activity, activity.getString(R.string.voice_dialing), R.string.network_exception, cl);

            }

            @Override
            public void onSuccess(String responseString) {

                try {
                    CommonResponse response = JsonParser.fromJson(responseString,
                            CommonResponse.class);
                    int state = response.getState();
                    if (state == 1) {
                        List<CommonResponse.OnlinePupil> onlineItems = response.getOnlineItems();
                        boolean isSuccess = false;
                        // Looks for the entry whose phone equals the logged-in account and treats
                        // online == 1 as success. No matching entry leaves isSuccess false. A null
                        // list makes the loop throw, which the catch below absorbs.
                        for (CommonResponse.OnlinePupil op : onlineItems) {
                            //如果属于当前用户的监控对象
                            if (AppPreferences.getInstance().getAccount().equals(op.getPhone())) {
                                isSuccess = (op.getOnline() == 1);
                                break;
                            }
                        }
                        if (isSuccess) {
                            DialogHelper.showMessageDialog(activity, activity.getString(R.string.voice_dialing), activity.getString(R.string.voice_intercom_success), cl);

                        } else {
                            // Defaults to -2 when the app config is missing. Only a value of 2
                            // shows the offline dialog; any other value shows nothing for an
                            // offline result.
                            int msgRepType = -2;
                            if (GalbsAllData.getAppConfig() != null) {
                                msgRepType = GalbsAllData.getAppConfig().msgRecType;
                            }
                            if (2 == msgRepType) {
                                DialogHelper.showMessageDialogCancelable(activity, activity.getString(R.string.user_offline), activity.getString(R.string.user_offline_please_try_later), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        DialogHelper.dismissAllDialogs();

                                    }
                                }, false);
                            }

                        }
                    }else {
                        ErrorReporter.report(activity, TAG, state);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 加载菜单，
     */
    public void loadMenuConfig() {
        // On failure the active map screen still receives what=6, but with a null list instead of
        // menu labels.
        GalbsAllData.getHardwardConfig(activity,new GalbsAllData.GetGalbsAllDataCallBack() {
            @Override
            public void onFailue(int result, Throwable error) {
                // The target is picked by isBaiduMap(); if that screen's static handler is null
                // the message is not sent at all.
                if (AppState.isBaiduMap() && ActivityLocationTrack.handler != null) {
                    Message message = Message.obtain();
                    message.obj = null;
                    message.what = 6;
                    ActivityLocationTrack.handler.sendMessage(message);
                } else if (!AppState.isBaiduMap() && PositionGMapFragment.handler != null) {
                    Message message = Message.obtain();
                    message.obj = null;
                    message.what = 6;
                    PositionGMapFragment.handler.sendMessage(message);
                }
            }

            @Override
            public void onSuccess(boolean isValidResponse) {
                // Order: position, trace and fence always; then chat if yydj is 1, anti-riot if
                // fsy is 1, call always, prompt if lyjk is 1, dialing if yyjk is 1 and photo if
                // pzjk is 1. With a null hardware config only the four unconditional labels
                // appear. For example yydj=1, fsy=0, lyjk=0, yyjk=1, pzjk=0 gives position, trace,
                // fence, chat, call, dialing.
                ArrayList<String> menuNames = new ArrayList<>();
                //add  menu items to menu names
                    menuNames.add(activity.getString(R.string.main_page_top_menu_position));
                    menuNames.add(activity.getString(R.string.main_page_top_menu_trace));
                    menuNames.add(activity.getString(R.string.main_page_top_menu_fence));
                    if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().yydj==1) {
                        menuNames.add(activity.getString(R.string.main_page_top_menu_chat));
                    }
                    if(GalbsAllData.getHdConfig()!=null&&GalbsAllData.getHdConfig().fsy==1){
                        menuNames.add(activity.getString(R.string.call_center_menu_names_anti_riot));
                    }
                    menuNames.add(activity.getString(R.string.call_out));
                    if (GalbsAllData.getHdConfig() != null) {
                        if (GalbsAllData.getHdConfig().lyjk == 1) {
                            menuNames.add(activity.getString(R.string.call_center_menu_names_prompt));
                        }
                    }
                    if (GalbsAllData.getHdConfig() != null) {
                        if (GalbsAllData.getHdConfig().yyjk == 1) {
                            menuNames.add(activity.getString(R.string.call_center_menu_names_dialing));
                        }
                        if(GalbsAllData.getHdConfig().pzjk==1){
                            menuNames.add(activity.getString(R.string.Photo_monitoring));
                        }
                    }
                if (AppState.isBaiduMap() && ActivityLocationTrack.handler != null) {
                    Message message = Message.obtain();
                    message.obj = menuNames;
                    message.what = 6;
                    ActivityLocationTrack.handler.sendMessage(message);
                } else if (!AppState.isBaiduMap() && PositionGMapFragment.handler != null) {
                    Message message = Message.obtain();
                    message.obj = menuNames;
                    message.what = 6;
                    PositionGMapFragment.handler.sendMessage(message);
                }
            }

        });
        //应用配置尚未获取时发起应用配置请求
        if(GalbsAllData.getAppConfig()==null) {
            GalbsAllData.getAppConfig(activity, new GalbsAllData.GetGalbsAllDataCallBack() {
                @Override
                public void onFailue(int result, Throwable error) {
                }

                @Override
                public void onSuccess(boolean isValidResponse) {
                }

            });
        }
    }

    /**
     * A label that resolves to nothing is ignored. Every resolved item is blocked while the device
     * is not activated, using the flag read at construction.
     */
    public void openMenuItem(String menuName) {
        MainMenu.Item item = resolveMenuItem(menuName);
        if (item != null) {
            //设备绑定没有成功
            if (!deviceActivated) {
                ToastUtils.show(activity, ""
                        + activity.getResources().getString(R.string.device_no_activate));
                return;
            }
            switch (item) {
                //位置
                case LOCATION:
                    //设备绑定验证通过，APP验证没有通过，不能使用所有功能。
                    boolean deviceBinded = userSession.isDeviceActivated(userSession.getAccount());
                    boolean appActived = userSession.isAppActivated(userSession.getAccount());
                    if (deviceBinded == true && appActived == false) {
                        ToastUtils.show(activity, ""
                                + activity.getResources().getString(R.string.app_no_activate));
                        return;
                    }

                    // Like the other feature checks, this blocks only when the config is loaded
                    // and the flag is 0; a missing config allows the action.
                    if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().ssdw == 0) {
                        Toast.makeText(activity, R.string.no_support_ddsw, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Refuses when the loaded app config's guardian list does not contain the
                    // current user.
                    if (GalbsAllData.getAppConfig() != null && (!Activity_login.containsCurrentUser(GalbsAllData.getAppConfig().guardianItems))) {
                        Toast.makeText(activity, R.string.no_guardian_warning, Toast.LENGTH_LONG).show();
                        return;
                    }


                    if (AppState.isBaiduMap()) {
                        activity.startActivity(new Intent(activity, PositionActivity.class));

                    } else {
                        activity.startActivity(new Intent(activity, PositionGMapActivity.class));
                    }
                    break;
                //实时轨迹
                case TRACE:
                    if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().ssgj == 0) {
                        Toast.makeText(activity, R.string.no_support_ssgj, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Users whose track check is not yet done go to TrackCheckActivity first.
                    if (userSession.isTrackChecked()) {
                        activity.startActivity(new Intent(activity, TrackActivity.class));
                    } else {
                        activity.startActivity(new Intent(activity, TrackCheckActivity.class));
                    }
                    break;
                //电子围栏
                case FENCE:
                       //检测当前安装的APP是否支持围栏
                    if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().ssdw == 0) {
                        Toast.makeText(activity, R.string.no_support_wljh, Toast.LENGTH_LONG).show();
                        return;
                    }
                    activity.startActivity(new Intent(activity, FencesActivity.class));
                    break;
                //照片监控
                case PHOTO_MONITOR:
                    if (GalbsAllData.getAppConfig() != null && (!Activity_login.containsCurrentUser(GalbsAllData.getAppConfig().guardianItems))) {
                        Toast.makeText(activity, R.string.no_guardian_warning, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(activity, ActivityPhoto.class);
                    activity.startActivity(intent);
                    break;
                // 对讲
                case CHAT:
                    boolean deviceBinded1 = AppPreferences.getInstance().isDeviceActivated(userSession.getAccount());
                    boolean appActived1 = AppPreferences.getInstance().isAppActivated(userSession.getAccount());
                    if (deviceBinded1 == true && appActived1 == false) {
                        ToastUtils.show(activity, ""
                                + activity.getResources().getString(R.string.app_no_activate));
                        return;
                    }

                    //检测当前安装的APP是否支持对讲
                    if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().yydj == 0) {
                        Toast.makeText(activity, R.string.no_support_yydj, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // With group chat on, the list opens if the user's own phone is listed or if
                    // the app config is loaded and there are friends. Without group chat only the
                    // first condition opens TalkActivity. Otherwise a warning toast is shown.
                    if (AppState.getInstance().isGroupChatEnabled()) {
                        if (TalkListActivity.containsPhone(AppPreferences.getInstance().getMyPhone())) {
                            activity.startActivity(new Intent(activity, TalkListActivity.class));
                        } else if (GalbsAllData.getAppConfig() != null && TalkListActivity.hasFriends()) {
                            activity.startActivity(new Intent(activity, TalkListActivity.class));

                        } else {
                            Toast.makeText(activity, R.string.no_guardian_or_no_app_friend_warning, Toast.LENGTH_LONG
                            ).show();
                        }
                    } else {
                        if (TalkListActivity.containsPhone(AppPreferences.getInstance().getMyPhone())) {
                            activity.startActivity(new Intent(activity, TalkActivity.class));
                        } else {
                            Toast.makeText(activity, R.string.no_guardian_or_no_app_friend_warning, Toast.LENGTH_LONG
                            ).show();
                        }
                    }


                    break;
                //电话
                case CALL:
                    // With no current pupil nothing happens.
                    if (pupilDao == null || pupilDao.getCurrPupil() == null) {
                        return;
                    }
                    String phone = pupilDao.getCurrPupil().getPhone();
                    String countryCode = pupilDao.getCurrPupil().getCountryCode();
                    // A null or whitespace-only country code takes the server-refresh path through
                    // callPupil, which dials afterwards. An empty phone number does nothing on
                    // either path.
                    if(countryCode==null||countryCode.trim()==null||countryCode.trim().length()==0){
                        if (!TextUtils.isEmpty(phone)) {
                            callPupil(phone);
                        }
                        return;
                    }


                    if (!TextUtils.isEmpty(phone)) {
                        dialCurrentPupil();
                    }
                    break;
                //提示音监控
                case RECORD_MONITOR:
                    //检测当前安装的APP是否支持录音监控
                    if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().lyjk == 0) {
                        Toast.makeText(activity, R.string.no_support_lyjk, Toast.LENGTH_LONG).show();
                        return;
                    }
                    activity.startActivity(new Intent(activity, RecordingMonitorActivity.class));
                    break;
                //声音监控
                case REAL_TIME_MONITOR:
                    //检测当前安装的APP是否支持语音监控
                    if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().yyjk == 0) {
                        Toast.makeText(activity, R.string.no_support_yyjk, Toast.LENGTH_LONG).show();
                        return;
                    }
                        //15秒时间间隔
                        if (System.currentTimeMillis() - lastDialTime < 15000) {
                            ToastUtils.show(activity, R.string.op_deny);
                            return;
                        }
                        lastDialTime = System.currentTimeMillis();
                        startVoiceIntercom();
                    break;
                //防骚扰
                case NO_CALL:
                    //检测当前安装的APP是否支持防骚扰
                    if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().fsy == 0) {
                        Toast.makeText(activity, R.string.no_support_fsr, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (GalbsAllData.getAppConfig() != null && (!Activity_login.containsCurrentUser(GalbsAllData.getAppConfig().guardianItems))) {
                        Toast.makeText(activity, R.string.no_guardian_warning, Toast.LENGTH_LONG).show();
                        return;
                    }

                    Intent intent2 = new Intent(activity, GroupsSetActivity.class);
                    activity.startActivity(intent2);

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The annotation makes EasyPermissions call this method again after request code 124 is
     * granted, so it must match the code passed to requestPermissions below.
     */
    @AfterPermissionGranted(124)
    public void dialCurrentPupil() {
        String[] permissions={Manifest.permission.CALL_PHONE,Manifest.permission.READ_PHONE_STATE};
        if(EasyPermissions.hasPermissions(activity, permissions)) {
            // Both callers in this class reach here only after openMenuItem has confirmed a
            // current pupil exists.
            String phone = pupilDao.getCurrPupil().getPhone();
            String countryCode = pupilDao.getCurrPupil().getCountryCode();
            //如果countryCode未设置，表示拨打本地号码，则在百度地图或google地图中拨打中国号码，国内号码，
            // countryCode被设置过，表示拨打的是國際電話號碼。
            if (countryCode == null || countryCode.trim() == null || countryCode.trim().length() == 0) {
            //非百度地图时，国内号码前增加0再拨打电话。
            if (!AppState.isBaiduMap()) {
                phone = "0" + phone;
            }
            } else {
                if (!AppState.isBaiduMap()) {
                    phone = "+" + countryCode + phone;
                }
            }

            if (phone != null) {
                // ACTION_CALL dials straight away without a confirm screen, which is why
                // CALL_PHONE is required.
                Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
                activity.startActivity(intent);
            }
        }else{
            // The outcome comes back through onRequestPermissionsResult; on grant, the annotation
            // reruns this method.
            EasyPermissions.requestPermissions(this, activity.getString(R.string.rationale_call), 124, permissions);
        }
    }


    /**
     * @param requestCode 请求码
     * @param perms       被拒绝的权限
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Picks the rationale text by request code. Codes 122, 124 and 129 share the call text,
        // 128 and 130 share the storage text, and any other code keeps rationale_ask_again.
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());
        String permissionString = activity.getString(R.string.rationale_ask_again);
        switch (requestCode) {
            case 124:
                permissionString = activity.getString(R.string.rationale_call);
                break;
            case 123:
                permissionString = activity.getString(R.string.rationale_battery);
                break;
            case 125:
                permissionString = activity.getString(R.string.rationale_camera);
                break;
            case 126:
                permissionString = activity.getString(R.string.rationale_record_audio);
                break;
            case 127:
                permissionString = activity.getString(R.string.rationale_sms);
                break;
            case 128:
            case 130:
                permissionString = activity.getString(R.string.rationale_storage);
                break;
            case 131:
                permissionString = activity.getString(R.string.app_need_get_location_permission);
                break;
            case 122:
            case 129:
                permissionString = activity.getString(R.string.rationale_call);
                break;
        }
        Log.d("test_permission", "BaseActivity permissionString = " + permissionString + " code =" + requestCode);
        // Skips the prompt while a settings dialog is already on screen, so repeated denials do
        // not stack dialogs.
        if (!EasyPermissions.settingsDialogShowing) {
            EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, permissionString, R.string.setting,
                    R.string.cancel, perms);
        }
    }

    /**
     * @param requestCode 请求码
     * @param perms       获得的权限
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only logs; the redial after a grant comes from @AfterPermissionGranted.
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    /**
     * @param requestCode  请求码
     * @param permissions  申请的权限
     * @param grantResults 权限申请结果
     *                     onRequestPermissionsResult方法的回调
     */
    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // The results go to the activity first and then to EasyPermissions, which calls
        // onPermissionsGranted or onPermissionsDenied and the annotated method. These fire only if
        // permission results are routed into this method.
        activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


}
