/*
 * The take button posts a photo request under LOCATION_PHOTO_MINTOR, passing the PZJK command text
 * along with the packet. A server state 1 shows a waiting text. Later progress and the photo
 * arrive as messages on the static handler: message 6 reports whether the watch is taking the
 * photo, and message 3 brings the photo's URL. Opened with a "downFile" extra, the screen shows
 * that photo at once.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.CommonPushResp;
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

/**
 * 照片监控 (MainMenuPresenter, PHOTO): asks the watch to take a photo (LOCATION_PHOTO_MINTOR, SMS
 * PZJK#) and shows the one that arrives by push. Opened from RecordingNotifier, it shows the photo
 * of the extra "downFile".
 */
public class ActivityPhoto extends BaseSwipeBackActivity {
	/**
	 * Identifies this screen in ErrorReporter reports.
	 */
	private static final String TAG = "ActivityPhoto";

	/**
	 * what 3: the photo (RecordingMonitorResp); 4: its push could not be read; 6: the watch's state
	 * (CommonPushResp, opStatus 1 while it takes the photo). Null while the screen is closed.
	 */
	public static Handler handler;
	private TextView stateView;
	private ImageView photoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_monitor);
		setTitleRes(R.string.photo_title);
		stateView = (TextView) findViewById(R.id.monitor_state);
		photoView = (ImageView) findViewById(R.id.monitor_image);
		Button takeButton = (Button) findViewById(R.id.monitor_start);
		takeButton.setText(R.string.photo_take);
		takeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPhoto();
			}
		});
		// Created before the extra is read, so a push that comes while the screen opens is already
		// handled.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 3:
						// Message 3 must carry a RecordingMonitorResp in obj; its download URL is
						// loaded into the image view.
						showPhoto(((RecordingMonitorResp) msg.obj).getDownFile());
						break;
					case 4:
						stateView.setText(R.string.monitor_push_error);
						break;
					case 6:
						// opStatus 1 shows the taking text; any other value shows the failure
						// text.
						stateView.setText(((CommonPushResp) msg.obj).getOpStatus() == 1
								? R.string.photo_taking : R.string.photo_failure);
						break;
				}
			}
		};
		if (getIntent().hasExtra("downFile")) {
			showPhoto(getIntent().getStringExtra("downFile"));
		}
	}

	private void showPhoto(String url) {
		stateView.setText(R.string.photo_arrived);
		ImageLoader.getInstance().displayImage(url, photoView);
	}

	private void requestPhoto() {
		ServiceRequest request = new ServiceRequest(this, ModuleType.LOCATION, CommandType.LOCATION_PHOTO_MINTOR);
		new GAlHttp(getString(R.string.url_position), new EmptyMessage(request))
				.post(this, CommandBuilder.PZJK(), new GAlHttp.ResponseCallback() {
					@Override
					public void onSuccess(String content) {
						// Only state 1 counts as accepted. Any other state goes to ErrorReporter
						// with that state.
						int state = JsonParser.fromJson(content, CommonResponse.class).getState();
						if (state == 1) {
							stateView.setText(R.string.photo_waiting);
						} else {
							ErrorReporter.report(ActivityPhoto.this, TAG, state);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
						// A status of SMS_FALLBACK is not reported as a network failure.
						if (statusCode != GAlHttp.SMS_FALLBACK) {
							ErrorReporter.report(ActivityPhoto.this, TAG, ErrorReporter.NETWORK_FAILURE);
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so that pushes stop reaching the views of a destroyed screen.
		handler = null;
	}
}
