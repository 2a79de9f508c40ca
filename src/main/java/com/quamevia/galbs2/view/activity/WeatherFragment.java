/*
 * Shows the current city, today's weather and up to three following days, and lets the user
 * request fresh weather. On creation it draws weather cached in a file if there is any; otherwise
 * it sends a request. A request spins the refresh icon and arms a 60-second timeout on the static
 * weatherHandler. The HTTP reply only reports whether the current pupil's device is online, while
 * the weather itself arrives as message 1 on that handler, which draws it, caches it and stops the
 * spin; message 2, the timeout, shows a failure dialog. The animating and destroyed flags keep a
 * second request from starting mid-spin and keep dialogs from opening during teardown.
 */
package com.quamevia.galbs2.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.message.CodeMessage;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.entity.WeatherDataJson;
import com.quamevia.galbs2.entity.WeatherPushResp;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.ConfigManager;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.utils.WeatherCache;
import com.quamevia.galbs2.utils.ErrorReporter;
import com.quamevia.galbs2.utils.AppEnums;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.view.DialogHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.http.Header;

/**
 * 天气界面
 */
public class WeatherFragment extends Fragment {
	/**
	 * Public and static, so code outside this class can post to it; replaced with a handler for
	 * the newest fragment on every onCreateView, and it holds that fragment only through a weak
	 * reference.
	 */
	public static WeatherHandler weatherHandler = null;
	private Activity activity;
	private ViewGroup container;
	private LayoutInflater inflater;

	// 当前城市
	private TextView currentCity = null;

	private ImageView refreshIcon = null;
	private ImageView weatherImage = null;
	private TextView todayWeek = null;
	private TextView todayTemperature = null;

	private TextView oneDayTitle = null;
	private TextView oneDayWeekDate = null;
	private ImageView oneDayImage = null;
	private TextView oneDayTemperature = null;
	private TextView oneDayCloud = null;

	private TextView twoDayWeekDate = null;
	private ImageView twoDayImage = null;
	private TextView twoDayTemperature = null;
	private TextView twoDayCloud = null;

	private TextView threeDayWeekDate = null;
	private ImageView threeDayImage = null;
	private TextView threeDayTemperature = null;
	private TextView threeDayCloud = null;

	private TextView spareTitle = null;
	private ImageView spareImage = null;
	private TextView spareText1 = null;
	private TextView spareText2 = null;
	private TextView spareText3 = null;

	/**
	 * Themed drawable ids for the forecast icons, filled in initViews; the today icon uses fixed
	 * theme2 drawables instead.
	 */
	private int sunDrawable = 0;
	private int nightCloudyDrawable = 0;
	private int cloudyDrawable = 0;
	private int partlyCloudyDrawable = 0;
	private int partlySunDrawable = 0;
	private int rainDrawable = 0;
	private int snowDrawable = 0;
	private int thunderDrawable = 0;
	private int lightningDrawable = 0;

	private PupilInfo currentPupil;

	/**
	 * True from the refresh animation's start to its end; while set, the refresh button skips
	 * loadWeather and startRefreshAnimation returns early.
	 */
	private boolean animating = false;
	/**
	 * Set in onDestroy and cleared in onCreateView; the online-check reply reads it before opening
	 * its dialog.
	 */
	private boolean destroyed;
	private Animation refreshAnimation = null;

	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			animating = true;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			animating = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};


	/**
	 * Maps a weather description to a code with substring tests that run in order with no else, so
	 * the last match wins. A string containing both the cloudy word and the longer partial-cloudy
	 * word ends as 6, and one containing both the rain and thunder words ends as 7. Null, empty or
	 * unmatched text gives 2.
	 */
	private int weatherCodeOf(String weatherStr) {
		int code = 0;
		if (!TextUtils.isEmpty(weatherStr)) {
			if (weatherStr.contains("晴"))
				code = 1;
			if (weatherStr.contains("多云"))
				code = 2;
			if (weatherStr.contains("雨"))
				code = 4;
			if (weatherStr.contains("雪"))
				code = 5;
			if (weatherStr.contains("局部多云"))
				code = 6;
			if (weatherStr.contains("雷电"))
				code = 7;
		} 
		if(code == 0){
			code = 2;
		}
		return code;
	}

	/**
	 * Does nothing before initViews has set the view and the animation, or while a spin is
	 * running, so repeated calls post only one timeout.
	 */
	private void startRefreshAnimation() {
		if (refreshAnimation == null || refreshIcon == null) {
			return;
		}

		if (animating) {
			return;
		}

		// Restarts the spin, then arms timeout message 2 for 60 seconds; stopRefreshAnimation
		// cancels it when a response arrives first.
		refreshIcon.clearAnimation();
		refreshIcon.startAnimation(refreshAnimation);

		// 超时后提示获取天气失败
		weatherHandler.sendEmptyMessageDelayed(2, 60000);
		return;
	}

	private void initViews(View v) {
		// 先获取关于天气图片的id
		TypedArray ta = activity.obtainStyledAttributes(new int[] {
				R.attr.real_time_weather_sun_picture,
				R.attr.real_time_weather_night_more_cloudy_picture,
				R.attr.real_time_weather_more_cloudy_picture,
				R.attr.real_time_weather_local_cloudy_picture,
				R.attr.real_time_weather_local_sun_picture,
				R.attr.real_time_weather_rain_picture,
				R.attr.real_time_weather_snow_picture,
				R.attr.real_time_weather_thunder_picture,
				R.attr.real_time_weather_lightning_picture });

		// Index order here must match the attribute array above; each attribute missing from the
		// theme falls back to the named drawable.
		sunDrawable = ta.getResourceId(0, R.drawable.sun);
		nightCloudyDrawable = ta
				.getResourceId(1, R.drawable.clound_night);
		cloudyDrawable = ta.getResourceId(2, R.drawable.clound);
		partlyCloudyDrawable = ta.getResourceId(3,
				R.drawable.partly_clound);
		partlySunDrawable = ta.getResourceId(4, R.drawable.partly_sun);
		rainDrawable = ta.getResourceId(5, R.drawable.rain);
		snowDrawable = ta.getResourceId(6, R.drawable.snow);
		thunderDrawable = ta.getResourceId(7, R.drawable.thunder);
		lightningDrawable = ta.getResourceId(8, R.drawable.lightning);

		ta.recycle();

		currentCity = (TextView) (v.findViewById(R.id.today_weather));
		refreshIcon = (ImageView) v.findViewById(R.id.IV_weather_refersh);
		weatherImage = (ImageView) v.findViewById(R.id.IV_weather_Image);

		todayWeek = (TextView) v.findViewById(R.id.TV_today_week);
		todayTemperature = (TextView) v.findViewById(R.id.TV_today_temparature);

		oneDayWeekDate = (TextView) v.findViewById(R.id.TV_oneday_week_date);
		oneDayImage = (ImageView) v.findViewById(R.id.IV_oneday_image);
		oneDayTemperature = (TextView) v
				.findViewById(R.id.TV_oneday_temparature);
		oneDayCloud = (TextView) v.findViewById(R.id.TV_oneday_cloud);

		twoDayWeekDate = (TextView) v
				.findViewById(R.id.TV_twoday_week_date);
		twoDayImage = (ImageView) v.findViewById(R.id.IV_twoday_image);
		twoDayTemperature = (TextView) v
				.findViewById(R.id.TV_twoday_temparature);
		twoDayCloud = (TextView) v.findViewById(R.id.TV_twoday_cloud);

		threeDayWeekDate = (TextView) v
				.findViewById(R.id.TV_threeday_week_date);
		threeDayImage = (ImageView) v.findViewById(R.id.IV_threeday_image);
		threeDayTemperature = (TextView) v
				.findViewById(R.id.TV_threeday_temparature);
		threeDayCloud = (TextView) v.findViewById(R.id.TV_threeday_cloud);

		// Refresh is refused with a toast for an unactivated device and ignored while a spin is in
		// progress.
		refreshIcon.setClickable(true);
		refreshIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AppPreferences.getInstance().isDeviceActivated(
						AppPreferences.getInstance().getAccount())) {
					ToastUtils
							.show(activity,
									""
											+ activity
													.getResources()
													.getString(
															R.string.device_no_activate));
				} else {
					if (!animating) {
						loadWeather();
					}
				}
			}
		});

		// The listener keeps the animating flag in step with this animation's start and end.
		refreshAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fresh_position);
		refreshAnimation.setAnimationListener(animationListener);
	}

	private void setWeatherIcon(ImageView iconView, int weatherCode,
			String weatherStr) {
		// A type of 0 means none was supplied, so the code is derived from the description text
		// through weatherCodeOf.
		if (weatherCode == 0) {
			weatherCode = weatherCodeOf(weatherStr);
		}
		// The today image is recognised by its view id and gets a fixed theme2 drawable; every
		// other view gets the themed id loaded in initViews. Shower and Rain share the rain image,
		// and an unmatched type leaves the image unchanged.
		if (iconView != null && R.id.IV_weather_Image == iconView.getId()) {
			// 设置今天的天气图片
			switch (AppEnums.WeatherType.fromCode(weatherCode)) {
			case Sunny:
				// 晴天
				iconView.setImageResource(R.drawable.theme2_weather_sun);
				break;

			case Clundy:
				// 多云
				iconView.setImageResource(R.drawable.theme2_weather_more_cloudy);
				break;

			case Shower:
				// 阵雨
				iconView.setImageResource(R.drawable.theme2_weather_rain);
				break;

			case Rain:
				// 雨天
				iconView.setImageResource(R.drawable.theme2_weather_rain);
				break;

			case Snow:
				// 雪天
				iconView.setImageResource(R.drawable.theme2_weather_snow);
				break;

			case CloudyDay:
				// 阴天
				iconView.setImageResource(R.drawable.theme2_weather_local_cloudy);
				break;

			case Thunder:
				// 雷电
				iconView.setImageResource(R.drawable.theme2_weather_thunder);
				break;

			default:
				break;
			}
		} else {

			// 设置其他日期的天气图片
			switch (AppEnums.WeatherType.fromCode(weatherCode)) {
			case Sunny:
				// 晴天
				iconView.setImageResource(sunDrawable);
				break;

			case Clundy:
				// 多云
				iconView.setImageResource(cloudyDrawable);
				break;

			case Shower:
				// 阵雨
				iconView.setImageResource(rainDrawable);
				break;

			case Rain:
				// 雨天
				iconView.setImageResource(rainDrawable);
				break;

			case Snow:
				// 雪天
				iconView.setImageResource(snowDrawable);
				break;

			case CloudyDay:
				// 阴天
				iconView.setImageResource(partlyCloudyDrawable);
				break;

			case Thunder:
				// 雷电
				iconView.setImageResource(thunderDrawable);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 显示天气数据
	 */
	private void showWeather(WeatherDataJson data) {
		// Draws nothing unless the data has status success, error 0 and a weather summary. The
		// city is set before the day list is checked, so a summary with no list still updates the
		// city.
		if (null == data) {
			return;
		}
		if(!data.getStatus().equals("success")){
			return;
		}
		if(data.getError()!=0){
			return;
		}
		if(null == data.getWeatherSum()){
			return;
		}
		
		currentCity.setText(data.getWeatherSum().getCurrentCity());
		if (data.getWeatherSum().getWeatherData() == null) {// 如果返回的当日数据为空。 否则显示
			return;
		}
		// Fills rows according to the list size: index 0 is today and indexes 1 to 3 fill the next
		// three rows. A list of 2, for example, updates today and the first forecast row and
		// leaves the other rows with their previous content.
		int last = data.getWeatherSum().getWeatherData().size();
		if (last >= 1) {
			setWeatherIcon(weatherImage, data.getWeatherSum()
					.getWeatherData().get(0).getWeatherType(),
					data.getWeatherSum().getWeatherData().get(0).getWeather());
			todayWeek.setText(data.getWeatherSum().getWeatherData().get(0)
					.getDate());
			todayTemperature.setText(data.getWeatherSum().getWeatherData()
					.get(0).getTemperature());
			if (!TextUtils.isEmpty(data.getWeatherSum().getpm25())
					&& TextUtils.isDigitsOnly(data.getWeatherSum().getpm25())) {
				@SuppressWarnings("unused")
				int pmValue = Integer.valueOf(data.getWeatherSum().getpm25())
						.intValue();
			}
		}
		if (last >= 2) {
			// 设置明天的天气图片
			setWeatherIcon(oneDayImage, data.getWeatherSum()
					.getWeatherData().get(1).getWeatherType(), data
					.getWeatherSum().getWeatherData().get(1).getWeather());
			oneDayWeekDate.setText(data.getWeatherSum().getWeatherData()
					.get(1).getDate());
			oneDayTemperature.setText(data.getWeatherSum().getWeatherData()
					.get(1).getTemperature());
			oneDayCloud.setText(data.getWeatherSum().getWeatherData().get(1)
					.getWeather());
		}
		if (last >= 3) {
			// 设置后天的天气图片
			setWeatherIcon(twoDayImage, data.getWeatherSum()
					.getWeatherData().get(2).getWeatherType(), data
					.getWeatherSum().getWeatherData().get(2).getWeather());
			twoDayWeekDate.setText(data.getWeatherSum().getWeatherData()
					.get(2).getDate());
			twoDayTemperature.setText(data.getWeatherSum().getWeatherData()
					.get(2).getTemperature());
			twoDayCloud.setText(data.getWeatherSum().getWeatherData().get(2)
					.getWeather());
		}
		if (last >= 4) {// 设置三日后的天气图片
			setWeatherIcon(threeDayImage, data.getWeatherSum()
					.getWeatherData().get(3).getWeatherType(), data
					.getWeatherSum().getWeatherData().get(3).getWeather());
			threeDayWeekDate.setText(data.getWeatherSum().getWeatherData()
					.get(3).getDate());
			threeDayTemperature.setText(data.getWeatherSum().getWeatherData()
					.get(3).getTemperature());
			threeDayCloud.setText(data.getWeatherSum().getWeatherData()
					.get(3).getWeather());
		}

	}

	/**
	 * 当前天气信息（由平台推送）
	 */
	private void handleWeatherResponse(WeatherPushResp resp) {
		// Only opStatus 1 counts as success. Its data, when present, is drawn and then written to
		// the same cache file that onCreateView reads, and a failed save is only logged.
		if (1 == resp.getOpStatus()) {
			WeatherDataJson weatherBean = null;
			if (null != (weatherBean = resp.getWeatherData())) {
				showWeather(weatherBean);
				try {
					WeatherCache.save("weather_data.xml", weatherBean, activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			ToastUtils
					.show(activity, activity.getString(R.string.get_weather_failure));
		}
	}

	/**
	 * Runs on the looper of the thread that created it, which is the UI thread in onCreateView,
	 * and reaches the fragment only through a weak reference.
	 */
	public static final class WeatherHandler extends Handler {
		WeakReference<WeatherFragment> fragmentRef;

		public WeatherHandler(WeatherFragment fragment) {
			fragmentRef = new WeakReference<WeatherFragment>(fragment);
		}

		@Override
		public void dispatchMessage(Message msg) {
			try {
				WeatherFragment fragment = fragmentRef.get();
				switch (msg.what) {
				case 1:
					fragment.handleWeatherResponse((WeatherPushResp) msg.obj);
					fragment.stopRefreshAnimation();
					break;

				case 2:
					fragment.showWeatherError();
					break;
				}
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Timeout path: stops the spin and shows a dialog that closes all dialogs when tapped.
	 */
	private void showWeatherError() {
		if (refreshAnimation != null && refreshIcon != null) {
			refreshIcon.clearAnimation();
		}

		DialogHelper.showMessageDialog(activity,
				activity.getString(R.string.fresh_weather), activity.getString(R.string.get_weather_failure),
				new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						DialogHelper.dismissAllDialogs();
					}
				});
	}

	/**
	 * Cancels the pending timeout before stopping the spin, so a request that has finished never
	 * shows the failure dialog later.
	 */
	private void stopRefreshAnimation() {
		if (refreshAnimation == null || refreshIcon == null) {
			return;
		}

		weatherHandler.removeMessages(2);
		refreshIcon.clearAnimation();
	}

	/**
	 * 请求刷新天气数据。(语言取当前设置，未设置时使用 en-us。)
	 */
	private void loadWeather() {
		// Builds the weather request in the app's locale, which must have the form
		// language-country, such as en-us, because split index 1 needs a hyphen; with no locale
		// set it uses en and us.
		final ServiceRequest request = new ServiceRequest(activity,
				RequestCode.ModuleType.LOCATION, RequestCode.CommandType.LOCATION_WEATHER);
		String command;
		CodeMessage message;

		String locale = ConfigManager.getLocale(this.getContext());
		
		if(locale == null){
			message = new CodeMessage(request, "en","us");
			command = CommandBuilder.CKTQ("en");
		}else{
			message = new CodeMessage(request,locale.split("-")[0],locale.split("-")[1]);
			command = CommandBuilder.CKTQ(locale.split("-")[0]);
		}
		
		GAlHttp http = new GAlHttp(getString(R.string.url_position), message);
		// When the hardware config has wztq 0, no request is sent and a long toast shows instead;
		// a null config lets the request go through.
		if (GalbsAllData.getHdConfig() != null && GalbsAllData.getHdConfig().wztq == 0) {
			ToastUtils.show(activity, R.string.no_support_wztq, Toast.LENGTH_LONG);
		} else {
			// The spin and the timeout start before posting, so the timeout also covers a reply
			// that never comes.
			startRefreshAnimation();
			GAlHttp.ResponseCallback callback = new GAlHttp.ResponseCallback() {
				@Override
				public void onSuccess(String json) {
					try {
						OnlyMsgIdResp resp = JsonParser.fromJson(json, OnlyMsgIdResp.class);
						int state = resp.getState();
						if (1 == state) {
							// State 1 only lists the devices' online status. If the entry whose
							// phone matches the current pupil is offline, a dialog opens and the
							// spin stops only when it is dismissed. An online entry leaves the
							// spin and the timeout running until push message 1 arrives.
							for (CommonResponse.OnlinePupil pupil : resp.getOnlineItems()) {
								String phone = pupil.getPhone();
								if (currentPupil.getPhone().equals(phone)) {
									int status = pupil.getOnline();
									if (0 == status) {
										// Checked before touching any dialog, so a reply arriving
										// after onDestroy opens nothing.
										if (destroyed) {
											return;
										}
										DialogHelper.dismissAllDialogs();
										try {
											DialogHelper
													.showMessageDialog(activity,
															activity.getString(R.string.fresh_weather),
															activity.getString(R.string.user_offline_please_try_later),
															new View.OnClickListener() {
																@Override
																public void onClick(
																		View paramView) {
																	DialogHelper.dismissAllDialogs();
																	stopRefreshAnimation();
																}
															});
										} catch (Exception e) {
											stopRefreshAnimation();
											e.printStackTrace();
										}
									}
								}
							}
						} else {
							// Any state other than 1 stops the spin, shows a toast and reports the
							// state under this class's tag.
							stopRefreshAnimation();
							ToastUtils
									.show(activity, activity.getString(R.string.get_weather_failure));
							ErrorReporter.report(activity, "tcd.galbs.view.activity/WeatherFragment", state);
						}
					} catch (Exception e) {
						stopRefreshAnimation();
						ToastUtils.show(activity,
								activity.getString(R.string.get_weather_failure));
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String error, Throwable e) {
					// An HTTP failure only stops the spin, with no message to the user.
					stopRefreshAnimation();
				}
			};

			http.post(activity, command, callback);
			return;
		}
	}

	public WeatherFragment() {
		// Required empty public constructor
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cleared at every view creation; the handler is replaced before initViews, so later
		// timeouts reach this fragment.
		destroyed = false;
		this.inflater = inflater;
		this.container = container;
		View v = inflater.inflate(R.layout.weather, container, false);
		activity = getActivity();
		weatherHandler = new WeatherHandler(this);
		initViews(v);
		// currentPupil must be set before any reply to loadWeather is handled, because the online
		// check compares against its phone; both the cache load and the request come after this
		// line.
		currentPupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
		try {
			// Cached weather is shown without a request; only an empty cache triggers loadWeather,
			// and a read error shows nothing and sends nothing.
			WeatherDataJson data = WeatherCache.load("weather_data.xml", activity);
			if (data != null) {
				showWeather(data);
			} else {
				loadWeather();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return v;
	}

	@Override
	public void onDestroy() {
		// Set first, so a reply arriving during teardown opens no dialog; nor does the timeout.
		destroyed = true;
		// Only the timeout is cancelled; a pushed message 1 can still arrive and is handled
		// through the weak reference.
		if (weatherHandler != null) {
			weatherHandler.removeMessages(2);
		}
		DialogHelper.dismissAllDialogs();
		super.onDestroy();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
