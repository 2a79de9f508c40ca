/*
 * Fetches three configuration objects from the system-manager URL with asynchronous HTTP POSTs,
 * and keeps each in a static field shared by the whole process. Each fetch builds a ServiceRequest
 * for its CommandType, writes it into a message as bytes, and posts those bytes. On reply, the
 * JSON is parsed into the matching class and stored. The callback gets onSuccess(true) when state
 * is 1 and onSuccess(false) otherwise. Network failures pass the HTTP status to onFailue, and
 * exceptions while parsing or handling pass DATA_ERROR. The static getters return null until a
 * reply has been parsed, or after the matching set…Null call.
 */
package com.quamevia.galbs2.entity;

import android.content.Context;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.message.CommandMessage;
import com.quamevia.galbs2.message.EmptyMessage;
import com.quamevia.galbs2.message.RequestCode.CommandType;
import com.quamevia.galbs2.message.RequestCode.ModuleType;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.utils.AppPreferences;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class GalbsAllData {
	
	/**
	 * Passed as the status code to onFailue when parsing or handling throws, so callers can tell
	 * it apart from HTTP status codes.
	 */
	public static final int DATA_ERROR = 1;
	
	/**
	 * The singleton holds no state of its own; all the configuration lives in the static fields
	 * below.
	 */
	private static final GalbsAllData instance = new GalbsAllData();

	/**
	 * Replaced on every parsed reply, including replies whose state is not 1.
	 */
	private static AppConfigration appConfig;
	
	private static HardwardConfig hdConfig;
	
	private static NoOperationCfg noOperationCfg;
	
	/**
	 * Callers implement both methods. onSuccess's flag reports whether the server state was 1.
	 */
	public interface GetGalbsAllDataCallBack {
		public void onFailue(int statusCode, Throwable throwable);
		public void onSuccess(boolean isGet);
	}

	private GalbsAllData() {
		
	}

	public static GalbsAllData getInstance() {
		return instance;
	}
	
	public static AppConfigration getAppConfig() {
		return appConfig;
	}

	/**
	 * Requests the full software settings, wrapping the request in a CommandMessage, while the
	 * other two fetches use EmptyMessage.
	 */
	public static void getAppConfig(Context context, final GetGalbsAllDataCallBack callback) {
		ServiceRequest request = new ServiceRequest(context,
				ModuleType.SYSTEM_MANAGER,
				CommandType.DEVICES_SOFTWARE_ALL_SETTING);
		CommandMessage msg = new CommandMessage(0, request);
		byte[] buf = msg.getWriter().toByteArray();
		ByteArrayEntity ary = new ByteArrayEntity(buf);
		HttpHelper.post(context,
				context.getResources().getString(R.string.url_sys_manager),
				ary, null, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

						callback.onFailue(statusCode, throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] head,
							String resp) {

						try {
							// The parsed object is stored before its state is checked. If the
							// parser yields null, the state check throws, and the catch reports
							// DATA_ERROR.
							appConfig = JsonParser.fromJson(resp,
									AppConfigration.class);
							if ((appConfig.getState() == 1)) {
								// The localization setting is stored only when state is 1.
								// Exceptions here or from callback.onSuccess are caught and
								// reported as DATA_ERROR, so a callback can be reached twice.
								// The watch tracks as its config says: TRACE opens today's track by it.
								PupilInfo pupil = PupilInfoDaoImpl.getInstance().getCurrPupil();
								if (pupil != null) {
									// Any nonzero track value counts as true, both on the pupil
									// record and in the stored preference.
									pupil.setIsTrack(appConfig.track != 0);
									PupilInfoDaoImpl.getInstance().modifyPupil(pupil);
								}
								AppPreferences.getInstance().setSendSmsSetting(appConfig.localization)
										.setTrackChecked(appConfig.track != 0).commit();
								callback.onSuccess(true);
							} else {

								callback.onSuccess(false);
							}
						} catch (Exception e) {

							callback.onFailue(DATA_ERROR, e);
						}

					}
				});
		
	}
	
	/**
	 * Requests the module enable flags. It posts in the same way as getAppConfig, but stores the
	 * result in hdConfig and writes no preferences.
	 */
	public static void getHardwardConfig(Context context,
			final GetGalbsAllDataCallBack callback) {
		ServiceRequest request = new ServiceRequest(context,
				ModuleType.SYSTEM_MANAGER,
				CommandType.DEVICES_SOFTWARE_ENABLE_MODULE);
		EmptyMessage msg = new EmptyMessage(request);
		byte[] buf = msg.getWriter().toByteArray();
		ByteArrayEntity ary = new ByteArrayEntity(buf);
		HttpHelper.post(context,
				context.getResources().getString(R.string.url_sys_manager),
				ary, null, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

						callback.onFailue(statusCode, throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] head,
							String resp) {

						try {
							hdConfig = JsonParser.fromJson(resp,
									HardwardConfig.class);
							if ((hdConfig.getState() == 1)) {
								callback.onSuccess(true);
							} else {
								callback.onSuccess(false);
							}
						} catch (Exception e) {

							callback.onFailue(DATA_ERROR, e);
						}

					}
				});
		
	}
	
	/**
	 * Requests the no-operation list and stores it in noOperationCfg, with the same success and
	 * failure rules.
	 */
	public static void getNoOperationCfg(Context context,
			final GetGalbsAllDataCallBack callback) {
		ServiceRequest request = new ServiceRequest(context,
				ModuleType.SYSTEM_MANAGER,
				CommandType.GET_NOOPERATION_LIST);
		EmptyMessage msg = new EmptyMessage(request);
		byte[] buf = msg.getWriter().toByteArray();
		ByteArrayEntity ary = new ByteArrayEntity(buf);
		HttpHelper.post(context,
				context.getResources().getString(R.string.url_sys_manager),
				ary, null, new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

						callback.onFailue(statusCode, throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] head,
							String resp) {

						try {
							noOperationCfg = JsonParser.fromJson(resp, NoOperationCfg.class);
							if ((noOperationCfg.getState() == 1)) {
								callback.onSuccess(true);
							} else {
								callback.onSuccess(false);
							}
						} catch (Exception e) {

							callback.onFailue(DATA_ERROR, e);
						}

					}
				});
		
	}

	public static HardwardConfig getHdConfig() {
		return hdConfig;
	}

	public static NoOperationCfg getNoOperationCfg() {
		return noOperationCfg;
	}

	/**
	 * After any of these resets, the matching getter returns null until the next fetch parses a
	 * reply.
	 */
	public static void setAppConfigNull() {
		appConfig = null;
	}

	public static void setHdConfigNull() {
		hdConfig = null;
	}

	public static void setNoOperationCfgNull() {
		noOperationCfg = null;
	}
	
}
