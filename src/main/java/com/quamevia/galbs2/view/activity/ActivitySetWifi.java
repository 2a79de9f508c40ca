/*
 * Lets the signed-in user view and change the WiFi network of a remote device. User actions post a
 * command to the settings URL through HttpHelper. A response state of 1 with the user online only
 * confirms the request; the list, connect and disconnect results arrive later as messages on
 * wifiHandler, which routes them to the push handlers. Separate state fields for refresh, connect
 * and disconnect are checked by the click handlers, which refuse an action with a toast while a
 * conflicting one is pending. Spinning animations double as timers: if one ends before its push
 * arrives, its listener reports a timeout and resets the state.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.commons.util.NetworkChecker;
import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.message.BluetoothAddressMessage;
import com.quamevia.galbs2.message.EmptyMessage;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.entity.ConnectWifiPushResponse;
import com.quamevia.galbs2.entity.DisconnectWifiPushResponse;
import com.quamevia.galbs2.entity.FreshWifiPushResponse;
import com.quamevia.galbs2.entity.FreshWifiResponse;
import com.quamevia.galbs2.entity.InqueryWifiResponse;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.ErrorReporter;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.utils.WifiAccessPoint;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.adapter.WifiListAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class ActivitySetWifi extends BaseSwipeBackActivity implements OnClickListener, OnItemClickListener, OnCheckedChangeListener {

	/**
	 * Refresh timeout in milliseconds. Divided by animDuration it gives the refresh spinner's
	 * repeat count: 40000 / 800 = 50 repeats, so 51 turns of 0.8 s, about 40.8 s before the end
	 * listener reports a timeout.
	 */
	private final int freshTimeout = 40 * 1000; // 40s轮询操作超时时间
	/**
	 * Length of one 0–359 degree turn in milliseconds, shared by both spinners. Changing it
	 * changes both repeat counts, since they are derived from it.
	 */
	private final int animDuration = 800; // 动画旋转一圈的时间
	/**
	 * Delay of the what-4 message that disconnectWifi queues. When that message arrives and the
	 * disconnect is still pending, WifiHandler marks the disconnect failed.
	 */
	private final int disconnectTimeout = 40 * 1000;// 断开连接操作超时时间

	/**
	 * Connect timeout. 50000 / 800 is 62.5, truncated by integer division to 62 repeats, so the
	 * connect spinner runs 63 turns, about 50.4 s.
	 */
	private final int connectTimeout = 50 * 1000; // 链接wifi轮询操作超时时间
	/**
	 * Tag passed to every ErrorReporter.report call in this class, for connect and disconnect
	 * requests as well as list requests.
	 */
	String wifiListTag = "get_wifi_list";
	WifiListAdapter wifiListAdapter;
	ImageView connectAnimationView;
	TextView connectWifiText, connectedSsidView, connectStateView;
	RelativeLayout currentConnectedLayout;
	Animation refreshAnimation, connectAnimation;
	/**
	 * Drawable for the refresh button, resolved from the theme by loadRefreshIcon; it must be set
	 * before initViews applies it.
	 */
	int freshPictureResId;

	/**
	 * One listener per spinner. Their type field (1 for refresh, 2 for connect) decides which
	 * state a finished animation resets.
	 */
	WifiAnimationListener refreshAnimListener, connectAnimListener;
	ListView wifiListView;
	/**
	 * Static, and replaced with a new WifiHandler on each onCreate. What values 1 to 3 carry push
	 * responses in obj, -1 is an empty push, and 4 is the disconnect timeout this class queues
	 * itself.
	 */
	public static Handler wifiHandler = null;
	/**
	 * The same list instance is handed to WifiListAdapter in initViews. The push handlers clear
	 * and refill it before calling setItems.
	 */
	List<WifiAccessPoint> wifiList;
	/**
	 * Inflated once in initViews and reused each time the password dialog is shown; passwordInput,
	 * currentWifiNameView and both dialog buttons live inside it.
	 */
	View passwordDialogView;
	EditText passwordInput;
	CheckBox visiblePasswordBox;
	TextView currentWifiNameView, cancelInputView, sureInputView;
	/**
	 * Adapter position of the network awaiting a password, or -1 when none. It is cleared once a
	 * connect attempt is started.
	 */
	int selectedIndex = -1;

	/**
	 * Checked by the click and item handlers to refuse a new refresh, connect or disconnect while
	 * a conflicting one is pending.
	 */
	FreshStatus refreshState = FreshStatus.NO_FRESH;
	ConnectStatus connectState = ConnectStatus.NO_CONNECT;

	DisconnectStatus disconnectState = DisconnectStatus.FREE;

	/**
	 * Source of the signed-in account. Pushes whose sender differs from this account are ignored.
	 */
	AppPreferences userSession = AppPreferences.getInstance();

	/**
	 * Connect state of the header's network, captured when the header is tapped. The dialog's
	 * confirm button checks it again before disconnecting.
	 */
	int pendingOpStatus = 0;

	/**
	 * True while the password dialog is up, so a failed connect push does not open the dialog a
	 * second time.
	 */
	boolean passwordDialogShowing = false;

	/**
	 * Returns from ActivityManuallyAddWifi, which is launched with request code 4 from the last
	 * list row. Only result code 2 with a non-empty "wifi_name" extra starts a connect, and it
	 * passes a null MAC because the network is not a device list row. Any other result is ignored.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 4: // 手动输入wifi信息
				if (2 == resultCode) {
					String ssid = data.getStringExtra("wifi_name");
					String password = data.getStringExtra("wifi_password");
					if (!TextUtils.isEmpty(ssid)) {
						WifiAccessPoint accessPoint = new WifiAccessPoint();
						accessPoint.setSsid(ssid);
						wifiListAdapter.resetConnectionStates();
						// The header shows the typed ssid as connecting before the request is
						// sent. selectedIndex is cleared because no list row is involved.
						setConnectState(accessPoint, ConnectStatus.CONNECTTING);
						selectedIndex = -1;
						connectWifi(ssid, password, null);
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Switches the password field between plain and masked text. The cursor is then placed at the
	 * end of the trimmed text: for "abcd  " (length 6, trimmed length 4) it lands at 4, before the
	 * trailing spaces.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked)
			passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		else
			passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

		String passWord = passwordInput.getText().toString();
		if (TextUtils.isEmpty(passWord)) {
			passwordInput.setSelection(0);
		} else {
			passwordInput.setSelection(passWord.trim().length());
		}
	}

	/**
	 * Handles four views, all registered in initViews: the refresh button, the connected-network
	 * header and the two password dialog buttons.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			// A refresh is refused with a toast while a connect or disconnect is pending. It is
			// skipped silently if a refresh is already running.
			case R.id.headBar_operation:
				// 刷新wifi列表
				if (connectState == ConnectStatus.CONNECTTING) {
					ToastUtils.show(ActivitySetWifi.this, getResources().getString(R.string.connecting_wifi_no_again_connect),
						2000);
				} else if (disconnectState == DisconnectStatus.DISCONNECTING) {
					ToastUtils.show(ActivitySetWifi.this, getResources().getString(R.string.disconnecting_wifi_no_connect),
						2000);
				} else {
					if (refreshState != FreshStatus.FRESHING) {
						freshWifiList();
					}
				}
				break;

			// Tapping the header offers a disconnect only when the tagged network has connect
			// state 1. A null tag, any other state or a pending disconnect leads to nothing.
			case R.id.current_connected_wifi_layout:
				// 当前已连接wifi的事件
				if (disconnectState != DisconnectStatus.DISCONNECTING) {
					if (refreshState == FreshStatus.FRESHING) {
						ToastUtils.show(ActivitySetWifi.this,
							getResources().getString(R.string.freshing_wifi_no_connect), 2000);
					} else {
						// 是否是当前连接的wifi，如果是就断开
						WifiAccessPoint currentWifi = (WifiAccessPoint) currentConnectedLayout.getTag();
						if (currentWifi != null) {
							pendingOpStatus = currentWifi.getConnectState();
							if (1 == pendingOpStatus) {
								DialogHelper.showMessageDialogWithButtons(ActivitySetWifi.this, getResources()
									.getString(R.string.disconnect_current_wifi), getResources().getString(
									R.string.are_you_sure_disconnect_device_wifi), new OnClickListener() {

										@Override
										public void onClick(final View v) {
											if (1 == pendingOpStatus) {
												disconnectWifi();
											}
											DialogHelper.dismissAllDialogs();
										}
									}, new OnClickListener() {

										@Override
										public void onClick(final View v) {
											DialogHelper.dismissAllDialogs();
										}
									});
							}
						}
					}
				}
				break;
			// The trimmed password must be non-empty; separately, passwordWatcher greys the button
			// below 8 characters. The bounds check protects against the list having been replaced
			// by a push since the dialog opened. If the index is out of range, the dialog still
			// closes but nothing connects.
			case R.id.sure_input:
				// 确认输入密码,开始连接wifi
				String password = passwordInput.getText().toString().trim();
				if (TextUtils.isEmpty(password)) {
					ToastUtils.show(ActivitySetWifi.this, R.string.wifi_password_is_null, 2000);
				} else {
					passwordDialogShowing = false;
					DialogHelper.dismissAllDialogs();
					if (-1 != selectedIndex && selectedIndex >= 0 && wifiListAdapter.getCount() > selectedIndex) {
						WifiAccessPoint accessPoint = (WifiAccessPoint) wifiListAdapter.getItem(selectedIndex);
						Log.d("wifi_result", "ssid  = " + accessPoint.getSsid()
							+ " ;mac = " + accessPoint.getMac());
						setConnectState(accessPoint, ConnectStatus.CONNECTTING);
						wifiListAdapter.resetConnectionStates();
						connectWifi(accessPoint.getSsid(), password, accessPoint.getMac());
						selectedIndex = -1;
					}
				}

				break;
			// Cancelling leaves selectedIndex set; the next item tap overwrites it.
			case R.id.cancel_input:
				// 取消密码输入
				DialogHelper.dismissAllDialogs();
				passwordDialogShowing = false;
				break;
		}
	}

	/**
	 * The order of these calls matters. initViews needs the icon resource. Header updates use the
	 * animations. loadWifiList may start refreshAnimation at once, so it must run after
	 * initAnimations.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_wifi_layout);
		loadRefreshIcon();
		initViews();
		initAnimations();
		loadWifiList();
	}

	/**
	 * A running refresh is checked first and returns early. After that, the last row by position
	 * always opens manual entry with request code 4, which onActivityResult handles. For any other
	 * row, a network already in state 1 only shows a toast; the others either open the password
	 * dialog or connect at once with an empty password.
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

		// 点击wifi列表item
		if (refreshState == FreshStatus.FRESHING) {
			ToastUtils.show(ActivitySetWifi.this, getResources().getString(R.string.freshing_wifi_no_connect),
				2000);
			return;
		}
		if (connectState == ConnectStatus.CONNECTTING) {
			ToastUtils.show(ActivitySetWifi.this, getResources().getString(R.string.connecting_wifi_no_again_connect),
				2000);
		} else if (disconnectState == DisconnectStatus.DISCONNECTING) {
			ToastUtils.show(ActivitySetWifi.this, getResources().getString(R.string.disconnecting_wifi_no_connect),
				2000);

		} else {
			if (position == parent.getCount() - 1) {
				// 手动添加wifi
				Intent intent = new Intent(ActivitySetWifi.this, ActivityManuallyAddWifi.class);
				startActivityForResult(intent, 4);
			} else {
				WifiAccessPoint accessPoint = (WifiAccessPoint) wifiListAdapter.getItem(position);
				if (accessPoint != null) {
					if (1 == accessPoint.getConnectState()) {
						ToastUtils.show(ActivitySetWifi.this, getResources().getString(
							R.string.current_wifi_already_connected), 1000);

					} else {
						selectedIndex = position;
						passwordInput.setText("");
						// An encrypted network (encrypt 1) with connectWifi 0 opens the password
						// dialog. A network with encrypt 0, or with connectWifi 1, skips the
						// dialog.
						if (0 != accessPoint.getEncrypt() && 1 != accessPoint.getConnectWifi()) {
							passwordDialogShowing = true;
							currentWifiNameView.setText(accessPoint.getSsid());
							DialogHelper.showActivityViewDialog(ActivitySetWifi.this, passwordDialogView);
						} else {
							wifiListAdapter.resetConnectionStates();
							setConnectState(accessPoint, ConnectStatus.CONNECTTING);
							connectWifi(accessPoint.getSsid(), "", accessPoint.getMac());
							selectedIndex = -1;
						}
					}
				}
			}

		}

	}

	/**
	 * The refresh state is reset before the spinner is stopped, so if the end listener runs it
	 * finds NO_FRESH and shows no timeout toast. The connect and disconnect states are left as
	 * they are.
	 */
	@Override
	public void onPause() {
		super.onPause();
		refreshState = FreshStatus.NO_FRESH;
		stopRefreshAnimation();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Reads the theme attribute for the refresh icon and falls back to weather_fresh_selector when
	 * the theme does not define it. The TypedArray must be recycled after use.
	 */
	private void loadRefreshIcon() {
		TypedArray typeArray = obtainStyledAttributes(new int[]{R.attr.real_time_weather_fresh_picture});
		freshPictureResId = typeArray.getResourceId(0, R.drawable.weather_fresh_selector);
		typeArray.recycle();
	}

	/**
	 * Posts a connect command carrying ssid, mac and password; mac is null for manual entries.
	 * Callers set CONNECTTING first, which starts the connect spinner. A response state of 1 only
	 * means the request was accepted: the outcome arrives as a what-3 message for
	 * handleConnectPush, or else the spinner's end listener reports a timeout. With no network
	 * only a toast is shown, and the spinner keeps running until it ends.
	 */
	private void connectWifi(final String ssid, final String password, final String mac) {
		NetworkChecker networkChecker = new NetworkChecker(context);
		if (networkChecker.isWifiConnected() || networkChecker.isMobileConnected()) {
			ServiceRequest serviceRequest = new ServiceRequest(context, RequestCode.ModuleType.SETTING,
				RequestCode.CommandType.SETTING_CONNECT_WIFI);
			byte[] content = new BluetoothAddressMessage(serviceRequest, ssid, mac, password).getWriter().toByteArray();
			ByteArrayEntity entity = new ByteArrayEntity(content);
			HttpHelper.post(context, context.getResources().getString(R.string.url_setting_manager), entity, null,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(final int arg0, final Header[] arg1, final String arg2, final Throwable arg3) {
						ErrorReporter.report(context, wifiListTag, ErrorReporter.NETWORK_FAILURE);
						stopConnectAnimation();
					}

					@Override
					public void onSuccess(final int arg0, final Header[] arg1, final String response) {
						if (!TextUtils.isEmpty(response)) {
							try {
								FreshWifiResponse baseResponse = JsonParser.fromJson(response, FreshWifiResponse.class);
								int opStatus = baseResponse.getState();
								switch (opStatus) {
									case 1:
										// If the account's own entry is not online, a dialog is
										// shown, and dismissing it marks the header's network
										// failed. When the entry is online nothing is done here
										// and the result push is awaited.
										if (!hasOnlinePupil(baseResponse.getOnlineItems())) {
											DialogHelper.showMessageDialogCancelable(ActivitySetWifi.this,
												getString(R.string.user_offline),
												getString(R.string.user_offline_please_try_later),
												new OnClickListener() {

													@Override
													public void onClick(final View v) {
														WifiAccessPoint currentWifi = (WifiAccessPoint) currentConnectedLayout
															.getTag();
														setConnectState(currentWifi, ConnectStatus.FAILURE);
														DialogHelper.dismissAllDialogs();
													}
												}, false);
										}
										break;
									default:
										ErrorReporter.report(context, wifiListTag, opStatus);
										stopConnectAnimation();
								}
							} catch (Exception e) {
								e.printStackTrace();
								stopConnectAnimation();
							}
						}
					}
				}
			);
		} else {
			ToastUtils.show(context, getString(R.string.network_exception), 0);
		}

	}

	/**
	 * True only when an entry's phone equals the stored account and its online flag is 1. Example:
	 * entries {phone A, online 0} and {phone B, online 1} with account A give false. A null or
	 * empty list also gives false.
	 */
	private boolean hasOnlinePupil(final List<CommonResponse.OnlinePupil> items) {
		if (items != null && items.size() > 0) {
			for (CommonResponse.OnlinePupil pupil : items) {
				if (pupil.getPhone().equals(AppPreferences.getInstance().getAccount())) {
					if (1 == pupil.getOnline())
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Passes opStatus 1, so a FAILURE set through this method shows the generic failure toast.
	 * Only handleConnectPush passes the push status, where -2 selects the "no such network"
	 * message.
	 */
	private void setConnectState(final WifiAccessPoint currentWifi, final ConnectStatus connectStatus) {
		showConnectState(currentWifi, connectStatus, 1);
	}

	/**
	 * Sets connectState and redraws the header for it. Stores currentWifi, possibly null, as the
	 * header's tag; the header click and handleConnectPush read that tag back. The ssid shows as
	 * empty when currentWifi or its ssid is missing.
	 */
	private void showConnectState(final WifiAccessPoint currentWifi, final ConnectStatus connectStatus,
		final int opStatus) {
		connectState = connectStatus;
		String ssid = "";
		if (currentWifi != null && !TextUtils.isEmpty(currentWifi.getSsid()))
			ssid = currentWifi.getSsid();

		currentConnectedLayout.setTag(currentWifi);
		if (ConnectStatus.SUCCESSFUL == connectState) {
			currentConnectedLayout.setVisibility(View.VISIBLE);
			connectWifiText.setVisibility(View.VISIBLE);

			connectedSsidView.setText(ssid);
			connectAnimation.cancel();
			connectAnimationView.clearAnimation();
			connectAnimationView.setVisibility(View.INVISIBLE);
			connectStateView.setText(getResources().getString(R.string.wifi_already_connected));
		} else if (ConnectStatus.FAILURE == connectState) {
			connectAnimation.cancel();
			connectAnimationView.clearAnimation();
			currentConnectedLayout.setVisibility(View.GONE);
			connectWifiText.setVisibility(View.GONE);
			connectAnimationView.setVisibility(View.INVISIBLE);
			connectedSsidView.setText("");
			connectStateView.setText("");
			if (-2 == opStatus) {
				ToastUtils.show(ActivitySetWifi.this, getResources().getString(R.string.error_wifi_no_exist),
					2000);
			} else {
				ToastUtils.show(ActivitySetWifi.this, getResources().getString(R.string.wifi_connected_failure),
					2000);
			}
		} else if (ConnectStatus.CONNECTTING == connectState) {
			currentConnectedLayout.setVisibility(View.VISIBLE);
			connectWifiText.setVisibility(View.VISIBLE);
			connectAnimationView.setVisibility(View.VISIBLE);
			// A new animation object is built for each connect attempt, so every attempt gets the
			// full run of about 50 s rather than reusing the previous one.
			initConnectAnimation();
			connectAnimationView.setAnimation(connectAnimation);
			connectedSsidView.setText(ssid);
			connectStateView.setText(getResources().getString(R.string.wifi_already_connecting));
		} else {
			connectAnimation.cancel();
			connectAnimationView.clearAnimation();
			currentConnectedLayout.setVisibility(View.GONE);
			connectWifiText.setVisibility(View.GONE);
			connectAnimationView.setVisibility(View.INVISIBLE);
			connectedSsidView.setText("");
			connectStateView.setText("");
		}
	}

	/**
	 * Redraws the header for the current disconnectState. A non-empty errorMsg replaces the
	 * default toast text, as the timeout in WifiHandler does. FREE changes nothing.
	 */
	private void showDisconnectState(final String errorMsg) {
		if (DisconnectStatus.DISCONNECTED == disconnectState) {
			// 断开成功
			currentConnectedLayout.setVisibility(View.GONE);
			connectWifiText.setVisibility(View.GONE);
			connectAnimation.cancel();
			connectAnimationView.clearAnimation();
			connectAnimationView.setVisibility(View.INVISIBLE);

			ToastUtils.show(ActivitySetWifi.this,
				TextUtils.isEmpty(errorMsg) ? getResources().getString(R.string.wifi_already_disconnected) : errorMsg,
				2000);

		} else if (DisconnectStatus.FAILURE == disconnectState) {
			// 断开失败
			currentConnectedLayout.setVisibility(View.GONE);
			connectWifiText.setVisibility(View.GONE);
			connectAnimation.cancel();
			connectAnimationView.clearAnimation();
			connectAnimationView.setVisibility(View.INVISIBLE);
			connectedSsidView.setText("");
			ToastUtils.show(ActivitySetWifi.this,
				TextUtils.isEmpty(errorMsg) ? getResources().getString(R.string.wifi_already_failure) : errorMsg,
				2000);
		} else if (DisconnectStatus.DISCONNECTING == disconnectState) {
			// 断开中
			currentConnectedLayout.setVisibility(View.VISIBLE);
			connectWifiText.setVisibility(View.VISIBLE);
			connectAnimationView.setVisibility(View.VISIBLE);
			// The disconnect reuses the connect spinner, so the connect listener handles its end,
			// and that listener acts only on connectState.
			connectAnimationView.startAnimation(connectAnimation);
			connectStateView.setText("");
		}
	}

	/**
	 * Sets DISCONNECTING and queues the what-4 timeout before checking the network, so even
	 * offline the disconnect is marked failed after 40 s. Case 4 acts only while the state is
	 * still DISCONNECTING. A response state of 1 only means the request was accepted; the result
	 * arrives as a what-2 message.
	 */
	private void disconnectWifi() {
		disconnectState = DisconnectStatus.DISCONNECTING;
		wifiHandler.sendEmptyMessageDelayed(4, disconnectTimeout);
		refreshDisconnectState();
		NetworkChecker networkChecker = new NetworkChecker(context);
		if (networkChecker.isWifiConnected() || networkChecker.isMobileConnected()) {
			ServiceRequest emptyRequest = new ServiceRequest(context, RequestCode.ModuleType.SETTING,
				RequestCode.CommandType.SETTING_DISCONNECT_WIFI);
			byte[] content = new EmptyMessage(emptyRequest).getWriter().toByteArray();
			ByteArrayEntity entity = new ByteArrayEntity(content);
			HttpHelper.post(context, context.getResources().getString(R.string.url_setting_manager), entity, null,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(final int arg0, final Header[] arg1, final String arg2, final Throwable arg3) {
						ErrorReporter.report(context, wifiListTag, ErrorReporter.NETWORK_FAILURE);
					}

					@Override
					public void onSuccess(final int arg0, final Header[] arg1, final String response) {
						if (!TextUtils.isEmpty(response)) {
							try {
								FreshWifiResponse baseResponse = JsonParser.fromJson(response, FreshWifiResponse.class);
								int opStatus = baseResponse.getState();
								Log.d("wifi_result", "getOpStatus = " + response);
								switch (opStatus) {
									case 1:
										// When the account's entry is not online, dismissing the
										// dialog marks the disconnect failed. Otherwise the
										// timeout or a what-2 push finishes it.
										if (!hasOnlinePupil(baseResponse.getOnlineItems())) {
											DialogHelper.showMessageDialogCancelable(ActivitySetWifi.this,
												getString(R.string.user_offline),
												getString(R.string.user_offline_please_try_later),
												new OnClickListener() {

													@Override
													public void onClick(final View v) {
														disconnectState = DisconnectStatus.FAILURE;
														refreshDisconnectState();
														DialogHelper.dismissAllDialogs();
													}
												}, false);
										}
										break;
									default:
										ErrorReporter.report(context, wifiListTag, opStatus);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			);
		} else {
			ToastUtils.show(context, getString(R.string.network_exception), 0);
		}
	}

	/**
	 * Sets FRESHING and starts the refresh spinner before the network check. With no network, the
	 * spinner therefore runs its full 40.8 s and then reports a timeout. The list itself arrives
	 * as a what-1 message: WifiHandler sets SUCCESSFUL, stops the spinner and passes the list to
	 * handleFreshPush.
	 */
	private void freshWifiList() {
		refreshState = FreshStatus.FRESHING;
		operationView.startAnimation(refreshAnimation);
		NetworkChecker networkChecker = new NetworkChecker(context);
		if (networkChecker.isWifiConnected() || networkChecker.isMobileConnected()) {
			ServiceRequest freshRequest = new ServiceRequest(context, RequestCode.ModuleType.SETTING,
				RequestCode.CommandType.SETTING_FRESH_WIFI_LIST);
			byte[] content = new EmptyMessage(freshRequest).getWriter().toByteArray();
			ByteArrayEntity entity = new ByteArrayEntity(content);
			HttpHelper.post(context, context.getResources().getString(R.string.url_setting_manager), entity, null,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(final int arg0, final Header[] arg1, final String arg2, final Throwable arg3) {
						ErrorReporter.report(context, wifiListTag, ErrorReporter.NETWORK_FAILURE);
					}

					@Override
					public void onSuccess(final int arg0, final Header[] arg1, final String response) {
						if (!TextUtils.isEmpty(response)) {
							try {
								FreshWifiResponse baseResponse = JsonParser.fromJson(response, FreshWifiResponse.class);
								Log.d("wifi_result", "" + baseResponse.toString());
								int opStatus = baseResponse.getState();
								switch (opStatus) {
									case 1:
										// The state is set to FAILURE before the spinner is
										// stopped, so the end listener shows no timeout toast.
										if (!hasOnlinePupil(baseResponse.getOnlineItems())) {
											refreshState = FreshStatus.FAILURE;
											stopRefreshAnimation();
											DialogHelper.showMessageDialogCancelable(ActivitySetWifi.this,
												getString(R.string.user_offline),
												getString(R.string.user_offline_please_try_later),
												new OnClickListener() {

													@Override
													public void onClick(final View v) {
														DialogHelper.dismissAllDialogs();
													}
												}, false);
										}
										break;
									default:
										ErrorReporter.report(context, wifiListTag, opStatus);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			);
		} else {
			ToastUtils.show(context, getString(R.string.network_exception), 0);
		}
	}

	/**
	 * Ignores pushes sent for another account. Status 1 means disconnected; any other value is a
	 * failure. In both cases the adapter's connection marks are reset before the header is
	 * redrawn.
	 */
	private void handleDisconnectPush(final DisconnectWifiPushResponse baseResponse) {
		String senderId = baseResponse.getSender();
		if (userSession.getAccount().equals(senderId)) {
			if (1 == baseResponse.getOpStatus()) {
				disconnectState = DisconnectStatus.DISCONNECTED;
			} else {
				disconnectState = DisconnectStatus.FAILURE;
			}
			wifiListAdapter.resetConnectionStates();
			refreshDisconnectState();
		}
	}

	/**
	 * Rebuilds the list in place from the inquiry response. Each network with isConnect 1 is drawn
	 * into the header, so with several the last one wins. Rows with an empty ssid are left out of
	 * the list but can still set the header. A null or empty list triggers a full refresh instead.
	 */
	private void handleInqueryResponse(final InqueryWifiResponse baseResponse) {
		List<InqueryWifiResponse.WifiList> list = baseResponse.getWifiLists();

		if (list != null && list.size() > 0) {
			wifiList.clear();

			boolean isfindConnect = false;
			for (InqueryWifiResponse.WifiList network : list) {
				WifiAccessPoint accessPoint = new WifiAccessPoint();
				accessPoint.setSsid(network.ssid);
				accessPoint.setSignalIntensity(network.signalIntensity);
				accessPoint.setMac(network.mac);
				accessPoint.setEncrypt(network.isEncrypt);
				accessPoint.setConnectState(network.isConnect);
				accessPoint.setConnectWifi(network.isConnectWIFI);

				if (1 == network.isConnect) {
					accessPoint.setConnectState(1);
					// Each network reported as connected gets state 1, which the item click and
					// the header click read as already connected.
					setConnectState(accessPoint, ConnectStatus.SUCCESSFUL);
					isfindConnect = true;
				}

				if (!TextUtils.isEmpty(accessPoint.getSsid()))
					wifiList.add(accessPoint);
			}

			// With no connected network the header is hidden through NO_CONNECT, which also
			// replaces any tag left from earlier with null.
			if (!isfindConnect)
				setConnectState(null, ConnectStatus.NO_CONNECT);

			wifiListAdapter.setItems(wifiList);
		} else {
			// 获取不到wifi列表，手动触发刷新操作
			freshWifiList();
		}

	}

	/**
	 * Applies a refresh push from the signed-in account with the same rebuild as
	 * handleInqueryResponse. Before rebuilding, it records the sender as the application's
	 * selected id, so a later loadWifiList takes the inquiry path. An empty list keeps the current
	 * rows and shows a toast.
	 */
	private void handleFreshPush(final FreshWifiPushResponse baseResponse) {
		List<FreshWifiPushResponse.WifiListBean> list = baseResponse.wifiList;
		String senderId = baseResponse.getSender();
		if (userSession.getAccount().equals(senderId)) {
			if (list != null && list.size() > 0) {
				GalbsApplication application = ((GalbsApplication) ActivitySetWifi.this.getApplication());
				application.setSelectedId(senderId);

				wifiList.clear();
				boolean isfindConnect = false;
				for (FreshWifiPushResponse.WifiListBean network : list) {
					WifiAccessPoint accessPoint = new WifiAccessPoint();
					accessPoint.setSsid(network.ssid);
					accessPoint.setSignalIntensity(network.signalIntensity);
					accessPoint.setMac(network.mac);
					accessPoint.setEncrypt(network.isEncrypt);
					accessPoint.setConnectState(network.isConnect);
					accessPoint.setConnectWifi(network.isConnectWIFI);

					if (1 == network.isConnect) {
						accessPoint.setConnectState(1);
						setConnectState(accessPoint, ConnectStatus.SUCCESSFUL);
						isfindConnect = true;
					}

					if (!TextUtils.isEmpty(accessPoint.getSsid()))
						wifiList.add(accessPoint);
				}

				if (!isfindConnect)
					setConnectState(null, ConnectStatus.NO_CONNECT);

				wifiListAdapter.setItems(wifiList);
			} else {
				ToastUtils.show(ActivitySetWifi.this,
					getResources().getString(R.string.device_nearby_no_wifi_list), 2000);
			}
		}
	}

	/**
	 * Applies a connect result for the signed-in account; a push without a MAC is ignored. Status
	 * 1 marks success in the header and the adapter. Any other status shows the failure, with -2
	 * choosing its own message, and may reopen the password prompt.
	 */
	private void handleConnectPush(final ConnectWifiPushResponse baseResponse) {
		String senderId = baseResponse.getSender();
		if (userSession.getAccount().equals(senderId)) {
			if (!TextUtils.isEmpty(baseResponse.getMac())) {
				WifiAccessPoint accessPoint = new WifiAccessPoint();
				accessPoint.setSsid(baseResponse.getSsid());
				accessPoint.setMac(baseResponse.getMac());

				// If the header is visible and has a tagged network, that network is updated in
				// place instead of the new object built from the push.
				if (currentConnectedLayout.getVisibility() == View.VISIBLE) {
					WifiAccessPoint currentWifi = (WifiAccessPoint) currentConnectedLayout.getTag();
					if (currentWifi != null) {
						accessPoint = currentWifi;
					}
				}
				accessPoint.setConnectState(baseResponse.getOpStatus());
				accessPoint.setConnectWifi(baseResponse.getOpStatus());
				if (1 == baseResponse.getOpStatus()) {
					setConnectState(accessPoint, ConnectStatus.SUCCESSFUL);
					wifiListAdapter.updateConnectionState(accessPoint.getSsid(), 1);

				} else {
					showConnectState(accessPoint, ConnectStatus.FAILURE, baseResponse.getOpStatus());
					WifiAccessPoint cWifiAccessPoint = wifiListAdapter.findItemBySsid(accessPoint.getSsid());
					// The password prompt reopens only for a row whose connectWifi flag is 1, and
					// only while no password dialog is open. The row's index is looked up by ssid,
					// so selectedIndex matches its current position in the adapter.
					if (cWifiAccessPoint != null && !passwordDialogShowing
						&& 1 == cWifiAccessPoint.getConnectWifi()) {
						int index = wifiListAdapter.indexOfItem(cWifiAccessPoint);
						if (-1 != index) {
							selectedIndex = index;
							passwordInput.setText("");
							passwordDialogShowing = true;
							currentWifiNameView.setText(accessPoint.getSsid());
							DialogHelper.showActivityViewDialog(ActivitySetWifi.this, passwordDialogView);
						}
					}
				}
			}
		}
	}

	/**
	 * Cancels the refresh spinner and detaches it from operationView, the refresh button inherited
	 * from the base activity.
	 */
	private void stopRefreshAnimation() {
		refreshAnimation.cancel();
		operationView.clearAnimation();
	}

	/**
	 * Only stops the connect spinner; the header and connectState are left to the caller.
	 */
	private void stopConnectAnimation() {
		connectAnimation.cancel();
		connectAnimationView.clearAnimation();
	}

	/**
	 * The listeners are created first because both init methods attach them to the animations they
	 * build.
	 */
	private void initAnimations() {
		refreshAnimListener = new WifiAnimationListener(1);
		connectAnimListener = new WifiAnimationListener(2);
		initRefreshAnimation();
		initConnectAnimation();
	}

	/**
	 * Rotates the refresh button about its centre for 1 + 50 turns. When they end, the type 1
	 * listener treats it as a refresh timeout if the refresh is still running.
	 */
	private void initRefreshAnimation() {
		refreshAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f);
		refreshAnimation.setDuration(animDuration);
		// 注意这里的重复次数并不等于轮询的次数，因此并不平均，我们应该在动画结束监听中作特殊处理
		refreshAnimation.setRepeatCount(freshTimeout / animDuration);
		refreshAnimation.setAnimationListener(refreshAnimListener);
	}

	/**
	 * Builds the same kind of spinner for the connect icon, with 62 repeats derived from
	 * connectTimeout. showConnectState rebuilds it on every CONNECTTING state.
	 */
	private void initConnectAnimation() {
		connectAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
			Animation.RELATIVE_TO_SELF, 0.5f);
		connectAnimation.setDuration(animDuration);
		// 注意这里的重复次数并不等于轮询的次数，因此并不平均，我们应该在动画结束监听中作特殊处理
		connectAnimation.setRepeatCount(connectTimeout / animDuration);
		connectAnimation.setAnimationListener(connectAnimListener);
	}

	/**
	 * Creates a new wifiHandler that holds this instance weakly. Then binds the screen and dialog
	 * widgets, registers every click listener, and sets up an adapter that shares wifiList.
	 */
	private void initViews() {
		wifiHandler = new WifiHandler(this);
		operationView.setBackgroundResource(freshPictureResId);

		passwordDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_input_wifi_password, null);

		wifiListView = (ListView) findViewById(R.id.device_wifi_list);

		currentConnectedLayout = (RelativeLayout) findViewById(R.id.current_connected_wifi_layout);
		connectedSsidView = (TextView) findViewById(R.id.connected_wifi_ssid);
		connectWifiText = (TextView) findViewById(R.id.device_connect_wifi_tv);
		connectStateView = (TextView) findViewById(R.id.wifi_connect_state);
		connectAnimationView = (ImageView) findViewById(R.id.wifi_connect_animation);

		cancelInputView = (TextView) passwordDialogView.findViewById(R.id.cancel_input);
		sureInputView = (TextView) passwordDialogView.findViewById(R.id.sure_input);

		passwordInput = (EditText) passwordDialogView.findViewById(R.id.input_password);
		currentWifiNameView = (TextView) passwordDialogView.findViewById(R.id.current_wifi_name);
		visiblePasswordBox = (CheckBox) passwordDialogView.findViewById(R.id.visible_password);

		operationView.setOnClickListener(this);
		cancelInputView.setOnClickListener(this);
		sureInputView.setOnClickListener(this);
		currentConnectedLayout.setOnClickListener(this);
		passwordInput.addTextChangedListener(passwordWatcher);
		wifiList = new ArrayList<WifiAccessPoint>();

		wifiListAdapter = new WifiListAdapter(this, wifiList);
		wifiListView.setAdapter(wifiListAdapter);
		wifiListView.setOnItemClickListener(this);
		visiblePasswordBox.setOnCheckedChangeListener(this);
	}

	/**
	 * The selected id is set by handleFreshPush whenever a list for this account arrives from the
	 * device.
	 */
	private void loadWifiList() {
		// 如果之前获取的列表就是当前用户的id,那么直接查询wifi列表,否则就查询手表返回wifi列表
		GalbsApplication application = ((GalbsApplication) ActivitySetWifi.this.getApplication());
		if (application.getSelectedId().equals(userSession.getAccount())) {
			inquireWifiList();
		} else {
			freshWifiList();
		}
	}

	/**
	 * Called for what -1 and for push messages whose obj is null; it does nothing.
	 */
	private void onEmptyPush() {

	}

	/**
	 * Redraws the disconnect header with the default toast texts.
	 */
	private void refreshDisconnectState() {
		showDisconnectState("");
	}

	/**
	 * Asks the server for the stored list. Unlike the refresh path, the list comes back in this
	 * HTTP response. handleInqueryResponse applies it only when the account's entry is online.
	 */
	private void inquireWifiList() {
		NetworkChecker networkChecker = new NetworkChecker(context);
		if (networkChecker.isWifiConnected() || networkChecker.isMobileConnected()) {
			ServiceRequest inquiryRequest = new ServiceRequest(context, RequestCode.ModuleType.SETTING,
				RequestCode.CommandType.SETTING_INQUIRY_WIFI_LIST);
			byte[] content = new EmptyMessage(inquiryRequest).getWriter().toByteArray();
			ByteArrayEntity entity = new ByteArrayEntity(content);
			HttpHelper.post(context, context.getResources().getString(R.string.url_setting_manager), entity, null,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(final int arg0, final Header[] arg1, final String arg2, final Throwable arg3) {
						ErrorReporter.report(context, wifiListTag, ErrorReporter.NETWORK_FAILURE);
					}

					@Override
					public void onSuccess(final int arg0, final Header[] arg1, final String response) {
						if (!TextUtils.isEmpty(response)) {
							try {
								InqueryWifiResponse baseResponse = JsonParser.fromJson(response, InqueryWifiResponse.class);
								int opStatus = baseResponse.getState();
								Log.d("wifi_result", "getOpStatus = " + response);
								switch (opStatus) {
									case 1:
										if (!hasOnlinePupil(baseResponse.getOnlineItems())) {
											DialogHelper.showMessageDialogCancelable(ActivitySetWifi.this,
												getString(R.string.user_offline),
												getString(R.string.user_offline_please_try_later),
												new OnClickListener() {

													@Override
													public void onClick(final View v) {
														DialogHelper.dismissAllDialogs();
													}
												}, false);
										} else {
											handleInqueryResponse(baseResponse);
										}

										break;
									default:
										ErrorReporter.report(context, wifiListTag, opStatus);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			);
		} else {
			ToastUtils.show(context, getString(R.string.network_exception), 0);
		}
	}

	/**
	 * Enables the confirm button only when the trimmed password has at least 8 characters.
	 * "1234567 " trims to 7 and stays disabled, while "12345678" enables it.
	 */
	TextWatcher passwordWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(final Editable s) {
			String password = s.toString();
			if (!TextUtils.isEmpty(password) && password.trim().length() >= 8) {
				sureInputView.setClickable(true);
				sureInputView.setBackgroundResource(R.drawable.wifi_bottom_menu_right_button_selector);
				sureInputView.setTextColor(getResources().getColor(R.color.grey));
			} else {
				sureInputView.setClickable(false);
				sureInputView.setBackgroundResource(R.drawable.wifi_bottom_menu_right_button_disable_shape);
				sureInputView.setTextColor(getResources().getColor(R.color.light_grey));
			}
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {}
	};

	/**
	 * Handles the end of a spinner. Type 1 shows a refresh timeout only while FRESHING, and type 2
	 * shows a connect timeout and hides the header only while CONNECTTING. Afterwards each type
	 * resets its state to the idle value.
	 */
	public class WifiAnimationListener implements AnimationListener {
		int type;

		public WifiAnimationListener(final int type) {
			this.type = type;
		}

		@Override
		public void onAnimationEnd(final Animation animation) {
			if (1 == type) {
				if (refreshState == FreshStatus.FRESHING) {
					ToastUtils.show(context, context.getString(R.string.fresh_wifi_list_out_time));
				}
				stopRefreshAnimation();
				refreshState = FreshStatus.NO_FRESH;
			} else if (2 == type) {
				if (connectState == ConnectStatus.CONNECTTING) {
					ToastUtils.show(context, context.getString(R.string.connect_wifi_list_out_time));
					setConnectState(null, ConnectStatus.NO_CONNECT);
				}
				connectState = ConnectStatus.NO_CONNECT;
			}
		}

		@Override
		public void onAnimationRepeat(final Animation animation) {}

		@Override
		public void onAnimationStart(final Animation animation) {}
	}

	/**
	 * FRESHING blocks a new refresh, connect attempts and the header click. SUCCESSFUL and FAILURE
	 * are set when a refresh ends, and the guards treat them like NO_FRESH.
	 */
	enum FreshStatus {
		NO_FRESH(1), FRESHING(2), SUCCESSFUL(3), FAILURE(-1);
		int code;

		FreshStatus(final int code) {
			this.code = code;
		}
	}

	/**
	 * The guards check only for CONNECTTING. The other values choose how showConnectState draws
	 * the header.
	 */
	enum ConnectStatus {
		NO_CONNECT(1), CONNECTTING(2), SUCCESSFUL(3), FAILURE(-1);
		int code;

		ConnectStatus(final int code) {
			this.code = code;
		}
	}

	/**
	 * FREE is only the initial value. After a disconnect ends, the state stays DISCONNECTED or
	 * FAILURE, which the guards treat like FREE because they test only for DISCONNECTING.
	 */
	enum DisconnectStatus {
		DISCONNECTING(1), DISCONNECTED(2), FREE(3), FAILURE(-1);
		int code;

		DisconnectStatus(final int code) {
			this.code = code;
		}
	}

	/**
	 * Holds the activity weakly, so a queued message such as the 40 s disconnect timeout does not
	 * keep a closed screen alive. Messages that arrive after the activity is collected are
	 * dropped, and any exception during dispatch is swallowed.
	 */
	static class WifiHandler extends Handler {

		WeakReference<ActivitySetWifi> activityRef;

		public WifiHandler(final ActivitySetWifi activitySetWifi) {
			activityRef = new WeakReference<ActivitySetWifi>(activitySetWifi);
		}

		@Override
		public void dispatchMessage(final Message msg) {
			try {
				ActivitySetWifi activity = activityRef.get();
				if (activity != null)
					switch (msg.what) {
						// An empty push ends a running refresh as failed, without a toast.
						case -1:
							if (activity.refreshState == FreshStatus.FRESHING) {
								activity.refreshState = FreshStatus.FAILURE;
								activity.stopRefreshAnimation();
							}
							activity.onEmptyPush();
							break;

						// A refresh push marks a running refresh successful before the list is
						// applied. An empty payload goes to onEmptyPush instead.
						case 1:
							if (activity.refreshState == FreshStatus.FRESHING) {
								activity.refreshState = FreshStatus.SUCCESSFUL;
								activity.stopRefreshAnimation();
							}
							FreshWifiPushResponse baseResponse = (FreshWifiPushResponse) msg.obj;
							if (baseResponse != null) {
								activity.handleFreshPush(baseResponse);
							} else {
								activity.onEmptyPush();
							}
							break;
						case 2:
							DisconnectWifiPushResponse disconnectBaseResponse = (DisconnectWifiPushResponse) msg.obj;
							if (disconnectBaseResponse != null) {
								activity.handleDisconnectPush(disconnectBaseResponse);
							} else {
								activity.onEmptyPush();
							}
							break;
						case 3:
							ConnectWifiPushResponse connectBaseResponse = (ConnectWifiPushResponse) msg.obj;
							if (connectBaseResponse != null) {
								activity.handleConnectPush(connectBaseResponse);
							} else {
								activity.onEmptyPush();
							}
							break;
						// Disconnect timeout queued by disconnectWifi. It acts only when no push
						// has settled the disconnect in the meantime.
						case 4:
							if (DisconnectStatus.DISCONNECTING == activity.disconnectState) {
								activity.disconnectState = DisconnectStatus.FAILURE;
								activity.showDisconnectState(activity.getResources().getString(
									R.string.disconnect_wifi_time_out));
								activity.wifiListAdapter.resetConnectionStates();
							}
							break;
					}
			} catch (Exception e) {}
		}
	}
}
