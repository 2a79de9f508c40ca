/*
 * Runs the login screen. It checks the country code, account and password, posts a login request
 * to the user-manager URL, and on success saves the account to AppPreferences and the PupilInfo
 * store before opening Main. A tap on the login button goes to doLogin, which waits two seconds on
 * a worker thread and then sends message 1 to mainHandler. The handler copies the account and
 * password into fields and calls loginAfterCallPermission, which refreshes the SIM state and calls
 * requestLogin. The reply's state and exist values decide the next step: finish the login, prompt
 * for an activation SMS, enter with the local account, or offer to reset data. After an SMS is
 * sent, onResume sees the sent flag and shows a load-data dialog, whose finish listener logs in
 * again with the saved number and password.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.hugo.android.scanner.CaptureActivity;

import com.quamevia.cloud.push.PushManager;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.DeviceInfo;
import com.quamevia.commons.util.DeviceSettings;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.commons.util.NetworkChecker;
import com.quamevia.commons.util.PhoneInfo;
import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.ActivityStack;
import com.quamevia.galbs2.message.EmptyMessage;
import com.quamevia.galbs2.message.EncodedNameMessage;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.MsgDaoImpl;
import com.quamevia.galbs2.dao.impl.MsgGroupDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.GeneralResponse;
import com.quamevia.galbs2.entity.LoginResponseInfo;
import com.quamevia.galbs2.service.KernelService;
import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.AppState;
import com.quamevia.galbs2.utils.AvatarCache;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorReporter;
import com.quamevia.galbs2.utils.InputValidator;
import com.quamevia.galbs2.utils.IntervalTextWatcher;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.gmap.LoadDataProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class Activity_login extends Activity implements OnClickListener, EasyPermissions.PermissionCallbacks {

    private static final String TAG = Activity_login.class.getSimpleName();

    /**
     * Shown by showProgress with loadingView as its content and dismissed by hideProgress. onStop
     * also hides it, so it does not stay up while the screen is in the background.
     */
    private ProgressDialog progressDialog;
    View loadingView;
    private ImageView loadingImage;
    /**
     * Frame animation taken from loadingImage's background. showProgress stops and restarts it on
     * each show, and hideProgress stops it.
     */
    private AnimationDrawable loadingAnimation;

    private EditText phoneInput;
    private EditText passwordInput;
    private PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
    private LinearLayout scanLayout;
    private ImageView helpIcon;
    private LinearLayout passwordHelpLayout;
    private Button loginButton;
    private TextView forgotPasswordText;
    private TextView activateText;
    private TextView tipsText;
    private AppPreferences prefs = AppPreferences.getInstance();
    /**
     * Static, but used only as a scratch copy of the activation message mode read in requestLogin.
     * Its parity chooses which activation prompt is shown.
     */
    private static int loginCounter = 0;
    /**
     * Public and static, and replaced on each onCreate. It carries message 1 from doLogin's worker
     * thread and runs the delayed tasks. onDestroy removes everything queued on it.
     */
    public static Handler mainHandler;
    /**
     * Holds the entered account and password once message 1 arrives, or the last-activate pair
     * once the load-data dialog finishes. requestLogin's callers, completeLogin,
     * enterMainWithLocalAccount and sendSms all read these fields rather than the text boxes.
     */
    private String account;
    private String password;
    private String scanResult;
    /**
     * Taken from the launch intent's from_flag extra, with 2 as the default. A value of 1 always
     * builds the form, even for a logged-in user. A value of 2 makes Back send the task to the
     * background.
     */
    private int fromFlag = 2;
    private RelativeLayout areaCodeLayout;
    private TextView areaCodeText;
    private EditText countryCodeInput;
    private Context context;
    /**
     * Set just before the area-selection result writes the code into countryCodeInput.
     * areaCodeWatcher then skips that one change and keeps the name already shown, and resets this
     * flag.
     */
    boolean skipAreaCodeWatch = false;
    private String countryCodeText = "";//区号或国家码
    private SharedPreferences themePrefs;
    private LoginResponseInfo loginInfo = null;
    private int localizationType = -1;
    AppEnums.Language language;
    /**
     * Parallel lists built by initCountryCodes. Entry i of countryCodes is the text after ':' in
     * entry i of countryNames, or "-1" when that entry has no colon. An index found in one list is
     * therefore valid in the other.
     */
    List<String> countryNames;
    List<String> countryCodes;

    /**
     * 加载数据对话框
     */
    private LoadDataProgressDialog loadDataDialog = null;
    String loginPhone = null;
    Window dialogWindow = null;

    /**
     * Reads the current pupil from pupilDao, so it is posted only after completeLogin or
     * requestLogin has set that pupil.
     */
    private Runnable hdUrlTask = new Runnable() {

        @Override
        public void run() {
            AvatarCache.loadHdAvatar(Activity_login.this.getApplicationContext(), pupilDao.getCurrPupil().getHdUrl());
        }
    };
    private Intent launchIntent;

    /**
     * Attached by showLoadDataDialog. On finish it logs in again with the number and password that
     * sendSms stored. It passes isCallActivate as false, so an exist-0 reply finishes the login
     * instead of asking for activation again.
     */
    LoadDataProgressDialog.LoadDataListener loadDataListener = new LoadDataProgressDialog.LoadDataListener() {

        @Override
        public void onLoadStart() {
            ToastUtils.show(Activity_login.this, getResources().getString(R.string.start_load_user_data));

        }

        @Override
        public void onLoadFinish() {
            showProgress();
            account = prefs.getLastActivateNumber();
            password = prefs.getLastActivatePassword();

            requestLogin(account, password, false);
            // The dialog is closed after the login request is already on its way; the progress
            // dialog shown above covers the wait.
            if (loadDataDialog != null && loadDataDialog.isShowing()) {
                loadDataDialog.dismiss();
            }
        }
    };
    /**
     * Sends what=8 to each of the three chat screens whose static handler is not null. Screens
     * that are not open are skipped. It is posted one second after the login fields are saved.
     */
    private Runnable notifyServiceTask = new Runnable() {

        @Override
        public void run() {
            if (ActivityGroupChat.handler != null) {
                Message msgHandle = Message.obtain();
                msgHandle.what = 8;
                ActivityGroupChat.handler.sendMessage(msgHandle);
            }

            if (ActivityChat.handler != null) {
                Message msgHandle = Message.obtain();
                msgHandle.what = 8;
                ActivityChat.handler.sendMessage(msgHandle);
            }

            if (ActivityPrivateChat.handler != null) {
                Message msgHandle = Message.obtain();
                msgHandle.what = 8;
                ActivityPrivateChat.handler.sendMessage(msgHandle);
            }
        }
    };
    /**
     * Shows the area name for the code typed into countryCodeInput. The trimmed text must be 1 to
     * 4 characters long and appear in countryCodes. For example, typing 852 shows the part before
     * ':' of the countryNames entry at the same index, when that entry ends in :852. Any other
     * text shows the invalid-code string.
     */
    TextWatcher areaCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Consumes the one-shot skip so that the next edit made by the user is checked again.
            if (skipAreaCodeWatch) {
                skipAreaCodeWatch = false;
                return;
            }
            String mCountryCode = editable.toString();
            if (mCountryCode == null || mCountryCode.trim() == null) {
                areaCodeText.setText(getResources().getString(R.string.country_area_code_is_invalide));
                return;
            }
            int length = mCountryCode.trim().length();
            if (length > 4 || length < 1) {
                areaCodeText.setText(getResources().getString(R.string.country_area_code_is_invalide));
            } else {
                // "-1" is the code initCountryCodes assigns to entries without a colon, so it is
                // excluded even though it appears in countryCodes.
                if (countryCodes.contains(mCountryCode.trim()) && !mCountryCode.trim().equals("-1")) {
                    String areaname = countryNames.get(countryCodes.indexOf(mCountryCode.trim())).split(":")[0];
                    areaCodeText.setText(areaname);
                } else {
                    areaCodeText.setText(getResources().getString(R.string.country_area_code_is_invalide));
                }
            }
        }
    };

    /**
     * Finishes the login for an exist-0 reply when isCallActivate is false. It repeats the exist
     * branch of requestLogin without saveUserState, the country-code save or the isEdit check. It
     * always starts the push listener. It then either refuses the login when localization is 1 and
     * ordering is off, or saves the account, inserts or updates the PupilInfo, clears the cached
     * configs, marks the user as logged in and opens Main.
     */
    private void completeLogin(int localization, LoginResponseInfo loginInfo) {
        // Uses the password field from the login attempt, not a value from the reply.
        String pwd = password;
        String phone = loginInfo.getPhone();
        //开启推送监听服务
        Intent startPushService = new Intent("com.quamevia.cloud.push.START_PUSH_LISTENER_ACTION");
        startPushService.setFlags(4097);
        // Setting the package limits resolution of the push-listener action to components in this
        // app.
        startPushService.setPackage(getPackageName());
        startService(startPushService);

        boolean orderEnabled = AppState.isOrderEnabled(getApplicationContext());
        // With localization 1 and ordering disabled, the login stops here. The logged-in flag is
        // cleared, KernelService is told if its handler exists, and the login screen stays open.
        if (localization == 1 && !orderEnabled) {
            ToastUtils.show(Activity_login.this, getString(R.string.outside_order_tip));
            prefs.setLoggedIn(false);
            prefs.commit();
            if (KernelService.handler != null) {
                Message msgSettingChanged = new Message();
                msgSettingChanged.what = 1;
                KernelService.handler.sendMessage(msgSettingChanged);
            }
        } else {
            prefs.setMapType(localization).commit();
            prefs.setAccount(phone).setPassword(pwd).setEmail(loginInfo.getEmail()).setHasResetPwd(loginInfo.getIsEdit() == 1).setSale(loginInfo.getExist() == 1).commit();
            prefs.setGroupId(loginInfo.getGroupId()).commit();
            prefs.setToSenderId("").commit();

            mainHandler.postDelayed(notifyServiceTask, 1000);
            boolean isOl = false;
            if (loginInfo.getOnline() == 1) {
                isOl = true;
            }
            // The default record has tracking off, authorization 2 and an empty logo and product
            // name. An existing record for the same phone keeps its own id, tracking,
            // authorization, logo and product name, and takes everything else from the reply.
            PupilInfo currPupil = new PupilInfo(loginInfo.getPhone(), loginInfo.getNickName(), loginInfo.getHdUrl(), loginInfo.getEmail(), true, isOl, pwd,
                    false, loginInfo.getIsValidity(), 2, loginInfo.getEndValidTime(), "", "", loginInfo.getLocalization(), loginInfo.getImsi()
                    , loginInfo.getCountryCode());
            PupilInfo info = pupilDao.findPupilByPhoneNum(loginInfo.getPhone());
            if (info != null) {
                currPupil = new PupilInfo(info.getId(), loginInfo.getPhone(), loginInfo.getNickName(), loginInfo.getHdUrl(),
                        loginInfo.getEmail(), true, isOl, pwd, info.getIsTrack(), loginInfo.getIsValidity(), info.getAuthorization(),
                        loginInfo.getEndValidTime(), info.getLogoUrl(), info.getProductName(), loginInfo.getLocalization(), loginInfo.getImsi()
                        , loginInfo.getCountryCode());
                // The updated record becomes the current pupil, so hdUrlTask reads the new HD URL.
                pupilDao.modifyPupil(currPupil);
                pupilDao.setCurrPupil(currPupil);
            } else {
                pupilDao.addPupil(currPupil);
                pupilDao.setCurrPupil(currPupil);
            }

            mainHandler.postAtTime(hdUrlTask, 3000);
            /** 登陆成功需要重新 或者 加载数据*/
            GalbsAllData.setHdConfigNull();
            GalbsAllData.setAppConfigNull();
            GalbsAllData.setNoOperationCfgNull();

            // The flag is committed before KernelService gets message 1, so it is already stored
            // when that message is handled.
            prefs.setLoggedIn(true).commit();
            if (KernelService.handler != null) {
                Message msgSettingChanged = new Message();
                msgSettingChanged.what = 1;
                KernelService.handler.sendMessage(msgSettingChanged);
            }

            openActivity(Main.class);

            this.finish();
        }
    }

    /**
     * Starts cls with CLEAR_TOP and NEW_TASK and then finishes this activity, so every caller
     * leaves the login screen.
     */
    private void openActivity(Class<?> cls) {
        Intent intent = new Intent(Activity_login.this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Shown for reply state -1010108. OK sends the init request for phone; both buttons close all
     * DialogHelper dialogs.
     */
    private void showInitMonitoredDialog(final String phone) {
        OnClickListener okListener = new OnClickListener() {
            public void onClick(View v) {
                requestInitMonitoredInfo(phone);
                DialogHelper.dismissAllDialogs();
            }
        };
        OnClickListener cancelListener = new OnClickListener() {
            public void onClick(View v) {
                DialogHelper.dismissAllDialogs();
            }
        };
        DialogHelper.showOptionsDialog(Activity_login.this
                , getResources().getString(R.string.do_sale)
                , R.string.init_monitored_info, okListener, cancelListener);
    }

    /**
     * Posts the encoded account and password to the user-manager URL through HttpHelper and
     * handles the reply in the async handler. isCallActivate is true on the button path and false
     * on the reload after an SMS. It decides whether an exist-0 or -1010106 reply prompts for
     * activation or finishes directly. With neither WiFi nor mobile data connected, it hides the
     * progress dialog and returns before building the request.
     */
    private void requestLogin(final String account, final String password, final boolean isCallActivate) {
        final NetworkChecker networkChecker = new NetworkChecker(Activity_login.this);
        if (!networkChecker.isWifiConnected() && !networkChecker.isMobileConnected()) {
            ToastUtils.show(Activity_login.this, getString(R.string.network_exception), Toast.LENGTH_SHORT);
            hideProgress();
            return;
        }
        ServiceRequest request = new ServiceRequest(Activity_login.this, RequestCode.ModuleType.USER_MANAGER, RequestCode.CommandType.LOGIN);
        // The account, password and module/command header are written into one binary message. Its
        // bytes are posted as the raw request entity.
        EncodedNameMessage message = new EncodedNameMessage(account, password, request);
        final byte[] bytes = message.getWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        String url = getResources().getString(R.string.url_user_manager);
        HttpHelper.post(Activity_login.this, url, entity, null,
                new com.loopj.android.http.AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        Log.d(TAG, "login onSuccess ");
                        try {
                            // The body is decoded as UTF-8. An empty body skips every branch and
                            // only reaches hideProgress at the end.
                            String json = new String(arg2, "UTF-8");
                            Log.d(TAG, json);
                            if (!TextUtils.isEmpty(json)) {
                                LoginResponseInfo licenceResponse = JsonParser.fromJson(json, LoginResponseInfo.class);
                                int state = licenceResponse.getState();
                                loginPhone = licenceResponse.getPhone();
                                // Only state 1 sets loginSucceeded to true. That value later makes
                                // showLoadDataDialog choose mode 1 instead of mode 2.
                                if (state == 1) {
                                    int localization = licenceResponse.getLocalization();
                                    loginInfo = licenceResponse;
                                    localizationType = localization;
                                    // A null phone in the reply throws here, and the catch below
                                    // passes the exception on to onFailure.
                                    prefs.setDeviceActivateState(loginInfo.getPhone().trim(), true);
                                    loginSucceeded = true;
                                    // exist 0 together with isCallActivate marks the app as not
                                    // activated for this phone and prompts for activation. exist 0
                                    // without it goes straight to completeLogin.
                                    if (licenceResponse.getExist() == 0) {
                                        if (isCallActivate) {
                                            isExistingUser = false;
                                            prefs.setAppActivateState(licenceResponse.getPhone(), false);
                                            if (localization == 1) {
                                                showActivateRemind();
                                            } else {
                                                // The stored mode alternates on each pass. An even
                                                // value stores 1 and shows the SMS prompt. An odd
                                                // value stores 0 and lets checkSoftVersion choose.
                                                // For example, mode 0 shows the SMS prompt, and the
                                                // next pass reads 1 and checks the version.
                                                loginCounter = prefs.getActivateMsgMode();
                                                if (loginCounter % 2 == 0) {
                                                    prefs.setActivateMsgMode(1);
                                                    showSmsRemind();
                                                } else {
                                                    prefs.setActivateMsgMode(0);
                                                    checkSoftVersion(licenceResponse.getSoftVersion());
                                                }
                                            }
                                        } else {
                                            completeLogin(localization, licenceResponse);
                                        }
                                    } else {
                                        // A non-zero exist takes the full login here.
                                        // saveUserState must run first, because it copies the
                                        // previous login's prefs into the last-user map before the
                                        // lines below overwrite them.
                                        saveUserState();
                                        isExistingUser = true;
                                        // Keeps the entered country code under this phone.
                                        // initViews reads it back through getSetting(getAccount())
                                        // on the next launch.
                                        prefs.saveSetting(licenceResponse.getPhone(), countryCodeInput.getText().toString().trim());
                                        prefs.setAppActivateState(licenceResponse.getPhone(), true);

                                        //开启推送监听服务
                                        Intent startPushService = new Intent("com.quamevia.cloud.push.START_PUSH_LISTENER_ACTION");

                                        startPushService.setFlags(4097);
                                        startPushService.setPackage(getPackageName());
                                        startService(startPushService);

                                        boolean orderEnabled = AppState.isOrderEnabled(getApplicationContext());
                                        // The same refusal as in completeLogin. The explicit
                                        // hideProgress is needed because the return skips the
                                        // hideProgress at the end of onSuccess.
                                        if (localization == 1 && !orderEnabled) {
                                            Toast toast = Toast.makeText(Activity_login.this, getString(R.string.outside_order_tip),
                                                    Toast.LENGTH_LONG);
                                            toast.show();
                                            prefs.setLoggedIn(false);
                                            prefs.commit();
                                            if (KernelService.handler != null) {
                                                Message msgSettingChanged = new Message();
                                                msgSettingChanged.what = 1;
                                                KernelService.handler.sendMessage(msgSettingChanged);
                                            }
                                            hideProgress();
                                            return;
                                        } else {
                                            prefs.setMapType(localization).commit();
                                            // Unlike completeLogin, this path also stores gPhone
                                            // as the user's own phone, which updateMainGuardian
                                            // and containsCurrentUser compare against.
                                            prefs.setAccount(licenceResponse.getPhone()).setPassword(password).setEmail(licenceResponse.getEmail()).
                                                    setHasResetPwd(licenceResponse.getIsEdit() == 1).setSale(licenceResponse.getExist() == 1).
                                                    setMyPhone(licenceResponse.getgPhone()).commit();
                                            prefs.setGroupId(licenceResponse.getGroupId()).commit();
                                            prefs.setToSenderId("").commit();

                                            mainHandler.postDelayed(notifyServiceTask, 1000);
                                            boolean isOl = false;
                                            if (licenceResponse.getOnline() == 1) {
                                                isOl = true;
                                            }
                                            PupilInfo currPupil = new PupilInfo(licenceResponse.getPhone(), licenceResponse.getNickName(),
                                                    licenceResponse.getHdUrl(), licenceResponse.getEmail(), true, isOl, password,
                                                    false, licenceResponse.getIsValidity(), 2, licenceResponse.getEndValidTime(), "", "",
                                                    licenceResponse.getLocalization(), licenceResponse.getImsi(), licenceResponse.getCountryCode());
                                            PupilInfo info = pupilDao.findPupilByPhoneNum(licenceResponse.getPhone());
                                            if (info != null) {
                                                currPupil = new PupilInfo(info.getId(), licenceResponse.getPhone(), licenceResponse.getNickName(), licenceResponse.getHdUrl(),
                                                        licenceResponse.getEmail(), true, isOl, password, info.getIsTrack(),
                                                        licenceResponse.getIsValidity(), info.getAuthorization(),
                                                        licenceResponse.getEndValidTime(), info.getLogoUrl(), info.getProductName(), licenceResponse.getLocalization(),
                                                        licenceResponse.getImsi(), licenceResponse.getCountryCode());
                                                pupilDao.modifyPupil(currPupil);
                                                pupilDao.setCurrPupil(currPupil);
                                            } else {
                                                pupilDao.addPupil(currPupil);
                                                pupilDao.setCurrPupil(currPupil);
                                            }
                                            mainHandler.postAtTime(hdUrlTask, 3000);
                                            /** 登陆成功需要重新 或者 加载数据*/
                                            GalbsAllData.setHdConfigNull();
                                            GalbsAllData.setAppConfigNull();
                                            GalbsAllData.setNoOperationCfgNull();

                                            // isEdit 0, stored above as hasResetPwd false, fetches
                                            // the app config. It then applies the tracking
                                            // defaults, updates the main-guardian flag and opens
                                            // the modify-password screen instead of Main. This
                                            // path does not set the logged-in flag.
                                            if (licenceResponse.getIsEdit() == 0) {
                                                GalbsAllData.getAppConfig(Activity_login.this, new GalbsAllData.GetGalbsAllDataCallBack() {
                                                    @Override
                                                    public void onSuccess(boolean isSuccess) {
                                                        if (isSuccess) {
                                                            AppConfigration config = GalbsAllData.getAppConfig();


                                                            // A zero interval becomes 15 and a zero end becomes
                                                            // 24; the start value is kept as sent.
                                                            if (config.track_Interval == 0) {
                                                                config.track_Interval = 15;
                                                            }

                                                            if (config.track_End == 0) {
                                                                config.track_End = 24;
                                                            }
                                                            prefs.setTrackIntervalTime(config.track_Interval)
                                                                    .setTrackTimeStart(config.track_Start)
                                                                    .setTrackTimeEnd(config.track_End)
                                                                    .setTrackSwitch(config.track == 0 ? false : true)
                                                                    .commit();

                                                            Activity_login.updateMainGuardian(config.guardianItems);

                                                            openModifyPassword();
                                                        } else {
                                                            Toast.makeText(Activity_login.this, getString(R.string.data_error_and_contact_customer_service), Toast.LENGTH_LONG).show();
                                                        }
                                                    }

                                                    @Override
                                                    public void onFailue(int errorCode, Throwable error) {
                                                        ErrorReporter.report(Activity_login.this, TAG,
                                                                ErrorReporter.NETWORK_FAILURE);
                                                    }
                                                });
                                            } else {
                                                // Any non-zero isEdit marks the user as logged in,
                                                // notifies KernelService and opens Main, which also
                                                // finishes this activity.
                                                prefs.setLoggedIn(true).commit();
                                                if (KernelService.handler != null) {
                                                    Message msgSettingChanged = new Message();
                                                    msgSettingChanged.what = 1;
                                                    KernelService.handler.sendMessage(msgSettingChanged);
                                                }

                                                openActivity(Main.class);

                                            }
                                        }
                                    }
                                } else if (state == -1010106) {
                                    // Clears the device activation for the entered account. With
                                    // isCallActivate it shows the activation prompt; otherwise it
                                    // enters Main with the locally typed account and password.
                                    loginSucceeded = false;
                                    prefs.setDeviceActivateState(account, false);
                                    if (isCallActivate) {
                                        showActivateRemind();
                                    } else {
                                        enterMainWithLocalAccount();
                                    }
                                } else if (state == -1010108) {
                                    showInitMonitoredDialog(account);
                                } else {
                                    // Any other state code is handed to ErrorReporter as it is.
                                    ErrorReporter.report(Activity_login.this, TAG,
                                            state);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Parse errors and other exceptions from the branches above are
                            // reported as a network failure through onFailure. hideProgress then
                            // runs a second time below, where it does nothing.
                            onFailure(arg0, arg1, arg2, e);
                        }
                        hideProgress();
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable e) {
                        Log.d(TAG, "login onFailure ");
                        hideProgress();
                        ErrorReporter.report(Activity_login.this, TAG,
                                ErrorReporter.NETWORK_FAILURE);
                    }
                });
    }

    /**
     * Stores whether the saved own phone matches a guardian entry with isMain equal to 1. A null
     * or empty list, or no match, stores false. The loop does not stop at the first match, so any
     * matching main entry makes the result true.
     */
    public static void updateMainGuardian(List<AppConfigration.JsonGuardian> guardianItems) {
        boolean isMain = false;
        if (null != guardianItems && guardianItems.size() > 0) {
            String phone = AppPreferences.getInstance().getMyPhone();
            for (int i = 0; i < guardianItems.size(); i++) {
                if (TextUtils.equals(phone, guardianItems.get(i).guardian)) {
                    if (guardianItems.get(i).isMain == 1) {
                        isMain = true;
                    }
                }
            }
        }
        AppPreferences.getInstance().setMainGuardian(isMain).commit();
    }

    /**
     * Posts INIT_MONITORED_INFO for phone with an empty body. A reply with state 1 clears the
     * local data for that phone. Unlike requestLogin, it shows or hides no progress dialog.
     */
    private void requestInitMonitoredInfo(final String phone) {
        ServiceRequest request = new ServiceRequest(Activity_login.this,
                RequestCode.ModuleType.USER_MANAGER, RequestCode.CommandType.INIT_MONITORED_INFO);
        request.phone = phone;
        EmptyMessage message = new EmptyMessage(request);
        final byte[] bytes = message.getWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        String url = getResources().getString(R.string.url_user_manager);
        HttpHelper.post(Activity_login.this, url, entity, null,
                new com.loopj.android.http.AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        try {
                            String json = new String(arg2, "UTF-8");
                            Log.d(TAG, json);
                            if (!TextUtils.isEmpty(json)) {
                                GeneralResponse response = JsonParser.fromJson(json, GeneralResponse.class);
                                if (response.getState() == 1) {
                                    clearLocalData(phone);
                                }
                            }
                        } catch (Exception e) {
                            onFailure(arg0, arg1, arg2, e);
                        }
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable e) {
                        ErrorReporter.report(Activity_login.this, TAG,
                                ErrorReporter.NETWORK_FAILURE);
                    }
                });
    }

    /**
     * Returns true when any guardian entry equals the saved own phone, whatever its isMain value,
     * and stops at the first match. A null or empty list gives false.
     */
    public static boolean containsCurrentUser(List<AppConfigration.JsonGuardian> guardianItems) {
        boolean isContainsUser = false;
        if (null != guardianItems && guardianItems.size() > 0) {
            String phone = AppPreferences.getInstance().getMyPhone();
            for (int i = 0; i < guardianItems.size(); i++) {
                if (TextUtils.equals(phone, guardianItems.get(i).guardian)) {
                    isContainsUser = true;
                    break;
                }
            }
        }
        return isContainsUser;
    }

    /**
     * Resets the stored SIM state to 0, empties both message stores, and deletes the pupil records
     * for the given phone and for the device's own number.
     */
    private void clearLocalData(String phone) {
        prefs.setSimState(0).commit();
        MsgGroupDaoImpl.getInstance().clearMsgs();
        MsgDaoImpl.getInstance().clearMsgs();
        pupilDao.deleteByPhoneNum(phone);
        String deviceNumber = PhoneInfo.getPhoneNumber(this);
        pupilDao.deleteByPhoneNum(deviceNumber);
    }

    /**
     * Shows tip in tipsText, or the password help text when tip is empty. Seven seconds later it
     * restores the default login tip and closes all dialogs. Each call posts its own restore, so
     * repeated taps queue several restores.
     */
    private void showLoginTips(String tip) {
        if (TextUtils.isEmpty(tip)) {
            tip = getString(R.string.login_pwd_help_tips);
        }
        tipsText.setText(tip);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tipsText.setText(getString(R.string.login_tips));
                DialogHelper.dismissAllDialogs();
            }
        }, 7000);
    }

    // Chooses the activation prompt by the device's software version
    private void checkSoftVersion(final String softVersion) {
        // A null or empty version shows the SMS prompt. A numeric version of at least 2179 shows
        // the activation dialog, and a lower one the SMS prompt. A non-numeric version is printed
        // and also falls back to the SMS prompt.
        if (softVersion == null || TextUtils.isEmpty(softVersion)) {
            showSmsRemind();
            return;
        }
        try {
            if (Integer.valueOf(softVersion) >= 2179) {
                showActivateRemind();
            } else {
                showSmsRemind();
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            showSmsRemind();
        }

    }

    /**
     * The flag is written as false before the dialog appears, so the theme dialog shows only while
     * is_first_use is missing or true, even if the user dismisses it.
     */
    private void checkFirstUse() {
        if (themePrefs.getBoolean("is_first_use", true)) {
            themePrefs.edit().putBoolean("is_first_use", false).commit();
            showThemeDialog();
        }
    }

    /**
     * The first button opens SwitchAppThemeActivity and closes the dialogs; the second only closes
     * them.
     */
    private void showThemeDialog() {
        DialogHelper.showMessageDialogWithButtons(
                this, getString(R.string.setting_theme_dialog_title),
                getString(R.string.setting_theme_dialog_message),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(Activity_login.this, SwitchAppThemeActivity.class);
                        startActivity(intent);
                        DialogHelper.dismissAllDialogs();
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.dismissAllDialogs();
                    }
                }
        );
    }


    /**
     * Called in onCreate before any setContentView, and hands the window styling to the
     * application with the NoTitle mode.
     */
    private void applyTitleStyle() {
        ((GalbsApplication) getApplication()).applyTheme(AppEnums.TitleMode.NoTitle, this);
    }

    // login method
    private void doLogin() {
        // A login needs a stored IMSI. checkSimState stores one only in its case 6, so an empty
        // value blocks the attempt with a toast.
        if (TextUtils.equals(prefs.getImsi(), "")) {
            Toast.makeText(Activity_login.this, getString(R.string.imsi_invalid), Toast.LENGTH_SHORT).show();
        } else {
            countryCodeText = countryCodeInput.getText().toString();
            // contains is checked on the trimmed text and the "-1" check on the raw text. Codes
            // read from entries without a colon are rejected.
            if (!countryCodes.contains(countryCodeText.trim()) || countryCodeText.equals("-1")) {
                ToastUtils.show(Activity_login.this, getResources().getString(R.string.country_area_code_is_invalide));
            } else {
                final String name = phoneInput.getText().toString();
                final String pwd = passwordInput.getText().toString();
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
                    if (InputValidator.getInstance().isValidAccount(name)) {
                        showProgress();
                        // The worker thread sleeps two seconds and then sends message 1 with user
                        // and password in its Bundle. The handler calls loginAfterCallPermission
                        // on the main thread. The progress dialog is already showing during the
                        // wait.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(2000);
                                    Message msgHandle = new Message();
                                    msgHandle.what = 1;
                                    Bundle bundle = new Bundle();
                                    bundle.putString("user", name);
                                    bundle.putString("password", pwd);
                                    msgHandle.setData(bundle);
                                    mainHandler.sendMessage(msgHandle);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        Toast.makeText(Activity_login.this, getString(R.string.input_account_format_error), Toast.LENGTH_SHORT).show();
                    }
                } else if (TextUtils.isEmpty(name)) {
                    Toast.makeText(Activity_login.this, getString(R.string.input_account_name_not_empty), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(Activity_login.this, getString(R.string.input_password_not_empty), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Binds the views and listeners, fills in the saved phone and its saved country code, and
     * builds the progress dialog. It must run after setContentView and after initCountryCodes.
     * Setting the saved country code fires areaCodeWatcher, which reads countryCodes.
     */
    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.ET_lg_number);
        activateText = (TextView) findViewById(R.id.activate_device_or_app);
        tipsText = (TextView) findViewById(R.id.tips_tv);
        // 设置监听
        phoneInput.addTextChangedListener(new IntervalTextWatcher(
                15, phoneInput, context));


        String phone = prefs.getAccount();
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
            Editable etext = phoneInput.getText();
            // Moves the cursor to the end of the prefilled number.
            Selection.setSelection(etext, etext.length());
        }

        // Inflated without a parent. showProgress sets it as the dialog's content each time the
        // dialog is shown.
        loadingView = LayoutInflater.from(this).inflate(R.layout.dialog_login_state, null);
        progressDialog = new ProgressDialog(this, R.style.loading_dialog);
        dialogWindow = progressDialog.getWindow();
        progressDialog.setCanceledOnTouchOutside(false);
        loadingImage = (ImageView) loadingView.findViewById(R.id.loading_img);
        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();

        passwordInput = (EditText) findViewById(R.id.ET_lg_pwd);
        loginButton = (Button) findViewById(R.id.BT_lg_login);
        forgotPasswordText = (TextView) findViewById(R.id.how_get_pwd_text);
        scanLayout = (LinearLayout) findViewById(R.id.ET_scan_number);
        scanLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scanQrCode();
            }
        });

        helpIcon = (ImageView) findViewById(R.id.ET_help);
        passwordHelpLayout = (LinearLayout) findViewById(R.id.password_help);
        helpIcon.setOnClickListener(this);
        passwordHelpLayout.setOnClickListener(this);
        // login event
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        forgotPasswordText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // forget my password
                Intent intent = new Intent(Activity_login.this,
                        ActivityResetPassword.class);
                startActivity(intent);
            }
        });

        // activate device or app
        activateText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_login.this,
                        ActivateDeviceOrApp.class);
                startActivity(intent);
            }
        });
        areaCodeLayout = (RelativeLayout) findViewById(R.id.go_to_set_area_code_layout);
        areaCodeText = (TextView) findViewById(R.id.get_device_area_code);
        countryCodeInput = (EditText) findViewById(R.id.input_country_code);
        countryCodeInput.addTextChangedListener(areaCodeWatcher);
        areaCodeLayout.setOnClickListener(this);
        // The country code is looked up under the saved account. It is present only after a full
        // login has stored it with saveSetting.
        String setCountryCode = prefs.getSetting(prefs.getAccount());
        if (!TextUtils.isEmpty(setCountryCode)) {
            countryCodeInput.setText(setCountryCode);
        }
        phoneInput.requestFocus();
        phoneInput.setSelection(phoneInput.getText().toString().length());
    }

    /**
     * A dialog that is already showing is dismissed first, so each call shows it afresh. The
     * content view is set after show, and the window is pinned to the bottom. The animation is
     * stopped and started again so that each show restarts it.
     */
    private void showProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog.show();
            progressDialog.setContentView(loadingView);
            dialogWindow.setGravity(Gravity.BOTTOM);
            if (loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
            loadingAnimation.start();
        }
    }

    /**
     * Does nothing when the dialog is null or hidden; otherwise it dismisses the dialog and stops
     * the animation.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (loadingAnimation.isRunning()) {
                loadingAnimation.stop();
            }
        }
    }

    /**
     * Uses the Chinese country list for CN, HK and TW locales and the English list otherwise.
     * countryCodes is then built index by index from entries of the form name:code. For example,
     * an entry ending in :852 gives 852 at the same index, and an entry without a colon gives
     * "-1", so both lists stay the same length. It reads the context field, which onCreate sets
     * first.
     */
    private void initCountryCodes() {
        String country = getResources().getConfiguration().locale.getCountry();
        if (country == null) {
            language = AppEnums.Language.English;
        }
        if (country.equals("CN") || country.equals("HK") || country.equals("TW")) {
            language = AppEnums.Language.Chinese;
        } else {
            language = AppEnums.Language.English;
        }
        countryNames = new ArrayList<String>();
        if (AppEnums.Language.Chinese == language) {
            countryNames = Arrays.asList(context.getResources().getStringArray(R.array.all_country_chinese));
        } else {
            countryNames = Arrays.asList(context.getResources().getStringArray(R.array.all_country_english));
        }
        countryCodes = new ArrayList<String>();
        for (int i = 0; i < countryNames.size(); i++) {
            if (countryNames.get(i).contains(":")) {
                countryCodes.add(i, countryNames.get(i).split(":")[1]);
            } else {
                countryCodes.add(i, "-1");
            }
        }
    }

    /**
     * Copies the current login prefs into the last-user map, but only when a current pupil exists.
     * requestLogin calls it before overwriting those prefs, so the map describes the previous
     * login.
     */
    private void saveUserState() {
        PupilInfo info = PupilInfoDaoImpl.getInstance().getCurrPupil();
        if (info != null) {
            Map<AppPreferences.UserInfoField, String> userMap = new HashMap<AppPreferences.UserInfoField, String>();
            userMap.put(AppPreferences.UserInfoField.Map_Type, prefs.getMapType() + "");
            userMap.put(AppPreferences.UserInfoField.User_Name, prefs.getAccount());
            userMap.put(AppPreferences.UserInfoField.Pass_Word, prefs.getPassword());
            userMap.put(AppPreferences.UserInfoField.User_Email, prefs.getEmail());
            userMap.put(AppPreferences.UserInfoField.Has_Ret_Password, prefs.hasResetPwd() + "");
            userMap.put(AppPreferences.UserInfoField.Is_Sale, prefs.isSale() + "");
            userMap.put(AppPreferences.UserInfoField.My_Phone_Number, prefs.getMyPhone());
            userMap.put(AppPreferences.UserInfoField.Group_Id, prefs.getGroupId());
            userMap.put(AppPreferences.UserInfoField.Is_LogIn, prefs.isLoggedIn()
                    + "");

            prefs.setLastUserInfo(userMap);
        }
    }

    /**
     * Saves the typed account and password and opens Main with CLEAR_TOP and NEW_TASK, with no
     * server data. It is reached for reply state -1010106 when isCallActivate is false.
     */
    private void enterMainWithLocalAccount() {
        String pwd = password;
        String number = account;
        prefs.setAccount(number).commit();
        prefs.setPassword(pwd).commit();
        Intent intent = new Intent(Activity_login.this, Main.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the modify-password screen without finishing this activity, then closes the load-data
     * dialog if it is showing.
     */
    private void openModifyPassword() {
        Intent in = new Intent(Activity_login.this, activity_mod_pwd.class);
        startActivity(in);
        if (loadDataDialog != null && loadDataDialog.isShowing()) {
            loadDataDialog.dismiss();
        }
    }

    /**
     * Set from each login reply and read by showLoadDataDialog to choose the dialog mode.
     */
    private boolean loginSucceeded = false;
    private boolean isExistingUser = false;

    /**
     * Builds the dialog in mode 2 when the last login failed, and in mode 1 when it succeeded for
     * a user whose reply had exist 0.
     */
    private void showLoadDataDialog() {
        if (!loginSucceeded) {
            loadDataDialog = new LoadDataProgressDialog(this, 2);
        } else if (!isExistingUser) {
            loadDataDialog = new LoadDataProgressDialog(this, 1);
        }
        loadDataDialog.setListener(loadDataListener);
        //不允许点击back键
        loadDataDialog.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                return true;
            }
        });
        loadDataDialog.show();

    }

    /**
     * Records a summary of PhoneInfo's SIM state in prefs. Case 2 stores -1, any unlisted state
     * stores -2, and case 6 compares IMSIs and shares the device identifiers.
     */
    private void checkSimState() {
        PhoneInfo pi = PhoneInfo.getInstance(Activity_login.this);
        int simState = pi.getSimState();

        switch (simState) {
            case 2:
                prefs.setSimState(-1).commit();
                break;
            case 6:
                String imsiLast = prefs.getImsi();
                String imsiCurrent = PhoneInfo.getImsi(Activity_login.this);
                String imei = PhoneInfo.getImei(Activity_login.this);
                // Stores SIM state 1 when a previous IMSI exists and differs from the current one,
                // and 0 otherwise. For example, a first run with no stored IMSI stores 0.
                if (!TextUtils.isEmpty(imsiLast) && !imsiLast.equals(imsiCurrent)) {
                    prefs.setSimState(1).commit();
                } else {
                    prefs.setSimState(0).commit();
                }
                // Saving the current IMSI lets doLogin's IMSI check pass. The same IMSI and IMEI
                // are passed to PushManager and DeviceSettings before KernelService is started.
                prefs.setImsi(imsiCurrent).commit();
                prefs.setImsiStateIndex(simState).commit();
                PushManager.getInstance().bindImsi(imsiCurrent);
                PushManager.getInstance().setImei(imei);
                DeviceSettings.getInstance(getApplication()).setImsi(imsiCurrent);
                DeviceSettings.getInstance(getApplication()).setImei(imei);
                DeviceSettings.getInstance(getApplication()).setSimState(simState);
                startService(new Intent(Activity_login.this, KernelService.class));
                break;
            default:
                prefs.setSimState(-2).commit();
                break;
        }

    }

    /**
     * OK sends the activation SMS and closes the dialogs; cancel only closes them.
     */
    private void showActivateRemind() {

        OnClickListener okListener = new OnClickListener() {
            public void onClick(View v) {
                sendActivateSms();
                DialogHelper.dismissAllDialogs();
            }
        };

        OnClickListener cancelListener = new OnClickListener() {
            public void onClick(View v) {
                DialogHelper.dismissAllDialogs();
            }
        };

        DialogHelper.showOptionsDialog(Activity_login.this
                , getResources().getString(R.string.do_sale)
                , R.string.send_activate_sms_remind, okListener, cancelListener);
    }

    /**
     * Sends the activation SMS to the entered number with the chosen country code.
     */
    private void sendActivateSms() {
        // An empty phone shows a toast. Otherwise the body is built from the trimmed phone and the
        // device id, and sent to "+", the untrimmed country code and the phone. For example, code
        // 44 and phone 123456 give +44123456.
        final String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(Activity_login.this, getString(R.string.input_account_name_not_empty), Toast.LENGTH_SHORT).show();
        } else {
            String command = CommandBuilder.FSXL(phone.trim(), DeviceInfo.getDeviceId(Activity_login.this));
            sendSms(command, "+" + countryCodeInput.getText().toString() + phone.trim());
        }
    }

    /**
     * Uses the same prompt text as showActivateRemind, but OK sends the verification SMS instead.
     */
    private void showSmsRemind() {

        OnClickListener okListener = new OnClickListener() {
            public void onClick(View v) {
                sendVerifySms();
                DialogHelper.dismissAllDialogs();
            }
        };

        OnClickListener cancelListener = new OnClickListener() {
            public void onClick(View v) {
                DialogHelper.dismissAllDialogs();
            }
        };
        DialogHelper.showOptionsDialog(Activity_login.this
                , getResources().getString(R.string.do_sale)
                , R.string.send_activate_sms_remind, okListener, cancelListener);
    }

    private void sendVerifySms() {

        // Gets the recipient from DeviceInfo, starting from the last stored value. The callback
        // stores the value it reports, for use next time. The SMS body is the device id alone.
        String serverNumber = DeviceInfo.getDeviceIdWithCallback(prefs.getLastSeverSmsNumber(), new DeviceInfo.ResultListener() {
            @Override
            public void onResult(int value) {
                prefs.setLastSeverSmsNumber(value);
            }
        });
        sendSms(DeviceInfo.getDeviceId(Activity_login.this), serverNumber);
    }

    /**
     * With camera permission it opens CaptureActivity for request 999. Without it, it requests the
     * permission under code 125, and this method runs again once the permission is granted.
     */
    @AfterPermissionGranted(125)
    public void scanQrCode() {
        if (EasyPermissions.hasPermissions(this, "android.permission.CAMERA")) {
            Intent intent = new Intent(this, CaptureActivity.class);
            startActivityForResult(intent, 999);
        } else {
            String[] perms = {"android.permission.CAMERA"};
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera),
                    125, perms);
        }
    }

    /**
     * 发送短信
     *
     * @param cmd
     */
    public void sendSms(String cmd, String phoneNum) {
        // Stores account and password as the last-activate pair, because onLoadFinish logs in
        // again with them. The sent flag is set only after startActivity returns, so onResume
        // shows the load-data dialog when the user comes back. On a SecurityException the flag
        // stays unset.
        try {
            prefs.setLastActivateNumber(account);
            prefs.setLastActivatePassword(password);
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
                    + phoneNum));
            intent.putExtra("sms_body", cmd);
            startActivity(intent);
            prefs.setAlreadySendSms(true);
        } catch (SecurityException exception) {
            exception.printStackTrace();
            System.out.println(getString(R.string.system_permission_refuse));
        }
    }

    /**
     * Refreshes the SIM state at start-up when both phone permissions are held; otherwise it
     * requests them under code 129, and this method runs again after they are granted.
     */
    @AfterPermissionGranted(129)
    public void checkPhonePermission() {
        String[] perms = {"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"};
        if (EasyPermissions.hasPermissions(this, perms)) {
            checkSimState();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_call), 129, perms);
        }
    }

    /**
     * Only requests the SMS permissions under code 127; nothing runs when they are already held.
     */
    @AfterPermissionGranted(127)
    public void checkSmsPermission() {
        String[] perms = {"android.permission.SEND_SMS", "android.permission.READ_SMS"};
        if (EasyPermissions.hasPermissions(this, perms)) {
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_sms), 127, perms);
        }
    }

    /**
     * Reached from handler message 1. With both phone permissions it refreshes the SIM state and
     * logs in with isCallActivate true. Otherwise it hides the progress dialog and requests the
     * permissions under 122; once granted, this method runs again with the account and password
     * fields already set.
     */
    @AfterPermissionGranted(122)
    public void loginAfterCallPermission() {
        String[] perms = {"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"};
        if (EasyPermissions.hasPermissions(this, perms)) {
            checkSimState();
            requestLogin(account, password, true);
        } else {
            hideProgress();
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_call), 122, perms);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan result of 1 must carry JSON with an IPhone string. The number goes into the phone
        // box, and its last six characters become the password before doLogin runs. For example, a
        // value ending in 123456 gives the password 123456.
        if (requestCode == 999) {
            if (resultCode == 1) {
                scanResult = data.getStringExtra("webLoginCode");
                String mIPhone;
                try {
                    mIPhone = new JSONObject(scanResult).getString("IPhone");
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Activity_login.this, getString(R.string.scan_error), Toast.LENGTH_LONG).show();
                    return;
                }
                if ("".equals(mIPhone.trim())) {
                    Toast.makeText(Activity_login.this, getString(R.string.scan_result_emtpy), Toast.LENGTH_LONG).show();
                } else {
                    phoneInput.setText(mIPhone.trim());
                    String defaultPwd = mIPhone.trim().substring(mIPhone.trim().length() - 6, mIPhone.trim().length());
                    passwordInput.setText(defaultPwd);
                    doLogin();
                }
                Log.i(TAG, "goto Activity_login");
            }
        } else if (requestCode == 3) {
            // The area-selection result is "name:code", and only two-part values are used. The
            // skip flag is set before the code is written, so the watcher keeps the name set here.
            if (resultCode == 5) {
                Bundle bundle = data.getExtras();
                String countryNameAndCode = bundle.getString("area_code_flag");
                String token[] = countryNameAndCode.split(":");
                if (token != null && 2 == token.length) {
                    skipAreaCodeWatch = true;
                    areaCodeText.setText(token[0]);
                    countryCodeInput.setText(token[1]);
                    countryCodeInput.requestFocus();
                    countryCodeInput.setSelection(token[1].length());
                }
            }
        } else if (requestCode == 6) {
            // Like onResume, this consumes a pending sent-SMS flag and then shows the load-data
            // dialog.
            getIntent();
            if (prefs.isAlreadySendSms()) {
                prefs.setAlreadySendSms(false);
                showLoadDataDialog();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the area selection for request 3, which onActivityResult handles with result
            // code 5.
            case R.id.go_to_set_area_code_layout://选择国家
                Intent intent = new Intent(Activity_login.this, SelectAreaCodeActivity.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.ET_help:
                showLoginTips(getString(R.string.dialog_tips));
                break;

            case R.id.password_help:
                showLoginTips(getString(R.string.login_pwd_help_tips));
                break;
            default:
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. context and mainHandler are set before initCountryCodes and
        // initViews use them. The form is skipped only when from_flag is not 1 and the saved
        // account is logged in and both device- and app-activated; in that case Main opens and
        // this activity finishes. The permission checks and the first-use check run on every path.
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().add(this);
        themePrefs = getApplicationContext().getSharedPreferences("theme_configure", Context.MODE_PRIVATE);
        // 隐藏标题栏
        applyTitleStyle();
        context = this;
        mainHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg != null) {
                    switch (msg.what) {
                        // Message 1 comes from doLogin's worker thread and carries the typed user
                        // and password.
                        case 1:

                            account = msg.getData().getString("user");
                            password = msg.getData().getString("password");
                            loginAfterCallPermission();
                            break;

                        default:
                            break;
                    }
                }
            }
        };
        scanResult = "";
        // 取出启动的意图
        launchIntent = getIntent();
        if (launchIntent != null) {
            fromFlag = launchIntent.getIntExtra("from_flag", 2);
        }
        if (fromFlag == 1) {
            setContentView(R.layout.activity_login);
            initCountryCodes();
            initViews();
        } else if (prefs.isLoggedIn()
                && prefs.isDeviceActivated(prefs.getAccount())
                && prefs.isAppActivated(prefs.getAccount())) {// 已登录
            openActivity(Main.class);
        } else {
            setContentView(R.layout.activity_login);
            initCountryCodes();
            initViews();
            // Only the plain form path resets the stored SIM state to 0 before the permission
            // checks run.
            prefs.setSimState(0).commit();
        }
        checkSmsPermission();
        checkPhonePermission();
        checkFirstUse();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending task and message from the static handler, including the delayed
        // tips restore and the notify task.
        mainHandler.removeCallbacksAndMessages(null);
        ActivityStack.getInstance().remove(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下键盘上返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // With from_flag 2, Back moves the whole task to the background; the event is still
            // passed to super afterwards.
            if (fromFlag == 2) {
                moveTaskToBack(true);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());

        // EasyPermissions shows a dialog that leads to the app settings when any denied permission
        // is marked never ask again.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.rationale_ask_again),
                R.string.setting, R.string.cancel, perms);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d(TAG, "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //交给权限库处理结果
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag set in sendSms is cleared before the dialog is shown, so later resumes do not
        // open it again.
        if (prefs.isAlreadySendSms()) {
            prefs.setAlreadySendSms(false);
            showLoadDataDialog();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Makes sure the progress dialog is closed whenever the screen stops, including when
        // another activity opens in front of it.
        hideProgress();
    }
}
