/*
 * Shows the phone's current time as six digit images that refresh once a second, and lets the user
 * ask the device to sync its time. A self-rescheduling handler message drives the clock: start()
 * sets the running flag and posts the first tick, and each tick reads the time, redraws the digits
 * and posts the next one. Clearing the flag lets the pending tick lapse without posting a
 * successor. Lifecycle callbacks toggle that flag on resume, pause, show and hide. The sync button
 * first checks that the account's device is activated and online, then posts a sync command and
 * reports the outcome in a tip dialog.
 */
package com.quamevia.galbs2.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ModeMessage;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.utils.DeviceOnlineCheckUtil;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.view.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

/**
 * 时间同步界面
 */
public class TimeSyncFragment extends Fragment {
	private Activity activity;
	private int retryCount = 0;
	private int prevHour = 0;
	private int prevMinute = 0;

	private int hour = 0;
	private int minute = 0;
	private int second = 0;

	private ImageView hourTens = null;
	private ImageView hourOnes = null;
	private ImageView minuteTens = null;
	private ImageView minuteOnes = null;
	private ImageView secondTens = null;
	private ImageView secondOnes = null;

	private Button syncButton = null;

	private DialogHelper waitDialog = null;

	private int syncState = 0;

	/**
	 * Default digit images indexed by digit value 0 to 9; initViews replaces each with the themed
	 * image, so index n must keep meaning digit n.
	 */
	private int[] digitDrawables = { R.drawable.zero, R.drawable.one,
			R.drawable.two, R.drawable.three, R.drawable.four, R.drawable.five,
			R.drawable.six, R.drawable.seven, R.drawable.eight, R.drawable.nine };

	/**
	 * Gate for the tick loop; each tick reads it before rescheduling, so setting it false stops
	 * the clock within one second.
	 */
	private boolean running = false;

	final Handler tickHandler = new Handler() {
		@SuppressLint("HandlerLeak") 
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 is a tick; any other message is ignored.
			switch (msg.what) {
			case 1:
				// A tick arriving after stop() or onPause() ends the loop here by not posting a
				// successor.
				if (running == false) {
					break;
				}

				updateTime();
				updateDigits();

				// Reschedules itself one second later; after the first tick posted by start(),
				// this is what keeps the loop going.
				Message message = tickHandler.obtainMessage(1);
				tickHandler.sendMessageDelayed(message, 1000);

				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * 发送时间同步信息
	 */
	private void syncTime(int op) {
		// Builds the sync request with the given op (the button passes 1) and posts it with a
		// command string derived from the request's message id. The success tip shows only when
		// the reply parses and its state is 1; any other state, a parse exception or an HTTP
		// failure all show the failure tip.
		final ServiceRequest request = new ServiceRequest(activity,
				RequestCode.ModuleType.SETTING, RequestCode.CommandType.SETTING_TIME_SYNC_SWITCH);
		ModeMessage message = new ModeMessage(op, request);
		GAlHttp http = new GAlHttp(getString(R.string.url_setting_manager), message);
		String command = CommandBuilder.KQTBSJ(request.getMsgId());
		GAlHttp.ResponseCallback callback = new GAlHttp.ResponseCallback() {
			@Override
			public void onSuccess(String json) {
				try {
					// Check for error
					OnlyMsgIdResp resp = JsonParser.fromJson(json, OnlyMsgIdResp.class);
					if (1 == resp.getState()) {
						SettingFragment.showTipDialog(activity, R.string.time_sync, R.string.time_sync_sucess);
					} else {
						SettingFragment.showTipDialog(activity, R.string.time_sync, R.string.time_sync_fail);
					}

				} catch (Exception e) {
					SettingFragment.showTipDialog(activity, R.string.time_sync, R.string.time_sync_fail);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String error, Throwable e) {
				SettingFragment.showTipDialog(activity, R.string.time_sync, R.string.time_sync_fail);
			}
		};

		http.post(activity, command, callback);
	}

	private void initViews(View v) {
		int i = 0;
		// Reads ten themed digit images in order 0 to 9; an attribute missing from the theme falls
		// back to the zero image.
		TypedArray ta = activity.obtainStyledAttributes(new int[] {
				R.attr.sync_time_number_0_picture,
				R.attr.sync_time_number_1_picture,
				R.attr.sync_time_number_2_picture,
				R.attr.sync_time_number_3_picture,
				R.attr.sync_time_number_4_picture,
				R.attr.sync_time_number_5_picture,
				R.attr.sync_time_number_6_picture,
				R.attr.sync_time_number_7_picture,
				R.attr.sync_time_number_8_picture,
				R.attr.sync_time_number_9_picture });

		for (i = 0; i < digitDrawables.length; i++) {
			digitDrawables[i] = ta.getResourceId(i, R.drawable.zero);
		}

		// The TypedArray must be recycled after reading; every id has already been copied into
		// digitDrawables.
		ta.recycle();

		hourTens = (ImageView) v.findViewById(R.id.IV_hour_0);
		hourOnes = (ImageView) v.findViewById(R.id.IV_hour_1);
		minuteTens = (ImageView) v.findViewById(R.id.IV_minute_0);
		minuteOnes = (ImageView) v.findViewById(R.id.IV_minute_1);
		secondTens = (ImageView) v.findViewById(R.id.IV_secnod_0);
		secondOnes = (ImageView) v.findViewById(R.id.IV_second_1);
		// Draws the current time immediately, so the clock is not blank during the second before
		// the first tick.
		updateTime();
		updateDigits();

		syncButton = (Button) v.findViewById(R.id.BT_sync_time);
		syncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sync is refused with a toast when the logged-in account's device is not
				// activated; otherwise an online check decides between sending op 1 and showing an
				// offline toast.
				if (!AppPreferences.getInstance().isDeviceActivated(AppPreferences.getInstance().getAccount())) {
					ToastUtils.show(activity,
							""+activity.getResources().getString(R.string.device_no_activate));
				} else {
					DeviceOnlineCheckUtil.check(activity, new DeviceOnlineCheckUtil.OnlineCallback() {
						
						@Override
						public void onOnline() {
							syncTime(1);
						}
						
						@Override
						public void onOffline() {
							ToastUtils.show(activity, 
									activity.getString(R.string.user_offline_please_try_later));
						}
					});
				}
			}
		});
	}

	// 更新时间
	@SuppressLint("SimpleDateFormat")
	private void updateTime() {
		Date date = new Date();
		
		// Formats the full timestamp and keeps only the part after the space, e.g. "14:05:09",
		// which splits into hour 14, minute 5 and second 9 (HH gives a 24-hour clock).
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeStr = sdf.format(date);
		timeStr = timeStr.split(" ")[1];
		if (null != timeStr) {
			hour = Integer.parseInt(timeStr.split(":")[0]);
			minute = Integer.parseInt(timeStr.split(":")[1]);
			second = Integer.parseInt(timeStr.split(":")[2]);
		}
	}

	/**
	 * Splits each value into tens and ones images: minute 5 shows digitDrawables[0] and [5], and
	 * hour 14 shows [1] and [4]. The values come from updateTime and stay within 0–23 and 0–59, so
	 * every index is 0–9.
	 */
	private void updateDigits() {
		if (second >= 10) {
			secondTens.setImageResource(digitDrawables[second / 10]);
			secondOnes.setImageResource(digitDrawables[second % 10]);
		} else {
			secondTens.setImageResource(digitDrawables[0]);
			secondOnes.setImageResource(digitDrawables[second]);
		}

		if (minute >= 10) {
			minuteTens.setImageResource(digitDrawables[minute / 10]);
			minuteOnes.setImageResource(digitDrawables[minute % 10]);
		} else {
			minuteTens.setImageResource(digitDrawables[0]);
			minuteOnes.setImageResource(digitDrawables[minute]);
		}

		if (hour >= 10) {
			hourTens.setImageResource(digitDrawables[hour / 10]);
			hourOnes.setImageResource(digitDrawables[hour % 10]);
		} else {
			hourTens.setImageResource(digitDrawables[0]);
			hourOnes.setImageResource(digitDrawables[hour]);
		}
	}

	public TimeSyncFragment() {

	}

	/**
	 * Sets the flag before posting, so the first tick, one second later, continues the loop.
	 */
	public void start() {
		running = true;
		tickHandler.sendEmptyMessageDelayed(1, 1000);
	}

	public void stop() {
		running = false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.time_sync, container, false);
		activity = getActivity();

		initViews(v);

		return v;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		// Showing the fragment again restarts the clock; hiding it clears the flag so the pending
		// tick ends the loop.
		if (hidden == false) {
			this.start();
		} else {
			running = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		running = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the clock that onPause stopped.
		this.start();
	}
}
