package com.quamevia.galbs2.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.view.activity.Activity_login;

/**
 * 超时提示: the watch or the app is still not activated a minute after the main screen opened;
 * offers to log in again, which activates them.
 */
public class TimeoutNotifier {
    private Context context;

    public TimeoutNotifier(Context context) {
        this.context = context;
    }

    public void show() {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(R.string.timeout_notice)
                .setPositiveButton(R.string.log_in_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, Activity_login.class));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
