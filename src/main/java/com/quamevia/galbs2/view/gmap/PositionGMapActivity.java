/*
 * Shows the current pupil's position on a Google map and lets the user ask for a fresh fix. On
 * create it reads theme icons, adds the map fragment, builds the static MapHandler and refresh
 * task, sends a locate command and loads circular fences. When the command is accepted,
 * refreshTask polls queryTrack over a one-minute window from a start time, retrying every 10 s. A
 * pushed result arriving as MapHandler message 1 ends the polling instead. Either way the chosen
 * track and battery level are stored and forwarded, and showTrack draws one marker with a custom
 * info window, while message 2 reports a two-minute timeout.
 */
package com.quamevia.galbs2.view.gmap;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quamevia.commons.DateFormats;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.message.EmptyMessage;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.message.TwoFieldPacket;
import com.quamevia.galbs2.dao.EleFence;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.Track;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.effects.dialog.CustomProgressDialog;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.FetchFencesResp;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.LocationPushResp;
import com.quamevia.galbs2.entity.LocationResp;
import com.quamevia.galbs2.entity.TrackFindResp;
import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorReporter;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.MarkerIconFactory;
import com.quamevia.galbs2.utils.StringUtils;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.BatteryView;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.activity.ActivityLocationTrack;
import com.quamevia.galbs2.view.activity.Main;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Listens for clicks on the refresh button and for map marker and info-window clicks.
 */
public class PositionGMapActivity extends BaseSwipeBackActivity implements OnClickListener,
		OnInfoWindowClickListener, OnMarkerClickListener {

	/** 定位超时时长（毫秒） */
	private final int timeoutMillis = 2 * 60000;

	/**
	 * Set in initMap and fetched again in onStart; it may still be null after initMap if the
	 * fragment's map is not ready yet.
	 */
	private GoogleMap amap;

	SupportMapFragment mapFragment;

	PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();

	/**
	 * Created in applyExistTitleTheme and filled by fetchFences, so applyExistTitleTheme must run
	 * before fetchFences.
	 */
	List<EleFence> fences;

	private PupilInfo pupil;

	/**
	 * 用来更新服务器时间的，在发起服务器请求后直接发送请求接返回的，以及之后每次刷新获取的都是服务器返回的最新时间<br>
	 * 之后都是在此基础上顺延的
	 */
	private String serverTime;
	/**
	 * 表示最后时限，以最后的服务器返回的时间为准，加上1分钟
	 */
	private String deadlineTime;

	/**
	 * Static and replaced on each onCreate. It carries the push result (1), the timeout (2) and
	 * the posted refreshTask and hideInfoTask runnables, so it must exist before requestPosition
	 * runs.
	 */
	public static MapHandler handler;

	// 记录地图操作的执行时次数
	private int retryCount = 0;

	/**
	 * Runs queryTrack. It is posted 5 s after the locate command is accepted and 10 s after each
	 * empty poll, and handlePushResult removes it.
	 */
	private Runnable refreshTask;

	// 刷新动画
	private Animation refreshAnimation = null;

	/**
	 * True between the animation's start and end callbacks. onClick refuses a new request while it
	 * is true, and the timeout message shows its dialog only while it is true.
	 */
	private boolean refreshing = false;

	/**
	 * The only marker this screen keeps; showTrack removes the previous one before adding a new
	 * one.
	 */
	private Marker infoMarker;

	BitmapDescriptor markerIcon;

	private Track currentTrack;

	/**
	 * Preferences holding the last position and battery level; the info window reads the battery
	 * level from here.
	 */
	private AppPreferences batteryHelper = AppPreferences.getInstance();

	/**
	 * App-Logo图标
	 */
	private int defaultLogoRes;

	/**
	 * 刷新图标
	 */
	private int refreshIconRes;

	/**
	 * 在地图上显示轨迹点，并给出一个InfoWindow显示相关信息
	 */
	private void showTrack(Track track, int oprateType, int locationMode) {
		// A null track leaves the existing marker and window untouched.
		if (track != null) {
			if (infoMarker != null) {
				infoMarker.remove();
			}

			// In poll mode the passed type is replaced by the track's own type, so queryTrack's -1
			// never reaches the icon factory. In push mode the response-level type passed in is
			// kept.
			if (LocationResp.LocationMode.LOCATION_MODE_POLL.getIndex() == locationMode) {
				oprateType = track.getLocationType();
			}

			LatLng target = new LatLng(track.getLat(), track.getLon());

			markerIcon = MarkerIconFactory.getIcon(oprateType, this);
			MarkerOptions options = new MarkerOptions().position(target).icon(
					markerIcon);

			infoMarker = amap.addMarker(options);
			amap.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 15));
			// The adapter is replaced on every call so the window always describes this track and
			// this type.
			amap.setInfoWindowAdapter(new PositionInfoWindowAdapter(track,
					oprateType));
			// 显示信息框
			infoMarker.showInfoWindow();
			// Hides the window 5 s after it is shown; earlier hide posts are not removed here.
			handler.postDelayed(hideInfoTask, 5000);
		}
	}

	/**
	 * Holds the activity only weakly, so the static handler does not keep a destroyed activity
	 * alive. Message 1 must carry a LocationPushResp in obj.
	 */
	public static final class MapHandler extends Handler {

		WeakReference<PositionGMapActivity> activityRef;

		public MapHandler(PositionGMapActivity fragment) {
			this.activityRef = new WeakReference<PositionGMapActivity>(fragment);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// Any exception, such as a failed cast or a cleared activity reference, is absorbed so
			// dispatch never throws.
			try {
				final PositionGMapActivity activity = activityRef.get();

				switch (msg.what) {
				case 1:
					LocationPushResp resp = (LocationPushResp) msg.obj;
					activity.handlePushResult(resp);
					break;

				case 2:
					// refreshAnimation is nulled in onDestroy, so a timeout arriving after
					// destruction shows nothing.
					if (activity.refreshAnimation != null
							&& activity.refreshing) {
						activity.operationView.clearAnimation();

						DialogHelper.showMessageDialog(activity,
								activity.getString(R.string.get_position),
								activity.getString(R.string.get_position_timeout),
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										DialogHelper.dismissAllDialogs();
									}
								});
					}
					break;
				default:
					// Posted runnables such as refreshTask and hideInfoTask arrive here as what 0;
					// the base dispatch is what runs them.
					super.dispatchMessage(msg);
					break;
				}
			} catch (Exception e) {
			}
		}
	}

	private void handlePushResult(LocationPushResp resp) {
		// A pushed result ends polling at once, so no further queryTrack runs for this request.
		handler.removeCallbacks(refreshTask);
		operationView.clearAnimation();

		// opStatus 1 means success; any other value shows the same failure toast as an empty track
		// list.
		if (resp.getOpStatus() == 1) {

			List<Track> tmpTracks = resp.getDatas();

			if ((tmpTracks == null) || (tmpTracks.isEmpty())) {
				ToastUtils.show(this,
						getString(R.string.get_position_failure), Toast.LENGTH_LONG);
			} else {

				// The last element of the pushed list is used, while queryTrack sorts its list and
				// takes the first.
				currentTrack = tmpTracks.get(tmpTracks.size() - 1);
				batteryHelper.saveLastPosition(currentTrack).commit();

				// Push results notify ActivityLocationTrack with what 3; poll results notify
				// PositionGMapFragment instead.
				if (ActivityLocationTrack.handler != null) {
					Message msg = Message.obtain();
					msg.what = 3;

					ActivityLocationTrack.handler.sendMessage(msg);
				}

				int vol = resp.getBattery();
				// A battery level of 0 counts as not reported. For example, with 80 stored and 0
				// received, 80 is saved again and sent to Main.
				if (vol == 0) {
					vol = batteryHelper.getBatteryVolume();
				}
				batteryHelper.setBatteryVolume(vol).commit();

				// Main receives what 4 with the battery level in arg1.
				if (Main.updateHandler != null) {
					Message msg1 = Message.obtain();
					msg1.what = 4;
					msg1.arg1 = vol;
					Main.updateHandler.sendMessage(msg1);
				}

				showTrack(currentTrack, resp.getLocationType(),
						LocationResp.LocationMode.LOCATION_MODE_PUSH.getIndex());
			}
		} else {
			ToastUtils.show(this, getString(R.string.get_position_failure),
					Toast.LENGTH_LONG);
		}
	}

	/**
	 * Hides the current marker's window. An exception from the marker call is absorbed.
	 */
	private Runnable hideInfoTask = new Runnable() {

		@Override
		public void run() {
			try {
				if (amap != null) {
					infoMarker.hideInfoWindow();
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Adds one circle per fence; a null or empty list adds nothing. Circles already on the map are
	 * left in place.
	 */
	private void drawFences(List<EleFence> fences) {
		if (fences == null || fences.isEmpty()) {
			return;
		}

		final int fenCount = fences.size();

		// ARGB colours: a fill with low alpha (0x33) and a more opaque stroke (0x9F). One options
		// object is reused, with centre and radius reset before each addCircle.
		final CircleOptions options = new CircleOptions().fillColor(0x33FFA07A)
				.strokeWidth(3).strokeColor(0x9FFF7256);

		for (int i = 0; i < fenCount; i++) {

			EleFence f = fences.get(i);
			options.center(new LatLng(f.getLat(), f.getLon())).radius(
					f.getRadius());

			amap.addCircle(options);
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		// 再次触发信息框展示
		infoMarker.showInfoWindow();
		// Clicking the window shows it again and schedules another 5 s hide in place of the one before.
		handler.removeCallbacks(hideInfoTask);
		handler.postDelayed(hideInfoTask, 5000);
	}

	/**
	 * 地图Marker点击
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	/**
	 * Builds the marker's whole info window from the track, the location type, the stored battery
	 * level and the pupil's online flag.
	 */
	class PositionInfoWindowAdapter implements InfoWindowAdapter {
		View infoView;
		private Track track;
		/**
		 * 定位类型
		 */
		private int infoType;

		/**
		 * The view inflated here is replaced by refreshInfoView on every getInfoWindow call.
		 */
		public PositionInfoWindowAdapter(Track track, int infoType) {
			this.track = track;
			this.infoType = infoType;

			this.infoView = getLayoutInflater().inflate(
					R.layout.map_mark_local_position, null);
			Log.i("GMapInfoWindowAdapter", "初始化 infoView！");
		}

		/**
		 * Maps asks getInfoWindow first and falls back to this only on null. getInfoWindow always
		 * returns a view, so this is not used.
		 */
		@Override
		public View getInfoContents(Marker marker) {
			// do nothing
			return null;
		}

		/**
		 * The view is rebuilt on each request, so reopening the window through onInfoWindowClick
		 * shows the current battery and online state.
		 */
		@Override
		public View getInfoWindow(Marker marker) {

			refreshInfoView(marker);
			return infoView;
		}

		private void refreshInfoView(Marker marker) {

			infoView = getLayoutInflater().inflate(
					R.layout.map_mark_local_position, null); // marker的信息框布局
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			infoView.setLayoutParams(params);

			TextView time = ((TextView) infoView
					.findViewById(R.id.map_mark_position_time));
			TextView addressText = ((TextView) infoView
					.findViewById(R.id.map_mark_position_text));
			ImageView onlineFlag = (ImageView) infoView
					.findViewById(R.id.map_mark_online_img);

			TextView batteryText = (TextView) infoView
					.findViewById(R.id.map_mark_battery_vol);
			BatteryView batteryView = (BatteryView) infoView
					.findViewById(R.id.image_battery_vol);

			View photoParent = infoView
					.findViewById(R.id.map_mark_layout_photo);
			// The photo section of the shared layout is always hidden on this screen.
			photoParent.setVisibility(View.GONE);

			String t = StringUtils.formatForDisplay(track.getFormatDate());
			time.setText("  " + t);

			// The label for the location-mode code is appended directly after the address text.
			String s = AppEnums.LocationMode.fromCode(infoType).toString();

			addressText.setText(track.getLocation() + s);

			// Both result paths write the battery level to preferences just before showTrack, so
			// this shows the newest level.
			int vol = batteryHelper.getBatteryVolume();
			batteryText.setText(vol + "%");
			batteryView.setLevel(vol);

			onlineFlag
					.setImageResource(pupil.getIsOnline() ? R.drawable.ic_online
							: R.drawable.ic_offline);

		}
	}

	/**
	 * Handles the server's reply to the locate command sent by requestPosition.
	 */
	private GAlHttp.ResponseCallback responseCallback = new GAlHttp.ResponseCallback() {

		@Override
		public void onFailure(int statusCode, Header[] headers, String content,
				Throwable error) {
			ErrorReporter.report(PositionGMapActivity.this, "PositionGMapActivity", ErrorReporter.NETWORK_FAILURE);
			operationView.clearAnimation();
		}

		@Override
		public void onSuccess(String content) {
			if (!TextUtils.isEmpty(content)) {
				try {
					LocationResp response = JsonParser.fromJson(content, LocationResp.class);
					int res = response.getState();
					if (res == 1) {

						List<CommonResponse.OnlinePupil> items = response.getOnlineItems();
						// Only entries whose phone equals the current pupil's phone are acted on;
						// the others are ignored.
						for (CommonResponse.OnlinePupil item : items) {
							String pupilPhone = item.getPhone();
							if (pupil.getPhone().equals(pupilPhone)) {
								int isOnline = item.getOnline();
								// Online: polling starts 5 s later over a window from the server
								// time to one minute after it (timeoutMillis / 2 = 60000 ms). For
								// example, 10:00:00 gives a deadline of 10:01:00.
								if (isOnline == 1) {
									pupil.setIsOnline(true);

									serverTime = response.getServerTime();

									long serverTimeInMillis = DateFormats.DATE_TIME.parse(serverTime).getTime();
									deadlineTime = DateFormats.DATE_TIME.format(new Date(serverTimeInMillis
											+ timeoutMillis / 2));
									handler.postDelayed(refreshTask, 5000);
								} else {

									// Offline: the animation keeps running until the user
									// dismisses this dialog.
									pupil.setIsOnline(false);
									DialogHelper.showMessageDialogCancelable(
											PositionGMapActivity.this,
											getString(R.string.user_offline),
											getString(R.string.user_offline_please_try_later),
											new OnClickListener() {

												@Override
												public void onClick(View v) {
													DialogHelper.dismissAllDialogs();
													operationView.clearAnimation();
												}
											}, false);
								}
							}
						}
					} else {
						// Any state other than 1 stops the animation and is passed to
						// ErrorReporter.
						operationView.clearAnimation();
						ErrorReporter.report(PositionGMapActivity.this, "PositionGMapActivity", res);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Parse errors, including a server time that DATE_TIME cannot parse, stop the
					// animation and show a data-error toast.
					operationView.clearAnimation();
					ToastUtils.show(PositionGMapActivity.this, getString(R.string.server_data_abnormal), Toast.LENGTH_LONG);
				}
			}

		}
	};

	private CustomProgressDialog.CancelCallback progressCallback = new CustomProgressDialog.CancelCallback() {

		private OnClickListener dismissListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogHelper.dismissAllDialogs();
				DialogHelper.dismissProgressDialog();
			}
		};

		@Override
		public void onTimeout() {
			DialogHelper.showMessageDialog(PositionGMapActivity.this, getString(R.string.get_position),
					getString(R.string.get_position_timeout), dismissListener);
		}
	};

	/**
	 * Must run after readStyleAttrs, because it uses refreshIconRes. It must also run before
	 * requestPosition, which needs handler and refreshTask, and before fetchFences, which needs
	 * fences.
	 */
	private void applyExistTitleTheme() {

		fences = new ArrayList<EleFence>();

		pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();

		handler = new MapHandler(this);

		refreshTask = new Runnable() {

			@Override
			public void run() {
				queryTrack();
			}
		};

		operationView.setBackgroundResource(refreshIconRes);
		operationView.setOnClickListener(this);

		refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.fresh_position);
		refreshAnimation.setAnimationListener(animationListener);
	}

	/**
	 * Keeps refreshing in step with the refresh animation, which other methods use as the busy
	 * flag.
	 */
	private AnimationListener animationListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation arg0) {
			refreshing = true;
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			refreshing = false;
		}
	};

	private void readStyleAttrs() {

		// Reads two theme attributes; the indices 0 and 1 below follow this array's order, and
		// each has a fallback drawable.
		final TypedArray a = obtainStyledAttributes(new int[] {
				R.attr.app_default_logo_picture, R.attr.trace_history_fresh_picture });

		defaultLogoRes = a.getResourceId(0, R.drawable.ic_launcher);

		refreshIconRes = a.getResourceId(1, R.drawable.weather_refersh);

		a.recycle();
	}

	private void requestPosition() {
		// 统计已执行定位的次数
		retryCount = 0;

		if (refreshAnimation != null) {
			operationView.startAnimation(refreshAnimation);

			// 启动2分钟超时计时
			handler.removeMessages(2);
			handler.sendEmptyMessageDelayed(2, timeoutMillis);
		}

		ServiceRequest msgHead = new ServiceRequest(this,
				RequestCode.ModuleType.LOCATION, RequestCode.CommandType.LOCATION);
		EmptyMessage message = new EmptyMessage(msgHead);

		GAlHttp http = new GAlHttp(getString(R.string.url_position), message);
		http.setOnSmsListener(httpListener);

		// With a hardware config whose ssdw is 0, no command is sent. With no config at all, the
		// command is sent.
		if (GalbsAllData.getHdConfig() != null
				&& GalbsAllData.getHdConfig().ssdw == 0) {
			Toast.makeText(this, R.string.no_support_ddsw, Toast.LENGTH_LONG)
					.show();
			operationView.clearAnimation();
		} else {
			// The reply goes to responseCallback. If the command is sent by SMS, httpListener
			// starts polling instead.
			http.post(this, CommandBuilder.DW(), responseCallback);
		}
	}

	private void queryTrack() {

		// Asks for tracks recorded between serverTime and deadlineTime, so one of the two
		// callbacks must have set them first.
		ServiceRequest msgHead = new ServiceRequest(this,
				RequestCode.ModuleType.LOCATION, RequestCode.CommandType.TRACK_QUERY);

		TwoFieldPacket msg = new TwoFieldPacket(serverTime, deadlineTime, msgHead);

		TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				if (!TextUtils.isEmpty(content)) {

					try {
						TrackFindResp response = JsonParser.fromJson(content, TrackFindResp.class);
						int res = response.getState();

						// res表示返回代码，只要结果不是1（代表成功），一律都
						// 表示失败
						if (res == 1) {

							List<Track> tmpTracks = response.getDatas();

							if ((tmpTracks == null) || (tmpTracks.isEmpty())) {
								// Each empty reply increments retryCount. Counts 1 to 5 schedule
								// another poll in 10 s; at count 6 it stops with a failure toast,
								// giving six polls in all.
								retryCount++;

								DialogHelper.updateProgressMessage(String.format(
										getString(R.string.geting_n_times_position), retryCount));

								if (retryCount < 6) {
									handler.postDelayed(refreshTask, 10000);

								} else {
									operationView.clearAnimation();

									ToastUtils.show(PositionGMapActivity.this,
											getString(R.string.get_position_failure),
											Toast.LENGTH_LONG);
								}
							} else {
								operationView.clearAnimation();

								// The first element after Track's natural ordering is the one
								// shown.
								Collections.sort(tmpTracks);

								currentTrack = tmpTracks.get(0);

								batteryHelper.saveLastPosition(currentTrack)
										.commit();

								if (PositionGMapFragment.handler != null) {
									Message msg = Message.obtain();
									msg.what = 3;

									PositionGMapFragment.handler
											.sendMessage(msg);
								}

								int vol = response.getBattery();
								if (vol == 0) {
									vol = batteryHelper.getBatteryVolume();
								}
								batteryHelper.setBatteryVolume(vol).commit();

								if (Main.updateHandler != null) {
									Message msg1 = Message.obtain();
									msg1.what = 4;
									msg1.arg1 = vol;
									Main.updateHandler.sendMessage(msg1);
								}

								// -1 is a placeholder; poll mode replaces it with the track's own
								// type inside showTrack.
								showTrack(currentTrack, -1,
										LocationResp.LocationMode.LOCATION_MODE_POLL
												.getIndex());
							}
						} else {
							operationView.clearAnimation();
							ErrorReporter.report(PositionGMapActivity.this, "PositionGMapActivity", res);

						}
					} catch (Exception e) {
						// 捕获解析异常，但不处理
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				ErrorReporter.report(PositionGMapActivity.this, "PositionGMapActivity", ErrorReporter.NETWORK_FAILURE);
				// 发生网络错误时，关闭动画
				operationView.clearAnimation();
			}
		};

		// The packet's bytes are posted raw to the same URL the locate command uses.
		byte[] data = msg.getWriter().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(data);
		HttpHelper.post(this, getString(R.string.url_position),
				entity, null, responseHandler);
	}

	/**
	 * Loads the fence list from the server and draws each fence as a circle.
	 */
	private void fetchFences() {
		ServiceRequest header = new ServiceRequest(this,
				RequestCode.ModuleType.LOCATION, RequestCode.CommandType.ELETRONIC_FENCE_LIST_QUERY);
		EmptyMessage message = new EmptyMessage(header);

		TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				if (!TextUtils.isEmpty(content)) {

					try {
						FetchFencesResp response = JsonParser.fromJson(content, FetchFencesResp.class);

						int res = response.getState();

						if (res == 1) {

							// The stored list is replaced, not appended to, before drawing.
							fences.clear();
							fences.addAll(response.getItems());

							drawFences(fences);
						} else {
							ErrorReporter.report(PositionGMapActivity.this, "PositionGMapActivity", res);
						}
					} catch (Exception e) {
						// 捕获解析异常，但不处理
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				ErrorReporter.report(PositionGMapActivity.this, "PositionGMapActivity", ErrorReporter.NETWORK_FAILURE);
			}
		};

		byte[] data = message.getWriter().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(data);
		HttpHelper.post(this, getString(R.string.url_position),
				entity, null, responseHandler);
	}

	/**
	 * Does nothing once amap is set. If getMap returns null right after the fragment is committed,
	 * listener setup and the first camera move are skipped here, and onStart fetches the map
	 * again.
	 */
	private void initMap() {

		if (amap == null) {

			GoogleMapOptions options = new GoogleMapOptions()
					.compassEnabled(false).zoomControlsEnabled(false);
			mapFragment = SupportMapFragment.newInstance(options);

			getSupportFragmentManager().beginTransaction()
					.add(R.id.position_new_fragment, mapFragment, "position_new")
					.commit();

			amap = mapFragment.getMap();
			if (amap != null) {
				amap.setOnMarkerClickListener(this);
				amap.setOnInfoWindowClickListener(this);

				// 默认范围为天安门广场
				LatLng cenLatLng = new LatLng(39.914492, 116.407431);
				amap.moveCamera(CameraUpdateFactory
						.newLatLngZoom(cenLatLng, 15));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headBar_operation:
			// While the animation runs, a click only shows a toast, so overlapping requests are
			// not sent.
			if (refreshing) {
				ToastUtils.show(this, getString(R.string.now_refreshing_position));
			} else {
				requestPosition();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * The order matters: style attributes feed applyExistTitleTheme, and the handler it creates is
	 * needed by requestPosition and fetchFences.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.position_activity);

		readStyleAttrs();

		initMap();

		applyExistTitleTheme();

		requestPosition();

		fetchFences();
	}

	@Override
	protected void onDestroy() {
		amap.clear();
		// Drops the queued timeout, refreshTask and hideInfoTask, so nothing fires on the
		// destroyed screen.
		handler.removeCallbacksAndMessages(null);

		refreshAnimation = null;

		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// amap, first fetched in initMap, is fetched again here, and the listeners are attached
		// again on every start.
		amap = mapFragment.getMap();
		amap.setOnMarkerClickListener(this);
		amap.setOnInfoWindowClickListener(this);
	}

	/**
	 * Used when the locate command goes out by SMS; there is no server time then, so the device
	 * clock starts the window.
	 */
	private GAlHttp.SmsCallback httpListener = new GAlHttp.SmsCallback() {

		@Override
		public void onFailure(Throwable error) {
			ToastUtils.show(PositionGMapActivity.this, getString(R.string.send_sms_failure_please_permission), Toast.LENGTH_LONG);
		}

		@Override
		public void onSent() {
			Date dt = new Date();
			// Formatting then parsing cuts the current time down to what DATE_TIME holds, so
			// serverTime and deadlineTime use the same precision.
			serverTime = DateFormats.DATE_TIME.format(dt);
			long serverTimeInMillis;
			try {
				serverTimeInMillis = DateFormats.DATE_TIME.parse(serverTime).getTime();
				deadlineTime = DateFormats.DATE_TIME.format(new Date(serverTimeInMillis
						+ timeoutMillis / 2));
				handler.postDelayed(refreshTask, 5000);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};

}
