/*
 * Plays the default alarm sound and opens the alarm dialog each time the service is started.
 * Playback stops on a 20-second timeout or when the dialog's close broadcast arrives. Both paths
 * run stopRunnable. Only if the player is still playing does it post a message that sends the
 * music-closed broadcast the dialog listens for. The player and the close receiver are created in
 * onCreate and released in onDestroy.
 */
package com.quamevia.galbs2.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.activity.BleAlarmActivity;

/**
 * 蓝牙断开警报服务
 *
 */
public class BleAlarmService extends Service{

    Ringtone ringtone = null;
    MediaPlayer mediaPlayer = null;

    public final String closeDialogAction = "ble_alarm_click_dialog_close";
    public final String musicClosedAction = "music_already_close_notification";

    private BroadcastReceiver closeDialogReceiver;

    /**
     * Builds the player for the system's default alarm sound; a data-source failure is only
     * logged.
     */
    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        try {
            mediaPlayer.setDataSource(this, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }//设置路径

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);//获取音量管理器
        // The alarm stream and non-looping mode are set only when the alarm volume is not zero;
        // otherwise the player keeps its default stream type.
        if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {//判断音量是否静音
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);//如果不是静音模式播放器音频类型为闹钟
            mediaPlayer.setLooping(false);//不循环播放
        }
    }

    /**
     * 开始播放
     */
    private void startAlarm() {
        // Guards against a null player, then prepares and starts it; a failing prepare is only
        // logged.
        if (mediaPlayer == null)
            initPlayer();
        try {
            mediaPlayer.prepare();//缓冲（音频必须）否则IllegalStateException
        } catch (Exception e) {//prepare()可能抛出异常所以要try
            e.printStackTrace();
        }
        mediaPlayer.start();
        // Playback is capped at 20000 ms (20 s). Every start replaces the timeout before.
        handler.removeCallbacks(stopRunnable);
        handler.postDelayed(stopRunnable, 20000);
    }

    /**
     * As a constant variable it can serve as the case label in handleMessage.
     */
    private final int stopMessage = 1;

    Runnable stopRunnable = new Runnable() {//停止播放并通知关闭提示框
        @Override
        public void run() {
            // If playback already ended on its own, no broadcast is sent and the dialog stays
            // open.
            if (mediaPlayer.isPlaying()) {
                handler.sendEmptyMessage(stopMessage);
                mediaPlayer.stop();
            }

        }
    };

    /**
     * Created with the service on the main thread, so the timeout and the broadcast run on that
     * thread's looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case stopMessage:

                    sendMusicClosedBroadcast();

                    break;
            }
        }
    };


    private void startAlarmActivity() {
        Intent intent = new Intent(
                getBaseContext(),
                BleAlarmActivity.class);

        // Needed because the activity is started from a service context, which has no task of its
        // own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }

    private void sendMusicClosedBroadcast(){
        Intent intent = new Intent();
        intent.setAction(musicClosedAction);
        sendBroadcast(intent);
    }

    private void registerCloseReceiver(){
        closeDialogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(closeDialogAction)) {
                    Log.d("test_broadcast_receiver", "test_broadcast_receiver" + intent.getAction().toString());
                    // Posted to the handler so the stop runs on the same thread as the timeout.
                    handler.post(stopRunnable);
                }
            }

        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(closeDialogAction);
        registerReceiver(closeDialogReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        initPlayer();
        registerCloseReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, and the pending timeout is dropped so it does
        // not run after the player is released.
        unregisterReceiver(closeDialogReceiver);
        handler.removeCallbacks(stopRunnable);
        mediaPlayer.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ToastUtils.show(this, "蓝牙连接断开");
        startAlarm();
        startAlarmActivity();
        return super.onStartCommand(intent, flags, startId);
    }
}
