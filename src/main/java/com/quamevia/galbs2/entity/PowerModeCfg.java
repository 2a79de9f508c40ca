package com.quamevia.galbs2.entity;

/**
 * What one power mode turns on, as SETTING_POWER_MODE_CFG_INQUIRE returns it; 1 is on.
 */
public class PowerModeCfg extends CommonResponse {
    public int batAlarm;
    public int syncTime;
    public int falloff;
    public int odograph;
    public int bloodp;
    public int bodyTemp;
}
