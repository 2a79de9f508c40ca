package com.quamevia.galbs2.entity;

/**
 * Reply of SETTING_FRIEND_ON_OFF_INQUIRE: whether making friends is on (1).
 */
public class InqiuryFriendSettingResp extends CommonResponse {
    private int isFriendSwitch;

    public int getIsFriendSwitch() {
        return isFriendSwitch;
    }
}
