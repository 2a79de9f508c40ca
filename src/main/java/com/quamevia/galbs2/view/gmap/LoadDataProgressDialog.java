package com.quamevia.galbs2.view.gmap;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quamevia.galbs2.R;

/**
 * Shown when the user comes back from sending the activation SMS: a bar fills while the server
 * takes the SMS in, then the listener is told to load the account again. Mode 1 is the app's
 * activation, mode 2 the watch's.
 */
public class LoadDataProgressDialog extends Dialog {

    public interface LoadDataListener {
        void onLoadStart();

        void onLoadFinish();
    }

    private static final int STEPS = 20;
    private static final int STEP_MILLIS = 1000;

    private final ProgressBar progressBar;
    private final Handler handler = new Handler();
    private LoadDataListener listener;

    private final Runnable stepTask = new Runnable() {
        @Override
        public void run() {
            progressBar.incrementProgressBy(1);
            if (progressBar.getProgress() < STEPS) {
                handler.postDelayed(this, STEP_MILLIS);
            } else if (listener != null) {
                listener.onLoadFinish();
            }
        }
    };

    public LoadDataProgressDialog(Context context, int mode) {
        super(context, R.style.custom_progress_dialog);
        setContentView(R.layout.load_data_progress_dialog);
        TextView messageView = (TextView) findViewById(R.id.load_data_message);
        messageView.setText(mode == 1 ? R.string.load_data_app_activating : R.string.load_data_device_activating);
        progressBar = (ProgressBar) findViewById(R.id.load_data_progress);
        progressBar.setMax(STEPS);
    }

    public void setListener(LoadDataListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        if (listener != null) {
            listener.onLoadStart();
        }
        handler.postDelayed(stepTask, STEP_MILLIS);
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(stepTask);
        super.dismiss();
    }
}
