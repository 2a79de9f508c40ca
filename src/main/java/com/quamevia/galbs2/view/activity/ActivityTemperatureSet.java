/*
 * Binds the generic health-setting screen to the temperature setting. The base class reads the
 * state and interval through getState and getInterval. Once the watch confirms a change, the base
 * class calls saved, which writes both values back into the setting and copies the interval into
 * the shared app config so other screens read the new value.
 */
package com.quamevia.galbs2.view.activity;

import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.InquirTemperatureCfgRsp;
import com.quamevia.galbs2.message.BasePacket;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.message.TemperatureMessage;
import com.quamevia.galbs2.utils.CommandBuilder;

/**
 * Shows the temperature settings handed in the "temperature_set" extra; the switch turns the
 * watching on (with the interval shown, in minutes) or off.
 */
public class ActivityTemperatureSet extends HealthSetActivity<InquirTemperatureCfgRsp> {

    public ActivityTemperatureSet() {
        // Passes the extra key, the HEALTH_THERMOMETER_SWITCH command type and 10 as the interval
        // used when the interval field is left empty.
        super("temperature_set", RequestCode.CommandType.HEALTH_THERMOMETER_SWITCH, 10);
    }

    @Override
    protected int getState() {
        return setting.bodyTemp;
    }

    @Override
    protected int getInterval() {
        return setting.bodyTemp_Interval;
    }

    @Override
    protected void saved(int state, int interval) {
        setting.bodyTemp = state;
        setting.bodyTemp_Interval = interval;
        // When the app config is not loaded, only the setting handed in is updated.
        if (GalbsAllData.getAppConfig() != null) {
            GalbsAllData.getAppConfig().bodyTemp_Interval = interval;
        }
    }

    @Override
    protected String command(int state, int interval) {
        // Turning on (state 1) builds KQTW with the fixed values 36.0 and 37.3 and the interval as
        // text; any other state builds GBTW with no arguments.
        return 1 == state ? CommandBuilder.KQTW(36.0, 37.3, String.valueOf(interval)) : CommandBuilder.GBTW();
    }

    @Override
    protected BasePacket packet(int state, int interval, ServiceRequest request) {
        return new TemperatureMessage(state, interval, request);
    }
}
