/*
 * Supplies HealthSetActivity with the blood pressure fields of InquiryBloodCfgRes, the SMS command
 * and the packet type it needs. The base class shows getState and getInterval, and once a change
 * is accepted it calls saved with the new values.
 */
package com.quamevia.galbs2.view.activity;

import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.InquiryBloodCfgRes;
import com.quamevia.galbs2.message.BasePacket;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.message.ThresholdMessage;
import com.quamevia.galbs2.utils.CommandBuilder;

/**
 * Shows the blood pressure settings handed in the "Blood_set" extra; the switch turns the
 * watching on (with the interval shown, in minutes) or off.
 */
public class ActivityBloodSet extends HealthSetActivity<InquiryBloodCfgRes> {

    public ActivityBloodSet() {
        super("Blood_set", RequestCode.CommandType.HEALTH_BLOOD_MOINITOR_SWITCH, 5);
    }

    @Override
    protected int getState() {
        // The switch state, where 1 means on, as command below tests.
        return setting.bloodp;
    }

    @Override
    protected int getInterval() {
        return setting.bloodp_Interval;
    }

    /**
     * Also updates the cached app config, so screens reading it see the new interval without
     * asking the server again.
     */
    @Override
    protected void saved(int state, int interval) {
        setting.bloodp = state;
        setting.bloodp_Interval = interval;
        if (GalbsAllData.getAppConfig() != null) {
            GalbsAllData.getAppConfig().bloodp_Interval = interval;
        }
    }

    @Override
    protected String command(int state, int interval) {
        // State 1 sends KQXY with fixed threshold values and the interval as text; any other state
        // sends GBXY.
        return 1 == state ? CommandBuilder.KQXY(90, 140, 60, 90, String.valueOf(interval)) : CommandBuilder.GBXY();
    }

    @Override
    protected BasePacket packet(int state, int interval, ServiceRequest request) {
        return new ThresholdMessage(state, interval, request);
    }
}
