package com.quamevia.galbs2.entity;

/**
 * Reply of HEALTH_THERMOMETER_SETTINT_INQUIRE: whether the temperature is watched (1) and its
 * interval. Handed to ActivityTemperatureSet as an extra.
 */
public class InquirTemperatureCfgRsp extends CommonResponse {
    public int bodyTemp;
    public int bodyTemp_Interval;
}
