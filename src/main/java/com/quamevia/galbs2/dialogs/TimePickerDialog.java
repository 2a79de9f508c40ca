/*
 * A title-less dialog with two 24-hour pickers, one for a power-on time and one for a power-off
 * time. A caller fills them with show(..., type). OK passes the four picked values and that same
 * type back to the listener and closes the dialog, unless the listener reports it is blocked;
 * Cancel just closes. The type is never shown; it is only carried from show to the listener, so
 * one dialog can serve several callers.
 */
package com.quamevia.galbs2.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TimePicker;

import com.quamevia.galbs2.R;

/**
 * Picks two times, power on and power off, and hands them to the listener on OK.
 */
public class TimePickerDialog extends Dialog {

    public interface OnTimePickedListener {
        /**
         * The boolean result is not looked at; the dialog closes either way.
         */
        boolean onTimePicked(int timeOnHour, int timeOnMinutes, int timeOffHour, int timeOffMinutes, int type);

        /**
         * While true, OK does nothing.
         */
        boolean isBlocked();
    }

    private final OnTimePickedListener listener;
    private TimePicker timeOnPicker;
    private TimePicker timeOffPicker;
    /**
     * Set by show(...) and returned unchanged on OK; it is 0 until show(...) is first called.
     */
    private int type;

    public TimePickerDialog(Context context, OnTimePickedListener listener) {
        super(context);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_time_picker);
        timeOnPicker = (TimePicker) findViewById(R.id.time_on_picker);
        timeOffPicker = (TimePicker) findViewById(R.id.time_off_picker);
        timeOnPicker.setIs24HourView(true);
        timeOffPicker.setIs24HourView(true);
        findViewById(R.id.time_picker_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When blocked, the dialog stays open with the pickers as they are.
                if (TimePickerDialog.this.listener.isBlocked()) {
                    return;
                }
                TimePickerDialog.this.listener.onTimePicked(timeOnPicker.getCurrentHour(), timeOnPicker.getCurrentMinute(),
                        timeOffPicker.getCurrentHour(), timeOffPicker.getCurrentMinute(), type);
                dismiss();
            }
        });
        findViewById(R.id.time_picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(int timeOnHour, int timeOnMinutes, int timeOffHour, int timeOffMinutes, int type) {
        this.type = type;
        timeOnPicker.setCurrentHour(timeOnHour);
        timeOnPicker.setCurrentMinute(timeOnMinutes);
        timeOffPicker.setCurrentHour(timeOffHour);
        timeOffPicker.setCurrentMinute(timeOffMinutes);
        show();
    }
}
