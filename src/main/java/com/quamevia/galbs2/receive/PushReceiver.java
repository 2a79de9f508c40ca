/*
 * Receives push broadcasts carrying a JSON payload, records the reported battery level, and routes
 * the payload by its request type. Each route parses the same raw string again into its own
 * response class, then stores records through the singleton DAOs (alarms, one-to-one chat, group
 * chat, pupil info). It raises notifications through PushNotifier and posts android Message
 * objects to the static handlers of whichever screens currently exist, skipping any handler that
 * is null. Chat and location-share pushes go to the group-message tables when group chat is
 * enabled, and to the one-to-one tables otherwise. onReceive must run first, because it sets the
 * context and the helper singletons that every other method reads.
 */
package com.quamevia.galbs2.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.cloud.entity.PushEntity;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.commons.util.NetworkChecker;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.message.CodedStringPacket;
import com.quamevia.galbs2.message.RequestCode.CommandType;
import com.quamevia.galbs2.message.RequestCode.ModuleType;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.dao.AlarmMsg;
import com.quamevia.galbs2.dao.MsgBean;
import com.quamevia.galbs2.dao.MsgBeanGroup;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.galbs2.dao.impl.ContactDaoImpl;
import com.quamevia.galbs2.dao.impl.MsgDaoImpl;
import com.quamevia.galbs2.dao.impl.MsgGroupDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.entity.AddFriendPushResp;
import com.quamevia.galbs2.entity.AddGuardianPushResp;
import com.quamevia.galbs2.entity.CareAlarmResp;
import com.quamevia.galbs2.entity.CommonPushResp;
import com.quamevia.galbs2.entity.ConnectWifiPushResponse;
import com.quamevia.galbs2.entity.DisconnectWifiPushResponse;
import com.quamevia.galbs2.entity.EletronicFenceAlarmResp;
import com.quamevia.galbs2.entity.FreshWifiPushResponse;
import com.quamevia.galbs2.entity.LocationPushResp;
import com.quamevia.galbs2.entity.PositionShareResp;
import com.quamevia.galbs2.entity.PupilInfoCfg;
import com.quamevia.galbs2.entity.RecordingMonitorResp;
import com.quamevia.galbs2.entity.ResetPasswordPushResp;
import com.quamevia.galbs2.entity.SaleActivatePushResp;
import com.quamevia.galbs2.entity.TalkResp;
import com.quamevia.galbs2.entity.TalkResp.SpeakPushType;
import com.quamevia.galbs2.entity.WeatherPushResp;
import com.quamevia.galbs2.utils.AppState;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.AvatarCache;
import com.quamevia.galbs2.utils.ErrorReporter;
import com.quamevia.galbs2.utils.RecordingNotifier;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.activity.Accounts;
import com.quamevia.galbs2.view.activity.ActivityAlarmDetail;
import com.quamevia.galbs2.view.activity.ActivityChat;
import com.quamevia.galbs2.view.activity.ActivityChatList;
import com.quamevia.galbs2.view.activity.ActivityFriendList;
import com.quamevia.galbs2.view.activity.ActivityGroupChat;
import com.quamevia.galbs2.view.activity.ActivityHealth;
import com.quamevia.galbs2.view.activity.ActivityLocationTrack;
import com.quamevia.galbs2.view.activity.ActivityPhoto;
import com.quamevia.galbs2.view.activity.ActivityPrivateChat;
import com.quamevia.galbs2.view.activity.ActivitySetWifi;
import com.quamevia.galbs2.view.activity.ContactListActivity;
import com.quamevia.galbs2.view.activity.GuardianListActivity;
import com.quamevia.galbs2.view.activity.Main;
import com.quamevia.galbs2.view.activity.PositionActivity;
import com.quamevia.galbs2.view.activity.RecordingMonitorActivity;
import com.quamevia.galbs2.view.activity.TalkActivity;
import com.quamevia.galbs2.view.activity.TrackActivity;
import com.quamevia.galbs2.view.activity.WeatherFragment;
import com.quamevia.galbs2.view.gmap.PositionGMapActivity;
import com.quamevia.galbs2.view.gmap.PositionGMapFragment;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Holds per-delivery state in instance fields. onReceive overwrites context and the helpers on
 * each broadcast, and the HTTP callback in refreshPupilInfo keeps using them after onReceive
 * returns.
 */
public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = PushReceiver.class.getSimpleName();
	/**
	 * 广播常量
	 */
	public static final String ACTION_BASE = "com.quamevia.action.base_" + PushEntity.CloudMsgType.GA_LBS.getIndex();
	
	/**
	 * Set at the start of each onReceive. refreshPupilInfo, its asynchronous callback, and the
	 * alarm texts built with this.context read this field rather than a parameter.
	 */
	private Context context;
	
	private PushSettings pushSettings;
	
	/**
	 * Shared notification helper. It is null until onReceive assigns it, so the dispatch methods
	 * are only valid after that call.
	 */
	private PushNotifier notifier;
	
	/**
	 * Read only by saveTalkMsg, which passes it voice messages saved in one-to-one mode.
	 */
	private MessageHandler messageHandler;
	
	/**
	 * 参数
	 */
	private AppPreferences preferences;
	
	/**
	 * 群聊消息持久化操作
	 */
	private MsgGroupDaoImpl msgGroupDao = MsgGroupDaoImpl.getInstance();
	
	/**
	 * 聊天消息持久化操作
	 */
	private MsgDaoImpl msgDao = MsgDaoImpl.getInstance();
	
	/**
	 * 学生信息持久化操作
	 */
	private PupilInfoDaoImpl pupilInfoDao = PupilInfoDaoImpl.getInstance();
	
	/**
	 * 告警信息持久化操作
	 */
	private AlarmMsgDaoImpl alarmMsgDao = AlarmMsgDaoImpl.getInstance();
	
	/**
	 * 设备联系人持久化操作
	 */
	private ContactDaoImpl contactDao = ContactDaoImpl.getInstance();
	
	
	
	/**
	 * Handles only intents whose action equals ACTION_BASE, with the JSON in the "detail" extra.
	 * Any exception from parsing or dispatching, including ones thrown inside dispatchPush, is
	 * caught and printed here. A bad push is therefore dropped without reaching the system.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored so that helper methods and callbacks without a context parameter can use it.
		this.context = context;

		String action = intent.getAction();
		
		// The helpers are fetched before the action check, so they are in place for every
		// delivery.
		preferences = AppPreferences.getInstance();
		notifier = PushNotifier.getInstance(context);
		messageHandler = MessageHandler.getInstance(context);
		pushSettings = PushSettings.getInstance(context);
		
		if (ACTION_BASE.equals(action)) {
			
			String detail = intent.getStringExtra("detail");
			
			try {
				
				// The common envelope is read only for the battery level and the request type.
				// Type-specific fields are parsed again from the raw string in dispatchPush.
				CommonPushResp commonResp = JsonParser.fromJson(detail, CommonPushResp.class);
				
				if (commonResp != null) {
					
					// A battery value of 0 is treated as absent. For example, battery 75 commits
					// 75, while battery 0 leaves the stored level as it was.
					if (commonResp.getBattery() != 0) {
						preferences.setBatteryVolume(commonResp.getBattery()).commit();
					}
					
					// The raw JSON is passed along so that each case can parse it into its own
					// response class.
					dispatchPush(context, commonResp, detail);
					
				}
				
			} catch (Exception ex) {
				
				ex.printStackTrace();
				
			}
			
		}
		
	}
	
	/**
	 * A null request type does nothing, and command types without a case fall through silently.
	 * The what codes are separate contracts for each screen. For example, 1 is a location update
	 * for the position screens but a wifi-list refresh for the wifi screen.
	 */
	private void dispatchPush(Context ctx, CommonPushResp commonResp, String respStr) {
		// Reused by several cases, and each case obtains a fresh instance before filling it.
		Message message = null;
		CommandType commandType = commonResp.getRequestType();
		if (commandType != null) {
			switch(commandType) {
				// An avatar push triggers a server query for the pupil profile, which
				// refreshPupilInfo compares against the stored avatar URL.
				case AVATORICO:
					refreshPupilInfo();
					break;
				case LOCATION_PUSH:
					try {
						LocationPushResp locationPushResp = JsonParser.fromJson(respStr, LocationPushResp.class);
						if (locationPushResp != null) {
							// Two separate Message objects are needed because a Message can be
							// queued on only one handler at a time. Sending the same instance to
							// both screens would make the second send throw.
							Message gmsg = Message.obtain();
							gmsg.obj = locationPushResp;
							Message mapTabMsg = Message.obtain();
							mapTabMsg.obj = locationPushResp;
							
							// The map flag chooses which pair of screens receives the location. In
							// both pairs the full position screen gets what 1 and the track or tab
							// view gets what 4.
							if (AppState.isBaiduMap()) {
								if (PositionActivity.handler != null) {
									gmsg.what = 1;
									PositionActivity.handler.sendMessage(gmsg);
								}
								
								if (ActivityLocationTrack.handler != null) {
									mapTabMsg.what = 4;
									ActivityLocationTrack.handler.sendMessage(mapTabMsg);
								}
							} else {
								if (PositionGMapActivity.handler != null) {
									gmsg.what = 1;
									PositionGMapActivity.handler.sendMessage(gmsg);
								}
								
								if (PositionGMapFragment.handler != null) {
									mapTabMsg.what = 4;
									PositionGMapFragment.handler.sendMessage(mapTabMsg);
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				// An opStatus of 1 turns tracking on, and any other value turns it off. The result
				// goes to the pupil record and to both track preferences, so that the stored
				// settings match the record. This case expects a current pupil: a null one throws,
				// and the push is dropped by onReceive's catch.
				case TRACK_SWITCH:
					PupilInfo trackPupil = pupilInfoDao.getCurrPupil();
					trackPupil.setIsTrack(commonResp.getOpStatus() == 1);
					pupilInfoDao.modifyPupil(trackPupil);
					preferences.setTrackChecked(trackPupil.getIsTrack()).setTrackSwitch(trackPupil.getIsTrack()).commit();
					message = Message.obtain();
					message.what = 1;
					message.obj = commonResp;
					if (TrackActivity.handler != null) {
						TrackActivity.handler.sendMessage(message);
					}
					break;
				// If the weather JSON fails to parse, the prepared message is never sent.
				case LOCATION_WEATHER:
					message = Message.obtain();
					message.what = 1;
					try {
						message.obj = JsonParser.fromJson(respStr, WeatherPushResp.class);
						if (WeatherFragment.weatherHandler != null) {
							WeatherFragment.weatherHandler.sendMessage(message);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				// Forwards the common envelope itself, not a parsed subtype, to the photo screen
				// as what 6.
				case LOCATION_PHOTO_MINTOR_STATE:
					message = Message.obtain();
					message.what = 6;
					message.obj = commonResp;
					if (ActivityPhoto.handler != null) {
						ActivityPhoto.handler.sendMessage(message);
					}
					break;
				// Both record-monitor types take the same path. An open recording screen gets what
				// 3 with the parsed response; otherwise a notification is shown instead. On a
				// parse error the open screen gets what 4 with the exception as obj, and nothing
				// is shown when the screen is closed.
				case RECORD_MONITOR:
				case RECORD_MONITOR_SMS:
					message = Message.obtain();
					message.what = 3;
					try {
						RecordingMonitorResp recordResp = JsonParser.fromJson(respStr, RecordingMonitorResp.class);
						message.obj = recordResp;
						if (RecordingMonitorActivity.handler != null) {
							RecordingMonitorActivity.handler.sendMessage(message);
						} else {
							RecordingNotifier.getInstance().showNotification(context, recordResp);
						}
					} catch (Exception ex) {
						message.what = 4;
						if (RecordingMonitorActivity.handler != null) {
							message.obj = ex;
							RecordingMonitorActivity.handler.sendMessage(message);
						}
					}
					break;
				case VOICE_TALK:
					handleTalk(ctx, respStr);
					break;
				case LOCATION_SHARE:
					handlePositionShare(ctx, respStr);
					break;
				// The alarm is stored only when its sender equals the current pupil's phone, so
				// fence alarms from other devices are ignored. After the notification, each
				// existing handler among main, alarm detail, chat list, friend list and health
				// gets its own Message whose what is the command code.
				case ELETRONIC_FENCE_ALARM:
					try {
						EletronicFenceAlarmResp alarmResp = 
								JsonParser.fromJson(respStr, EletronicFenceAlarmResp.class);
						if (alarmResp != null && 
								pupilInfoDao.getCurrPupil().getPhone().equals(alarmResp.getSender())) {
							alarmMsgDao.addMsg(new AlarmMsg(alarmResp.getServerTime(), 
									alarmResp.getMsgId(), 
									alarmResp.getSender(), 
									alarmResp.getContent(), 
									alarmResp.getRespType(), 
									1, 
									false));
							notifier.notifyAlarm(ctx, alarmResp.getSender());
							
							if (Main.alarmHandler != null) {
								Message alarmMessage = Message.obtain();
								// The command code doubles as the what value, so receiving screens
								// tell alarm kinds apart by CommandType codes.
								alarmMessage.what = commandType.getCode();
								Main.alarmHandler.sendMessage(alarmMessage);
							}
							
							if (ActivityAlarmDetail.handler != null) {
								Message alarmMessage = Message.obtain();
								alarmMessage.what = commandType.getCode();
								ActivityAlarmDetail.handler.sendMessage(alarmMessage);
							}
							
							if (ActivityChatList.handler != null) {
								Message alarmMessage = Message.obtain();
								alarmMessage.what = commandType.getCode();
								ActivityChatList.handler.sendMessage(alarmMessage);
							}
							
							if (ActivityFriendList.handler != null) {
								Message alarmMessage = Message.obtain();
								alarmMessage.what = commandType.getCode();
								ActivityFriendList.handler.sendMessage(alarmMessage);
							}
							if (ActivityHealth.handler != null) {
								Message alarmMessage = Message.obtain();
								alarmMessage.what = commandType.getCode();
								ActivityHealth.handler.sendMessage(alarmMessage);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				// Care and health alarms share one path and the same current-pupil sender check as
				// the fence alarm.
				case CARE_SOS:
				case CARE_AGAINST_FALL_ALARM:
				case CARE_LOWER_BATTERY_ALARM:
				case HEALTH_BLOOD_ALARM:
				case HEALTH_THERMOMETER_ALARM:
				case HEALTH_SLEEP_ALARM:
				case CARE_CALL_REMINDER:
					try {
						CareAlarmResp alarmResp = JsonParser.fromJson(respStr, CareAlarmResp.class);
						if (alarmResp != null && pupilInfoDao.getCurrPupil().getPhone().equals(alarmResp.getSender())) {
							// Only SOS adds a prefix to the stored text. For example, a respMsg of
							// X is stored as the localized SOS string followed by X, while the
							// other types store X alone.
							if (CommandType.CARE_SOS == commandType) {
								alarmMsgDao.addMsg(new AlarmMsg(alarmResp.getServerTime(), 
										alarmResp.getMsgId(), 
										alarmResp.getSender(), 
										ctx.getResources().getString(R.string.pull_msg_sos_string) + alarmResp.getRespMsg(), 
										alarmResp.getRespType(), 
										1, 
										false));
							} else {
								alarmMsgDao.addMsg(new AlarmMsg(alarmResp.getServerTime(), 
										alarmResp.getMsgId(), 
										alarmResp.getSender(), 
										alarmResp.getRespMsg(), 
										alarmResp.getRespType(), 
										1, 
										false));
							}
							
							int commandId = commandType.getCode();
							// Call reminders go through notifyReminder, which receives the command
							// code. Every other type in this group uses notifyAlarm.
							if (commandId == CommandType.CARE_CALL_REMINDER.getCode()) {
								notifier.notifyReminder(ctx, alarmResp.getSender(), commandId);
							} else {
								notifier.notifyAlarm(ctx, alarmResp.getSender());
							}
							
							if (Main.alarmHandler != null) {
								Message alarmMessage = Message.obtain();
								alarmMessage.what = commandType.getCode();
								Main.alarmHandler.sendMessage(alarmMessage);
							}
							
							if (ActivityAlarmDetail.handler != null) {
								Message alarmMessage = Message.obtain();
								alarmMessage.what = commandType.getCode();
								ActivityAlarmDetail.handler.sendMessage(alarmMessage);
							}
							
							if (ActivityChatList.handler != null) {
								Message alarmMessage = Message.obtain();
								alarmMessage.what = commandType.getCode();
								ActivityChatList.handler.sendMessage(alarmMessage);
							}
							
							if (ActivityFriendList.handler != null) {
								Message alarmMessage = Message.obtain();
								alarmMessage.what = commandType.getCode();
								ActivityFriendList.handler.sendMessage(alarmMessage);
							}
							
							if (ActivityHealth.handler != null) {
								Message alarmMessage = Message.obtain();
								alarmMessage.what = commandType.getCode();
								ActivityHealth.handler.sendMessage(alarmMessage);
							}
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}
					break;
				// Clears the logged-in flag before notifying, so the app treats the user as logged
				// out from this push onward.
				case RESET_PASSWORD:
					try {
						ResetPasswordPushResp pushResp = JsonParser.fromJson(respStr, ResetPasswordPushResp.class);
						if (pushResp != null) {
							preferences.setLoggedIn(false).commit();
							notifier.notifyMessage(ctx, ctx.getString(R.string.reset_password), 
									pushResp.getSender(), ctx.getString(R.string.reset_password_success));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				// Only posts a notification; no state is stored.
				case SALE_ACTIVATE:
					try {
						SaleActivatePushResp pushResp = JsonParser.fromJson(respStr, SaleActivatePushResp.class);
						if (pushResp != null) {
							notifier.notifyMessage(ctx, ctx.getString(R.string.do_sale), 
									pushResp.getSender(), ctx.getString(R.string.do_sale_success));
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				// The guardian list is re-requested in both branches. Only when the sender is not
				// the current pupil is a notification shown as well. In both cases the main screen
				// then receives what 6.
				case GUARDIAN_ADD:
					try {
						AddGuardianPushResp pushResp = JsonParser.fromJson(respStr, AddGuardianPushResp.class);
						if (pushResp != null) {
							PupilInfo pupilInfo = pupilInfoDao.getCurrPupil();
							if (pupilInfo != null) {
								
								if (pupilInfo.getPhone().equals(pushResp.getSender())) {
									GuardianListActivity.requestGuardianList(context);
								} else {
									notifier.notifyMessage(ctx, ctx.getString(R.string.set_guardian_authorize), 
											pushResp.getSender(), ctx.getString(R.string.verfify_main_guardian));
									GuardianListActivity.requestGuardianList(context);
								}
								
								if (Main.mainHandler != null) {
									message = Message.obtain();
									message.what = 6;
									Main.mainHandler.sendMessage(message);
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				// Adding and deleting friends are handled alike. The contact list is re-requested
				// only when the push comes from the current pupil, and pushes from other senders
				// change nothing.
				case FRIEND_ADD:
				case FRIEND_DELETE:
					try {
						AddFriendPushResp pushResp = JsonParser.fromJson(respStr, AddFriendPushResp.class);
						if (pushResp != null) {
							PupilInfo pupilInfo = pupilInfoDao.getCurrPupil();
							if (pupilInfo != null) {
								
								if (pupilInfo.getPhone().equals(pushResp.getSender())) {
									ContactListActivity.requestContactList(context);
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				// Follows the same pattern as record monitoring but targets the photo screen. The
				// stored photo-monitor exit time is set to -1 before the result is forwarded or
				// shown as a notification.
				case LOCATION_PHOTO_MINTOR:
					message = Message.obtain();
					message.what = 3;
					try {
						RecordingMonitorResp recordResp = JsonParser.fromJson(respStr, RecordingMonitorResp.class);
						message.obj = recordResp;
						AppPreferences.getInstance().setPhotoMonitorExitTime(-1L);
						if (ActivityPhoto.handler != null) {
							ActivityPhoto.handler.sendMessage(message);
						} else {
							RecordingNotifier.getInstance().showNotification(context, recordResp);
						}
					} catch (Exception ex) {
						message.what = 4;
						if (ActivityPhoto.handler != null) {
							message.obj = ex;
							ActivityPhoto.handler.sendMessage(message);
						}
					}
					break;
				// The three wifi cases share the wifi screen's handler. They use what 1 for a list
				// refresh, 2 for disconnect and 3 for connect, and -1 with the exception as obj
				// when parsing fails.
				case SETTING_FRESH_WIFI_LIST:
					message = Message.obtain();
					message.what = 1;
					try {
						FreshWifiPushResponse wifiResp = JsonParser.fromJson(respStr, FreshWifiPushResponse.class);
						message.obj = wifiResp;
						if (ActivitySetWifi.wifiHandler != null) {
							ActivitySetWifi.wifiHandler.sendMessage(message);
						}
						
					} catch (Exception ex) {
						message.what = -1;
						if (ActivitySetWifi.wifiHandler != null) {
							message.obj = ex;
							ActivitySetWifi.wifiHandler.sendMessage(message);
						}
					}
					break;
				// Uses what 2 on success, falling back to -1 on a parse error.
				case SETTING_DISCONNECT_WIFI:
					message = Message.obtain();
					message.what = 2;
					try {
						DisconnectWifiPushResponse response = JsonParser.fromJson(respStr, DisconnectWifiPushResponse.class);
						message.obj = response;
						if (ActivitySetWifi.wifiHandler != null) {
							ActivitySetWifi.wifiHandler.sendMessage(message);
						}
						
					} catch (Exception ex) {
						message.what = -1;
						if (ActivitySetWifi.wifiHandler != null) {
							message.obj = ex;
							ActivitySetWifi.wifiHandler.sendMessage(message);
						}
					}
					break;
				// Uses what 3 on success, falling back to -1 on a parse error.
				case SETTING_CONNECT_WIFI:
					message = Message.obtain();
					message.what = 3;
					try {
						ConnectWifiPushResponse response = JsonParser.fromJson(respStr, ConnectWifiPushResponse.class);
						message.obj = response;
						if (ActivitySetWifi.wifiHandler != null) {
							ActivitySetWifi.wifiHandler.sendMessage(message);
						}
						
					} catch (Exception ex) {
						message.what = -1;
						if (ActivitySetWifi.wifiHandler != null) {
							message.obj = ex;
							ActivitySetWifi.wifiHandler.sendMessage(message);
						}
					}
					break;
			}
		}
	
	}
	
	/**
	 * 群聊模式下保存聊天消息
	 */
	private void dispatchTalkResp(Context context, TalkResp talkResp) {
		// The speak type decides between text and voice. Any other type saves nothing, but it
		// still reaches the notification block below with msgBeanGroup left null.
		SpeakPushType pushType = talkResp.speakType();
		String nickName = talkResp.getNickName();
		String sender = talkResp.getSender();
		int msgType = talkResp.getMsgType();
		// The selected group id from preferences is compared with the push's bIMSI below. Pushes
		// for other groups are stored but neither notified nor shown.
		String groupId = preferences.getGroupId();
		String bIMSI = talkResp.getbIMSI();
		
		// Written before the switch, so the notice chat type is updated even for pushes that are
		// not stored.
		preferences.setNoticeChatType(msgType).commit();
		
		MsgBeanGroup msgBeanGroup = null;
		switch (pushType) {
			case GA_MSG:
				
				msgBeanGroup = new MsgBeanGroup(talkResp.getServerTime(), 
						msgType, 
						MsgBeanGroup.RcvMsgType.RECV_TEXT, 
						MsgBeanGroup.MsgState.SUCCESS, 
						nickName, 
						sender, 
						talkResp.getContent(), 
						0, 
						null, 
						null, 
						false, 
						bIMSI);
				
				// Text messages are stored as already successful, with their content and no file.
				msgGroupDao.addMsg(msgBeanGroup);
				break;
			case GA_VOICE:
				// Voice messages are stored as not yet downloaded, with the recording length and
				// the file reference from the push.
				msgBeanGroup = new MsgBeanGroup(talkResp.getServerTime(), 
						msgType, 
						MsgBeanGroup.RcvMsgType.RECV_VOICE, 
						MsgBeanGroup.MsgState.VOICE_UN_DOWNLOAD, 
						nickName, 
						sender, 
						null, 
						talkResp.getRecodeLen(), 
						talkResp.getDownFile(), 
						null, 
						false, 
						bIMSI);
				
				msgGroupDao.addMsg(msgBeanGroup);
				// After saving, the voice bean is handed to GroupMessageHandler. Voice pushes skip
				// the notification block below.
				GroupMessageHandler.getInstance(context).handle(msgBeanGroup);
				break;
		}
		
		if (pushType != SpeakPushType.GA_VOICE) {
			//保存短信息之后，如果聊天界面是开启的，将新消息更新到列表中
			if (groupId.equals(bIMSI)) {
				
				notifier.notifyChat(context, sender, msgType);
				
				// msgType selects the chat screen: 0 the chat screen, 1 private chat, and 2 group
				// chat. A screen gets what 2 with the saved bean only while it shows this sender,
				// or for type 2 this receiver group. Other msgType values get the notification
				// alone.
				switch (msgType) {
					case 0:
						if (ActivityChat.handler != null && ActivityChat.currentPhone.equals(sender)) {
							Message chatMsg = Message.obtain();
							chatMsg.what = 2;
							chatMsg.obj = msgBeanGroup;
							ActivityChat.handler.sendMessage(chatMsg);
						}
						break;
					case 1:
						if (ActivityPrivateChat.handler != null && ActivityPrivateChat.currentPhone.equals(sender)) {
							Message chatMsg = Message.obtain();
							chatMsg.what = 2;
							chatMsg.obj = msgBeanGroup;
							ActivityPrivateChat.handler.sendMessage(chatMsg);
						}
						break;
					case 2:
						String revice = talkResp.getRevice();
						// An empty group id on the group chat screen is seeded from the preference
						// group id so the receiver comparison can match. For example, an empty id,
						// a groupId of g1 and a revice of g1 deliver the message.
						if(TextUtils.isEmpty(ActivityGroupChat.currentGroupId)) {
							ActivityGroupChat.currentGroupId = groupId;
						}
						if (ActivityGroupChat.handler != null && ActivityGroupChat.currentGroupId.equals(revice)) {
							Message chatMsg = Message.obtain();
							chatMsg.what = 2;
							chatMsg.obj = msgBeanGroup;
							ActivityGroupChat.handler.sendMessage(chatMsg);
						}
						break;
				}
			}
		}
		
	}
	
	/**
	 * A parse failure leaves talkResp null, and the push is then ignored entirely. The storage
	 * mode follows the AppState group-chat flag.
	 */
	private void handleTalk(Context context, String respStr) {
		TalkResp talkResp = null;
		try {
			talkResp = JsonParser.fromJson(respStr, TalkResp.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		if (talkResp != null) {
			if (AppState.getInstance().isGroupChatEnabled()) {
				dispatchTalkResp(context, talkResp);
			} else {
				saveTalkMsg(context, talkResp);
			}
			
			if (alarmMsgDao != null && pupilInfoDao != null) {
				PupilInfo pupilInfo = pupilInfoDao.getCurrPupil();
				// The alarm record is added only when the push's bIMSI equals the current pupil's
				// IMSI. It uses the localized new-chat text and the VOICE_TALK code, and Main's
				// alarm handler then receives Main.alarmWhat.
				if (pupilInfo != null && pupilInfo.getImsi() != null 
						&& pupilInfo.getImsi().equals(talkResp.getbIMSI())){
					alarmMsgDao.addMsg(new AlarmMsg(talkResp.getServerTime(), 
							talkResp.getMsgId(), 
							pupilInfoDao.getCurrPupil().getPhone(), 
							this.context.getResources().getString(R.string.alarm_new_chat_msg), 
							talkResp.getRespType(), 
							CommandType.VOICE_TALK.getCode(), 
							false));
					
					if (Main.alarmHandler != null) {
						Message alarmMessage = new Message();
						alarmMessage.what = Main.alarmWhat;
						Main.alarmHandler.sendMessage(alarmMessage);
					}
				}
			}
		}
	}
	
	/**
	 * Null-safe sender check. It returns false if the phone, the DAO, the current pupil or that
	 * pupil's phone is null, and true only on an exact string match.
	 */
	private boolean isCurrentPupil(String phone) {
		return phone != null && pupilInfoDao != null && pupilInfoDao.getCurrPupil() != null 
				&& pupilInfoDao.getCurrPupil().getPhone() != null && pupilInfoDao.getCurrPupil().getPhone().equals(phone);
	}
	
	/**
	 * Runs only while wifi or mobile data is connected; otherwise it shows the network-exception
	 * toast. The request is a PUPIL_INFO_QUERY for the USER_MANAGER module, serialized by
	 * CodedStringPacket with the current pupil's phone and posted to url_user_manager.
	 */
	private void refreshPupilInfo() {
		NetworkChecker checker = new NetworkChecker(context);
		if (checker.isWifiConnected() || checker.isMobileConnected()) {
			// Captured as final so the asynchronous callback can match response items against the
			// pupil that was current when the request was sent.
			final String phone = pupilInfoDao.getCurrPupil().getPhone();
			ServiceRequest request = new ServiceRequest(context, ModuleType.USER_MANAGER, CommandType.PUPIL_INFO_QUERY);
			CodedStringPacket pushPack = new CodedStringPacket(phone, request);
			byte[] orgBytes = pushPack.getWriter().toByteArray();
			ByteArrayEntity entity = new ByteArrayEntity(orgBytes);
			
			HttpHelper.post(context, 
					context.getResources().getString(R.string.url_user_manager), 
					entity, null, new TextHttpResponseHandler() {
						
						// State 1 means success; any other state is passed to ErrorReporter with
						// that value. An empty response body is ignored.
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseString) {
							if (!TextUtils.isEmpty(responseString)) {
								
								try {
									 PupilInfoCfg pupilCfg = JsonParser.fromJson(responseString, PupilInfoCfg.class);
									 int state = pupilCfg.getState();
									 if (state == 1) {
										 pupilCfg.getItems();
										 
										 PupilInfo currPupil = pupilInfoDao.getCurrPupil();
										 
										 if (pupilCfg != null && pupilCfg.getItems() != null) {
											 boolean needChange = false;
											 PupilInfoCfg.Pupil pupil = null;
											 // Scans for the first item with the same phone whose
											 // hdUrl differs from the stored one. A matching phone
											 // with an unchanged URL does not stop the scan.
											 for (int i = 0 ; i < pupilCfg.getItems().size() ; i++) {
												 pupil = pupilCfg.getItems().get(i);

												 if (pupil != null && phone.equals(pupil.getPhone())
														 && !currPupil.getHdUrl().equals(pupil.getHdUrl())) {
													 needChange = true;
													 break;
												 }
											 }
											 
											 // When needChange is true, the break leaves pupil
											 // pointing at the matching item with the new URL.
											 if (needChange) {
												 
												 String hdUrl = pupil.getHdUrl();
												 
												 // Only http and https URLs are applied. For example,
												 // an https address updates the avatar, while an
												 // empty string or a relative path leaves the record
												 // and all screens untouched.
												 if (!TextUtils.isEmpty(hdUrl) 
														 && (hdUrl.startsWith("http://") 
																 || hdUrl.startsWith("https://"))) {
													 // Loads the new avatar, saves the URL on the pupil
													 // record, and sends what 4 to the main screen. It
													 // then schedules the delayed map refresh and sends
													 // what 4 to the accounts screen.
													 AvatarCache.loadHdAvatar(context.getApplicationContext(), hdUrl);
													 
													 currPupil.setHdUrl(hdUrl);
													 pupilInfoDao.modifyPupil(currPupil);
													 
													 if (Main.mainHandler != null) {
														 Message message = Message.obtain();
														 message.what = 4;
														 Main.mainHandler.sendMessage(message);
													 }
													 
													 // Runs on its own thread, so the 5-second wait does
													 // not block the HTTP callback.
													 new Thread(new PositionRefreshTask()).start();

													 if (Accounts.handler != null) {
													 	 Message msg = new Message();
													 	 msg.what = 4;
													 	 Accounts.handler.sendMessage(msg);
													 }
												 }
											 }
										 }
									 } else {
										 ErrorReporter.report(context, TAG, state);
									 }
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								
							}
						}
						
						// Every transport or HTTP failure is reported as NETWORK_FAILURE, whatever
						// the status code.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseStr, Throwable error) {
							ErrorReporter.report(context, TAG, ErrorReporter.NETWORK_FAILURE);
						}
					});
		} else {
			ToastUtils.show(context, context.getString(R.string.network_exception), 0);
		}
		
	}
	
	/**
	 * 头像更新后延时通知地图界面刷新
	 */
	class PositionRefreshTask implements Runnable {
		
		/**
		 * Waits 5 seconds, then sends what 5 to one map view. The map fragment is chosen when the
		 * map flag is false and its handler exists; otherwise the location-track screen is used if
		 * present. For example, with the flag false and no fragment handler, the track screen
		 * still gets the refresh.
		 */
		@Override
		public void run() {
			try {
				Thread.sleep(5000);
				if (!AppState.isBaiduMap() && PositionGMapFragment.handler != null) {
					Message message = Message.obtain();
					message.what = 5;
					PositionGMapFragment.handler.sendMessage(message);
				} else if (ActivityLocationTrack.handler != null) {
					Message message = Message.obtain();
					message.what = 5;
					ActivityLocationTrack.handler.sendMessage(message);
				}
			} catch (InterruptedException ex) {
				// An interruption skips the refresh and prints the trace.
				ex.printStackTrace();
			}
		}
		
	}
	
	/**
	 * 非群聊模式下保存聊天消息，并通知已打开的聊天界面
	 */
	private void saveTalkMsg(Context context, TalkResp talkResp) {
		// Text and voice pushes are both saved and notified with chat type 0. Voice beans are
		// stored as not yet downloaded and are also passed to messageHandler.
		MsgBean msgBean = null;
		String sender = talkResp.getSender();
		SpeakPushType pushType = talkResp.speakType();
		switch(pushType) {
			case GA_MSG:
				msgBean = new MsgBean(talkResp.getServerTime(), 
						MsgBean.RcvMsgType.RECV_TEXT, 
						MsgBean.MsgState.SUCCESS, 
						sender, 
						talkResp.getContent(), 
						0, 
						null, 
						null, 
						false);
				
				msgDao.addMsg(msgBean);
				notifier.notifyChat(context, sender, 0);
				break;
			case GA_VOICE:
				msgBean = new MsgBean(talkResp.getServerTime(), 
						MsgBean.RcvMsgType.RECV_VOICE, 
						MsgBean.MsgState.VOICE_UN_DOWNLOAD, 
						sender, 
						null, 
						talkResp.getRecodeLen(), 
						talkResp.getDownFile(), 
						null, 
						false);
				
				msgDao.addMsg(msgBean);
				notifier.notifyChat(context, sender, 0);
				
				messageHandler.handle(msgBean);
				break;
		}
		
		// Relies on currentPhone being set whenever the handler is non-null. The open screen
		// receives what 2 only for messages from the sender it shows.
		if (TalkActivity.handler != null && TalkActivity.currentPhone.equals(sender)) {	
			Message chatMsg = Message.obtain();
			chatMsg.what = 2;
			chatMsg.obj = msgBean;
			TalkActivity.handler.sendMessage(chatMsg);
		}
	}
	
	/**
	 * A parse failure ignores the push. Otherwise a location message is stored in the table for
	 * the current chat mode, and an alarm record is added in every case.
	 */
	private void handlePositionShare(Context context, String respStr) {
		PositionShareResp shareResp = null;
		try {
			shareResp = JsonParser.fromJson(respStr, PositionShareResp.class);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		if (shareResp != null) {
			String bIMSI = shareResp.getImsi();
			String sender = shareResp.getSender();
			
			if (AppState.getInstance().isGroupChatEnabled()) {
				
				MsgBeanGroup msgGroup = null;
				
				String sharePhone = shareResp.getSender();
				
				
				// The nickname comes from the pupil registered under the sender's phone. If no
				// such pupil exists, the current pupil's nickname is used instead.
				PupilInfo sharePupilInfo = pupilInfoDao.findPupilByPhoneNum(sharePhone);
					
				if (sharePupilInfo == null) {
					sharePupilInfo = pupilInfoDao.getCurrPupil();
				}
				
				String nickName = sharePupilInfo.getNickName();
				// The coordinates are stored as the text lat,lon; for example, latitude 22.5 and
				// longitude 113.9 become 22.5,113.9. The position description is the content and
				// the map URL is the file reference.
				msgGroup = new MsgBeanGroup(shareResp.getServerTime(), 
						0, 
						MsgBeanGroup.RcvMsgType.RECV_LOCATION, 
						MsgBeanGroup.MsgState.SUCCESS, 
						nickName, 
						shareResp.getSender(), 
						shareResp.getPosInfo(), 
						0, 
						shareResp.getPosMapUrl(), 
						shareResp.getLat() + "," + shareResp.getLon(), 
						false, 
						bIMSI);
					
				msgGroupDao.addMsg(msgGroup);
				
				// Notifications and screen updates happen only for the current pupil. Group mode
				// also resets the notice chat type to 0 first.
				if (isCurrentPupil(shareResp.getSender())) {
					preferences.setNoticeChatType(0).commit();
					notifier.notifyChat(context, sender, 0);
					
					if (ActivityChat.handler != null && ActivityChat.currentPhone.equals(sender)) {
						Message chatMsg = Message.obtain();
						chatMsg.what = 2;
						chatMsg.obj = msgGroup;
						ActivityChat.handler.sendMessage(chatMsg);
					}
				}
				
			} else {
				// The one-to-one record has the same fields as the group version, without the
				// nickname, message type or IMSI.
				MsgBean msgBean = new MsgBean(shareResp.getServerTime(), 
						MsgBean.RcvMsgType.RECV_LOCATION, 
						MsgBean.MsgState.SUCCESS, 
						shareResp.getSender(), 
						shareResp.getPosInfo(), 
						0, 
						shareResp.getPosMapUrl(), 
						shareResp.getLat() + "," + shareResp.getLon(), 
						false);
				
				msgDao.addMsg(msgBean);
				
				if (isCurrentPupil(shareResp.getSender())) {
					notifier.notifyChat(context, sender, 0);
					if (TalkActivity.handler != null && TalkActivity.currentPhone.equals(sender)) {	
						Message chatMsg = Message.obtain();
						chatMsg.what = 2;
						chatMsg.obj = msgBean;
						TalkActivity.handler.sendMessage(chatMsg);
					}
				}
			}
			
			// Unlike handleTalk, no IMSI or sender check applies here. Every parsed share adds the
			// device-sent-location alarm with the LOCATION_SHARE code and then notifies Main's
			// alarm handler.
			if (alarmMsgDao != null && pupilInfoDao != null) {
				alarmMsgDao.addMsg(new AlarmMsg(shareResp.getServerTime(), 
						shareResp.getMsgId(), 
						shareResp.getSender(), 
						this.context.getResources().getString(R.string.device_send_a_location_info), 
						shareResp.getRespType(), 
						CommandType.LOCATION_SHARE.getCode(), 
						false));
				if (Main.alarmHandler != null) {
					Message alarmMessage = new Message();
					alarmMessage.what = Main.alarmWhat;
					Main.alarmHandler.sendMessage(alarmMessage);
				}
			}
		}
	}
	
	
}
