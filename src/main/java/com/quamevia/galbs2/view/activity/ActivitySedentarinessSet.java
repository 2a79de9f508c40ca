/*
 * Shows and edits the sedentary reminder: an on/off switch drawn on the header's operationView, an
 * interval text field and a choice of three alarm types. The working copy sedentarySetting is
 * first seeded from the shared app config, or zeros, and is then replaced by the server's inquiry
 * answer. The header switch posts the opposite state, and the sure button saves while the reminder
 * is on. Each successful save goes through saveSedentarySetting, which is refused for a non-main
 * guardian and updates both the shared app config and the working copy, and then redraws the
 * views.
 */
package com.quamevia.galbs2.view.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.message.EmptyMessage;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.message.SettingMessage;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.InqiurySedentarySettingResp;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorReporter;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.IntervalTextWatcher;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class ActivitySedentarinessSet extends BaseSwipeBackActivity implements
        View.OnClickListener {
    /**
     * Working copy behind every view. Alarm-type clicks change it locally without sending
     * anything, and a successful inquiry replaces the whole object.
     */
    private InqiurySedentarySettingResp sedentarySetting;
    private EditText intervalEditText = null;
    private RelativeLayout alarmLayout1 = null;
    private RelativeLayout alarmLayout2 = null;
    private RelativeLayout alarmLayout3 = null;
    private ImageView alarmIcon1 = null;
    private ImageView alarmIcon2 = null;
    private ImageView alarmIcon3 = null;
    private Button sureButton = null;

    private int selectedIconRes;
    private int unselectedIconRes;
    private int openSwitchIconRes;
    private int closeSwitchIconRes;

    /**
     * enable is 0 or 1, alarm is the type index 0..2 and interval is the minutes value. A user who
     * is not the main guardian gets a toast and no request is sent.
     */
    private void saveSedentarySetting(final int enable, final int alarm, final int interval) {
        AppPreferences appPreferences = AppPreferences.getInstance();
        if (!appPreferences.isMainGuardian()) {
            ToastUtils.show(context, R.string.not_main_guaridan_hint);
            return;
        }

        ServiceRequest request = new ServiceRequest(context, RequestCode.ModuleType.HEALTH, RequestCode.CommandType.HEALTH_SEDENTARY_SWITCH);

        // The message takes interval before alarm, the reverse of this method's parameter order.
        SettingMessage message = new SettingMessage(request, 2, enable, interval, alarm);
        GAlHttp http = new GAlHttp(getString(R.string.url_health_manager), message);
        String cmd = "";
        // An enable value other than 0 or 1 leaves the command string empty.
        if (enable == 0) {
            cmd = CommandBuilder.GBJZ();
        } else if (1 == enable) {
            cmd = CommandBuilder.KQFTP(interval, alarm);
        }
        http.post(context, cmd, new GAlHttp.ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ErrorReporter.report(context, "ActivitySedentarinessSet", ErrorReporter.NETWORK_FAILURE);
            }

            @Override
            public void onSuccess(String response) {
                try {
                    CommonResponse resp = JsonParser.fromJson(response, CommonResponse.class);

                    int state = resp.getState();
                    // Turning off flips only the flag, so the stored alarm type and interval are
                    // kept. Turning on writes all three values to both the shared config and the
                    // working copy.
                    if (state == 1) {
                        if (enable == 0) {
                            if (GalbsAllData.getAppConfig() != null) {
                                GalbsAllData.getAppConfig().isSedentary = 0;
                            }

                            sedentarySetting.setIsSedentary(0);
                        } else if (enable == 1) {
                            if (GalbsAllData.getAppConfig() != null) {
                                GalbsAllData.getAppConfig().isSedentary = 1;
                                GalbsAllData.getAppConfig().sedentaryAlarmType = alarm;
                                GalbsAllData.getAppConfig().sedentaryInterval = interval;
                            }

                            sedentarySetting.setIsSedentary(1);
                            sedentarySetting.setSedentaryAlarmType(alarm);
                            sedentarySetting.setSedentaryInterval(interval);
                        }
                        // The redraw also rewrites the interval field from the working copy,
                        // replacing whatever was typed with the saved value.
                        refreshViews();
                        ToastUtils.show(context, getString(R.string.set_success));
                    } else {
                        ToastUtils.show(context, getString(R.string.set_failure));
                        // A non-1 state is reported with the state code itself, whereas network
                        // failures use NETWORK_FAILURE.
                        ErrorReporter.report(context, "ActivitySedentarinessSet", state);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(context, getString(R.string.set_failure));
                }
            }
        });
    }

    private void initSetting() {
        // The seeded values let initViews draw something before the asynchronous inquiry answers.
        // When no app config is loaded, that means off, alarm type 0 and interval 0.
        sedentarySetting = new InqiurySedentarySettingResp();
        if (null != GalbsAllData.getAppConfig()) {
            sedentarySetting.setIsSedentary(GalbsAllData.getAppConfig().isSedentary);
            sedentarySetting.setSedentaryAlarmType(GalbsAllData.getAppConfig().sedentaryAlarmType);
            sedentarySetting.setSedentaryInterval(GalbsAllData.getAppConfig().sedentaryInterval);
        } else {
            sedentarySetting.setIsSedentary(0);
            sedentarySetting.setSedentaryAlarmType(0);
            sedentarySetting.setSedentaryInterval(0);
        }
        loadSedentarySetting();
    }

    private void initViews() {
        // The four theme attributes map in order to indices 0–3 below, and each has a drawable
        // fallback for when the theme leaves it unset.
        int[] resId = {R.attr.common_selected_icon,
                R.attr.common_unselected_icon,
                R.attr.common_open_switch_icon,
                R.attr.common_close_switch_icon,};

        TypedArray styledAttributes = obtainStyledAttributes(resId);

        selectedIconRes = styledAttributes.getResourceId(0, R.drawable.selected);
        unselectedIconRes = styledAttributes.getResourceId(1, R.drawable.unselected);
        openSwitchIconRes = styledAttributes.getResourceId(2, R.drawable.switch_on);
        closeSwitchIconRes = styledAttributes.getResourceId(3, R.drawable.switch_off);

        styledAttributes.recycle();

        intervalEditText = (EditText) findViewById(R.id.FET_time);
        alarmLayout1 = (RelativeLayout) this.findViewById(R.id.RL_selecte1);
        alarmLayout2 = (RelativeLayout) this.findViewById(R.id.RL_selecte2);
        alarmLayout3 = (RelativeLayout) this.findViewById(R.id.RL_selecte3);
        alarmIcon1 = (ImageView) this.findViewById(R.id.selected1);
        alarmIcon2 = (ImageView) this.findViewById(R.id.selected2);
        alarmIcon3 = (ImageView) this.findViewById(R.id.selected3);
        sureButton = (Button) this.findViewById(R.id.sure_btn);
        intervalEditText.addTextChangedListener(new IntervalTextWatcher(4, intervalEditText, this));
        alarmLayout1.setOnClickListener(this);
        alarmLayout2.setOnClickListener(this);
        alarmLayout3.setOnClickListener(this);
        // Clicks on the header's operationView reach the headBar_operation case in onClick, which
        // toggles the reminder.
        operationView.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        refreshViews();
    }

    private void refreshViews() {
        // Only an isSedentary value of 1 draws the switch as on; any other value draws it off.
        if (sedentarySetting.getIsSedentary() == 1) {
            operationView.setBackgroundResource(openSwitchIconRes);
        } else {
            operationView.setBackgroundResource(closeSwitchIconRes);
        }

        intervalEditText.setText(String.valueOf(sedentarySetting.getSedentaryInterval()));
        // An alarm type outside 0..2 shows no option as selected.
        switch (sedentarySetting.getSedentaryAlarmType()) {
            case 0: {
                alarmIcon1.setBackgroundResource(selectedIconRes);
                alarmIcon2.setBackgroundResource(unselectedIconRes);
                alarmIcon3.setBackgroundResource(unselectedIconRes);
            }
            break;
            case 1: {
                alarmIcon1.setBackgroundResource(unselectedIconRes);
                alarmIcon2.setBackgroundResource(selectedIconRes);
                alarmIcon3.setBackgroundResource(unselectedIconRes);
            }
            break;
            case 2: {
                alarmIcon1.setBackgroundResource(unselectedIconRes);
                alarmIcon2.setBackgroundResource(unselectedIconRes);
                alarmIcon3.setBackgroundResource(selectedIconRes);
            }
            break;
            default: {
                alarmIcon1.setBackgroundResource(unselectedIconRes);
                alarmIcon2.setBackgroundResource(unselectedIconRes);
                alarmIcon3.setBackgroundResource(unselectedIconRes);
            }
            break;
        }
    }

    /**
     * 请求久坐设置
     */
    private void loadSedentarySetting() {
        // The progress dialog is dismissed in both the failure and the success callback, before
        // the response is parsed.
        DialogHelper.showProgressDialog(this, "正在获取数据...");

        ServiceRequest req = new ServiceRequest(context, RequestCode.ModuleType.HEALTH, RequestCode.CommandType.HEALTH_SEDENTARY_SETTINT_INQUIRE);
        // The inquiry body holds nothing beyond the ServiceRequest header.
        byte[] bytes = new EmptyMessage(req).getWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        String url = context.getResources().getString(R.string.url_health_manager);
        HttpHelper.post(context, url, entity, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                DialogHelper.dismissProgressDialog();
                ErrorReporter.report(context, "ActivitySedentarinessSet", ErrorReporter.NETWORK_FAILURE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                DialogHelper.dismissProgressDialog();
                try {
                    InqiurySedentarySettingResp resp = JsonParser.fromJson(responseString, InqiurySedentarySettingResp.class);

                    int state = resp.getState();
                    if (state == 1) {
                        if (GalbsAllData.getAppConfig() != null) {
                            GalbsAllData.getAppConfig().isSedentary = resp.getIsSedentary();
                            GalbsAllData.getAppConfig().sedentaryAlarmType = resp.getSedentaryAlarmType();
                            GalbsAllData.getAppConfig().sedentaryInterval = resp.getSedentaryInterval();
                        }

                        // The response object becomes the working copy, discarding any alarm-type
                        // choice that was made but not saved.
                        sedentarySetting = resp;
                        refreshViews();
                    } else {
                        ToastUtils.show(context, "获取数据失败");
                        ErrorReporter.report(context, "ActivitySedentarinessSet", state);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(context, "获取数据失败");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.RL_selecte1:
            case R.id.selected1: {
                // The choice lives only in the working copy until the next save sends it.
                sedentarySetting.setSedentaryAlarmType(0);
                alarmIcon1.setBackgroundResource(selectedIconRes);
                alarmIcon2.setBackgroundResource(unselectedIconRes);
                alarmIcon3.setBackgroundResource(unselectedIconRes);

            }
            break;
            case R.id.RL_selecte2:
            case R.id.selected2: {
                sedentarySetting.setSedentaryAlarmType(1);
                alarmIcon1.setBackgroundResource(unselectedIconRes);
                alarmIcon2.setBackgroundResource(selectedIconRes);
                alarmIcon3.setBackgroundResource(unselectedIconRes);
            }
            break;
            case R.id.RL_selecte3:
            case R.id.selected3: {
                sedentarySetting.setSedentaryAlarmType(2);
                alarmIcon1.setBackgroundResource(unselectedIconRes);
                alarmIcon2.setBackgroundResource(unselectedIconRes);
                alarmIcon3.setBackgroundResource(selectedIconRes);
            }
            break;
            case R.id.sure_btn: {
                // Saving is allowed only while the reminder is on, with a number for the interval.
                int interval = typedInterval();
                // Empty or non-numeric text gives -1 and shows the hint. While the reminder is
                // off, nothing is sent, and the alarm choice and typed interval stay local.
                if (interval < 0) {
                    ToastUtils.show(context, R.string.sedentary_interval_is_null);
                } else if (sedentarySetting.getIsSedentary() == 1) {
                    saveSedentarySetting(1, sedentarySetting.getSedentaryAlarmType(), interval);
                } else {
                    ToastUtils.show(context, context.getString(R.string.long_sit_down_hint));
                }
            }
            break;
            // Sends the opposite of the current switch state. When turning on, the current alarm
            // type and the interval text are sent as well; turning off keeps the stored interval.
            case R.id.headBar_operation: {
                // Toggles the sedentary reminder switch
                boolean on = sedentarySetting.getIsSedentary() == 1;
                // For example, when on with a stored interval of 30, this sends enable 0 with 30
                // and ignores the field. When off with "45" typed, it sends enable 1 with 45. When
                // off with an empty field, it shows the hint and sends nothing.
                int interval = on ? sedentarySetting.getSedentaryInterval() : typedInterval();
                if (interval < 0) {
                    ToastUtils.show(context, R.string.sedentary_interval_is_null);
                    break;
                }
                saveSedentarySetting(on ? 0 : 1, sedentarySetting.getSedentaryAlarmType(), interval);
            }
            break;
        }
    }

    /**
     * The interval typed in minutes, or -1 when the field holds no number.
     */
    private int typedInterval() {
        try {
            // parseInt throws on empty text, letters or values beyond int range, all of which map
            // to -1. A typed negative such as "-5" parses to -5 and is also caught by the callers'
            // check for values below 0.
            return Integer.parseInt(intervalEditText.getText().toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sedentariness_set);

        // initSetting must come first, because the refreshViews call inside initViews reads
        // sedentarySetting and needs it to be non-null.
        initSetting();
        initViews();
    }
}
