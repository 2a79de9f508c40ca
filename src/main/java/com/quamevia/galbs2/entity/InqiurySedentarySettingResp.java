/*
 * Holds the three sedentary-reminder values, with getters and setters so a caller can change them
 * after the reply arrives. It also inherits the state and the online list.
 */
package com.quamevia.galbs2.entity;

/**
 * The sedentary reminder, as HEALTH_SEDENTARY_SETTINT_INQUIRE returns it.
 */
public class InqiurySedentarySettingResp extends CommonResponse {
    private int isSedentary;
    private int sedentaryAlarmType;
    private int sedentaryInterval;

    public int getIsSedentary() {
        return isSedentary;
    }

    public void setIsSedentary(int isSedentary) {
        this.isSedentary = isSedentary;
    }

    public int getSedentaryAlarmType() {
        return sedentaryAlarmType;
    }

    public void setSedentaryAlarmType(int sedentaryAlarmType) {
        this.sedentaryAlarmType = sedentaryAlarmType;
    }

    public int getSedentaryInterval() {
        return sedentaryInterval;
    }

    public void setSedentaryInterval(int sedentaryInterval) {
        this.sedentaryInterval = sedentaryInterval;
    }
}
