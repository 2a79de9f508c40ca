/*
 * Shows four power modes, indexed 0 to 3, and lets the user either open a mode's settings editor
 * or make a mode the active one. Tapping a mode row posts a config inquiry for that index. Only
 * when the server answers with state 1 does it open ActivityPowerMode for indices 0–2, or
 * ActivityPowerModeCustom for index 3, passing the returned PowerModeCfg. Tapping a mode's icon
 * posts a switch request; on state 1 it stores the mode in the shared app config, moves the
 * selected icon and sets the activity result. modeSelected and the four icons are kept in step by
 * updateSelection, and each change of selection also rewrites the result extra "POWER_MODE_SET".
 */
package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.message.ModeMessage;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.message.StatePacket;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.entity.PowerModeCfg;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.ToastUtils;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class ActivityPowerModeSet extends BaseSwipeBackActivity {
    private RelativeLayout rootLayout = null;
    private ImageView headerImage = null;
    private ListView modeListView = null;

    /**
     * One flag per mode index 0..3, with exactly one set to true after each updateSelection call.
     * The icon click handlers read it so that tapping the already active mode sends no switch
     * request.
     */
    private Boolean[] modeSelected = {false, false, false, false};
    private int[] modeNameResIds = {
            R.string.mode_power_save, R.string.mode_power_balance,
            R.string.mode_power_performance, R.string.mode_power_custom
    };

    /**
     * Time of the last accepted click on the custom row or the custom icon, and null until the
     * first such click. Both listeners share this field, so the one-second limit spans the two
     * views together.
     */
    Time lastClickTime;

    private RelativeLayout saveModeLayout = null;
    private RelativeLayout balanceModeLayout = null;
    private RelativeLayout performanceModeLayout = null;
    private RelativeLayout customModeLayout = null;
    private ImageView saveEnterIcon = null;
    private ImageView balanceEnterIcon = null;
    private ImageView performanceEnterIcon = null;
    private ImageView customEnterIcon = null;

    /**
     * Resolved from theme attributes in initViews. They must be set before updateSelection runs,
     * which is one reason onCreate calls initViews first.
     */
    private int selectedIconRes;
    private int unselectedIconRes;

    /**
     * 进入模式编辑界面
     */
    private void openPowerModeEditor(int mode, PowerModeCfg cfg) {
        // Indices 0–2 share one editor and tell it apart through POWER_TYPE, and no result is
        // awaited. Index 3 uses the custom editor and waits for a result. Any other value opens
        // nothing.
        switch (mode) {
            case 0: {
                Intent intent = new Intent(context, ActivityPowerMode.class);
                intent.putExtra("PowerModeCfg", cfg);
                intent.putExtra("POWER_TYPE", 0);
                startActivity(intent);
            }
            break;
            case 1: {
                Intent intent = new Intent(context, ActivityPowerMode.class);
                intent.putExtra("PowerModeCfg", cfg);
                intent.putExtra("POWER_TYPE", 1);
                startActivity(intent);
            }
            break;
            case 2: {
                Intent intent = new Intent(context, ActivityPowerMode.class);
                intent.putExtra("PowerModeCfg", cfg);
                intent.putExtra("POWER_TYPE", 2);
                startActivity(intent);
            }
            break;
            case 3: {
                Intent intent = new Intent(context, ActivityPowerModeCustom.class);
                intent.putExtra("PowerModeCfg", cfg);
                intent.putExtra("POWER_TYPE", 3);
                // Request code 1 must match the case in onActivityResult; the custom editor's
                // reply decides whether custom becomes the selected mode.
                startActivityForResult(intent, 1);
            }
            break;
        }
    }

    /**
     * 请求电量设置信息
     */
    private void requestPowerModeConfig(final int mode) {
        ServiceRequest req = new ServiceRequest(context,
                RequestCode.ModuleType.SETTING, RequestCode.CommandType.SETTING_POWER_MODE_CFG_INQUIRE);
        // The packet carries the mode index, so the server answers with the config of that one
        // mode.
        StatePacket packet = new StatePacket(mode, req);
        byte[] bytes = packet.getWriter().toByteArray();
        ByteArrayEntity entity = new ByteArrayEntity(bytes);
        String url = context.getResources().getString(R.string.url_setting_manager);
        // The response arrives asynchronously; `mode` is final so the callback can still pick
        // which editor to open.
        HttpHelper.post(context, url, entity, null, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                ToastUtils.show(context, context.getString(R.string.get_data_failure));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  String responseString) {
                try {
                    PowerModeCfg resp = JsonParser.fromJson(responseString,
                            PowerModeCfg.class);
                    // A state of 1 means the config is usable. Any other state, or a parse
                    // exception, shows get_data_failure and opens no editor.
                    if (1 == resp.getState()) {
                        openPowerModeEditor(mode, resp);
                    } else
                        ToastUtils.show(context, context.getString(R.string.get_data_failure));
                } catch (Exception e) {
                    ToastUtils.show(context, context.getString(R.string.get_data_failure));
                }
            }
        });
    }

    /**
     * 切换电量模式
     */
    private void switchPowerMode(final int mode) {
        // The mode index travels in the ModeMessage body, and a separate command string chosen
        // below is posted alongside it.
        ServiceRequest request = new ServiceRequest(context, RequestCode.ModuleType.SETTING, RequestCode.CommandType.SETTING_POWER_MODE_SWITCH);
        ModeMessage message = new ModeMessage(mode, request);
        GAlHttp http = new GAlHttp(getString(R.string.url_setting_manager), message);
        String cmd = "";
        // Index 3 keeps the empty command string; any index outside 0..3 takes the default branch
        // and gets the same command as index 0.
        switch (mode) {
            case 0:
                cmd = CommandBuilder.DYSD();
                break;
            case 1:
                cmd = CommandBuilder.DYPH();
                break;
            case 2:
                cmd = CommandBuilder.DYXN();
                break;
            case 3:
                break;
            default:
                cmd = CommandBuilder.DYSD();
                break;
        }
        http.post(context, cmd, new GAlHttp.ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtils.show(context, context.getString(R.string.switch_failure));
            }

            @Override
            public void onSuccess(String response) {
                try {
                    OnlyMsgIdResp resp = JsonParser.fromJson(response, OnlyMsgIdResp.class);

                    // On any answer other than state 1, the flags, icons and result stay as they
                    // were.
                    if (1 == resp.getState()) {
                        // App config may not be loaded yet. The new mode is stored only when it is.
                        if (GalbsAllData.getAppConfig() != null) {
                            GalbsAllData.getAppConfig().batPat = mode;
                        }

                        // The selection is updated before the result, so the caller receives the
                        // new index when this activity finishes.
                        updateSelection(mode);
                        returnPowerMode(mode);
                    } else
                        ToastUtils.show(context, context.getString(R.string.switch_failure));
                } catch (Exception e) {
                    ToastUtils.show(context, context.getString(R.string.switch_failure));
                }
            }
        });
    }

    /***
     * 更新选择状态
     */
    private void updateSelection(int mode) {
        // mode indexes modeSelected directly, so it must lie in 0..3.
        for (int ii = 0; ii < modeSelected.length; ii++) {
            modeSelected[ii] = false;
        }
        modeSelected[mode] = true;
        // Every icon is reset first, so exactly one shows the selected drawable once the matching
        // branch below has run.
        saveEnterIcon.setImageResource(unselectedIconRes);
        balanceEnterIcon.setImageResource(unselectedIconRes);
        performanceEnterIcon.setImageResource(unselectedIconRes);
        customEnterIcon.setImageResource(unselectedIconRes);
        if (mode == 0) {
            saveEnterIcon.setImageResource(selectedIconRes);
        }
        if (1 == mode) {
            balanceEnterIcon.setImageResource(selectedIconRes);
        }
        if (2 == mode) {
            performanceEnterIcon.setImageResource(selectedIconRes);
        }
        if (3 == mode) {
            customEnterIcon.setImageResource(selectedIconRes);
        }
    }

    /**
     * 返回电量模式列表列表选项参数
     */
    private void returnPowerMode(int mode) {
        // setResult only stores the reply until the activity finishes, so repeated calls overwrite
        // each other and the last one is returned.
        Intent intent = new Intent();
        intent.putExtra("POWER_MODE_SET", mode);
        setResult(RESULT_OK, intent);
    }

    private void initViews() {
        saveModeLayout = (RelativeLayout) findViewById(R.id.RL_SaveMode);
        saveModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows 0–2 open their editor on every click; only the custom row and custom icon
                // are throttled by isClickAllowed.
                requestPowerModeConfig(0);
            }
        });
        balanceModeLayout = (RelativeLayout) findViewById(R.id.RL_banalnceMode);
        balanceModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPowerModeConfig(1);
            }
        });
        performanceModeLayout = (RelativeLayout) findViewById(R.id.RL_performanceMode);
        performanceModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPowerModeConfig(2);
            }
        });
        customModeLayout = (RelativeLayout) findViewById(R.id.RL_customMode);
        customModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClickAllowed()) {
                    requestPowerModeConfig(3);
                }
            }
        });
        saveEnterIcon = (ImageView) findViewById(R.id.save_enter);
        saveEnterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch is requested only for a mode that is not already active.
                if (!modeSelected[0]) {
                    switchPowerMode(0);
                }
            }
        });
        balanceEnterIcon = (ImageView) findViewById(R.id.banalnce_enter);
        balanceEnterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!modeSelected[1]) {
                    switchPowerMode(1);
                }
            }
        });
        performanceEnterIcon = (ImageView) findViewById(R.id.performance_enter);
        performanceEnterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!modeSelected[2]) {
                    switchPowerMode(2);
                }
            }
        });
        customEnterIcon = (ImageView) findViewById(R.id.custom_enter);
        customEnterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The custom icon does not switch directly. Like the custom row, it opens the
                // custom editor, and custom becomes selected only through onActivityResult.
                if (isClickAllowed()) {
                    requestPowerModeConfig(3);
                }
            }
        });
        // Theme attributes pick the icons; the drawables given as defaults are used when the theme
        // leaves an attribute unset.
        int[] resId = {R.attr.common_selected_icon, R.attr.common_unselected_icon,};
        TypedArray styledAttributes = obtainStyledAttributes(resId);
        selectedIconRes = styledAttributes.getResourceId(0, R.drawable.selected);
        unselectedIconRes = styledAttributes.getResourceId(1, R.drawable.unselected);
        // The TypedArray is recycled only after both ids have been read from it.
        styledAttributes.recycle();
    }

    // Allows at most one click per second
    private boolean isClickAllowed() {
        // The first click is accepted at once and starts the clock.
        if (null == lastClickTime) {
            lastClickTime = new Time();
            lastClickTime.setToNow();
            return true;
        }
        Time currTime = new Time();
        currTime.setToNow();
        // For example, with the last accepted click at 10:00:00.500, a click at 10:00:01.400 gives
        // 900 ms and is rejected without moving the stamp. A click at 10:00:01.600 gives 1100 ms,
        // is accepted and resets the stamp. A gap of exactly 1000 ms is rejected.
        long delayMillis = currTime.toMillis(false) - lastClickTime.toMillis(false);
        if (delayMillis > 1000) {
            lastClickTime.setToNow();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled, and resultCode is not checked. The editor's reply extra
        // defaults to 0, and only a value of 1 makes custom the selected and returned mode.
        switch (requestCode) {
            case 1: {
                int ret = data.getIntExtra("POWER_MODE_CUSTOM_EDIT", 0);
                if (1 == ret) {
                    updateSelection(3);
                    returnPowerMode(3);
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_mode_set);

        for (int ii = 0; ii < modeSelected.length; ii++) {
            modeSelected[ii] = false;
        }
        // The starting index is read under the same key the result uses, and defaults to 0 when
        // the caller passes none.
        int mode_set = getIntent().getIntExtra("POWER_MODE_SET", 0);
        modeSelected[mode_set] = true;
        // initViews must run before updateSelection, because updateSelection uses the icon views
        // and drawable ids that initViews sets.
        initViews();
        updateSelection(mode_set);
        // The result is preset, so leaving without a change still returns RESULT_OK with the
        // starting mode.
        returnPowerMode(mode_set);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
