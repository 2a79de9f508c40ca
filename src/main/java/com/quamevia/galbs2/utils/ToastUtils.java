package com.quamevia.galbs2.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short message as a toast. The duration is Toast.LENGTH_SHORT, Toast.LENGTH_LONG or a
 * time in milliseconds, which the system shows as a short toast.
 */
public class ToastUtils {

    public static void show(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static void show(Context context, int messageResId) {
        show(context, messageResId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, int messageResId, int duration) {
        show(context, context.getString(messageResId), duration);
    }
}
