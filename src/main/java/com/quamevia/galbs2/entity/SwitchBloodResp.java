package com.quamevia.galbs2.entity;

/**
 * Reply to HEALTH_BLOOD_MOINITOR_SWITCH and HEALTH_THERMOMETER_SWITCH.
 */
public class SwitchBloodResp extends CommonResponse {
}
