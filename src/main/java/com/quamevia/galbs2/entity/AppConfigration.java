/*
 * A reply shape for the full settings query. It holds the inherited state and online list, one
 * public field per watch setting, the guardians as JsonGuardian items, and nested white-list types
 * for anti-harassment groups. The fields are plain public values with no logic.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Every setting of the current watch, as DEVICES_SOFTWARE_ALL_SETTING returns it.
 */
public class AppConfigration extends CommonResponse {

    public String localization;
    public List<JsonGuardian> guardianItems;
    public String powerOnTime;
    public String powerOffTime;
    public int isTimeSwitch;
    public int isSleep;
    public int isFriend;
    public int isSedentary;
    public int sedentaryInterval;
    public int sedentaryAlarmType;
    public int msgRecType;
    public int batPat;
    public int odograph_Interval;
    public int bloodp_Interval;
    public int bodyTemp_Interval;
    public int track;
    public int track_Interval;
    public int track_Start;
    public int track_End;

    /**
     * An inner, not static, class: each instance belongs to an enclosing AppConfigration. Unlike
     * the white-list types, it is not Serializable.
     */
    public class JsonGuardian {
        public String guardian;
        public String guardian_Time;
        public int isMain;
        public String nickName;
        public String cornet;
        public String headUrl;
    }

    /**
     * An anti-harassment (white-list) group of the watch and its phones.
     */
    public static class JsonWhiteList implements Serializable {
        public String title;
        public List<WhiteListPhones> phones;
    }

    public static class WhiteListPhones implements Serializable {
        public String phone;
        public String name;
    }
}
