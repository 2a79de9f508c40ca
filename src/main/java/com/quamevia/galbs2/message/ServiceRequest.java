package com.quamevia.galbs2.message;

import android.content.Context;
import android.provider.Settings;

import com.quamevia.commons.util.HashUtils;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.TextCodec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The header of a packet (201 bytes, see BasePacket.writeHeader), filled from the settings of the
 * guardian who logged in:
 * <ul>
 * <li>type, subType: the module; command: the command</li>
 * <li>sourceId: the group id the login returned</li>
 * <li>signature: the 16 MD5 bytes of code + phone + digest</li>
 * <li>phone: the account logged in with, which is the watch's number</li>
 * <li>imei: this phone's ANDROID_ID</li>
 * <li>mobile: the guardian's own number</li>
 * <li>code: the msg id, the request time in ms as digits</li>
 * <li>token: the IMSI of this phone's SIM</li>
 * <li>timestamp: the request time in s; contact: empty</li>
 * <li>version 1; language: the ordinal of AppEnums.Language; reserved and checksum 0</li>
 * <li>digest: the MD5 hex of the password</li>
 * </ul>
 */
public class ServiceRequest {
    public RequestCode.ModuleType type;
    public RequestCode.ModuleType subType;
    public RequestCode.CommandType command;
    public String phone, imei, mobile, code, token, contact, digest;
    public int timestamp, version, language, reserved, checksum;
    private String sourceId;

    public ServiceRequest(Context context, RequestCode.ModuleType module, RequestCode.CommandType command) {
        AppPreferences prefs = AppPreferences.getInstance();
        long now = System.currentTimeMillis();
        this.type = module;
        this.subType = module;
        this.command = command;
        this.sourceId = prefs.getGroupId();
        this.phone = prefs.getAccount();
        this.imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        this.mobile = prefs.getMyPhone();
        this.code = String.valueOf(now);
        this.token = prefs.getImsi();
        this.contact = "";
        this.timestamp = (int) (now / 1000);
        this.version = 1;
        this.language = prefs.getLanguage().ordinal();
        this.digest = HashUtils.hash(TextCodec.encode(prefs.getPassword()));
    }

    public String getSourceId() {
        return sourceId;
    }

    public byte[] getSignature() {
        try {
            return MessageDigest.getInstance("MD5").digest(TextCodec.encode(code + phone + digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getMsgId() {
        return code;
    }

    /**
     * What the SMS form of this request carries: its msg id.
     */
    public String getRequestData() {
        return code;
    }
}
