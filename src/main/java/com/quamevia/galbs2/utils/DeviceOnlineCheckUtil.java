package com.quamevia.galbs2.utils;

import android.app.Activity;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.message.CodedStringPacket;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Asks the server whether the current watch is online (ONLINE_STATE_QUERY) before a command that
 * needs it. No answer counts as offline.
 */
public class DeviceOnlineCheckUtil {

    public interface OnlineCallback {
        void onOnline();

        void onOffline();
    }

    public static void check(Activity activity, final OnlineCallback callback) {
        final PupilInfo pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
        if (pupil == null) {
            callback.onOffline();
            return;
        }
        ServiceRequest request = new ServiceRequest(activity, RequestCode.ModuleType.USER_MANAGER,
                RequestCode.CommandType.ONLINE_STATE_QUERY);
        CodedStringPacket packet = new CodedStringPacket(pupil.getPhone(), request);
        HttpHelper.post(activity, activity.getString(R.string.url_user_manager),
                new ByteArrayEntity(packet.getWriter().toByteArray()), null, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        callback.onOffline();
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        boolean online = false;
                        try {
                            CommonResponse resp = JsonParser.fromJson(responseString, CommonResponse.class);
                            if (resp.getState() == 1 && resp.getOnlineItems() != null) {
                                for (CommonResponse.OnlinePupil item : resp.getOnlineItems()) {
                                    if (pupil.getPhone().equals(item.getPhone()) && item.getOnline() == 1) {
                                        online = true;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (online) {
                            callback.onOnline();
                        } else {
                            callback.onOffline();
                        }
                    }
                });
    }
}
