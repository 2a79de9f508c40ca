package com.quamevia.galbs2.entity;

/**
 * Reply of HEALTH_SLEEP_SETTINT_INQUIRE: whether the watch's sleep mode is on (1).
 */
public class InqiurySleepSettingResp extends CommonResponse {
    private int isSleep;

    public int getIsSleep() {
        return isSleep;
    }
}
