package com.quamevia.galbs2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.NetworkChecker;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.message.Packable;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Sends one command to the watch: the packet goes to the server, which relays it. The command's
 * SMS text goes with it as the fallback: when the phone has no network, the SMS app is opened on
 * the text to the current watch's number, the SMS listener hears whether that worked, and the
 * callback gets onFailure with SMS_FALLBACK.
 */
public class GAlHttp {

    public static final int SMS_FALLBACK = -111;

    public interface ResponseCallback {
        void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error);

        void onSuccess(String content);
    }

    public interface SmsCallback {
        void onSent();

        void onFailure(Throwable error);
    }

    private final String url;
    private final Packable packet;
    private SmsCallback smsCallback;

    public GAlHttp(String url, Packable packet) {
        this.url = url;
        this.packet = packet;
    }

    public void setOnSmsListener(SmsCallback smsCallback) {
        this.smsCallback = smsCallback;
    }

    public void post(Context context, String smsText, final ResponseCallback callback) {
        NetworkChecker checker = new NetworkChecker(context);
        if (!checker.isWifiConnected() && !checker.isMobileConnected()) {
            sendSms(context, smsText);
            callback.onFailure(SMS_FALLBACK, null, null, null);
            return;
        }
        HttpHelper.post(context, url, new ByteArrayEntity(packet.getWriter().toByteArray()), null,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        callback.onSuccess(responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        callback.onFailure(statusCode, headers, responseString, throwable);
                    }
                });
    }

    /**
     * Nothing is sent without a text or a current watch.
     */
    private void sendSms(Context context, String smsText) {
        PupilInfo pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
        if (TextUtils.isEmpty(smsText) || pupil == null) {
            return;
        }
        String number = pupil.getPhone();
        if (!TextUtils.isEmpty(pupil.getCountryCode())) {
            number = "+" + pupil.getCountryCode() + number;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        intent.putExtra("sms_body", smsText);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            if (smsCallback != null) {
                smsCallback.onSent();
            }
        } catch (RuntimeException e) {
            // No SMS app, or it may not be opened.
            if (smsCallback != null) {
                smsCallback.onFailure(e);
            }
        }
    }
}
