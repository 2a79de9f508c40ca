package com.quamevia.galbs2.entity;

/**
 * Reply of HEALTH_BLOOD_SETTING_INQUIRE: whether blood pressure is watched (1) and its interval.
 * Handed to ActivityBloodSet as an extra.
 */
public class InquiryBloodCfgRes extends CommonResponse {
    public int bloodp;
    public int bloodp_Interval;
}
