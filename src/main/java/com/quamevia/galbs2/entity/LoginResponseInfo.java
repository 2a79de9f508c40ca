package com.quamevia.galbs2.entity;

import java.io.Serializable;

/**
 * Log-in reply: the watch's account (phone, nick name, avatar, validity, SIM, country code), the
 * guardian's own number (gPhone), whether the password was changed (isEdit) and whether this app
 * is activated (exist).
 */
public class LoginResponseInfo implements Serializable {

    private int state;
    private String phone;
    private int localization;
    private int exist;
    private String softVersion;
    private String email;
    private int isEdit;
    private String gPhone;
    private String groupId;
    private int online;
    private String nickName;
    private String hdUrl = ""; // no picture: the answer leaves it out
    private int isValidity;
    private String endValidTime;
    private String imsi;
    private String countryCode;

    public int getState() {
        return state;
    }

    public String getPhone() {
        return phone;
    }

    public int getLocalization() {
        return localization;
    }

    public int getExist() {
        return exist;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public String getEmail() {
        return email;
    }

    public int getIsEdit() {
        return isEdit;
    }

    public String getgPhone() {
        return gPhone;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getOnline() {
        return online;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHdUrl() {
        return hdUrl;
    }

    public int getIsValidity() {
        return isValidity;
    }

    public String getEndValidTime() {
        return endValidTime;
    }

    public String getImsi() {
        return imsi;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
