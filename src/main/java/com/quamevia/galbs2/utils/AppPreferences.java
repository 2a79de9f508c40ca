/*
 * Persists the app's user, tracking, activation, fence and display settings as key/value pairs in
 * one preference store reached through the getInstance singleton. Getters read the store, each
 * with a fixed default per key. They do not read the shared Editor, so a value staged by a setter
 * is seen by no getter until some commit writes it. Several settings are scoped by extending the
 * key with an app id, a device id or the committed account. Some values are encoded before
 * storage: the last user info is joined into one string, and the language is stored as an enum
 * ordinal.
 */
package com.quamevia.galbs2.utils;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.quamevia.commons.Constants;
import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.Track;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton over one SharedPreferences and one shared Editor. Most setters only stage a value and
 * return this for chaining. Nothing is written until commit() or one of the setters that commit.
 * Because the Editor is shared, any commit also writes every value staged earlier by other
 * setters.
 */
public class AppPreferences {

    SharedPreferences prefs;
    /**
     * Created once in the constructor and reused by every setter, so staged values pile up across
     * calls until a commit.
     */
    SharedPreferences.Editor editor;

    private static AppPreferences instance;
    /**
     * Public and not final, so setSendSmsSetting writes under whatever key this field holds at the
     * moment of the call.
     */
    public static String sendSmsKey = "galbs.utils.SPF_KEY_SEND_SMS_SETTING";

    private AppPreferences() {
        prefs = GalbsApplication.getPreferences();
        editor = prefs.edit();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The store is fetched
     * from GalbsApplication during that first call.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences();
        }

        return instance;
    }

    private final static String SPF_KEY_IS_SEND_SMS = "galbs.utils.SPF_KEY_IS_SEND_SMS";
    private final static String SPF_KEY_IS_REMIND_SEND_SMS = "galbs.utils.SPF_KEY_IS_REMIND_SEND_SMS";
    private final static String SPF_KEY_IS_MAIN_GUARDIAN = "galbs.utils.SPF_KEY_IS_MAIN_GUARDIAN";
    private final static String SPF_KEY_IMSI = "galbs.utils.SPF_KEY_IMSI";
    private final static String SPF_KEY_MY_NICK_NAME = "galbs.utils.SPF_KEY_IMSI.SPF_KEY_MY_NICK_NAME";
    private final static String SPF_KEY_MY_PHONE = "galbs.utils.SPF_KEY_IMSI.SPF_KEY_MY_PHONE";
    private final static String SPF_KEY_IS_SALE = "galbs.utils.SPF_KEY_IS_SALE";
    private final static String SPF_KEY_IS_GUIDE = "galbs.utils.SPF_KEY_IS_GUIDE";
    private final static String SPF_KEY_PASSWORD = "galbs.utils.SPF_KEY_PASSWORD";
    private final static String SPF_KEY_EMAIL = "galbs.utils.SPF_KEY_EMAIL";
    private final static String SPF_KEY_HAS_RESET_PWD = "galbs.utils.SPF_KEY_HAS_RESET_PWD";
    private final static String SPF_KEY_IS_LOGIN = "galbs.utils.SPF_KEY_IS_LOGIN";
    private final static String SPF_KEY_SIM_STATE = "galbs.utils.SPF_KEY_SIM_STATE";
    private final static String SPF_KEY_IMSI_STATE_INDEX = "galbs.utils.SPF_KEY_IMSI_STATE_INDEX";
    private final static String SPF_KEY_GROUP_CHAT_TYPE = "galbs.utils.SPF_KEY_GROUP_CHAT_TYPE";
    private final static String SPF_KEY_NOTICE_CHAT_TYPE = "galbs.utils.SPF_KEY_NOTICE_CHAT_TYPE";
    private final static String SPF_KEY_MAP_TYPE = "galbs.utils.SPF_KEY_MAP_TYPE";
    private final static String SPF_KEY_IS_TRACK_CHECKED = "galbs.utils.SPF_KEY_IS_TRACK_CHECKED";
    private final static String SPF_KEY_TRACK_SWITCH_KEY = "galbs.view.activity.SPF_KEY_TRACK_SWITCH_KEY";
    private final static String SPF_KEY_TRACK_TIME_SET_START = "galbs.view.activity.SPF_KEY_TRACK_TIME_SET_START";
    private final static String SPF_KEY_TRACK_TIME_SET_END = "galbs.view.activity.SPF_KEY_TRACK_TIME_SET_END";
    private final static String SPF_KEY_TRACK_INTERVAL_TIME = "galbs.view.activity.SPF_KEY_TRACK_INTERVAL_TIME";
    private final static String SPF_KEY_TRACK_INTERVAL_TIME_INDEX = "galbs.view.activity.SPF_KEY_TRACK_INTERVAL_TIME_INDEX";

    private final static String SPF_KEY_LAST_POSITION_TIME = "galbs.view.activity.SPF_KEY_LAST_POSITION_TIME";
    private final static String SPF_KEY_LAST_POSITION_LAT = "galbs.view.activity.SPF_KEY_LAST_POSITION_LAT";
    private final static String SPF_KEY_LAST_POSITION_LNG = "galbs.view.activity.SPF_KEY_LAST_POSITION_LNG";
    private final static String SPF_KEY_LAST_POSITION_ADDR = "galbs.view.activity.SPF_KEY_LAST_POSITION_ADDR";
    private final static String SPF_KEY_LAST_POSITION_LOCATION_TYPE = "galbs.view.activity.SPF_KEY_LAST_POSITION_LOCATION_TYPE";
    private final static String SPF_KEY_GROUP_ID = "galbs.view.activity.SPF_KEY_GROUP_ID";
    private final static String SPF_KEY_TO_SENDER_ID = "galbs.view.activity.SPF_KEY_TO_SENDER_ID";
    private final static String SPF_KEY_BAT_VOL_KEY = "galbs.view.activity.SPF_KEY_BAT_VOL_KEY";
    private final static String SPF_KEY_ORDERID = "galbs.view.activity.SPF_KEY_ORDERID";

    /*########GPS围栏##########*/
    private final static String FENCE_LAST_CENTER_LAT = "galbs.utils.FENCE_LAST_CENTER_LAT";
    private final static String FENCE_LAST_CENTER_LON = "galbs.utils.FENCE_LAST_CENTER_LON";

    /*########APP 发送短信激活##########*/
    public static enum UserInfoField {Map_Type, User_Name, Pass_Word, User_Email, Has_Ret_Password, Is_Sale, My_Phone_Number, Group_Id, Is_LogIn}

    ;
    private final static String THE_NUMBER_OF_LAST_SEVER_SMS = "galbs.utils.THE_NUMBER_OF_LAST_SEVER_SMS";
    private final static String THE_NUMBER_OF_LAST_ACTIVATE_NUMBER = "galbs.utils.THE_NUMBER_OF_LAST_ACTIVATE_NUMBER";
    private final static String THE_NUMBER_OF_LAST_ACTIVATE_PASSWORD = "galbs.utils.THE_NUMBER_OF_LAST_ACTIVATE_PASSWORD";
    private final static String NEWEST_APP_VERSION_IN_SERVER = "galbs.utils.NEWEST_APP_VERSION_IN_SERVER";
    private final static String SEND_APP_ACTIVATE_MSG_MODE = "galbs.utils.SEND_APP_ACTIVATE_MSG_MODE";
    private final static String IS_ALREADY_SEND_SMS = "galbs.utils.IS_ALREADY_SEND_SMS";
    private final static String LAST_USER_INFO = "galbs.utils.LAST_USER_INFO";
    private final static String APP_ACTIVATE_STATE = "galbs.utils.APP_ACTIVATE_STATE";
    private final static String IS_FIRST_CLICK_USER_HEAD_PHOTO = "galbs.utils.IS_FIRST_CLICK_USER_HEAD_PHOTO";
    private final static String DEVICE_ACTIVATE_STATE = "galbs.utils.DEVICE_ACTIVATE_STATE";

    /*########应用设置##########*/
    private final static String APP_SETTING_THEME_MODE = "galbs.utils.APP_SETTING_THEME_MODE";
    private final static String APP_SETTING_LANGUAGE = "galbs.utils.APP_SETTING_LANGUAGE";
    private final static String PHOTO_MONITOR_EXIT_TIME = "galbs.utils.PHOTO_MONITOR_EXIT_TIME";
    private final static String RECORDING_MONITOR_EXIT_TIME = "galbs.utils.RECORDING_MONITOR_EXIT_TIME";

    /**
     * Defaults to true when never set, as does isSendSms, unlike most flags here, which default to
     * false.
     */
    public boolean isRemindSendSms() {
        return prefs.getBoolean(SPF_KEY_IS_REMIND_SEND_SMS, true);
    }

    public AppPreferences setRemindSendSms(boolean result) {
        editor.putBoolean(SPF_KEY_IS_REMIND_SEND_SMS, result);
        return this;
    }

    public boolean isSendSms() {
        return prefs.getBoolean(SPF_KEY_IS_SEND_SMS, true);
    }

    public AppPreferences setSendSms(boolean result) {
        editor.putBoolean(SPF_KEY_IS_SEND_SMS, result);
        return this;
    }

    public boolean isMainGuardian() {
        return prefs.getBoolean(SPF_KEY_IS_MAIN_GUARDIAN, false);
    }

    public AppPreferences setMainGuardian(boolean result) {
        editor.putBoolean(SPF_KEY_IS_MAIN_GUARDIAN, result);
        return this;
    }


    public String getImsi() {
        return prefs.getString(SPF_KEY_IMSI, null);
    }

    /**
     * Returns the Editor rather than this, so a chain continues on the Editor. The value still
     * needs a commit there or through commit().
     */
    public SharedPreferences.Editor setImsi(String imsi) {
        return editor.putString(SPF_KEY_IMSI, imsi);
    }

    public String getMyNickName() {
        return prefs.getString(SPF_KEY_MY_NICK_NAME, null);
    }

    public AppPreferences setMyNickName(String myNickName) {
        editor.putString(SPF_KEY_MY_NICK_NAME, myNickName);
        return this;
    }

    public String getMyPhone() {
        return prefs.getString(SPF_KEY_MY_PHONE, null);
    }

    public AppPreferences setMyPhone(String myPhone) {
        editor.putString(SPF_KEY_MY_PHONE, myPhone);
        return this;
    }

    public boolean isSale() {
        return prefs.getBoolean(SPF_KEY_IS_SALE, false);
    }

    public AppPreferences setSale(boolean result) {
        editor.putBoolean(SPF_KEY_IS_SALE, result);
        return this;
    }

    public boolean isGuide() {
        return prefs.getBoolean(SPF_KEY_IS_GUIDE, false);
    }

    public AppPreferences setGuide(boolean result) {
        editor.putBoolean(SPF_KEY_IS_GUIDE, result);
        return this;
    }

    public String getPassword() {
        return prefs.getString(SPF_KEY_PASSWORD, null);
    }

    public AppPreferences setPassword(String password) {
        editor.putString(SPF_KEY_PASSWORD, password);
        return this;
    }

    public String getEmail() {
        return prefs.getString(SPF_KEY_EMAIL, null);
    }

    public AppPreferences setEmail(String email) {
        editor.putString(SPF_KEY_EMAIL, email);
        return this;
    }

    public boolean hasResetPwd() {
        return prefs.getBoolean(SPF_KEY_HAS_RESET_PWD, false);
    }

    public AppPreferences setHasResetPwd(boolean result) {
        editor.putBoolean(SPF_KEY_HAS_RESET_PWD, result);
        return this;
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean(SPF_KEY_IS_LOGIN, false);
    }

    public AppPreferences setLoggedIn(boolean result) {
        editor.putBoolean(SPF_KEY_IS_LOGIN, result);
        return this;
    }

    public int getSimState() {
        return prefs.getInt(SPF_KEY_SIM_STATE, 0);
    }

    public AppPreferences setSimState(int result) {
        editor.putInt(SPF_KEY_SIM_STATE, result);
        return this;
    }

    /**
     * Reads 6 when nothing was stored.
     */
    public int getImsiStateIndex() {
        return prefs.getInt(SPF_KEY_IMSI_STATE_INDEX, 6);
    }

    /**
     * Returns the Editor, not this, so an AppPreferences setter cannot be chained after it. The
     * value still waits for a commit like the others.
     */
    public SharedPreferences.Editor setImsiStateIndex(int result) {
        return editor.putInt(SPF_KEY_IMSI_STATE_INDEX, result);
    }

    /**
     * Reads -1 when no chat type was stored; the notice chat type below uses the same default.
     */
    public int getGroupChatType() {
        return prefs.getInt(SPF_KEY_GROUP_CHAT_TYPE, -1);
    }

    public AppPreferences setGroupChatType(int value) {
        editor.putInt(SPF_KEY_GROUP_CHAT_TYPE, value);
        return this;
    }

    public int getNoticeChatType() {
        return prefs.getInt(SPF_KEY_NOTICE_CHAT_TYPE, -1);
    }

    public AppPreferences setNoticeChatType(int value) {
        editor.putInt(SPF_KEY_NOTICE_CHAT_TYPE, value);
        return this;
    }

    public int getMapType() {
        return prefs.getInt(SPF_KEY_MAP_TYPE, 0);
    }

    public AppPreferences setMapType(int value) {
        editor.putInt(SPF_KEY_MAP_TYPE, value);
        return this;
    }

    public boolean isTrackChecked() {
        return prefs.getBoolean(SPF_KEY_IS_TRACK_CHECKED, false);
    }

    public AppPreferences setTrackChecked(boolean result) {
        editor.putBoolean(SPF_KEY_IS_TRACK_CHECKED, result);
        return this;
    }



    public boolean isTrackSwitchOn() {
        return prefs.getBoolean(SPF_KEY_TRACK_SWITCH_KEY, false);
    }

    public AppPreferences setTrackSwitch(boolean result) {
        editor.putBoolean(SPF_KEY_TRACK_SWITCH_KEY, result);
        return this;
    }


    /**
     * When unset, the start reads as 6, the end as 22 and the interval as 15. The setters store
     * any int unchanged.
     */
    public int getTrackTimeStart() {
        return prefs.getInt(SPF_KEY_TRACK_TIME_SET_START, 6);
    }

    public AppPreferences setTrackTimeStart(int value) {
        editor.putInt(SPF_KEY_TRACK_TIME_SET_START, value);
        return this;
    }

    public int getTrackTimeEnd() {
        return prefs.getInt(SPF_KEY_TRACK_TIME_SET_END, 22);
    }

    public AppPreferences setTrackTimeEnd(int value) {
        editor.putInt(SPF_KEY_TRACK_TIME_SET_END, value);
        return this;
    }

    public int getTrackIntervalTime() {
        return prefs.getInt(SPF_KEY_TRACK_INTERVAL_TIME, 15);
    }

    public AppPreferences setTrackIntervalTime(int value) {
        editor.putInt(SPF_KEY_TRACK_INTERVAL_TIME, value);
        return this;
    }

    public AppPreferences setTrackIntervalIndex(int value) {
        editor.putInt(SPF_KEY_TRACK_INTERVAL_TIME_INDEX, value);
        return this;
    }


    /**
     * A stored time of 0 marks "no saved position". This returns null both before any save and
     * after saving a Track whose create time was null.
     */
    public Track getLastPosition() {
        long time = prefs.getLong(SPF_KEY_LAST_POSITION_TIME, 0);
        // Coordinates were stored as float, which keeps about seven significant digits, so a saved
        // 116.3972301 reads back near 116.39723 rather than exactly.
        double lat = prefs.getFloat(SPF_KEY_LAST_POSITION_LAT, 0);
        double lng = prefs.getFloat(SPF_KEY_LAST_POSITION_LNG, 0);
        String addr = prefs.getString(SPF_KEY_LAST_POSITION_ADDR, null);
        int lt = prefs.getInt(SPF_KEY_LAST_POSITION_LOCATION_TYPE, 0);
        Track last = null;
        if (time != 0) {
            last = new Track(null, lat, lng, addr, new Date(time));
            last.setLocationType(lt);
        }

        return last;
    }

    /**
     * A null Track stages nothing and still returns this. A null create time is stored as 0, which
     * getLastPosition reads as no position.
     */
    public AppPreferences saveLastPosition(Track lastPos) {
        if (lastPos != null) {
            long time = 0;
            if (lastPos.getCreateTime() != null) {
                time = lastPos.getCreateTime().getTime();
            }
            // The five keys are staged together and, as with the other chaining setters, are
            // written only on a later commit.
            editor.putLong(SPF_KEY_LAST_POSITION_TIME, time)
                    .putFloat(SPF_KEY_LAST_POSITION_LAT, (float) lastPos.getLat())
                    .putFloat(SPF_KEY_LAST_POSITION_LNG, (float) lastPos.getLon())
                    .putInt(SPF_KEY_LAST_POSITION_LOCATION_TYPE, lastPos.getLocationType())
                    .putString(SPF_KEY_LAST_POSITION_ADDR, lastPos.getLocation());
        }

        return this;
    }

    /**
     * Reads 50 when nothing was stored.
     */
    public int getBatteryVolume() {
        return prefs.getInt(SPF_KEY_BAT_VOL_KEY, 50);
    }

    public AppPreferences setBatteryVolume(int volume) {
        editor.putInt(SPF_KEY_BAT_VOL_KEY, volume);
        return this;
    }

    /**
     * Returns an empty string rather than null when unset, as getGroupId and getToSenderId also
     * do.
     */
    public String getOrderId() {
        return prefs.getString(SPF_KEY_ORDERID, "");
    }

    /**
     * Commits at once, which also writes anything else already staged on the shared Editor.
     */
    public AppPreferences setOrderId(String orderId) {
        editor.putString(SPF_KEY_ORDERID, orderId);
        editor.commit();
        return this;
    }

    /**
     * Stored under a key from Constants. The photo and recording exit-time keys are built from the
     * committed value that getAccount reads back.
     */
    public AppPreferences setAccount(String account) {
        editor.putString(Constants.KEY_ACCOUNT, account);
        return this;
    }

    public String getAccount() {
        return prefs.getString(Constants.KEY_ACCOUNT, null);
    }

    public AppPreferences setGroupId(String groupId) {
        editor.putString(SPF_KEY_GROUP_ID, groupId);
        return this;
    }

    public String getGroupId() {
        return prefs.getString(SPF_KEY_GROUP_ID, "");
    }

    public AppPreferences setToSenderId(String senderId) {
        editor.putString(SPF_KEY_TO_SENDER_ID, senderId);
        return this;
    }

    public String getToSenderId() {
        return prefs.getString(SPF_KEY_TO_SENDER_ID, "");
    }

    public AppPreferences setSendSmsSetting(String value) {
        editor.putString(sendSmsKey, value);
        return this;
    }

    /**
     * A null or empty key or value is ignored, so an empty string can never be saved or used to
     * overwrite an earlier value. Otherwise the pair is committed at once.
     */
    public void saveSetting(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            editor.putString(key, value).commit();
        }
    }

    /**
     * Reads any string key, including ones written by saveSetting. A null or empty key returns
     * null without touching the store.
     */
    public String getSetting(String key) {
        String result = null;
        if (!TextUtils.isEmpty(key)) {
            result = prefs.getString(key, null);
        }
        return result;
    }

    /**
     * Writes every value staged by earlier setters in one synchronous commit.
     */
    public void commit() {
        editor.commit();
    }


    /*########################APP 发送短信激活 设置##########################*/
    public void setLastSeverSmsNumber(int num) {
        // Values outside 0 to 14 are stored as -1, the same as the unset default. So 15 and -3
        // both read back as -1, while 14 stays 14.
        if (num < 0 || num >= 15) {
            num = -1;
        }
        editor.putInt(THE_NUMBER_OF_LAST_SEVER_SMS, num).commit();
    }

    public int getLastSeverSmsNumber() {
        return prefs.getInt(THE_NUMBER_OF_LAST_SEVER_SMS, -1);
    }

    /**
     * Null or empty input is ignored and the earlier number kept. The getter returns an empty
     * string when unset, and the password setter below behaves the same way.
     */
    public void setLastActivateNumber(String num) {
        if (!TextUtils.isEmpty(num))
            editor.putString(THE_NUMBER_OF_LAST_ACTIVATE_NUMBER, num).commit();
    }

    public String getLastActivateNumber() {
        return prefs.getString(THE_NUMBER_OF_LAST_ACTIVATE_NUMBER, "");
    }

    public void setLastActivatePassword(String password) {
        if (!TextUtils.isEmpty(password))
            editor.putString(THE_NUMBER_OF_LAST_ACTIVATE_PASSWORD, password).commit();
    }

    public String getLastActivatePassword() {
        return prefs.getString(THE_NUMBER_OF_LAST_ACTIVATE_PASSWORD, "");
    }

    public void setNewestAppVersion(int appVersion) {
        // Values below 1, including negatives, are committed as 0, the unset default. A value of 1
        // or more is only staged and is written by the next commit.
        if (appVersion < 1)
            editor.putInt(NEWEST_APP_VERSION_IN_SERVER, 0).commit();
        else editor.putInt(NEWEST_APP_VERSION_IN_SERVER, appVersion);
    }

    public int getNewestAppVersion() {
        return prefs.getInt(NEWEST_APP_VERSION_IN_SERVER, 0);
    }

    /**
     * Values are URI-encoded, so that none holds a ':', and joined with ':' in UserInfoField
     * declaration order, with no separator after the last field. A missing entry is written as
     * the text "null".
     */
    public void setLastUserInfo(Map<UserInfoField, String> mapUserInfo) {
        // Example: with Map_Type "1" and User_Name "a b", the text starts "1:a%20b:" and ends with
        // the encoded Is_LogIn value.
        String result = "";
        for (UserInfoField field : UserInfoField.values()) {
            // Only the last declared field skips the separator, so a field added after Is_LogIn in
            // the enum needs this check changed to name the new last field.
            if (field != UserInfoField.Is_LogIn)
                result += Uri.encode(mapUserInfo.get(field)) + ":";
            else result += Uri.encode(mapUserInfo.get(field));
        }
        editor.putString(LAST_USER_INFO, result).commit();
    }

    public Map<UserInfoField, String> getLastUserInfo() {
        Map<UserInfoField, String> mapUserInfo = null;
        String info = prefs.getString(LAST_USER_INFO, null);
        if (info != null) {
            // split drops trailing empty strings, so when Is_LogIn and any fields just before it
            // are empty, the map gets fewer entries than the enum has. Empty fields in the middle
            // stay as "" entries.
            String[] data = info.split(":");
            if (data != null && data.length >= 1) {
                mapUserInfo = new HashMap<UserInfoField, String>();
                for (int i = 0; i < data.length; i++) {
                    // The array position picks the field by declaration order, so reordering
                    // UserInfoField loads earlier saved strings into the wrong keys. A field saved
                    // as "null" comes back as that four-letter text, not as null.
                    mapUserInfo.put(UserInfoField.values()[i], Uri.decode(data[i]));
                }
            }
        }
        return mapUserInfo;
    }


    /**
     * Only 0 and 1 are kept. Any other number, for example 2 or -1, is committed as 0.
     */
    public void setActivateMsgMode(int num) {
        final int LoginMode = 0, Activate = 1;
        if (num < 0 || (num != LoginMode && Activate != num)) {
            num = 0;
        }
        editor.putInt(SEND_APP_ACTIVATE_MSG_MODE, num).commit();
    }

    public int getActivateMsgMode() {
        return prefs.getInt(SEND_APP_ACTIVATE_MSG_MODE, 0);
    }

    public void setAlreadySendSms(boolean b) {
        editor.putBoolean(IS_ALREADY_SEND_SMS, b).commit();
    }

    public boolean isAlreadySendSms() {
        return prefs.getBoolean(IS_ALREADY_SEND_SMS, false);
    }

    public void setFirstClickUserHeadPhoto(boolean isFirstClick) {
        editor.putBoolean(IS_FIRST_CLICK_USER_HEAD_PHOTO, isFirstClick).commit();
    }

    public boolean isFirstClickUserHeadPhoto() {
        return prefs.getBoolean(IS_FIRST_CLICK_USER_HEAD_PHOTO, false);
    }

    /**
     * The id is put in front of a fixed suffix, so each app id has its own flag. A null id stages
     * and commits nothing, and isAppActivated returns false for a null or never-set id.
     */
    public void setAppActivateState(String appBundleId, boolean state) {
        if (appBundleId != null)
            editor.putBoolean(appBundleId + APP_ACTIVATE_STATE, state).commit();
    }

    /**
     * Device flags work the same way, keyed by serial number with a separate suffix, so an app id
     * and a device number never share a flag.
     */
    public void setDeviceActivateState(String deviceSerialNumber, boolean state) {
        if (deviceSerialNumber != null)
            editor.putBoolean(deviceSerialNumber + DEVICE_ACTIVATE_STATE, state).commit();
    }

    public boolean isAppActivated(String appBundleId) {
        return appBundleId != null ? prefs.getBoolean(appBundleId + APP_ACTIVATE_STATE, false) : false;
    }

    public boolean isDeviceActivated(String deviceSerialNumber) {
        return deviceSerialNumber != null ? prefs.getBoolean(deviceSerialNumber + DEVICE_ACTIVATE_STATE, false) : false;
    }

    /*################围栏中心保存###################*/
    public AppPreferences setFenceCenter(LatLng center) {
        editor.putFloat(FENCE_LAST_CENTER_LON, (float) center.longitude)
                .putFloat(FENCE_LAST_CENTER_LAT, (float) center.latitude);
        return this;
    }

    /**
     * Writes the same two keys as the other overload without converting coordinates. Values saved
     * from either map library are read back unchanged by both getFenceCenter and
     * getFenceCenterGms.
     */
    public AppPreferences setFenceCenter(com.google.android.gms.maps.model.LatLng center) {

        editor.putFloat(FENCE_LAST_CENTER_LON, (float) center.longitude)
                .putFloat(FENCE_LAST_CENTER_LAT, (float) center.latitude);

        return this;
    }

    public LatLng getFenceCenter() {

        // When nothing was saved, both fence getters return the same fixed default center.
        float centerLat = prefs.getFloat(FENCE_LAST_CENTER_LAT, 39.909603f);

        float centerLon = prefs.getFloat(FENCE_LAST_CENTER_LON, 116.397230f);

        return new LatLng(centerLat, centerLon);
    }

    public com.google.android.gms.maps.model.LatLng getFenceCenterGms() {

        float centerLat = prefs.getFloat(FENCE_LAST_CENTER_LAT, 39.909603f);

        float centerLon = prefs.getFloat(FENCE_LAST_CENTER_LON, 116.397230f);

        return new com.google.android.gms.maps.model.LatLng(centerLat, centerLon);
    }

    /*########################应用设置##########################*/

    public int getThemeMode() {
        // Reads 1 when unset. The setter stores any int unchanged and commits at once.
        return prefs.getInt(APP_SETTING_THEME_MODE, 1);
    }

    public void setThemeMode(int mode) {
        editor.putInt(APP_SETTING_THEME_MODE, mode).commit();
    }

    public AppEnums.Language getLanguage() {
        // The stored int is an index into values(), so the enum order must stay fixed. Inserting a
        // constant before an existing one makes saved choices read as another language. A stored
        // number at or beyond the constant count throws ArrayIndexOutOfBoundsException. When
        // unset, this returns SystemDefault.
        return AppEnums.Language.values()[prefs.getInt(APP_SETTING_LANGUAGE, AppEnums.Language.SystemDefault.ordinal())];
    }

    public void setLanguage(AppEnums.Language language) {
        // Stores the ordinal and commits at once. A null language throws NullPointerException.
        editor.putInt(APP_SETTING_LANGUAGE, language.ordinal()).commit();
    }


    /*########################照片监控##########################*/
    public long getPhotoMonitorExitTime() {
        // The key ends with the account from getAccount, read from committed values, so each
        // account keeps its own exit time. While no account is stored, the key ends in the text
        // "null". Reads -1 when unset.
        return prefs.getLong(PHOTO_MONITOR_EXIT_TIME + getAccount(), -1);
    }

    public void setPhotoMonitorExitTime(long exitTime) {
        editor.putLong(PHOTO_MONITOR_EXIT_TIME + getAccount(), exitTime).commit();
    }

    /*########################录音########################*/
    public long getRecordingMonitorExitTime() {
        return prefs.getLong(RECORDING_MONITOR_EXIT_TIME + getAccount(), -1);
    }

    /**
     * Uses the same account-scoped key scheme as the photo exit time, commits at once, and reads
     * back -1 when unset.
     */
    public void setRecordingMonitorExitTime(long exitTime) {
        editor.putLong(RECORDING_MONITOR_EXIT_TIME + getAccount(), exitTime).commit();
    }

}
