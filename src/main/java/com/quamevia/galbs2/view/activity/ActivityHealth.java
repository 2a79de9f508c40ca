package com.quamevia.galbs2.view.activity;

import android.os.Handler;

import com.quamevia.galbs2.dao.AlarmMsg;

/**
 * 消息中心 - 健康: the watch's health alarms (blood pressure, temperature, sleep).
 */
public class ActivityHealth extends ActivityAlarmDetail {
    public static Handler handler;

    @Override
    protected void setHandler(Handler h) {
        handler = h;
    }

    @Override
    protected boolean accepts(AlarmMsg msg) {
        return msg.getNotifyType() == 1 && isHealthAlarm(msg);
    }
}
