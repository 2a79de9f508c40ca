package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;

/**
 * Picks how alarms reach the guardian: 1 network and SMS, 2 network only, 3 SMS only. The pick
 * goes back to the caller in the "ALARM_RECEIVE_TYPE_SET" result extra.
 */
public class ActivityAlarmReceiveType extends BaseSwipeBackActivity {

    private static final int[] typeButtonIds = {R.id.RB_network_sms, R.id.RB_only_network, R.id.RB_only_sms};

    private void returnAlarmType(int type) {
        Intent intent = new Intent();
        intent.putExtra("ALARM_RECEIVE_TYPE_SET", type);
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_receive_type);
        int type = getIntent().getIntExtra("ALARM_RECEIVE_TYPE_SET", 1);
        RadioGroup group = (RadioGroup) findViewById(R.id.RG_alarm_type);
        if (type >= 1 && type <= typeButtonIds.length) {
            group.check(typeButtonIds[type - 1]);
        }
        returnAlarmType(type);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < typeButtonIds.length; i++) {
                    if (typeButtonIds[i] == checkedId) {
                        returnAlarmType(i + 1);
                    }
                }
            }
        });
    }
}
