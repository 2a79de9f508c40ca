package com.quamevia.galbs2.entity;

/**
 * Reply of SETTING_NOTIFICATION_TYPE_INQUIRE: how alarms reach the guardian (1 network and SMS,
 * 2 network only, 3 SMS only).
 */
public class InqiuryAlarmTypeResp extends CommonResponse {
    private int alarmType;

    public int getAlarmType() {
        return alarmType;
    }
}
