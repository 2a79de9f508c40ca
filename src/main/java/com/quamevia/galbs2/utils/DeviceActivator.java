/*
 * Logs in with the account and password stored in AppPreferences and acts on the server's answer.
 * start() posts the login request, and the response callback chooses between the login screen, the
 * password-change screen and the main screen. On success it marks the device and app activated,
 * starts the push listener service, saves account fields, inserts or refreshes the current pupil
 * row and clears cached configuration. A Handler created with the object runs two delayed jobs:
 * one sends message 8 to open chat screens and the other loads the current pupil's HD avatar. The
 * context is cast to Activity to finish screens, so it must be one.
 */
package com.quamevia.galbs2.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.commons.util.NetworkChecker;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.LoginResponseInfo;
import com.quamevia.galbs2.message.EncodedNameMessage;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.service.KernelService;
import com.quamevia.galbs2.view.activity.ActivityChat;
import com.quamevia.galbs2.view.activity.ActivityGroupChat;
import com.quamevia.galbs2.view.activity.ActivityPrivateChat;
import com.quamevia.galbs2.view.activity.Activity_login;
import com.quamevia.galbs2.view.activity.Main;
import com.quamevia.galbs2.view.activity.activity_mod_pwd;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 设备激活类
 */
public class DeviceActivator {

	/**
	 * The tag is the login activity's simple class name and is passed to ErrorReporter along with
	 * unexpected state codes.
	 */
	private static final String TAG = Activity_login.class.getSimpleName();

	Context context = null;
	AppPreferences settings;
	/**
	 * account and password are read once in the constructor; the login request and the values
	 * saved afterwards use these copies, not later changes in AppPreferences.
	 */
	String account = null;
	String password = null;
	boolean pending = false;
	boolean syncing = false;
	private PupilInfoDaoImpl pupilDao = PupilInfoDaoImpl.getInstance();
	private Runnable hdUrlRunnable = null;
	/**
	 * Sends what = 8 to each chat screen handler that is currently non-null; it is posted one
	 * second after a successful login.
	 */
	private Runnable notifyRunnable = new Runnable() {
		@Override
		public void run() {
			if (ActivityGroupChat.handler != null) {
				Message message = Message.obtain();
				message.what = 8;
				ActivityGroupChat.handler.sendMessage(message);
			}

			if (ActivityChat.handler != null) {
				Message message = Message.obtain();
				message.what = 8;
				ActivityChat.handler.sendMessage(message);
			}

			if (ActivityPrivateChat.handler != null) {
				Message message = Message.obtain();
				message.what = 8;
				ActivityPrivateChat.handler.sendMessage(message);
			}
		}
	};
	/**
	 * A no-argument Handler binds to the Looper of the thread that creates this object, so the
	 * delayed runnables run on that thread, normally the main thread.
	 */
	private Handler handler = new Handler() {

	};

	public DeviceActivator(Context context) {

		this.context = context;
		// 读取保存的用户名及密码
		settings = AppPreferences.getInstance();

		account = settings.getAccount();
		password = settings.getPassword();

		// This returns early when no current pupil is set, and it loads the avatar with the
		// application context so the job does not depend on the Activity.
		this.hdUrlRunnable = new Runnable() {
			@Override
			public void run() {
				if (pupilDao == null || pupilDao.getCurrPupil() == null)
					return;
				AvatarCache.loadHdAvatar(DeviceActivator.this.context.getApplicationContext(),
						pupilDao.getCurrPupil().getHdUrl());
			}
		};
	}

	private void navigateAndFinish(Class<?> targetActivity) {
		Intent intent = new Intent(context, targetActivity);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The target screen is started first and the current Activity is finished after it; a
		// context that is not an Activity throws ClassCastException here.
		context.startActivity(intent);
		((Activity) context).finish();
	}

	private void goToLogin() {
		// 跳转到登录页面
		Intent intent = new Intent(context, Activity_login.class);
		// Unlike the other two navigation helpers, this one leaves the current screen open.
		context.startActivity(intent);
	}

	private void goToModifyPassword() {
		// 跳转到修改密码页面
		Intent intent = new Intent(context, activity_mod_pwd.class);
		context.startActivity(intent);
		((Activity) context).finish();
	}

	private void requestLogin() {

		NetworkChecker checker = new NetworkChecker(context);
		// With neither Wi-Fi nor mobile data, only a toast is shown: no request is sent and no
		// navigation happens.
		if (!checker.isWifiConnected() && !checker.isMobileConnected()) {
			ToastUtils.show(context, context.getString(R.string.network_exception), 0);
			return;
		}

		ServiceRequest serviceRequest = new ServiceRequest(context, RequestCode.ModuleType.USER_MANAGER,
				RequestCode.CommandType.LOGIN);
		// The account and password are wrapped with a USER_MANAGER/LOGIN service request,
		// serialized to bytes and posted to the user-manager URL.
		EncodedNameMessage body = new EncodedNameMessage(account, password, serviceRequest);
		byte[] entity = body.build().toBytes();
		ByteArrayEntity sendEntity = new ByteArrayEntity(entity);

		HttpHelper.post(context, context.getResources().getString(R.string.url_user_manager), sendEntity, null,
				new AsyncHttpResponseHandler() {

					// An empty handler: a failed request leaves the user on the current screen
					// with no message.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							String jsonString = new String(responseBody, "UTF-8");
							// An empty body is ignored, which likewise leaves the screen
							// unchanged.
							if (TextUtils.isEmpty(jsonString))
								return;
							LoginResponseInfo rspInfo = JsonParser.fromJson(jsonString, LoginResponseInfo.class);

							int stateCode = rspInfo.getState();
							// State 1 is the only success path; -1010106 marks the device as not
							// activated, and any other code is reported.
							if (stateCode == 1) {
								// 设置设备已激活
								settings.setDeviceActivated(account, true);

								int localization = rspInfo.getLocalization();

								// 应用未激活时返回登录页面
								if (rspInfo.getExist() == 0) {
									settings.setAppActivated(account, false);
									ToastUtils.show(context, "" + context.getString(R.string.app_no_activate));
									goToLogin();
								} else {

									ToastUtils.show(context, "" + context.getString(R.string.device_and_app_activate));
									settings.setAppActivated(account, true);

									// 启动推送服务
									Intent intent= new Intent("com.quamevia.cloud.push.START_PUSH_LISTENER_ACTION");
									intent.setFlags(4097);
									intent.setPackage(context.getPackageName());
									context.startService(intent);
									
									// If the account has localization 1 but isOrderEnabled is
									// false, the user is logged out and KernelService receives
									// what = 1; no account data is saved and the screen stays.
									boolean insideArea = AppState.isOrderEnabled(context.getApplicationContext());
									// 区域内账号但当前不在区域内时给出提示
									if (localization == 1 && !insideArea) {
										Toast.makeText(context, context.getString(R.string.outside_order_tip),
												Toast.LENGTH_LONG).show();
										settings.setLoggedIn(false).commit();
										if (KernelService.handler != null) {
											Message message = new Message();
											message.what = 1;
											KernelService.handler.sendMessage(message);
										}
									} else {
										// 保存区域标识
										settings.setLocalization(localization).commit();

										// 保存账号信息
										settings.setAccount(account).setPassword(password).setEmail(rspInfo.getEmail())
												.setEdited(rspInfo.getIsEdit() == 1).setExist(rspInfo.getExist() == 1)
												.setGPhone(rspInfo.getgPhone()).commit();

										settings.setGroupId(rspInfo.getGroupId()).commit();
										settings.setExtraData("").commit();

										// 延时1秒通知各页面
										handler.postDelayed(notifyRunnable, 1000);
										// Online is true only when the server sends 1.
										boolean isOn = false;
										if (rspInfo.getOnline() == 1) {
											isOn = true;
										}

										// A first-time pupil gets defaults of false, 2, "" and ""
										// for the fields the server does not send; an existing row
										// instead keeps its id, isTrack, authorization, logoUrl
										// and productName.
										PupilInfo pupilInfo = new PupilInfo(rspInfo.getPhone(), rspInfo.getNickName(),
												rspInfo.getHdUrl(), rspInfo.getEmail(), true, isOn, password, false,
												rspInfo.getIsValidity(), 2, rspInfo.getEndValidTime(), "", "",
												rspInfo.getLocalization(), rspInfo.getImsi(), rspInfo.getCountryCode());
										// 从数据库中查询是否已经添加该宝贝,有则刷新,无则添加
										PupilInfo existPupilinfo = pupilDao.findPupilByPhoneNum(rspInfo.getPhone());
										if (existPupilinfo != null) {

											pupilInfo = new PupilInfo(existPupilinfo.getId(), rspInfo.getPhone(),
													rspInfo.getNickName(), rspInfo.getHdUrl(), rspInfo.getEmail(), true,
													isOn, password, existPupilinfo.getIsTrack(),
													rspInfo.getIsValidity(), existPupilinfo.getAuthorization(),
													rspInfo.getEndValidTime(), existPupilinfo.getLogoUrl(),
													existPupilinfo.getProductName(), rspInfo.getLocalization(),
													rspInfo.getImsi(), rspInfo.getCountryCode());

											pupilDao.modifyPupil(pupilInfo);
											pupilDao.setCurrPupil(pupilInfo);

										} else {
											pupilDao.addPupil(pupilInfo);
											pupilDao.setCurrPupil(pupilInfo);
										}

										// 刷新头像缓存
										handler.postAtTime(hdUrlRunnable, 3000);

										// 清空缓存的配置
										GalbsAllData.setHdConfigNull();
										GalbsAllData.setAppConfigNull();
										GalbsAllData.setNoOperationCfgNull();
										// When isEdit is 0, the app config is fetched and the user
										// goes to the password-change screen without the logged-in
										// flag being set; otherwise the user is logged in and sent
										// to Main.
										if (rspInfo.getIsEdit() == 0) {
											// 获取app配置信息
											GalbsAllData.getAppConfig(context, new GalbsAllData.GetGalbsAllDataCallBack() {

												@Override
												public void onSuccess(boolean hasAnyData) {
													if (hasAnyData) {
														AppConfigration appCfg = GalbsAllData.getAppConfig();
														// Zero values get defaults: an interval of 0 becomes
														// 15 and an end of 0 becomes 24, while track 0
														// disables tracking and any other value enables it.
														if (appCfg.track_Interval == 0)
															appCfg.track_Interval = 15;// 如果间隔时间为0
														if (appCfg.track_End == 0)
															appCfg.track_End = 24; // 如果结束时间为0
														// 设置跟踪属性配置
														settings.setTrackInterval(appCfg.track_Interval)
																.setTrackStart(appCfg.track_Start)
																.setTrackEnd(appCfg.track_End)
																.setTrackEnabled(appCfg.track == 0 ? false : true)
																.commit();

														// 保存守护人列表
														Activity_login.setGuardianItems(appCfg.guardianItems);

														goToModifyPassword();
													} else {
														// 提示数据错误,联系客服
														Toast.makeText(context,
																context.getString(
																		R.string.data_error_and_contact_customer_service),
																Toast.LENGTH_LONG).show();
													}
												}

												// A failed config fetch does nothing, so the user
												// stays on the login screen.
												@Override
												public void onFailue(int statusCode, Throwable error) {
												}
											});
										} else {
											// 设置登录状态
											settings.setLoggedIn(true).commit();
											if (KernelService.handler != null) {
												Message msg = new Message();
												msg.what = 1;
												KernelService.handler.sendMessage(msg);
											}

											navigateAndFinish(Main.class);
										}
									}
								}
							} else {
								// 设备未激活
								if (stateCode == -1010106) {
									// Only this code clears the device-activated flag; both this
									// branch and the reported-error branch return to login.
									settings.setDeviceActivated(account, false);
									ToastUtils.show(context, "" + context.getString(R.string.device_no_activate));

								} else {
									ErrorReporter.report(context, TAG, stateCode);
								}
								goToLogin();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Parsing or processing errors are passed to onFailure, which is
							// empty, so they end silently apart from the stack trace.
							onFailure(statusCode, headers, responseBody, e);
						}
					}
				});
	}

	/**
	 * The only public entry point; each call sends a fresh login request.
	 */
	public void start() {
		requestLogin();
	}

}
