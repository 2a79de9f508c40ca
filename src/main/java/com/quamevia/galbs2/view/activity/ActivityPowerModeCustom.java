/*
 * Shows a screen of six on/off switches for a custom power mode and sends each change to the
 * server. Initial states come from the PowerModeCfg intent extra, and health-related rows are
 * gated by hardware config flags. A tap first posts a mode-switch request to the settings URL.
 * Only when that reply has state 1 does it set result 1 and send the feature's own request: state
 * 2 if the switch is currently on, 1 if off. Each feature request, on a state-1 reply, flips its
 * entry in switchStates and redraws that one icon. Any failure, other state or parse exception
 * only shows a toast. switchStates is shared by the listeners and the callbacks, with indexes 0 to
 * 5 for low battery, time sync, fall, pedometer, blood and temperature.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.OnlyMsgIdResp;
import com.quamevia.galbs2.entity.PowerModeCfg;
import com.quamevia.galbs2.entity.SwitchBloodResp;
import com.quamevia.galbs2.entity.SwitchPedemoterResp;
import com.quamevia.galbs2.message.ModeMessage;
import com.quamevia.galbs2.message.RequestCode.CommandType;
import com.quamevia.galbs2.message.RequestCode.ModuleType;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.message.TemperatureMessage;
import com.quamevia.galbs2.message.ThresholdMessage;
import com.quamevia.galbs2.message.ValueMessage;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.GAlHttp;
import com.quamevia.galbs2.utils.ToastUtils;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class ActivityPowerModeCustom extends BaseSwipeBackActivity {
	/**
	 * Each switch image is paired with a label below and with a fixed index into switchStates,
	 * which the click listeners and the success callbacks use.
	 */
	private ImageView alarmPowerLowSwitch = null;
	private ImageView synTimeSwitch = null;
	private ImageView fallAgainstSwitch = null;
	private ImageView sportPedemoterSwitch = null;
	private ImageView guardBloodSwitch = null;
	private ImageView guardTemperatureSwitch = null;
	
	/**
	 * Labels are looked up in initSwitchViews and again, with the same ids, at the end of
	 * setupListenersAndLabels. They are disabled together with their switch when the matching
	 * hardware flag is 0.
	 */
	private TextView alarmPowerLowText = null;
	private TextView synTimeText = null;	
	private TextView fallAgainstText = null;
	private TextView sportPedemoterText = null;
	private TextView guardBloodText = null;
	private TextView guardTemperatureText = null;
	
	/**
	 * Theme-resolved drawable ids filled by loadSwitchIcons. They must be loaded before
	 * refreshSwitchIcons or setSwitchIcon run, or the views get id 0.
	 */
	private int iconOn; // 当前开关打开的图标
	private int iconOff;// 当前开关关闭的图标
	/**
	 * Read from the intent extra "PowerModeCfg" before initSwitches. initSwitchViews dereferences
	 * it, so the extra is required or startup throws a NullPointerException.
	 */
	private PowerModeCfg powerModeCfg = null;

	/**
	 * Boxed flags, unboxed in each if test. After initialisation they change only in the success
	 * callbacks of the six toggle methods, never on the tap itself.
	 */
	private Boolean[] switchStates = { Boolean.FALSE, Boolean.FALSE,
			Boolean.FALSE, Boolean.FALSE, Boolean.FALSE, Boolean.FALSE }; // 开关是否为on的状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_mode_custom);
		powerModeCfg = (PowerModeCfg) this.getIntent().getSerializableExtra(
				"PowerModeCfg");
		// Order matters: icons first, then views and states, then listeners, then the first draw,
		// which needs both the icon ids and the states.
		initSwitches();
		// Sets a default result of 0 so the caller sees 0 unless a mode-switch request later
		// succeeds and overwrites it with 1.
		returnResult(0);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 将结果反馈给主界面
	 */
	private void returnResult(int modeSelectCustom) {
		// setResult only stores the intent. The latest call before the activity finishes decides
		// what the caller receives under "POWER_MODE_CUSTOM_EDIT".
		Intent intent = new Intent();
		intent.putExtra("POWER_MODE_CUSTOM_EDIT", modeSelectCustom);
		setResult(RESULT_OK, intent);
	}

	/**
	 * 初始化开关界面
	 */
	private void initSwitches() {
		// 加载图标
		this.loadSwitchIcons();
		// 初始化开关按钮和标签视图
		this.initSwitchViews();
		// 设置事件监听器
		this.setupListenersAndLabels();
		// 初始化显示
		this.refreshSwitchIcons();
	}

	private void loadSwitchIcons() {
		// Index 0 holds the close icon and index 1 the open icon. Each falls back to the bundled
		// switch_off or switch_on drawable when the theme does not define the attribute.
		TypedArray styledAttributes = this
				.obtainStyledAttributes(new int[] {
						R.attr.common_close_switch_icon,
						R.attr.common_open_switch_icon });
		this.iconOff = styledAttributes.getResourceId(0, R.drawable.switch_off);
		this.iconOn = styledAttributes.getResourceId(1, R.drawable.switch_on);
		// The TypedArray is recycled only after both ids have been read from it.
		styledAttributes.recycle();
	}
	
	private void initSwitchViews() {
		// 开关图标
		this.alarmPowerLowSwitch = (ImageView) findViewById(R.id.alarm_power_low_switch);
		this.synTimeSwitch = (ImageView) findViewById(R.id.syn_time_switch);
		this.fallAgainstSwitch = (ImageView) findViewById(R.id.alarm_fall_against_switch);
		this.sportPedemoterSwitch = (ImageView) findViewById(R.id.sport_pedemoter_switch);
		this.guardBloodSwitch = (ImageView) findViewById(R.id.guard_blood_switch);
		this.guardTemperatureSwitch = (ImageView) findViewById(R.id.guard_temperature_switch);
		// 标签
		this.alarmPowerLowText = (TextView) findViewById(R.id.TV_alarm_power_low);
		this.synTimeText = (TextView) findViewById(R.id.TV_syn_time);
		this.fallAgainstText = (TextView) findViewById(R.id.TV_fall_against);
		this.sportPedemoterText = (TextView) findViewById(R.id.TV_sport_pedemoter);
		this.guardBloodText = (TextView) findViewById(R.id.TV_guard_blood);
		this.guardTemperatureText = (TextView) findViewById(R.id.TV_guard_temperature);

		// 健康权限相关
		int twjk = GalbsAllData.getHdConfig().twjk;
		if(twjk == 0){
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.RL_guard_temperature);
			rl.setEnabled(false);
			this.guardTemperatureText.setEnabled(false);
			this.guardTemperatureSwitch.setEnabled(false);
		}
		int xyjk = GalbsAllData.getHdConfig().xyjk;
		if(xyjk == 0){
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.RL_guard_blood);
			rl.setEnabled(false);
			this.guardBloodText.setEnabled(false);
			this.guardBloodSwitch.setEnabled(false);
		}
		int ydjb = GalbsAllData.getHdConfig().ydjb;
		if(ydjb == 0){
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.RL_sport_pedemoter);
			rl.setEnabled(false);
			this.sportPedemoterText.setEnabled(false);
			this.sportPedemoterSwitch.setEnabled(false);
		}
		int ftbj = GalbsAllData.getHdConfig().ftbj;
		if(ftbj == 0){
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.RL_fall_against);
			rl.setEnabled(false);
			this.fallAgainstText.setEnabled(false);
			this.fallAgainstSwitch.setEnabled(false);
		}

		// The first two switches depend only on the config value being exactly 1. The four health
		// switches also need their hardware flag to be 1. For example, falloff 1 with ftbj 0
		// leaves index 2 off, and any value other than 1 counts as off.
		if(1 == powerModeCfg.batAlarm)
		{
			this.switchStates[0]=true;
		}
		if(1 == powerModeCfg.syncTime)
		{
			this.switchStates[1]=true;
		}
		// 健康权限相关
		if(1 == powerModeCfg.falloff && 1 == ftbj)
		{
			this.switchStates[2]=true;
		}
		if(1 == powerModeCfg.odograph && 1 == ydjb)
		{
			this.switchStates[3]=true;
		}
		if(1 == powerModeCfg.bloodp && 1 == xyjk)
		{
			this.switchStates[4]=true;
		}
		if(1 == powerModeCfg.bodyTemp && 1 == twjk)
		{
			this.switchStates[5]=true;
		}
	}
	/**
	 * 刷新改变界面
	 */
	private void refreshSwitchIcons() {
		// Redraws all six icons from switchStates. It is called once after initialisation; later
		// changes redraw one view at a time through setSwitchIcon.
		if (this.switchStates[0]) {
			this.alarmPowerLowSwitch.setImageResource(this.iconOn);
		} else {
			this.alarmPowerLowSwitch.setImageResource(this.iconOff);
		}
		if (this.switchStates[1]) {
			this.synTimeSwitch.setImageResource(this.iconOn);
		} else {
			this.synTimeSwitch.setImageResource(this.iconOff);
		}
		if (this.switchStates[2]) {
			this.fallAgainstSwitch.setImageResource(this.iconOn);
		} else {
			this.fallAgainstSwitch.setImageResource(this.iconOff);
		}
		if (this.switchStates[3]) {
			this.sportPedemoterSwitch.setImageResource(this.iconOn);
		} else {
			this.sportPedemoterSwitch.setImageResource(this.iconOff);
		}
		if (this.switchStates[4]) {
			this.guardBloodSwitch.setImageResource(this.iconOn);
		} else {
			this.guardBloodSwitch.setImageResource(this.iconOff);
		}
		if (this.switchStates[5]) {
			this.guardTemperatureSwitch.setImageResource(this.iconOn);
		} else {
			this.guardTemperatureSwitch.setImageResource(this.iconOff);
		}
	}

	/**
	 *  设置图标显示
	 *  
	 * @param switchView
	 *            开关视图
	 * @param isSwitchOn
	 *            开关是否打开
	 */
	private void setSwitchIcon(ImageView switchView, boolean isSwitchOn) {
		// Per-view form of refreshSwitchIcons, used by the toggle callbacks after they flip a
		// single state.
		if (isSwitchOn) {
			switchView.setImageResource(this.iconOn);
		} else {
			switchView.setImageResource(this.iconOff);
		}
	}
	
	/**
	 * 设置各开关事件处理器
	 */
	private void setupListenersAndLabels() {
		// Each listener passes a hard-coded index. It must match the switchStates order and the
		// case labels in toggleSwitchItem, or a tap would change another feature.
		this.alarmPowerLowSwitch.setOnClickListener(new View.OnClickListener() {// 低电量提醒

				@Override
				public void onClick(View v) {
					toggleSwitchItem(0);
				}
			});
		this.synTimeSwitch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleSwitchItem(1);
				}
			});
		this.fallAgainstSwitch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleSwitchItem(2);
				}
			});
		this.sportPedemoterSwitch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleSwitchItem(3);
				}
			});

		this.guardBloodSwitch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleSwitchItem(4);
				}
			});
		this.guardTemperatureSwitch
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toggleSwitchItem(5);
					}
				});
		// Only the labels are re-fetched here; no listeners are attached to them.
		this.alarmPowerLowText = (TextView) this
				.findViewById(R.id.TV_alarm_power_low);
		this.synTimeText = (TextView) this.findViewById(R.id.TV_syn_time);
		this.fallAgainstText = (TextView) this.findViewById(R.id.TV_fall_against);
		this.sportPedemoterText = (TextView) this.findViewById(R.id.TV_sport_pedemoter);
		this.guardBloodText = (TextView) this.findViewById(R.id.TV_guard_blood);
		this.guardTemperatureText = (TextView) this.findViewById(R.id.TV_guard_temperature);
	}
	
	/**
	 * 切换到自定义模式后切换对应开关
	 * 
	 * @param currentSwitch 当前开关索引
	 */
	private void toggleSwitchItem(int currentSwitch) {
		// 生命服务命令
		ServiceRequest request = new ServiceRequest(context,
				ModuleType.SETTING, CommandType.SETTING_POWER_MODE_SWITCH);

		// 生命服务请求消息
		ModeMessage message = new ModeMessage(3, request);
		// The mode-switch message is built with the fixed value 3 and serialised to bytes, then
		// sent as the raw request body.
		byte[] bs = message.getWriter().toByteArray();
		ByteArrayEntity entity = new ByteArrayEntity(bs);

		// This first request goes to the settings manager URL. The feature request is sent only
		// from its success callback, so the two calls always run in sequence.
		HttpHelper.post(this, this.getResources().getString(R.string.url_setting_manager),
				entity, null, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable error) {
						ToastUtils.show(context, R.string.network_exception);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseBody) {
						try {
							OnlyMsgIdResp resp = JsonParser.fromJson(responseBody, OnlyMsgIdResp.class);
							// A reply state of 1 is required. returnResult(1) runs before the
							// feature request, so the caller is told the mode was edited even if
							// the feature request then fails or is refused.
							if (1 == resp.getState()) {
								// 设置设置成功标志
								returnResult(1);
								// 更新开关视图和状态
								switch (currentSwitch) {
								// The requested state is chosen from the current flag: on sends 2
								// and off sends 1. For example, switchStates[3] false calls
								// togglePedometer(1), which sends the open command and, on
								// success, flips the flag to true.
								case 0:
									if (switchStates[0]) {
										toggleLowBatteryAlarm(2);
									} else {
										toggleLowBatteryAlarm(1);
									}
									break;
								case 1:
									if (switchStates[1]) {
										toggleTimeSync(2);
									} else {
										toggleTimeSync(1);
									}
									break;
								case 2:
									if (switchStates[2]) {
										toggleFallAgainstAlarm(2);
									} else {
										toggleFallAgainstAlarm(1);
									}
									break;
								case 3:
									if (switchStates[3]) {
										togglePedometer(2);
									} else {
										togglePedometer(1);
									}
									break;
								case 4:
									if (switchStates[4]) {
										toggleBloodPressureMonitor(2);
									} else {
										toggleBloodPressureMonitor(1);
									}
									break;
								case 5:
									if (switchStates[5]) {
										toggleTemperatureMonitor(2);
									} else {
										toggleTemperatureMonitor(1);
									}
									break;
								default:
									break;
								}
								
							} else {
								ToastUtils.show(context, context.getString(R.string.switch_failure));
							}
						} catch (Exception e) {
							// Any exception while parsing or reading the reply gets the same toast
							// as a refused state, and no switch changes.
							ToastUtils.show(context, context.getString(R.string.switch_failure));
						}
					}
				});
	}
	
	private void toggleLowBatteryAlarm(int state) {
		// 生命服务命令
		final ServiceRequest request = new ServiceRequest(this,
				ModuleType.CARE, CommandType.CARE_LOWER_BATTERY_SWITCH);
		
		// 生命服务请求消息
		ModeMessage message = new ModeMessage(state, request);
		// GAlHttp is given the URL and the typed message here. The command string is supplied
		// separately at post time.
		GAlHttp http = new GAlHttp(this.getString(R.string.url_care_manager), message);
		
		String command = null;
		// Only state 1 selects the open command; every other value, including 2, selects the close
		// command.
		if (1 == state) { //  开
			command = CommandBuilder.KQDLBJ();
		} else { // 关
			command = CommandBuilder.GBDLBJ();
		}
		http.post(context, command,
				new GAlHttp.ResponseCallback() {
					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							String responseBody, Throwable error) {
						//开关设置失败
						ToastUtils.show(context, context.getString(R.string.switch_failure));
					}
					
					@Override
					public void onSuccess(String content) {
						try {
							OnlyMsgIdResp resp = JsonParser.fromJson(content, OnlyMsgIdResp.class);
							if (1 == resp.getState()) {
								// The flag is inverted rather than set from state. This matches
								// only because state was derived from the current flag in
								// toggleSwitchItem.
								switchStates[0] = !switchStates[0];
								setSwitchIcon(alarmPowerLowSwitch, switchStates[0]);
							} else {
								ToastUtils.show(context, context.getString(R.string.switch_failure));
							}
						} catch (Exception e) {
							ToastUtils.show(context, context.getString(R.string.switch_failure));
						}
					}
				});				
	}
	
	private void toggleTimeSync(int state) {
		// 生命服务命令
		final ServiceRequest request = new ServiceRequest(this,
				ModuleType.SETTING, CommandType.SETTING_TIME_SYNC_SWITCH);
		
		// 生命服务请求消息
		ModeMessage message = new ModeMessage(state, request);
		GAlHttp http = new GAlHttp(this.getString(R.string.url_setting_manager), message);
		
		String command = null;
		if (1 == state) { //  开
			// Only the time-sync open command takes the request's message id; the close command
			// takes no arguments.
			command = CommandBuilder.KQTBSJ(request.getMsgId());
		} else { // 关
			command = CommandBuilder.GBTBSJ();
		}
		http.post(context, command,
				new GAlHttp.ResponseCallback() {
					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							String responseBody, Throwable error) {
						//开关设置失败
						ToastUtils.show(context, context.getString(R.string.switch_failure));
					}
					
					@Override
					public void onSuccess(String content) {
						try {
							OnlyMsgIdResp resp = JsonParser.fromJson(content, OnlyMsgIdResp.class);
							if (1 == resp.getState()) {
								switchStates[1] = !switchStates[1];
								setSwitchIcon(synTimeSwitch, switchStates[1]);
							} else {
								ToastUtils.show(context, context.getString(R.string.switch_failure));
							}
						} catch (Exception e) {
							ToastUtils.show(context, context.getString(R.string.switch_failure));
						}
					}
				});				
	}
	
	private void toggleFallAgainstAlarm(int state) {
		// The fall, pedometer, blood and temperature toggles return early with a hint toast for a
		// user who is not main guardian. No request is sent and no state changes, but the result
		// of 1 set earlier stays in place.
		if (!AppPreferences.getInstance().isMainGuardian()) {
			ToastUtils.show(context, R.string.not_main_guaridan_hint);
			return ;
		}
		// 生命服务命令
		final ServiceRequest request = new ServiceRequest(this,
				ModuleType.CARE, CommandType.CARE_AGAINST_FALL_ALARM_SWITCH);
		
		// 生命服务请求消息
		ModeMessage message = new ModeMessage(state, request);
		GAlHttp http = new GAlHttp(this.getString(R.string.url_care_manager), message);
		
		String command = null;
		if (1 == state) { //  开
			command = CommandBuilder.KQFTL();
		} else { // 关
			command = CommandBuilder.GBFTL();
		}
		http.post(context, command, new GAlHttp.ResponseCallback() {
					@Override
					public void onFailure(int statusCode,
							Header[] headers,
							String responseBody, Throwable error) {
						//开关设置失败
						ToastUtils.show(context, context.getString(R.string.switch_failure));
					}
					
					@Override
					public void onSuccess(String content) {
						try {
							OnlyMsgIdResp resp = JsonParser.fromJson(content, OnlyMsgIdResp.class);
							if (1 == resp.getState()) {
								switchStates[2] = !switchStates[2];
								setSwitchIcon(fallAgainstSwitch, switchStates[2]);								
							} else {
								ToastUtils.show(context, context.getString(R.string.switch_failure));
							}
						} catch (Exception e) {
							ToastUtils.show(context, context.getString(R.string.switch_failure));
						}
					}
				});				
	}
	
	private void togglePedometer(int state) {
		if (!AppPreferences.getInstance().isMainGuardian()) {
			ToastUtils.show(context, R.string.not_main_guaridan_hint);
			return ;
		}
		// 生命服务命令
		final ServiceRequest request = new ServiceRequest(this,
				ModuleType.HEALTH, CommandType.HEALTH_PEDOMETER_SWITCH);
		
		// An interval of 0 is replaced with 5, and that value goes to both the command string and
		// the ValueMessage. For example, odograph_Interval 0 sends "5" and a non-zero 15 sends
		// "15".
		int interval = GalbsAllData.getAppConfig().odograph_Interval;
		if (interval == 0) {
			interval = 5;
		}
		String command = null;
		if (1 == state) { //  开
			command = CommandBuilder.KQJB(String.valueOf(interval));
		} else { // 关
			command = CommandBuilder.GBJB();
		}
		// 生命服务请求消息
		ValueMessage message = new ValueMessage(state, interval, request);

		GAlHttp http = new GAlHttp(this.getString(R.string.url_health_manager), message);
		http.post(context,command,
				new GAlHttp.ResponseCallback() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable error) {
						//开关设置失败
						ToastUtils.show(context, context.getString(R.string.switch_failure));
					}
					
					@Override
					public void onSuccess(String content) {
						try {
							// The pedometer reply is parsed as SwitchPedemoterResp, but only its
							// state is read.
							SwitchPedemoterResp resp = JsonParser.fromJson(content, SwitchPedemoterResp.class);
							if (1 == resp.getState()) {
								switchStates[3] = !switchStates[3];
								setSwitchIcon(sportPedemoterSwitch, switchStates[3]);								
							} else {
								ToastUtils.show(context, context.getString(R.string.switch_failure));
							}
						} catch (Exception e) {
							ToastUtils.show(context, context.getString(R.string.switch_failure));
						}
					}
				});
	}
	
	private void toggleBloodPressureMonitor(int state) {
		if (!AppPreferences.getInstance().isMainGuardian()) {
			ToastUtils.show(context, R.string.not_main_guaridan_hint);
			return ;
		}
		// 生命服务命令
		final ServiceRequest request = new ServiceRequest(this,
				ModuleType.HEALTH, CommandType.HEALTH_BLOOD_MOINITOR_SWITCH);
		
		// Same defaulting as the pedometer: a configured 0 becomes 5 before use.
		int interval = GalbsAllData.getAppConfig().bloodp_Interval;
		if (interval == 0) {
			interval = 5;
		}
		String command = null;
		if (1 == state) { //  开
			// The open command carries four fixed numeric arguments and then the interval as a
			// string. Only state and interval go into the ThresholdMessage.
			command = CommandBuilder.KQXY(90, 140, 60, 90, String.valueOf(interval));
		} else { // 关
			command = CommandBuilder.GBXY();
		}
		// 生命服务请求消息
		ThresholdMessage message = new ThresholdMessage(state, interval, request);
		GAlHttp http = new GAlHttp(this.getString(R.string.url_health_manager), message);
		
		http.post(context,command,
				new GAlHttp.ResponseCallback() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable error) {
						//开关设置失败
						ToastUtils.show(context, context.getString(R.string.switch_failure));
					}
					
					@Override
					public void onSuccess(String content) {
						try {
							// Only getState of the parsed reply decides success; a value other
							// than 1 leaves the switch unchanged.
							SwitchBloodResp resp = JsonParser.fromJson(content, SwitchBloodResp.class);
							if (1 == resp.getState()) {
								switchStates[4] = !switchStates[4];
								setSwitchIcon(guardBloodSwitch, switchStates[4]);								
							} else {
								ToastUtils.show(context, context.getString(R.string.switch_failure));
							}
						} catch (Exception e) {
							ToastUtils.show(context, context.getString(R.string.switch_failure));
						}
					}
				});
	}
	
	private void toggleTemperatureMonitor(int state) {
		if (!AppPreferences.getInstance().isMainGuardian()) {
			ToastUtils.show(context, R.string.not_main_guaridan_hint);
			return ;
		}
		// 生命服务命令
		final ServiceRequest request = new ServiceRequest(context,
				ModuleType.HEALTH, CommandType.HEALTH_THERMOMETER_SWITCH);
		
		// For temperature a configured 0 becomes 10, not 5.
		int interval = GalbsAllData.getAppConfig().bodyTemp_Interval;
		if (interval == 0) {
			interval = 10;
		}
		String command = null;
		if (1 == state) { //  开
			// The open command passes two fixed decimal arguments and the interval string.
			// TemperatureMessage receives only state and interval.
			command = CommandBuilder.KQTW(36.0, 37.3, String.valueOf(interval));
		} else { // 关
			command = CommandBuilder.GBTW();
		}
		// 生命服务请求消息
		TemperatureMessage message = new TemperatureMessage(state, interval, request);
		GAlHttp http = new GAlHttp(this.getString(R.string.url_health_manager), message);
		
		http.post(context,command,
				new GAlHttp.ResponseCallback() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable error) {
						//开关设置失败
						ToastUtils.show(context, context.getString(R.string.switch_failure));
					}
					
					@Override
					public void onSuccess(String content) {
						try {
							// The temperature reply is parsed with the same SwitchBloodResp class
							// as the blood toggle, and only its state is checked.
							SwitchBloodResp resp = JsonParser.fromJson(content, SwitchBloodResp.class);
							if (1 == resp.getState()) {
								switchStates[5] = !switchStates[5];
								setSwitchIcon(guardTemperatureSwitch, switchStates[5]);								
							} else {
								ToastUtils.show(context, context.getString(R.string.switch_failure));
							}
						} catch (Exception e) {
							ToastUtils.show(context, context.getString(R.string.switch_failure));
						}
					}
				});
	}
}
