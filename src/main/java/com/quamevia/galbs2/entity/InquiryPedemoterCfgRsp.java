package com.quamevia.galbs2.entity;

/**
 * Reply of HEALTH_PEDOMETER_SETTING_INQUIRE: whether the pedometer is on (1) and its interval.
 * Handed to ActivityPedemoterSet as an extra.
 */
public class InquiryPedemoterCfgRsp extends CommonResponse {
    public int odograph;
    public int odograph_Interval;
}
