/*
 * Shows the alarm dialog with two buttons. Close broadcasts the action that stops the service's
 * alarm and then finishes. Cancel finishes without that broadcast, so the sound runs until the
 * service's timeout. The dialog also finishes itself when the service broadcasts that the music
 * was stopped.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quamevia.galbs2.R;

/**
 * 基本类似于警告提示框
 */
public class BleAlarmActivity extends Activity implements View.OnClickListener {

    TextView cancelButton;
    TextView closeButton;

    public final String musicClosedAction = "music_already_close_notification";
    public final String closeDialogAction = "ble_alarm_click_dialog_close";

    private BroadcastReceiver musicClosedReceiver;

    /**
     * The layout must supply both ids, and both buttons route to onClick.
     */
    private void bindViews(){
        cancelButton = (TextView) findViewById(R.id.ble_alarm_dialog_cancel);
        closeButton = (TextView) findViewById(R.id.ble_alarm_dialog_close);

        cancelButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }


    private void registerMusicClosedReceiver(){
        musicClosedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Arrives when the service stops a still-playing alarm, either by timeout or after
                // a close click.
                if (intent.getAction().equals(musicClosedAction)) {
                    Log.d("test_broadcast_receiver", "test_broadcast_receiver" + intent.getAction().toString());
                    finish();
                }
            }

        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(musicClosedAction);
        registerReceiver(musicClosedReceiver, filter);
    }

    private void sendCloseDialogBroadcast(){
        Intent intent = new Intent();
        intent.setAction(closeDialogAction);
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ble_alarm_dialog_cancel:
                finish();
                break;

            // The broadcast is sent before finishing, so the service's receiver gets it even
            // though this activity goes away.
            case R.id.ble_alarm_dialog_close:
                sendCloseDialogBroadcast();
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ble_alarm);

        bindViews();
        // Registered after the views so the dialog can close itself while it is open; it is
        // unregistered in onDestroy.
        registerMusicClosedReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(musicClosedReceiver);
    }
}
