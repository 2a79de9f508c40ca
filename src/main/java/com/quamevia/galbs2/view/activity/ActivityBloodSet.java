package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.InquiryBloodCfgRes;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.message.ThresholdMessage;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.ToastUtils;

import org.apache.http.Header;

/**
 * Shows the blood pressure settings handed in the "Blood_set" extra; the switch turns the
 * watching on (with the interval shown, in minutes) or off.
 */
public class ActivityBloodSet extends BaseSwipeBackActivity {
    private InquiryBloodCfgRes setting;
    private ImageView switchIcon;
    private EditText intervalText;

    private void setBlood(final int state) {
        ServiceRequest request = new ServiceRequest(context, RequestCode.ModuleType.HEALTH,
                RequestCode.CommandType.HEALTH_BLOOD_MOINITOR_SWITCH);
        String text = intervalText.getText().toString();
        final int interval = TextUtils.isEmpty(text) ? 5 : Integer.parseInt(text);
        String command = 1 == state ? CommandBuilder.KQXY(90, 140, 60, 90, String.valueOf(interval)) : CommandBuilder.GBXY();
        GAlHttp http = new GAlHttp(getString(R.string.url_health_manager), new ThresholdMessage(state, interval, request));
        http.post(context, command, new GAlHttp.ResponseCallback() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                ToastUtils.show(context, getString(R.string.switch_failure));
            }

            @Override
            public void onSuccess(String content) {
                try {
                    if (1 == JsonParser.fromJson(content, CommonResponse.class).getState()) {
                        setting.bloodp = state;
                        setting.bloodp_Interval = interval;
                        switchIcon.setImageResource(1 == state ? R.drawable.switch_on : R.drawable.switch_off);
                    } else {
                        ToastUtils.show(context, getString(R.string.switch_failure));
                    }
                } catch (Exception e) {
                    ToastUtils.show(context, getString(R.string.switch_failure));
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_set);
        setting = (InquiryBloodCfgRes) getIntent().getSerializableExtra("Blood_set");
        switchIcon = (ImageView) findViewById(R.id.health_set_switch);
        intervalText = (EditText) findViewById(R.id.health_set_interval);
        switchIcon.setImageResource(1 == setting.bloodp ? R.drawable.switch_on : R.drawable.switch_off);
        intervalText.setText(String.valueOf(setting.bloodp_Interval));
        switchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBlood(1 == setting.bloodp ? 0 : 1);
            }
        });
    }
}
