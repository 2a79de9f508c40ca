/*
 * Requests a recording from the watch and plays it. The start button posts RECORD_MONITOR through
 * GAlHttp with the LYJK command, and the reply's state either shows the waiting text or goes to
 * ErrorReporter. The recording itself arrives later as message 3 on the static handler, and play()
 * streams its download URL. The handler is set in onCreate and cleared in onDestroy, so pushes
 * reach the screen only while it exists; a launch intent carrying downFile plays at once.
 */
package com.quamevia.galbs2.view.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.RecordingMonitorResp;
import com.quamevia.galbs2.message.EmptyMessage;
import com.quamevia.galbs2.message.RequestCode.CommandType;
import com.quamevia.galbs2.message.RequestCode.ModuleType;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorReporter;
import com.quamevia.galbs2.utils.GAlHttp;

import org.apache.http.Header;

import java.io.IOException;

/**
 * 录音监控 (MainMenuPresenter, RECORD): asks the watch for a recording (RECORD_MONITOR, SMS
 * LYJK#) and plays the one that arrives by push. Opened from RecordingNotifier, it plays the
 * recording of the extra "downFile".
 */
public class RecordingMonitorActivity extends BaseSwipeBackActivity {
	private static final String TAG = "RecordingMonitorActivity";

	/**
	 * what 3: the recording (RecordingMonitorResp); 4: its push could not be read. Null while the
	 * screen is closed.
	 */
	public static Handler handler;
	private TextView stateView;
	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitor);
		setTitleRes(R.string.recording_title);
		stateView = (TextView) findViewById(R.id.monitor_state);
		Button recordButton = (Button) findViewById(R.id.monitor_start);
		recordButton.setText(R.string.recording_start);
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestRecording();
			}
		});
		// The handler is created on the main thread, so handleMessage may update stateView; for
		// what 3, msg.obj must be a RecordingMonitorResp or the cast throws.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 3:
						play(((RecordingMonitorResp) msg.obj).getDownFile());
						break;
					case 4:
						stateView.setText(R.string.monitor_push_error);
						break;
				}
			}
		};
		if (getIntent().hasExtra("downFile")) {
			play(getIntent().getStringExtra("downFile"));
		}
	}

	private void play(String url) {
		stateView.setText(R.string.recording_arrived);
		// A new recording replaces the old one: the previous player is released before a fresh one
		// is made, so only one plays at a time.
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		try {
			player.setDataSource(url);
			// Preparation runs in the background and playback starts in onPrepared, so a slow
			// stream does not block the UI; an IOException from setDataSource shows the failure
			// text.
			player.prepareAsync();
		} catch (IOException e) {
			stateView.setText(R.string.recording_play_failure);
		}
	}

	private void requestRecording() {
		ServiceRequest request = new ServiceRequest(this, ModuleType.CARE, CommandType.RECORD_MONITOR);
		new GAlHttp(getString(R.string.url_care_manager), new EmptyMessage(request))
				.post(this, CommandBuilder.LYJK(), new GAlHttp.ResponseCallback() {
					@Override
					public void onSuccess(String content) {
						int state = JsonParser.fromJson(content, CommonResponse.class).getState();
						// State 1 only means the request was accepted; the recording itself comes
						// later by push.
						if (state == 1) {
							stateView.setText(R.string.recording_waiting);
						} else {
							ErrorReporter.report(RecordingMonitorActivity.this, TAG, state);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
						// A failure whose status is SMS_FALLBACK is not reported as a network
						// failure; every other status is.
						if (statusCode != GAlHttp.SMS_FALLBACK) {
							ErrorReporter.report(RecordingMonitorActivity.this, TAG, ErrorReporter.NETWORK_FAILURE);
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The handler is cleared so that pushes arriving after the screen closes find no handler;
		// the player is then released.
		handler = null;
		if (player != null) {
			player.release();
		}
	}
}
