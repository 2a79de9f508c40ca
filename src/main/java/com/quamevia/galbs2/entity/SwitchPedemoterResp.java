package com.quamevia.galbs2.entity;

/**
 * Reply to HEALTH_PEDOMETER_SWITCH.
 */
public class SwitchPedemoterResp extends CommonResponse {
}
