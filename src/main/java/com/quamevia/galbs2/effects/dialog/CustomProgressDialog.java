/*
 * A progress dialog whose show() starts an optional time-out. With a positive time-out, a delayed
 * task on a Handler bound to the thread that made the dialog closes the dialog and calls the
 * callback. dismiss() always removes that task first, so closing early, whether by the caller or
 * by the task itself, leaves no time-out pending.
 */
package com.quamevia.galbs2.effects.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.quamevia.galbs2.R;

/**
 * A spinner with a message, shown while a request runs. With a time-out set it gives up after
 * that many milliseconds: it closes and tells its callback.
 */
public class CustomProgressDialog extends Dialog {

    public interface CancelCallback {
        void onTimeout();
    }

    private final TextView messageView;
    private final Handler handler = new Handler();
    private CancelCallback cancelCallback;
    /**
     * In milliseconds; 0 or less means no time-out. It must be set before show(), which reads it.
     */
    private int timeout;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Dismissing first also removes this task from the handler; the callback then runs
            // with the dialog already closed.
            dismiss();
            if (cancelCallback != null) {
                cancelCallback.onTimeout();
            }
        }
    };

    private CustomProgressDialog(Context context, CancelCallback callback) {
        super(context, R.style.custom_progress_dialog);
        setContentView(R.layout.custom_progress_dialog);
        messageView = (TextView) findViewById(R.id.progress_message);
        cancelCallback = callback;
    }

    public static CustomProgressDialog createDialog(Context context, CancelCallback callback) {
        return new CustomProgressDialog(context, callback);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setTimeout(int millis) {
        timeout = millis;
    }

    public void setCancelCallback(CancelCallback callback) {
        cancelCallback = callback;
    }

    @Override
    public void show() {
        super.show();
        if (timeout > 0) {
            handler.postDelayed(timeoutTask, timeout);
        }
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(timeoutTask);
        super.dismiss();
    }
}
