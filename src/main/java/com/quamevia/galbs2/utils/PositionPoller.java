/*
 * Runs one position request cycle for the current pupil and reports its start and end through a
 * PositionListener. start asks the server to locate the device. If the reply shows the pupil
 * online in poll mode, a time window around the server time is set and queryTrack runs on the
 * handler after 5 seconds, then again every 20 seconds while no track comes back, up to six empty
 * replies. The first track found is stored in AppPreferences and announced to the map screen and
 * to Main with its battery level. Every end path, success included, goes through stop, and the
 * spinning animation ends the cycle if it outlasts the polling.
 */
package com.quamevia.galbs2.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import com.quamevia.commons.DateFormats;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.LocationResp;
import com.quamevia.galbs2.entity.TrackFindResp;
import com.quamevia.galbs2.message.EmptyMessage;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.message.TwoFieldPacket;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.activity.ActivityLocationTrack;
import com.quamevia.galbs2.view.activity.Main;
import com.quamevia.galbs2.view.gmap.PositionGMapFragment;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 定位工具类
 */
public class PositionPoller {
	private final String tag = PositionPoller.class.toString();
	// 是否停止
	private boolean stopped = true;
	private PositionListener listener;
	private final int timeoutMillis = 1000 * 60 * 2;
	private final int rotateDuration = 400;
	/**
	 * Counts empty track replies in one cycle; requestPosition resets it, and the sixth empty
	 * reply ends polling.
	 */
	private int failCount = 0;// 定位失败的次数
	private AppPreferences trackStore = AppPreferences.getInstance();// 存储位置信息
	private Context context;
	private LocationResp locationResp;//请求后获得的正确数据
	private PupilInfo pupil;//当前应答者信息
	private Animation spinAnimation;
	//电量 默认为50
	private int battery = 50;
	//定时任务
	private Runnable pollRunnable;
	//获取当前定位信息时间段起始
	private String queryStartTime;
	//获取当前定位信息时间段终止
	private String queryEndTime;
	//获取当前设备轨迹信息
	private Track track;

	/**
	 * Only used to schedule pollRunnable, so queries run on the thread that built this poller; it
	 * handles no messages itself.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	public PositionPoller(Context context, PositionListener listener) {
		this.context = context;
		this.listener = listener;
		init();
	}

	/**
	 * The pupil is read once here, so this instance keeps the pupil that was current at
	 * construction.
	 */
	private void init() {
		initAnimation();
		//指定当前定位对象
		pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
		//轮询任务
		pollRunnable = new Runnable() {
			@Override
			public void run() {
				queryTrack();
			}
		};
	}

	/**
	 * A full turn about the view's centre lasts 400 ms and is repeated 300 times, so 301 runs of
	 * 400 ms give about 120 seconds before onAnimationEnd ends the cycle.
	 */
	private void initAnimation() {
		spinAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		spinAnimation.setDuration(rotateDuration);
		spinAnimation.setRepeatCount(60 * 5);
		spinAnimation.setAnimationListener(animationListener);
	}

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		// If the cycle is still running when the spin ends, no track arrived in time and a failure
		// toast is shown; an end that follows a stop finds stopped already set and shows none.
		@Override
		public void onAnimationEnd(Animation animation) {
			if (listener != null) {
				if (!stopped) {
					ToastUtils.show(context,context.getString(R.string.get_position_failure));
				}
				stop();
			}
		}
	};
	/**
	 * 回调响应处理
	 */
	private GAlHttp.ResponseCallback responseHandler = new GAlHttp.ResponseCallback() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable
				error) {
			// Every failure ends the cycle, but a status code equal to GAlHttp.SMS_FALLBACK is not
			// reported as a network failure.
			stop();
			if(GAlHttp.SMS_FALLBACK != statusCode){
				ErrorReporter.report(context,tag, ErrorReporter.NETWORK_FAILURE);
			}
		}

		@Override
		public void onSuccess(String response) {
			if (!TextUtils.isEmpty(response)) {
				try {
					locationResp = JsonParser.fromJson(response, LocationResp.class);
					int state = locationResp.getState();
					// State 1 is the success value here; any other state ends the cycle and is
					// passed to ErrorReporter. Only the online entry whose phone matches the
					// current pupil is acted on.
					if (1 == state) {
						//对服务器返回的应答结果 进行遍历 判断 当前应答对象是否在线
						List<CommonResponse.OnlinePupil> onlineItems = locationResp.getOnlineItems();
						String phone;
						for (CommonResponse.OnlinePupil onlinePupil : onlineItems) {
							phone = onlinePupil.getPhone();
							if (pupil.getPhone().equals(phone)) {
								if (onlinePupil.getOnline() == 1) {
									//取响应轨迹
									if (LocationResp.LocationMode.LOCATION_MODE_POLL.getIndex() == locationResp.getDataReceMode()) {
										pupil.setIsOnline(true);
										//开始查询轨迹
										//启动定时任务
										queryStartTime = locationResp.getServerTime();
										// Window example: a server time of 12:00:00 gives a start
										// of 11:59:30 and an end of 12:05:00, that is 30 seconds
										// before and 5 minutes after.
										long serverTimeMillis = DateFormats.DATE_TIME.parse(queryStartTime).getTime();
										queryStartTime = DateFormats.DATE_TIME.format(new Date(serverTimeMillis - 30000));
										queryEndTime = DateFormats.DATE_TIME.format(new Date(serverTimeMillis + 300000));
										//定时任务进行查询
										handler.postDelayed(pollRunnable, 5000);
									}
								} else {
                                    // An offline pupil leaves the cycle running until the user
                                    // closes the dialog, whose click handler stops it and closes
                                    // every dialog.
                                    pupil.setIsOnline(false);
									//用户离线
									DialogHelper.showMessageDialogCancelable(context, context.getString(R.string.user_offline),
											context.getString(R.string.user_offline_please_try_later), new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													stop();
													DialogHelper.dismissAllDialogs();
													DialogHelper.dismissProgressDialog();
												}
											}, false);
								}
							}
						}
					} else {
						stop();
						ErrorReporter.report(context,tag,state);
					}

				} catch (Exception e) {
					// Any exception while reading the reply ends the cycle with a data error
					// toast.
					e.printStackTrace();
					stop();
					ToastUtils.show(context, context.getString(R.string.server_data_abnormal), Toast.LENGTH_LONG);
				}
			}
		}
	};
	/**
	 * 发送指令短信回调处理
	 */
	private GAlHttp.SmsCallback smsListener = new GAlHttp.SmsCallback() {
		@Override
		public void onSent() {
		}

		@Override
		public void onFailure(Throwable error) {
		}
	};

	/**
	 * failCount is reset at each request, so a new cycle gets six tries. The request is sent only
	 * when the hardware config allows it: a null config counts as allowed, and ssdw 0 as not.
	 */
	private void requestPosition() {
		failCount = 0;
		ServiceRequest request = new ServiceRequest(context, RequestCode.ModuleType.LOCATION, RequestCode.CommandType.LOCATION);
		EmptyMessage msg = new EmptyMessage(request);

		GAlHttp gAlHttp = new GAlHttp(context.getResources().getString(R.string.url_position), msg);
		gAlHttp.setOnSmsListener(smsListener);

		boolean ssdw = true;
		if(null != GalbsAllData.getHdConfig()){
			if(0 ==GalbsAllData.getHdConfig().ssdw) {
				ssdw = false;
			}
		}
		if(false == ssdw){
			stop();
			ToastUtils.show(context,context.getResources().getString(R.string.no_support_ddsw));
		}else {
			String imei = CommandBuilder.DW();
			gAlHttp.post(context, imei, responseHandler);
		}
	}


	/**
	 * 通过轮询方式取当前设备位置信息
	 */
	private void queryTrack() {
		//轮询取当前轨迹信息
		ServiceRequest request = new ServiceRequest(context, RequestCode.ModuleType.LOCATION, RequestCode.CommandType.TRACK_QUERY);
		// The window set from the location reply is sent with each query, so it stays fixed across
		// retries.
		TwoFieldPacket data = new TwoFieldPacket(queryStartTime,queryEndTime,request);
		TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
				ErrorReporter.report(context,tag,ErrorReporter.NETWORK_FAILURE);
				stop();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				// An empty body neither stops nor reschedules polling; in that case the animation
				// timeout ends the cycle.
				boolean emptyBody = TextUtils.isEmpty(responseBody);
				try {
					if (!emptyBody) {
						TrackFindResp trackFindResp = JsonParser.fromJson(responseBody, TrackFindResp.class);
						int state = trackFindResp.getState();
						if (1 == state) {
							List<Track> tracks = trackFindResp.getDatas();
							if (null != tracks && false == tracks.isEmpty()) {//取到正确轨迹信息
								// stop comes first so no pending poll runs after a result. The
								// tracks are then sorted by Track's own ordering and the first one
								// is kept.
								stop();
								Collections.sort(tracks);
								track = tracks.get(0);
								//保存
								trackStore.saveLastPosition(track).commit();

								//设别的是合法的，更新设备实时轨迹信息
								if (AppState.isBaiduMap()) {
									if (null != ActivityLocationTrack.handler) {
										Message message = Message.obtain();
										// what 3 tells the open map screen that a new last
										// position is stored; AppState.isBaiduMap decides which
										// screen's handler gets it.
										message.what = 3;
										ActivityLocationTrack.handler.sendMessage(message);
									}
								} else {
									if (null != PositionGMapFragment.handler) {
										Message message = Message.obtain();
										message.what = 3;
										PositionGMapFragment.handler.sendMessage(message);
									}
								}

								//取电量信息
								battery = trackFindResp.getBattery();
								//服务器返回的值为0时，表示没有更新电量信息，则取本地保存的值
								if (battery == 0) {
									battery = trackStore.getBatteryVolume();
								}
								trackStore.setBatteryVolume(battery).commit();

								//发送电量更新信息
								if (Main.updateHandler != null) {
									Message message = Message.obtain();
									// what 4 carries the battery level in arg1.
									message.what = 4;
									message.arg1 = battery;
									Main.updateHandler.sendMessage(message);
								}
							} else {
								//尚未定位成功，重新定位
								failCount++;
								DialogHelper.updateProgressMessage(String.format(context.getString(R.string.geting_n_times_position), failCount));
								// Replies one to five repost the query after 20 seconds and the
								// sixth ends the cycle, so polling spans about 5 + 5 × 20 = 105
								// seconds.
								if (failCount < 6) {
									handler.postDelayed(pollRunnable, 20 * 1000);
								} else {
									stop();
									ToastUtils.show(context,context.getString(R.string.get_position_failure),Toast.LENGTH_LONG);
								}
							}
						} else {
							stop();
							ErrorReporter.report(context,tag, state);
						}
					}

				} catch (Exception e) {
					stop();
					e.printStackTrace();
				}
			}
		};
		byte[] dataBinary = data.getWriter().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(dataBinary);
		HttpHelper.post(context,context.getString(R.string.url_position),entity,null,responseHandler);
	}

	/*   start the position poller */
	public void start() {
		// With no listener, start marks the poller running but sends nothing.
		stopped = false;
		if (null != listener) {
			listener.onStart(spinAnimation);
			requestPosition();
		}
	}

	/* stop the position poller */
	public void stop() {
		// A pollRunnable already posted to handler is removed, so no query runs after a stop.
		stopped = true;
		handler.removeCallbacks(pollRunnable);
		if (null != listener) {
			listener.onStop();
		}
	}

	/**
	 * True from start until any call to stop.
	 */
	public boolean isRunning() {
		return !stopped;
	}

	/**
	 * onStart receives the spin animation to run on a view; onStop is called on each stop,
	 * including repeated ones.
	 */
	public interface PositionListener {
		public void onStop();

		public void onStart(Animation animation);
	}
}
