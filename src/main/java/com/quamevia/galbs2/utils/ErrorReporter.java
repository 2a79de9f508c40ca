package com.quamevia.galbs2.utils;

import android.content.Context;
import android.util.Log;

import com.quamevia.galbs2.R;

/**
 * Tells the user why a request failed: the state code of a reply, or -555 when the request got
 * no answer, is shown as a toast and logged under the caller's tag.
 */
public class ErrorReporter {

    public static final int NETWORK_FAILURE = -555;
    public static final int DEVICE_NOT_ACTIVATED = -1010106;
    public static final int MONITORED_INFO_NOT_INITIALIZED = -1010108;

    public static void report(Context context, String tag, int code) {
        String message;
        switch (code) {
            case NETWORK_FAILURE:
                message = context.getString(R.string.error_network_failure);
                break;
            case DEVICE_NOT_ACTIVATED:
                message = context.getString(R.string.error_device_not_activated);
                break;
            case MONITORED_INFO_NOT_INITIALIZED:
                message = context.getString(R.string.error_monitored_info_not_initialized);
                break;
            default:
                message = context.getString(R.string.error_server_state, code);
                break;
        }
        Log.w(tag, code + ": " + message);
        ToastUtils.show(context, message);
    }
}
