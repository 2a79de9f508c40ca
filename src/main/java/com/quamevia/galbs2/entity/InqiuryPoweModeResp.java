package com.quamevia.galbs2.entity;

/**
 * Reply of SETTING_POWER_MODE_INQUIRE: the watch's power mode (0 save, 1 balance, 2 performance,
 * 3 custom).
 */
public class InqiuryPoweModeResp extends CommonResponse {
    private int powerMode;

    public int getPowerMode() {
        return powerMode;
    }
}
