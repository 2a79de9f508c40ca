package com.quamevia.galbs2.entity;

import java.io.Serializable;

/**
 * One guardian of a watch: phone, when it was added (server time), whether it is the main
 * guardian, nick name, short number and avatar. Ordered main guardian first, then by the time
 * added.
 */
public class GuardianEntity implements Serializable, Comparable<GuardianEntity> {

    private String phone;
    private String serverTime;
    private int isMain;
    private String nickName;
    private String cornet;
    private String headUrl;

    public String getPhone() {
        return phone;
    }

    public String getServerTime() {
        return serverTime;
    }

    public int getIsMain() {
        return isMain;
    }

    public String getNickName() {
        return nickName;
    }

    public String getCornet() {
        return cornet;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    @Override
    public int compareTo(GuardianEntity other) {
        if (isMain != other.isMain) {
            return other.isMain - isMain;
        }
        return String.valueOf(serverTime).compareTo(String.valueOf(other.serverTime));
    }
}
