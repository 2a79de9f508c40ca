/*
 * Shows the current alarm delivery type as a checked radio button and sends a new pick to the
 * server under SETTING_NOTIFICATION_TYPE_SET. The post also carries the matching SMS command. When
 * the server answers state 1, the cached app config takes the type and the type becomes the
 * activity's result. A failure or another state shows a toast, and the previous result stays.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.message.ModeMessage;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.ToastUtils;

import org.apache.http.Header;

/**
 * Picks how alarms reach the guardian: 1 network and SMS, 2 network only, 3 SMS only. The pick
 * is sent to the watch; once the server keeps it, it goes back to the caller in the
 * "ALARM_RECEIVE_TYPE_SET" result extra.
 */
public class ActivityAlarmReceiveType extends BaseSwipeBackActivity {

    /**
     * Index i holds the button for type i + 1.
     */
    private static final int[] typeButtonIds = {R.id.RB_network_sms, R.id.RB_only_network, R.id.RB_only_sms};

    /**
     * Only sets the result, without finishing. The caller receives whichever type was set last
     * when the user leaves.
     */
    private void returnAlarmType(int type) {
        Intent intent = new Intent();
        intent.putExtra("ALARM_RECEIVE_TYPE_SET", type);
        setResult(RESULT_OK, intent);
    }

    private void setAlarmType(final int type) {
        ServiceRequest request = new ServiceRequest(this, RequestCode.ModuleType.SETTING,
                RequestCode.CommandType.SETTING_NOTIFICATION_TYPE_SET);
        GAlHttp http = new GAlHttp(getString(R.string.url_setting_manager), new ModeMessage(type, request));
        // The post gets both the packet with the type and the SMS command text for the same type.
        http.post(this, CommandBuilder.JBJSFS(type), new GAlHttp.ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                ToastUtils.show(ActivityAlarmReceiveType.this, getString(R.string.switch_failure));
            }

            @Override
            public void onSuccess(String content) {
                // State 1 means the server kept the new type.
                if (1 == JsonParser.fromJson(content, OnlyMsgIdResp.class).getState()) {
                    if (GalbsAllData.getAppConfig() != null) {
                        GalbsAllData.getAppConfig().msgRecType = type;
                    }
                    returnAlarmType(type);
                } else {
                    ToastUtils.show(ActivityAlarmReceiveType.this, getString(R.string.switch_failure));
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_receive_type);
        // With no extra, type 1 is assumed.
        int type = getIntent().getIntExtra("ALARM_RECEIVE_TYPE_SET", 1);
        RadioGroup group = (RadioGroup) findViewById(R.id.RG_alarm_type);
        // A type outside 1 to 3 leaves every button unchecked, yet it is still returned below.
        if (type >= 1 && type <= typeButtonIds.length) {
            group.check(typeButtonIds[type - 1]);
        }
        // Returned at once, so leaving without a change still hands the caller the current type.
        returnAlarmType(type);
        // Attached after the initial check, so showing the stored type does not send a request.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < typeButtonIds.length; i++) {
                    if (typeButtonIds[i] == checkedId) {
                        // For example, the third button gives i = 2 and sends type 3, SMS only.
                        setAlarmType(i + 1);
                    }
                }
            }
        });
    }
}
