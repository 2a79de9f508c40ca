/*
 * Shows a device's settings, fetched over HTTP, as rows, labels and on/off switches, caches the
 * results in the shared GalbsAllData app config, and sends changes back to the device. Each load
 * method posts an EmptyMessage inquiry built from a ServiceRequest. When the reply's state is 1,
 * it writes the values into the config and redraws its view. Each set method posts a typed request
 * plus a CommandBuilder command string through GAlHttp, and it changes the cache and icon only
 * after the server answers with state 1. refreshUi runs on resume and whenever the fragment is
 * shown again; it starts the inquiries and shows or hides rows according to hardware config flags.
 * A Timer task and later callbacks send messages to the static uiHandler, which reloads alarm type
 * and power mode or redraws the on/off time label.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.commons.util.NetworkChecker;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.model.TimeRange;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.dialogs.TimePickerDialog;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.HardwardConfig;
import com.quamevia.galbs2.entity.InqiuryAlarmTypeResp;
import com.quamevia.galbs2.entity.InqiuryFriendSettingResp;
import com.quamevia.galbs2.entity.InqiuryPoweModeResp;
import com.quamevia.galbs2.entity.InqiurySleepSettingResp;
import com.quamevia.galbs2.entity.InquirTemperatureCfgRsp;
import com.quamevia.galbs2.entity.InquiryBloodCfgRes;
import com.quamevia.galbs2.entity.InquiryPedemoterCfgRsp;
import com.quamevia.galbs2.entity.InquiryTQDataResp;
import com.quamevia.galbs2.entity.InquiryTimerOnOffRes;
import com.quamevia.galbs2.message.EmptyMessage;
import com.quamevia.galbs2.message.ModeSwitchMessage;
import com.quamevia.galbs2.message.PairingStatusMessage;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.message.TimeOnOffSetRequest;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorReporter;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import static com.quamevia.galbs2.message.RequestCode.CommandType.HEALTH_BLOOD_SETTING_INQUIRE;
import static com.quamevia.galbs2.message.RequestCode.CommandType.HEALTH_PEDOMETER_SETTING_INQUIRE;
import static com.quamevia.galbs2.message.RequestCode.CommandType.HEALTH_SLEEP_SETTINT_INQUIRE;
import static com.quamevia.galbs2.message.RequestCode.CommandType.HEALTH_SLEEP_SWITCH;
import static com.quamevia.galbs2.message.RequestCode.CommandType.HEALTH_THERMOMETER_SETTINT_INQUIRE;
import static com.quamevia.galbs2.message.RequestCode.CommandType.SETTING_FRIEND_ON_OFF_INQUIRE;
import static com.quamevia.galbs2.message.RequestCode.CommandType.SETTING_FRIEND_ON_OFF_SET;
import static com.quamevia.galbs2.message.RequestCode.CommandType.SETTING_NOTIFICATION_TYPE_INQUIRE;
import static com.quamevia.galbs2.message.RequestCode.CommandType.SETTING_POWER_MODE_INQUIRE;
import static com.quamevia.galbs2.message.RequestCode.CommandType.SETTING_TIMEQUANTUM_TYPE_INQUIRE;
import static com.quamevia.galbs2.message.RequestCode.CommandType.SETTING_TIME_ON_OFF_INQUIRE;
import static com.quamevia.galbs2.message.RequestCode.CommandType.SETTING_TIME_ON_OFF_SET;
import static com.quamevia.galbs2.message.RequestCode.ModuleType.HEALTH;
import static com.quamevia.galbs2.message.RequestCode.ModuleType.SETTING;

/**
 * onCreateView sets up the views through initViews and then registers this fragment as the click
 * listener of every row and switch, so every tap arrives in onClick, which branches on the view
 * id.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout powerLayout = null;
    private RelativeLayout pedemoterLayout = null;
    private RelativeLayout bloodLayout = null;
    private RelativeLayout timeQuantumLayout;
    private RelativeLayout temperatureLayout = null;
    private RelativeLayout alarmLayout = null;
    TextView bloodText;
    TextView pedemoterText;
    ImageView pedemoterEnterIcon;
    ImageView temperatureEnterIcon;
    private TextView powerModeText = null;
    private TextView alarmTypeText = null;

    private Button againLoginButton;

    private RelativeLayout wifiLayout = null;
    private RelativeLayout sedentarinessLayout = null;
    private RelativeLayout sleepLayout = null;
    private ImageView sleepSwitch = null;
    private RelativeLayout friendLayout = null;
    private ImageView friendSwitch = null;
    private RelativeLayout timeOnOffLayout = null;

    private TextView timeOnOffText = null;

    private ImageView timeOnOffSwitch = null;
    private RelativeLayout spareLayout = null;
    private RelativeLayout themeSwitchLayout = null;
    private RelativeLayout languageSwitchLayout = null;
    private long lastClickTime = 0L;
    TextView temperatureText;
    TextView sedentarinessText;
    ImageView sedentarinessEnterIcon;
    TextView timeQuantumText;
    ImageView timeQuantumEnterIcon;

    ImageView bloodEnterIcon;
    TextView sleepText;
    TextView friendText;
    private View rootView;
    private Activity activity;
    private Timer refreshTimer;
    /**
     * Drawable resource ids read from the current theme in initViews. Every switch icon in this
     * class is drawn from these two, with one exception in loadSleepSetting.
     */
    private int openSwitchIcon;
    private int closeSwitchIcon;
    /**
     * Singleton preferences. It answers the activation, main-guardian and own-phone checks that
     * gate most taps in onClick and decide the re-login button in refreshUi.
     */
    private AppPreferences deviceManager = AppPreferences.getInstance();

    // periodically asks the handler to reload alarm type and power mode
    private TimerTask refreshTask = new TimerTask() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = Refresh_Alarm_Power_Mode;
            uiHandler.sendMessage(msg);
        }
    };

    /**
     * The value of msg.what that makes RefreshHandler reload alarm type and power mode in
     * update-only mode.
     */
    private static final int Refresh_Alarm_Power_Mode = 1;
    /**
     * The value of msg.what for a label redraw. Its msg.obj must hold the TimeRange to show.
     */
    public static final int Refresh_Time_On_Off = 2;
    /**
     * Static and replaced on each onCreateView. postTimeUpdate and the timer task send through
     * whatever handler was created last.
     */
    public static Handler uiHandler;
    private PupilInfoDaoImpl pupilInfoDao = PupilInfoDaoImpl.getInstance();
    /**
     * The request code that loadAlarmType(false) passes to startActivityForResult and that
     * onActivityResult matches. The power-mode picker uses the literal 1 instead.
     */
    private final static int TAKE_ALARM_TYPE_GET = 2;

    /**
     * Called by the dialog that pickTimeOnOff opens. It turns the four picked numbers into "HH:mm"
     * strings and sends them as a type 3 request.
     */
    TimePickerDialog.OnTimePickedListener timePickerListener = new TimePickerDialog.OnTimePickedListener() {
        @Override
        public boolean onTimePicked(int timeOnHour, int timeOnMinutes, int timeOffHour, int timeOffMinutes, int type) {
            String timeOn = "";
            // Numbers below 10 get a leading zero: hour 6 and minute 5 give "06:05", and hour 22
            // and minute 30 give "22:30".
            String timeOnHourStr = timeOnHour < 10 ? ("0" + timeOnHour) : timeOnHour + "";
            String timeOnMinuteStr = timeOnMinutes < 10 ? ("0" + timeOnMinutes) : timeOnMinutes + "";
            String timeOffHourStr = timeOffHour < 10 ? ("0" + timeOffHour) : timeOffHour + "";
            String timeOffMinuteStr = timeOffMinutes < 10 ? ("0" + timeOffMinutes) : timeOffMinutes + "";
            timeOn = timeOnHourStr + ":" + timeOnMinuteStr;
            String timeOff = timeOffHourStr + ":" + timeOffMinuteStr;
            // Type 3 stores both times and switches the schedule on; see setTimeOnOff.
            setTimeOnOff(3, timeOn, timeOff);
            return false;
        }

        @Override
        public boolean isBlocked() {
            return false;
        }
    };

    /**
     * Reads the sleep switch state from the health endpoint. On state 1 it caches isSleep and
     * draws the matching icon. If the reply has another state or fails to parse, it draws from the
     * cached isSleep, or the off icon when no config is loaded, and shows a failure toast.
     */
    private void loadSleepSetting() {
        ServiceRequest serviceRequest = new ServiceRequest(activity, HEALTH, HEALTH_SLEEP_SETTINT_INQUIRE);
        EmptyMessage message = new EmptyMessage(serviceRequest);
        // The serialized inquiry becomes the raw POST body.
        byte[] bytes = message.getWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        HttpHelper.post(activity, activity.getResources().getString(R.string.url_health_manager), entity, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // The switch is made visible when a reply arrives, even a failed one, so it can
                // still be tapped.
                sleepSwitch.setVisibility(View.VISIBLE);
                ErrorReporter.report(activity, "SettingFragment", ErrorReporter.NETWORK_FAILURE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBodyStr) {
                sleepSwitch.setVisibility(View.VISIBLE);
                try {
                    InqiurySleepSettingResp resp = JsonParser.fromJson(responseBodyStr, InqiurySleepSettingResp.class);
                    int state = resp.getState();
                    if (state == 1) {
                        // Without a loaded config only the icon changes; the value from the reply
                        // is not kept anywhere.
                        if (GalbsAllData.getAppConfig() != null) GalbsAllData.getAppConfig().isSleep = resp.getIsSleep();
                        if (resp.getIsSleep() == 1) {
                            sleepSwitch.setBackgroundResource(openSwitchIcon);
                        } else {
                            sleepSwitch.setBackgroundResource(closeSwitchIcon);
                        }
                    } else {
                        if(GalbsAllData.getAppConfig() != null){
                            if(GalbsAllData.getAppConfig().isSleep == 1){
                                sleepSwitch.setBackgroundResource(openSwitchIcon);
                            } else {
                                sleepSwitch.setBackgroundResource(closeSwitchIcon);
                            }
                        } else {
                            // In this branch the fixed switch_off drawable is used rather than the
                            // themed closeSwitchIcon.
                            sleepSwitch.setBackgroundResource(R.drawable.switch_off);
                        }
                        ToastUtils.show(activity, "获取数据失败");
                        ErrorReporter.report(activity, "SettingFragment", state);
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    if(GalbsAllData.getAppConfig() != null){
                        if(GalbsAllData.getAppConfig().isSleep == 1){
                            sleepSwitch.setBackgroundResource(openSwitchIcon);
                        } else {
                            sleepSwitch.setBackgroundResource(closeSwitchIcon);
                        }
                    } else {
                        sleepSwitch.setBackgroundResource(closeSwitchIcon);
                    }
                    ToastUtils.show(activity, "获取数据失败");
                }
            }
        });
    }

    /**
     * Maps mode 0 to 3 to a label. Any other value leaves the label as it was.
     */
    private void showPowerMode(int mode) {
        switch (mode) {
            case 0://省电
                powerModeText.setText(R.string.mode_power_save);
                break;
            case 1://平衡
                powerModeText.setText(R.string.mode_power_balance);
                break;
            case 2://性能
                powerModeText.setText(R.string.mode_power_performance);
                break;
            case 3://自定义
                powerModeText.setText(R.string.mode_power_custom);
                break;
        }

    }

    /**
     * Opens the picker preset to the given on and off times. The picked values come back through
     * timePickerListener.
     */
    private void showTimePicker(int timeOnHour, int timeOnMinutes, int timeOffHour, int timeOffMinutes, TimePickerDialog.OnTimePickedListener timePickerListener) {
        TimePickerDialog dialog = new TimePickerDialog(activity, timePickerListener);
        dialog.show(timeOnHour, timeOnMinutes, timeOffHour, timeOffMinutes, 1);
    }

    /**
     * Sends one schedule command. Type 1 switches it on with the given times, type 2 switches it
     * off, and type 3 stores new times and switches it on. Any other type leaves the command text
     * empty. The cache and switch icon change only when the reply has state 1.
     */
    private void setTimeOnOff(int type, final String timeOn, final String timeOff) {
        ServiceRequest serviceRequest = new ServiceRequest(activity, SETTING, SETTING_TIME_ON_OFF_SET);
        final TimeOnOffSetRequest requestMessage = new TimeOnOffSetRequest(serviceRequest, 2, type, timeOn, timeOff);
        final GAlHttp http = new GAlHttp(getString(R.string.url_setting_manager), requestMessage);
        String commandText = "";
        switch (type) {
            case 1:
                // Both time builders take the off time first and the on time second, the reverse
                // of this method's parameter order.
                commandText = CommandBuilder.KQKGJ(timeOff, timeOn);
                break;
            case 2:
                commandText = CommandBuilder.GBKGJ();
                break;
            case 3:
                commandText = CommandBuilder.SZKGJ(timeOff, timeOn);
                break;
            default:
                break;
        }
        // The callback reads this final copy of the type.
        final int finalType = type;
        http.post(activity, commandText, new GAlHttp.ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                ErrorReporter.report(activity, "SettingFragment", ErrorReporter.NETWORK_FAILURE);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    CommonResponse rsp = JsonParser.fromJson(responseBody, CommonResponse.class);
                    int state = rsp.getState();
                    if (1 == state) {
                        switch (finalType) {
                            case 1:
                                // With no loaded config the cache is skipped, but the icon and the
                                // tap state of the label still change.
                                if(GalbsAllData.getAppConfig() != null) {
                                    GalbsAllData.getAppConfig().isTimeSwitch = 1;
                                }
                                timeOnOffText.setClickable(true);
                                timeOnOffSwitch.setBackgroundResource(openSwitchIcon);
                                String initPrompt = activity.getResources().getString(R.string.open_close_time_init);
                                // If the label still shows the initial prompt (no times set yet),
                                // the default range 06:00 to 22:00 is drawn. These are the same
                                // defaults refreshTimeOnOff writes into the config.
                                if(timeOnOffText.getText().toString().equals(initPrompt)){
                                    postTimeUpdate("06:00", "22:00");
                                }
                                break;
                            case 2:
                                if(GalbsAllData.getAppConfig() != null) {
                                    GalbsAllData.getAppConfig().isTimeSwitch = 0;
                                }
                                timeOnOffText.setClickable(false);
                                timeOnOffSwitch.setBackgroundResource(closeSwitchIcon);
                                break;
                            case 3:
                                if (GalbsAllData.getAppConfig() != null) {
                                    GalbsAllData.getAppConfig().isTimeSwitch = 1;
                                    GalbsAllData.getAppConfig().powerOnTime = timeOn;
                                    GalbsAllData.getAppConfig().powerOffTime = timeOff;
                                }
                                timeOnOffText.setClickable(true);
                                timeOnOffSwitch.setBackgroundResource(openSwitchIcon);
                                // The label is redrawn through uiHandler rather than directly, so
                                // the handler drops the redraw when the fragment is not
                                // user-visible.
                                postTimeUpdate(timeOn, timeOff);
                                break;
                        }
                    } else {
                        // A state other than 1 leaves the cache and icon unchanged, so the switch
                        // keeps showing its old position.
                        ToastUtils.show(activity, "设置失败");
                        ErrorReporter.report(activity, "SettingFragment", state);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(activity, "设置失败");
                }
            }
        });
    }

    /**
     * Shows a titled dialog whose button closes every dialog DialogHelper is showing, not only
     * this one.
     */
    public static void showTipDialog(Context context, int resourceID, int contentID){
        DialogHelper.showTitledDialog(context, context.getResources().getString(resourceID), contentID, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.dismissAllDialogs();
            }
        });
    }

    /**
     * Must run before any load or refresh, because their callbacks dereference the view fields
     * filled here.
     */
    private void initViews(View view) {
        networkChecker = new NetworkChecker(activity);
        // Attribute order matters: index 0 is the close icon and index 1 is the open icon. When
        // the theme lacks an attribute, switch_off or switch_on is used instead.
        TypedArray styles = activity.obtainStyledAttributes(new int[]{R.attr.common_close_switch_icon, R.attr.common_open_switch_icon});
        this.closeSwitchIcon = styles.getResourceId(0, R.drawable.switch_off);
        this.openSwitchIcon = styles.getResourceId(1, R.drawable.switch_on);
        // A TypedArray is a shared resource and must be recycled after its values are read.
        styles.recycle();
        againLoginButton = (Button) view.findViewById(R.id.BT_again_login);
        powerModeText = ((TextView) view.findViewById(R.id.hint));
        alarmTypeText = ((TextView) view.findViewById(R.id.Alarmhint));
        sedentarinessText = (TextView) view.findViewById(R.id.TV_sedentariness);
        sedentarinessEnterIcon = (ImageView) view.findViewById(R.id.set_sedentariness);

        pedemoterText = (TextView) view.findViewById(R.id.TV_pedemoter);
        pedemoterEnterIcon = (ImageView) view.findViewById(R.id.set_pedemoter_enter);
        powerLayout = (RelativeLayout) view.findViewById(R.id.RL_power);
        timeQuantumLayout = (RelativeLayout) view.findViewById(R.id.RL_time_quantum);

        temperatureText = (TextView) view.findViewById(R.id.TV_temperature);
        temperatureEnterIcon = (ImageView)view.findViewById(R.id.set_temperature);
        bloodText = (TextView) view.findViewById(R.id.TV_blood);
        bloodEnterIcon = (ImageView) view.findViewById(R.id.set_blood_enter);

        timeOnOffLayout = (RelativeLayout) view.findViewById(R.id.RL_set_IV_set_time_on_off);

        timeOnOffText = (TextView) view.findViewById(R.id.TV_time_on_off);
        timeOnOffSwitch = (ImageView) view.findViewById(R.id.IV_set_on_off);

        timeQuantumText = (TextView) view.findViewById(R.id.TV_time_quantum);
        timeQuantumEnterIcon = (ImageView)view.findViewById(R.id.set_time_quantum);

        themeSwitchLayout = (RelativeLayout)view.findViewById(R.id.RL_app_theme_switch);
        languageSwitchLayout = (RelativeLayout) view.findViewById(R.id.RL_app_language_switch);

        pedemoterLayout = (RelativeLayout) view.findViewById(R.id.RL_pedemoter);
        bloodLayout = (RelativeLayout) view.findViewById(R.id.RL_blood);
        temperatureLayout = (RelativeLayout) view.findViewById(R.id.RL_temperature);
        alarmLayout = (RelativeLayout) view.findViewById(R.id.RL_Alarm);
        sedentarinessLayout = (RelativeLayout) view.findViewById(R.id.RL_sedentariness);
        wifiLayout = (RelativeLayout) view.findViewById(R.id.RL_wifi);
        sleepText = (TextView)view.findViewById(R.id.TV_sleep);
        sleepLayout = (RelativeLayout) view.findViewById(R.id.RL_sleep);
        // The sleep row itself does not react to taps; only the sleep switch image, which gets a
        // listener below, handles them.
        sleepLayout.setClickable(false);
        sleepSwitch = (ImageView) view.findViewById(R.id.set_sleep);
        friendText = (TextView)view.findViewById(R.id.TV_friend);
        friendLayout = (RelativeLayout) view.findViewById(R.id.RL_friend);
        // The same applies to the friend row: only friendSwitch handles taps.
        friendLayout.setClickable(false);
        friendSwitch = (ImageView) view.findViewById(R.id.set_friend);

        sedentarinessLayout.setOnClickListener(this);
        wifiLayout.setOnClickListener(this);
        sleepSwitch.setOnClickListener(this);
        friendSwitch.setOnClickListener(this);
        timeOnOffSwitch.setOnClickListener(this);
        powerLayout.setOnClickListener(this);
        timeOnOffText.setOnClickListener(this);
        alarmLayout.setOnClickListener(this);
        temperatureLayout.setOnClickListener(this);
        bloodLayout.setOnClickListener(this);
        pedemoterLayout.setOnClickListener(this);

        languageSwitchLayout.setOnClickListener(this);
        themeSwitchLayout.setOnClickListener(this);
        againLoginButton.setOnClickListener(this);

        timeQuantumLayout.setOnClickListener(this);
    }

    /**
     * Fills the open_close_time format with the on time, then the off time, and makes the label
     * tappable so the picker can be opened from it.
     */
    private void showTimeOnOff(TimeRange timeRange) {
        String format = activity.getResources().getString(R.string.open_close_time);
        String prompt = String.format(format, timeRange.getTimeOn(), timeRange.getTimeOff());
        timeOnOffText.setText(prompt);
        timeOnOffText.setClickable(true);
    }

    /**
     * With updateOnly true, the result is cached as batPat and the label is updated, and network
     * or parse failures show no toast. With false (a tap on the row), it opens
     * ActivityPowerModeSet with the current mode under request code 1. A reply with a state other
     * than 1 toasts and reports in both modes.
     */
    private void loadPowerMode(final Boolean updateOnly) {
        ServiceRequest serviceRequest = new ServiceRequest(activity, SETTING, SETTING_POWER_MODE_INQUIRE);
        EmptyMessage message = new EmptyMessage(serviceRequest);
        byte[] bytes = message.getWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        HttpHelper.post(activity, activity.getResources().getString(R.string.url_setting_manager), entity, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                if (!updateOnly)
                    ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                try {
                    InqiuryPoweModeResp response = JsonParser.fromJson(responseBody, InqiuryPoweModeResp.class);
                    int state = response.getState();
                    if (1 == state) {
                        if (updateOnly) {
                            if(GalbsAllData.getAppConfig() != null) GalbsAllData.getAppConfig().batPat = response.getPowerMode();
                            showPowerMode(response.getPowerMode());

                        } else {
                            Intent intent = new Intent(activity, ActivityPowerModeSet.class);
                            intent.putExtra("POWER_MODE_SET", response.getPowerMode());
                            startActivityForResult(intent, 1);
                        }
                    } else {
                        ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
                        ErrorReporter.report(activity, "SettingFragment", state);
                    }
                } catch (Exception e) {
                    if (!updateOnly)
                        ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
                }
            }
        });
    }

    /**
     * Wraps the two strings in a TimeRange and has the handler redraw the label. This way the
     * change takes the same visibility gate as the timer messages.
     */
    private void postTimeUpdate(String strTimeOn, String strTimeOff) {
        TimeRange timeRange = new TimeRange(strTimeOn, strTimeOff);
        Message message = uiHandler.obtainMessage();
        message.what = Refresh_Time_On_Off;
        message.obj = timeRange;
        uiHandler.sendMessage(message);
    }

    /**
     * Same pattern as loadSleepSetting, against the setting endpoint and the isFriend cache. When
     * the reply is not state 1 or cannot be parsed, it falls back to the cached value, or to the
     * off icon without a config.
     */
    private void loadFriendSetting() {
        ServiceRequest serviceRequest = new ServiceRequest(activity, SETTING, SETTING_FRIEND_ON_OFF_INQUIRE);
        EmptyMessage inquiryFriendSetting = new EmptyMessage(serviceRequest);
        byte[] bytes = inquiryFriendSetting.getWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        HttpHelper.post(activity, activity.getResources().getString(R.string.url_setting_manager), entity, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                friendSwitch.setVisibility(View.VISIBLE);
                ErrorReporter.report(activity, "SettingFragment", ErrorReporter.NETWORK_FAILURE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBodyStr) {
                friendSwitch.setVisibility(View.VISIBLE);
                try {
                    InqiuryFriendSettingResp resp = JsonParser.fromJson(responseBodyStr, InqiuryFriendSettingResp.class);
                    int state = resp.getState();
                    if (state == 1) {
                        if(GalbsAllData.getAppConfig() != null)  GalbsAllData.getAppConfig().isFriend = resp.getIsFriendSwitch();
                        if (resp.getIsFriendSwitch() == 1) {
                            friendSwitch.setBackgroundResource(openSwitchIcon);
                        } else {
                            friendSwitch.setBackgroundResource(closeSwitchIcon);
                        }
                    } else {
                        if(GalbsAllData.getAppConfig() != null) {
                            if(GalbsAllData.getAppConfig().isFriend == 1){
                                friendSwitch.setBackgroundResource(openSwitchIcon);
                            } else {
                                friendSwitch.setBackgroundResource(closeSwitchIcon);
                            }
                        } else {
                            friendSwitch.setBackgroundResource(closeSwitchIcon);
                        }
                        ToastUtils.show(activity, "获取数据失败");
                        ErrorReporter.report(activity, "SettingFragment", state);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(GalbsAllData.getAppConfig() != null) {
                        if(GalbsAllData.getAppConfig().isFriend == 1){
                            friendSwitch.setBackgroundResource(openSwitchIcon);
                        } else {
                            friendSwitch.setBackgroundResource(closeSwitchIcon);
                        }
                    } else {
                        friendSwitch.setBackgroundResource(closeSwitchIcon);
                    }
                    ToastUtils.show(activity, "获取数据失败");
                }
            }
        });
    }

    /**
     * Maps alarm type 1 to 3 to a label. Other values leave the label unchanged.
     */
    private void showAlarmType(int alarmType) {
        switch (alarmType) {
            case 1://网络加短信
                this.alarmTypeText.setText(R.string.network_sms);
                break;
            case 2://仅网络
                this.alarmTypeText.setText(R.string.only_network);
                break;
            case 3://仅短信
                this.alarmTypeText.setText(R.string.ony_sms);
                break;
        }
    }

    /**
     * Same two modes as loadPowerMode. Here a reply with a state other than 1 toasts only when the
     * user tapped, but it is reported in both modes. A tap opens ActivityAlarmReceiveType under
     * request code TAKE_ALARM_TYPE_GET.
     */
    private void loadAlarmType(final Boolean updateOnly) {
        ServiceRequest serviceRequest = new ServiceRequest(activity, SETTING, SETTING_NOTIFICATION_TYPE_INQUIRE);
        EmptyMessage message = new EmptyMessage(serviceRequest);
        byte[] bytes = message.getWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        HttpHelper.post(activity, activity.getResources().getString(R.string.url_setting_manager), entity, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                if (!updateOnly)
                    ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                InqiuryAlarmTypeResp response = null;
                try {
                    response = JsonParser.fromJson(responseBody, InqiuryAlarmTypeResp.class);
                    int state = response.getState();
                    if (1 == state) {
                        if (updateOnly) {
                            if(GalbsAllData.getAppConfig() != null) GalbsAllData.getAppConfig().msgRecType = response.getAlarmType();
                            showAlarmType(response.getAlarmType());
                        } else {
                            Intent intent = new Intent(activity, ActivityAlarmReceiveType.class);
                            intent.putExtra("ALARM_RECEIVE_TYPE_SET", response.getAlarmType());
                            startActivityForResult(intent, TAKE_ALARM_TYPE_GET);
                        }
                    } else {
                        if (!updateOnly)
                            ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
                        ErrorReporter.report(activity, "SettingFragment", state);
                    }
                } catch (Exception e) {
                    if (!updateOnly)
                        ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
                }
            }
        });
    }

    /**
     * On state 1 it copies the switch flag and both times into the config and lets
     * refreshTimeOnOff redraw the whole row from there. A state other than 1 is only reported,
     * with no toast, while a network or parse failure toasts.
     */
    private void loadTimeOnOff() {
        ServiceRequest serviceRequest = new ServiceRequest(activity, SETTING, SETTING_TIME_ON_OFF_INQUIRE);
        EmptyMessage message = new EmptyMessage(serviceRequest);
        byte[] bytes = message.getWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        HttpHelper.post(activity, activity.getResources().getString(R.string.url_setting_manager), entity, null, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                try {
                    InquiryTimerOnOffRes response = JsonParser.fromJson(responseBody, InquiryTimerOnOffRes.class);
                    int responseState = response.getState();
                    if (1 == responseState) {
                        if(GalbsAllData.getAppConfig() != null) {
                            GalbsAllData.getAppConfig().isTimeSwitch = response.getIsTimeSwitch();
                            GalbsAllData.getAppConfig().powerOnTime = response.getPowerOnTime();
                            GalbsAllData.getAppConfig().powerOffTime = response.getPowerOffTime();
                        }
                        refreshTimeOnOff();
                    } else {
                        ErrorReporter.report(activity, "SettingFragment", responseState);
                    }
                } catch(Exception e) {
                    ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
                }

            }
        });
    }

    /**
     * A stateValue of 0 sends the GBSM command and 1 sends KQSM. Any other value sends an empty
     * command, and the cache and icon stay unchanged even on success. The cache and icon follow
     * the requested value only after a state 1 reply.
     */
    private void setSleepSwitch(final int stateValue) {
        ServiceRequest serviceRequest = new ServiceRequest(activity, HEALTH, HEALTH_SLEEP_SWITCH);
        ModeSwitchMessage modeSwitchMessage = new ModeSwitchMessage(serviceRequest, 2, stateValue);
        GAlHttp http = new GAlHttp(getString(R.string.url_health_manager), modeSwitchMessage);
        String commandText = "";
        if (0 == stateValue) {
            commandText = CommandBuilder.GBSM();
        } else if (1 == stateValue) {
            commandText = CommandBuilder.KQSM();
        }
        // A final copy for the anonymous callback.
        final int finalStateValue = stateValue;
        http.post(activity, commandText, new GAlHttp.ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                ErrorReporter.report(activity, "SettingFragment", ErrorReporter.NETWORK_FAILURE);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    CommonResponse rsp = JsonParser.fromJson(responseBody, CommonResponse.class);
                    int state = rsp.getState();
                    if (state == 1) {
                        if (0 == finalStateValue) {
                            if(GalbsAllData.getAppConfig() != null) GalbsAllData.getAppConfig().isSleep = 0;
                            sleepSwitch.setBackgroundResource(closeSwitchIcon);
                        } else if (1 == finalStateValue) {
                            if(GalbsAllData.getAppConfig() != null) GalbsAllData.getAppConfig().isSleep = 1;
                            sleepSwitch.setBackgroundResource(openSwitchIcon);
                        }
                    } else {
                        ToastUtils.show(activity, "设置失败");
                        ErrorReporter.report(activity, "SettingFragment", state);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(activity, "设置失败");
                }

            }
        });
    }

    /**
     * Sets the re-login button from activation state: an inactive device takes precedence over an
     * inactive app, and both active hides the button. Next it starts five inquiries whose replies
     * arrive later. Then it lays out the rows from the cached configs.
     */
    private void refreshUi(){
        if (!deviceManager.isDeviceActivated(deviceManager.getAccount())){
            againLoginButton.setText(R.string.devices_no_activate_again_log_in);
            againLoginButton.setVisibility(View.VISIBLE);
        }else if (!deviceManager.isAppActivated(deviceManager.getAccount())){
            againLoginButton.setText(R.string.app_no_activate_again_log_in);
            againLoginButton.setVisibility(View.VISIBLE);
        } else {
            againLoginButton.setVisibility(View.GONE);
        }
        loadSleepSetting();
        loadFriendSetting();
        loadAlarmType(true);

        loadPowerMode(true);
        loadTimeOnOff();
        // Without both configs the method stops here. The rows keep whatever visibility they had
        // before, but the inquiries above are already running.
        if(GalbsAllData.getHdConfig() ==null || GalbsAllData.getAppConfig() == null){
            return;
        }
        // Cached values are drawn at once, so the labels are not empty while the inquiries are in
        // flight. The replies overwrite them.
        showPowerMode(GalbsAllData.getAppConfig().batPat);
        showAlarmType(GalbsAllData.getAppConfig().msgRecType);

        // A hardware flag of 0 hides a row and disables its text and icon; any other value shows
        // and enables it. Blood, step count and sedentariness below follow the same rule.
        if (GalbsAllData.getHdConfig().twjk == 0) {
            temperatureLayout.setVisibility(View.GONE);
            temperatureLayout.setClickable(false);
            temperatureText.setEnabled(false);
            temperatureEnterIcon.setEnabled(false);
        } else {
            temperatureLayout.setVisibility(View.VISIBLE);
            temperatureLayout.setClickable(true);
            temperatureText.setEnabled(true);
            temperatureEnterIcon.setEnabled(true);
        }

        if (GalbsAllData.getHdConfig().xyjk == 0) {
            bloodLayout.setVisibility(View.GONE);
            bloodLayout.setClickable(false);
            bloodText.setEnabled(false);
            bloodEnterIcon.setEnabled(false);
        } else {
            bloodLayout.setVisibility(View.VISIBLE);
            bloodLayout.setClickable(true);
            bloodText.setEnabled(true);
            bloodEnterIcon.setEnabled(true);
        }
        if (GalbsAllData.getHdConfig().ydjb == 0) {
            pedemoterLayout.setVisibility(View.GONE);
            pedemoterLayout.setClickable(false);
            pedemoterText.setEnabled(false);
            pedemoterEnterIcon.setEnabled(false);
        }else{
            pedemoterLayout.setVisibility(View.VISIBLE);
            pedemoterLayout.setClickable(true);
            pedemoterText.setEnabled(true);
            pedemoterEnterIcon.setEnabled(true);
        }

        if (GalbsAllData.getHdConfig().jztx == 0) {
            sedentarinessLayout.setVisibility(View.GONE);
            sedentarinessLayout.setClickable(false);
            sedentarinessText.setEnabled(false);
            sedentarinessEnterIcon.setEnabled(false);
        }else{
            sedentarinessLayout.setVisibility(View.VISIBLE);
            sedentarinessLayout.setClickable(true);
            sedentarinessText.setEnabled(true);
            sedentarinessEnterIcon.setEnabled(true);
        }

        // When the sleep feature is off, its switch is also forced to the off icon. The same
        // happens for the friend switch below.
        if (GalbsAllData.getHdConfig().smtx == 0) {
            sleepLayout.setVisibility(View.GONE);
            sleepText.setEnabled(false);
            sleepSwitch.setClickable(false);
            sleepSwitch.setBackgroundResource(closeSwitchIcon);
        }else{
            sleepLayout.setVisibility(View.VISIBLE);
            sleepText.setEnabled(true);
            sleepSwitch.setClickable(true);
        }

        if (GalbsAllData.getHdConfig().jhy == 0) {
            friendLayout.setVisibility(View.GONE);
            friendText.setEnabled(false);
            friendSwitch.setClickable(false);
            friendSwitch.setBackgroundResource(closeSwitchIcon);
        }else{
            friendLayout.setVisibility(View.VISIBLE);
            friendText.setEnabled(true);
            friendSwitch.setClickable(true);
        }

        // This flag is tested for 1 rather than 0. A flag value of 2, for example, shows the
        // temperature row but hides the time-quantum row.
        if(1 == GalbsAllData.getHdConfig().sjdjy){
            timeQuantumLayout.setVisibility(View.VISIBLE);
            timeQuantumLayout.setClickable(true);
            timeQuantumText.setEnabled(true);
            timeQuantumEnterIcon.setEnabled(true);
        }else{
            timeQuantumLayout.setVisibility(View.GONE);
            timeQuantumLayout.setClickable(false);
            timeQuantumText.setEnabled(false);
            timeQuantumEnterIcon.setEnabled(false);
        }

        // Redraws the timed on/off row from the cached config before the loadTimeOnOff reply
        // arrives.
        refreshTimeOnOff();
        HardwardConfig hdConfig = GalbsAllData.getHdConfig();
        int wifi = hdConfig == null ? 0 : hdConfig.wifi;
        if(1 == wifi){
            wifiLayout.setVisibility(View.VISIBLE);
        } else{
            wifiLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Sends the HYKG command for stateValue. The friend cache and icon follow the requested value
     * only for 0 or 1, and only after a state 1 reply.
     */
    private void setFriendSwitch(final int stateValue) {
        ServiceRequest serviceRequest = new ServiceRequest(activity, SETTING, SETTING_FRIEND_ON_OFF_SET);
        PairingStatusMessage pairingStatusMessage = new PairingStatusMessage(serviceRequest, 1, stateValue);
        GAlHttp http = new GAlHttp(getString(R.string.url_setting_manager), pairingStatusMessage);
        String commandText = CommandBuilder.HYKG(stateValue);
        final int finalStateValue = stateValue;
        http.post(activity, commandText, new GAlHttp.ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                ErrorReporter.report(activity, "SettingFragment", ErrorReporter.NETWORK_FAILURE);
            }

            @Override
            public void onSuccess(String responseBody) {
                try {
                    CommonResponse rsp = JsonParser.fromJson(responseBody, CommonResponse.class);
                    int state = rsp.getState();
                    if (state == 1) {
                        if (0 == finalStateValue) {
                            if(GalbsAllData.getAppConfig() != null) GalbsAllData.getAppConfig().isFriend = 0;
                            friendSwitch.setBackgroundResource(closeSwitchIcon);
                        } else if (1 == finalStateValue) {
                            if(GalbsAllData.getAppConfig() != null) GalbsAllData.getAppConfig().isFriend = 1;
                            friendSwitch.setBackgroundResource(openSwitchIcon);
                        }
                    } else {
                        ToastUtils.show(activity, "设置失败");
                        ErrorReporter.report(activity, "SettingFragment", state);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(activity, "设置失败");
                }

            }
        });
    }

    /**
     * Expects both configs to be loaded. When dskgj is 1, the row shows the cached times, or the
     * initial prompt if either time is empty. The label can be tapped only while the schedule is
     * on, while the switch itself can always be tapped. Any other dskgj value hides the row.
     */
    private void refreshTimeOnOff(){
        if(1 == GalbsAllData.getHdConfig().dskgj) {
            timeOnOffLayout.setVisibility(View.VISIBLE);
            timeOnOffText.setVisibility(View.VISIBLE);
            timeOnOffSwitch.setVisibility(View.VISIBLE);
            String timeOnStr = GalbsAllData.getAppConfig().powerOnTime;
            String timeOffStr = GalbsAllData.getAppConfig().powerOffTime;
            String format = activity.getResources().getString(R.string.open_close_time);
            String initPrompt = activity.getResources().getString(R.string.open_close_time_init);
            if (!TextUtils.isEmpty(timeOnStr) && !TextUtils.isEmpty(timeOffStr)) {
                String prompt = String.format(format, timeOnStr, timeOffStr);
                timeOnOffText.setText(prompt);
            } else{
                // The defaults are written into the config, so a later tap on the switch sends
                // 06:00 and 22:00, and the picker opens at 6:00 and 22:00.
                GalbsAllData.getAppConfig().powerOnTime = "06:00";
                GalbsAllData.getAppConfig().powerOffTime = "22:00";
                timeOnOffText.setText(initPrompt);
            }
            // Only 1 counts as on. Any other value draws the off icon and stops the label from
            // opening the picker.
            if(GalbsAllData.getAppConfig().isTimeSwitch == 1) {
                timeOnOffText.setClickable(true);
                timeOnOffSwitch.setBackgroundResource(openSwitchIcon);
            } else{
                timeOnOffText.setClickable(false);
                timeOnOffSwitch.setBackgroundResource(closeSwitchIcon);
            }
            timeOnOffSwitch.setClickable(true);
        } else{
            timeOnOffLayout.setVisibility(View.GONE);
            timeOnOffLayout.setVisibility(View.GONE);
            timeOnOffSwitch.setVisibility(View.GONE);
        }
    }

    //计步器设置
    private void openPedemoterSet(){
        // Fetches the current step-counter settings first and passes the whole reply to the editor
        // activity. Passing it as an extra requires the response type to be Serializable or
        // Parcelable. openBloodSet, openTemperatureSet and openTimeQuantumSet follow the same
        // pattern.
        ServiceRequest serviceRequest = new ServiceRequest(activity, HEALTH, HEALTH_PEDOMETER_SETTING_INQUIRE);
        EmptyMessage message = new EmptyMessage(serviceRequest);
        byte[] bytes = message.getWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        HttpHelper.post(activity, activity.getResources().getString(R.string.url_health_manager), entity, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                try{
                    InquiryPedemoterCfgRsp response = JsonParser.fromJson(responseBody, InquiryPedemoterCfgRsp.class);
                    int state = response.getState();
                    if(1 == state){
                        Intent intent = new Intent(activity, ActivityPedemoterSet.class);
                        intent.putExtra("pedemoter_set",response);
                        startActivity(intent);
                    } else {
                        ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
                        ErrorReporter.report(activity, "SettingFragment", state);
                    }
                } catch (Exception e) {
                    ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
                }
            }
        });
    }

    /**
     * Blood settings come from the health endpoint, and the reply travels to ActivityBloodSet
     * under the extra key "Blood_set".
     */
    private void openBloodSet(){
        ServiceRequest serviceRequest = new ServiceRequest(activity, HEALTH, HEALTH_BLOOD_SETTING_INQUIRE);
        EmptyMessage message = new EmptyMessage(serviceRequest);
        byte[] bytes = message.getWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        HttpHelper.post(activity, activity.getResources().getString(R.string.url_health_manager), entity, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                try{
                    InquiryBloodCfgRes response = JsonParser.fromJson(responseBody, InquiryBloodCfgRes.class);
                    int state = response.getState();
                    if(1 == state){
                        Intent intent = new Intent(activity, ActivityBloodSet.class);
                        intent.putExtra("Blood_set",response);
                        startActivity(intent);
                    } else {
                        ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
                        ErrorReporter.report(activity, "SettingFragment", state);
                    }
                } catch (Exception e) {
                    ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
                }
            }
        });
    }

    /**
     * Thermometer settings come from the health endpoint, and the reply travels under
     * "temperature_set".
     */
    private void openTemperatureSet(){
        ServiceRequest serviceRequest = new ServiceRequest(activity, HEALTH, HEALTH_THERMOMETER_SETTINT_INQUIRE);
        EmptyMessage message = new EmptyMessage(serviceRequest);
        byte[] bytes = message.getWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        HttpHelper.post(activity, activity.getResources().getString(R.string.url_health_manager), entity, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                try{
                    InquirTemperatureCfgRsp response = JsonParser.fromJson(responseBody, InquirTemperatureCfgRsp.class);
                    int state = response.getState();
                    if(1 == state){
                        Intent intent = new Intent(activity, ActivityTemperatureSet.class);
                        intent.putExtra("temperature_set",response);
                        startActivity(intent);
                    } else {
                        ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
                        ErrorReporter.report(activity, "SettingFragment", state);
                    }
                } catch (Exception e) {
                    ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
                }
            }
        });
    }

    /**
     * Unlike the other openers, a network failure here shows the time-quantum-specific message,
     * while a state other than 1 or a parse error shows the generic one.
     */
    private void openTimeQuantumSet(){
        ServiceRequest serviceRequest = new ServiceRequest(activity,SETTING,SETTING_TIMEQUANTUM_TYPE_INQUIRE);
        EmptyMessage emptyMessage = new EmptyMessage(serviceRequest);
        byte[] bytes = emptyMessage.getWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        HttpHelper.post(activity, activity.getResources().getString(R.string.url_setting_manager),entity,null,new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                ToastUtils.show(activity, activity.getString(R.string.get_time_quantum_fail));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                try{
                    InquiryTQDataResp response = JsonParser.fromJson(responseBody,InquiryTQDataResp.class);
                    int state = response.getState();
                    if(1 == state){
                        Intent intent = new Intent(activity, TimeQuantumActivity.class);
                        intent.putExtra("TimeQuantum_set",response);
                        startActivity(intent);
                    }else{
                        ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
                        ErrorReporter.report(activity,"SettingFragment", state);
                    }
                }catch (Exception e){
                    ToastUtils.show(activity, activity.getString(R.string.get_data_failure));
                }
            }
        });
    }

    /**
     * Both times must be "HH:mm": "06:30" gives hour 6, minute 30. Without a loaded config the
     * times count as empty. Nothing here catches a value without a colon or with non-digits.
     */
    private void pickTimeOnOff(){
        // With no config loaded both strings stay null, so the else branch opens the picker at
        // 6:00 to 22:00.
        AppConfigration config = GalbsAllData.getAppConfig();
        String timeOnStr = config == null ? null : config.powerOnTime;
        String timeOffStr = config == null ? null : config.powerOffTime;
        if (!TextUtils.isEmpty(timeOnStr) && !TextUtils.isEmpty(timeOffStr)) {
            String[] timeOn = timeOnStr.split(":");
            String[] timeOff = timeOffStr.split(":");
            // Integer.valueOf may throw NumberFormatException, and a missing minute part makes the
            // index [1] throw; nothing in this method catches either.
            int hourOn = Integer.valueOf(timeOn[0]);
            int minuteOn = Integer.valueOf(timeOn[1]);
            int hourOff = Integer.valueOf(timeOff[0]);
            int minuteOff = Integer.valueOf(timeOff[1]);
            showTimePicker(hourOn, minuteOn, hourOff, minuteOff, timePickerListener);
        } else {
            showTimePicker(6, 0, 22, 0, timePickerListener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Back from a picker gives no result.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Request code 1 is the one loadPowerMode(false) uses. If the extra is missing,
                // the defaults are mode 0 and alarm type 1. Only the labels change here; the
                // pickers sent the choice and cached batPat and msgRecType once it was kept.
                showPowerMode(data.getIntExtra("POWER_MODE_SET", 0));
                break;
            case TAKE_ALARM_TYPE_GET://报警类型
                showAlarmType(data.getIntExtra("ALARM_RECEIVE_TYPE_SET", 1));
                break;
        }
    }

    /**
     * Most rows first check that the device is activated. The time and friend controls then also
     * check app activation and guardian membership, and the time and time-quantum controls check
     * that some network is up. The first check that fails shows its toast and ends the handling of
     * the tap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.RL_power:
                loadPowerMode(false);
                break;
            case R.id.RL_Alarm://报警类型
                if(!deviceManager.isDeviceActivated(deviceManager.getAccount())){
                    ToastUtils.show(activity, ""+activity.getResources().getString(R.string.device_no_activate));
                    break;
                }
                loadAlarmType(false);
                break;
            case R.id.RL_app_theme_switch://app皮肤 选择
                if (!deviceManager.isDeviceActivated(deviceManager.getAccount())) {
                    ToastUtils.show(activity, "" + activity.getResources().getString(R.string.device_no_activate));
                    break;
                }
                startActivity(new Intent(activity, SwitchAppThemeActivity.class));
                break;
            case R.id.RL_app_language_switch://app语言 选择
                startActivity(new Intent(activity, SwitchAppLanguageActivity.class));
                break;
            case R.id.RL_wifi:
                if (!deviceManager.isDeviceActivated(deviceManager.getAccount())) {
                    ToastUtils.show(activity, "" + activity.getResources().getString(R.string.device_no_activate));
                    break;
                }
                if (!deviceManager.isAppActivated(deviceManager.getAccount())) {
                    ToastUtils.show(activity, ""+activity.getResources().getString(R.string.app_no_activate));
                    break;
                }
                AppConfigration appConfig = GalbsAllData.getAppConfig();
                if (appConfig == null) {
                    // With no cached config, this tap only starts a config fetch whose callbacks
                    // do nothing. The wifi screen opens on a later tap, once the config is
                    // present.
                    GalbsAllData.getAppConfig(activity, new GalbsAllData.GetGalbsAllDataCallBack() {
                        @Override
                        public void onFailue(int statueCode, Throwable throwable) {
                        }

                        @Override
                        public void onSuccess(boolean isGet) {
                        }
                    });
                    break;
                }
                boolean isGuardian = false;
                // The wifi screen opens only if the stored own phone number matches a guardian
                // entry's number exactly.
                for(AppConfigration.JsonGuardian guardian:appConfig.guardianItems){
                    if(deviceManager.getMyPhone().equals(guardian.guardian)){
                        isGuardian = true;
                        break;
                    }
                }
                if(isGuardian){
                    startActivity(new Intent(activity, ActivitySetWifi.class));
                }else{
                    ToastUtils.show(activity, ""+activity.getResources().getString(R.string.no_guardian_warning));
                }
                break;
            case R.id.RL_pedemoter:
                if (!deviceManager.isDeviceActivated(deviceManager.getAccount())) {
                    ToastUtils.show(activity, "" + activity.getResources().getString(R.string.device_no_activate));
                    break;
                }
                openPedemoterSet();
                break;
            case R.id.RL_blood:
                if (!deviceManager.isDeviceActivated(deviceManager.getAccount())) {
                    ToastUtils.show(activity, "" + activity.getResources().getString(R.string.device_no_activate));
                    break;
                }
                openBloodSet();
                break;
            case R.id.RL_temperature:
                if (!deviceManager.isDeviceActivated(deviceManager.getAccount())) {
                    ToastUtils.show(activity, "" + activity.getResources().getString(R.string.device_no_activate));
                    break;
                }
                openTemperatureSet();
                break;
            case R.id.RL_sedentariness:
                if (!deviceManager.isDeviceActivated(deviceManager.getAccount())) {
                    ToastUtils.show(activity, "" + activity.getResources().getString(R.string.device_no_activate));
                    break;
                }
                Intent sedentarinessSetIntent = new Intent(activity, ActivitySedentarinessSet.class);
                startActivity(sedentarinessSetIntent);
                break;
            case R.id.RL_time_quantum:
                if (!deviceManager.isDeviceActivated(deviceManager.getAccount())) {
                    ToastUtils.show(activity, "" + activity.getResources().getString(R.string.device_no_activate));
                    break;
                }
                if(!networkChecker.isWifiConnected() && !networkChecker.isMobileConnected()){
                    ToastUtils.show(activity, getString(R.string.network_exception), Toast.LENGTH_SHORT);
                    break;
                }
                openTimeQuantumSet();
                break;
            case R.id.set_sleep:
                if (!deviceManager.isDeviceActivated(deviceManager.getAccount())) {
                    ToastUtils.show(activity, "" + activity.getResources().getString(R.string.device_no_activate));
                    break;
                }
                // Only the sleep switch also requires the main guardian.
                if (!deviceManager.isMainGuardian()) {
                    ToastUtils.show(activity, R.string.not_main_guaridan_hint);
                    break;
                }
                // Toggles from the cached value: 1 sends 0, while any other value, or no config,
                // sends 1.
                if(GalbsAllData.getAppConfig() != null){
                    if(GalbsAllData.getAppConfig().isSleep == 1){
                        setSleepSwitch(0);
                    }else{
                        setSleepSwitch(1);
                    }
                }else{
                    setSleepSwitch(1);
                }
                break;
            case R.id.TV_time_on_off:
                if(!deviceManager.isDeviceActivated(deviceManager.getAccount())){
                    ToastUtils.show(activity, ""+activity.getResources().getString(R.string.device_no_activate));
                    break;
                }
                if(deviceManager.isDeviceActivated(deviceManager.getAccount()) && !deviceManager.isAppActivated(deviceManager.getAccount())){
                    ToastUtils.show(this.getActivity(), ""+this.getActivity().getResources().getString(R.string.app_no_activate));
                    break;
                }
                // With no config loaded, the guardian check is skipped and the picker still opens,
                // at the default times.
                if(GalbsAllData.getAppConfig() != null && !Activity_login.containsCurrentUser(GalbsAllData.getAppConfig().guardianItems)) {
                    Toast.makeText(activity, R.string.no_guardian_warning, Toast.LENGTH_LONG).show();
                    break;
                }
                if(!networkChecker.isWifiConnected() && !networkChecker.isMobileConnected()){
                    ToastUtils.show(activity, getString(R.string.network_exception), Toast.LENGTH_SHORT);
                    break;
                }
                pickTimeOnOff();
                break;
            case R.id.IV_set_on_off:
                if(!deviceManager.isDeviceActivated(deviceManager.getAccount())){
                    ToastUtils.show(activity, ""+activity.getResources().getString(R.string.device_no_activate));
                    break;
                }
                if(deviceManager.isDeviceActivated(deviceManager.getAccount()) && !deviceManager.isAppActivated(deviceManager.getAccount())){
                    ToastUtils.show(getActivity(), ""+getActivity().getResources().getString(R.string.app_no_activate));
                    break;
                }
                if(GalbsAllData.getAppConfig() != null && !Activity_login.containsCurrentUser(GalbsAllData.getAppConfig().guardianItems)){
                    Toast.makeText(activity, R.string.no_guardian_warning, Toast.LENGTH_LONG).show();
                    break;
                }
                if(!networkChecker.isWifiConnected() && !networkChecker.isMobileConnected()){
                    ToastUtils.show(activity, getString(R.string.network_exception), Toast.LENGTH_SHORT);
                    break;
                }
                if(GalbsAllData.getAppConfig() == null) return;
                String timeOnStr = GalbsAllData.getAppConfig().powerOnTime;
                String timeOffStr = GalbsAllData.getAppConfig().powerOffTime;
                // Flips the schedule: if it is on, type 2 turns it off; otherwise type 1 turns it
                // on with the cached times, which may still be null if refreshTimeOnOff has never
                // run.
                if (GalbsAllData.getAppConfig().isTimeSwitch == 1) {
                    setTimeOnOff(2, timeOnStr, timeOffStr);
                } else{
                    setTimeOnOff(1, timeOnStr, timeOffStr);
                }
                break;
            case R.id.set_friend:
                if (!deviceManager.isDeviceActivated(deviceManager.getAccount())) {
                    ToastUtils.show(activity, "" + activity.getResources().getString(R.string.device_no_activate));
                    break;
                }
                if(deviceManager.isDeviceActivated(deviceManager.getAccount()) && !deviceManager.isAppActivated(deviceManager.getAccount())){
                    ToastUtils.show(this.getActivity(), ""+this.getActivity().getResources().getString(R.string.app_no_activate));
                    break;
                }
                if(GalbsAllData.getAppConfig() != null && !Activity_login.containsCurrentUser(GalbsAllData.getAppConfig().guardianItems)) {
                    Toast.makeText(activity, R.string.no_guardian_warning, Toast.LENGTH_LONG).show();
                    break;
                }
                // Same toggle rule as the sleep switch, based on the cached isFriend.
                if(GalbsAllData.getAppConfig() != null) {
                    if(GalbsAllData.getAppConfig().isFriend == 1) {
                        setFriendSwitch(0);
                    } else {
                        setFriendSwitch(1);
                    }
                } else {
                    setFriendSwitch(1);
                }
                break;
            case R.id.BT_again_login:
                Main.mainHandler.sendEmptyMessage(8);
                startActivity(new Intent(activity,Activity_login.class));
                break;
            default:
        }
    }

    /**
     * Created in initViews. Used for the connectivity checks before the time-quantum and on/off
     * time requests.
     */
    NetworkChecker networkChecker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Activity is captured here and later used by every callback for resources, toasts and
        // intents.
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        activity = this.getActivity();
        initViews(rootView);
        // A new handler is made on each view creation, and it replaces the static one that earlier
        // messages were sent to.
        uiHandler = new RefreshHandler(this);
        // The first refresh comes 1000 ms after the first view is created, then one every
        // 1,800,000 ms (30 minutes). A TimerTask can be scheduled only once, so a view created
        // again keeps the timer already running; it stops when the fragment is destroyed.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(refreshTask, 1000L, 1800000L);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancelling stops future refresh ticks. A message that is already queued can still reach
        // the handler, which holds the fragment only weakly.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Showing a fragment again through a transaction does not call onResume, so the refresh must
     * also happen here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            refreshUi();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUi();
    }

    /**
     * Static, and it holds the fragment through a WeakReference, so queued messages do not keep a
     * finished fragment in memory. Because it overrides dispatchMessage itself, a Runnable posted
     * to this handler would never run; only the what codes below are acted on.
     */
    public static class RefreshHandler extends Handler {
        WeakReference<SettingFragment> fragmentRef;

        public RefreshHandler(SettingFragment settingFragment) {
            fragmentRef = new WeakReference<SettingFragment>(settingFragment);
        }

        @Override
        public void dispatchMessage(Message msg) {
            if (fragmentRef != null) {
                SettingFragment settingFragment = fragmentRef.get();
                if (settingFragment != null) {
                    // Messages that arrive while the fragment is not user-visible are dropped, not
                    // deferred. A timer tick while the fragment is not user-visible does nothing
                    // until the next tick or the next refreshUi.
                    if(!settingFragment.getUserVisibleHint()){
                        return;
                    }
                    switch (msg.what) {
                        case Refresh_Alarm_Power_Mode:
                            settingFragment.loadAlarmType(true);
                            settingFragment.loadPowerMode(true);
                            break;
                        case Refresh_Time_On_Off:
                            // The cast expects the TimeRange that postTimeUpdate puts in msg.obj;
                            // a message with no TimeRange there is ignored.
                            TimeRange timeRange = (TimeRange) msg.obj;
                            if (timeRange != null) {
                                settingFragment.showTimeOnOff(timeRange);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

}
