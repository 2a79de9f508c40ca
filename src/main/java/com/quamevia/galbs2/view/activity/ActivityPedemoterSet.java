/*
 * Supplies HealthSetActivity with the pedometer fields of InquiryPedemoterCfgRsp, the SMS command
 * and the packet type it needs. The base class shows getState and getInterval, and once a change
 * is accepted it calls saved with the new values.
 */
package com.quamevia.galbs2.view.activity;

import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.InquiryPedemoterCfgRsp;
import com.quamevia.galbs2.message.BasePacket;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.message.ValueMessage;
import com.quamevia.galbs2.utils.CommandBuilder;

/**
 * Shows the pedometer settings handed in the "pedemoter_set" extra; the switch turns the
 * pedometer on (with the interval shown, in minutes) or off.
 */
public class ActivityPedemoterSet extends HealthSetActivity<InquiryPedemoterCfgRsp> {

    public ActivityPedemoterSet() {
        super("pedemoter_set", RequestCode.CommandType.HEALTH_PEDOMETER_SWITCH, 5);
    }

    @Override
    protected int getState() {
        // The switch state, where 1 means on, as command below tests.
        return setting.odograph;
    }

    @Override
    protected int getInterval() {
        return setting.odograph_Interval;
    }

    /**
     * Also updates the cached app config, so screens reading it see the new interval without
     * asking the server again.
     */
    @Override
    protected void saved(int state, int interval) {
        setting.odograph = state;
        setting.odograph_Interval = interval;
        if (GalbsAllData.getAppConfig() != null) {
            GalbsAllData.getAppConfig().odograph_Interval = interval;
        }
    }

    @Override
    protected String command(int state, int interval) {
        // State 1 sends KQJB with the interval as text; any other state sends GBJB.
        return 1 == state ? CommandBuilder.KQJB(String.valueOf(interval)) : CommandBuilder.GBJB();
    }

    @Override
    protected BasePacket packet(int state, int interval, ServiceRequest request) {
        return new ValueMessage(state, interval, request);
    }
}
