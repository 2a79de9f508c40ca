/*
 * Shows the user's guardian list, fetched again from the user-manager service each time the screen
 * resumes. A reply with state 1 is stored in guardians, copied into the app-wide guardianItems of
 * GalbsAllData.getAppConfig() as JsonGuardian records, sorted, and bound to a new GuardianAdapter.
 * updateCountView then sets the remaining-slots text and the clear button. The add button, the
 * count text and the row clicks all read the same guardians field, so they follow the last
 * successful refresh. requestGuardianList runs the same query and the same copying into
 * guardianItems, but without any views.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.commons.util.NetworkChecker;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.entity.GuardianEntity;
import com.quamevia.galbs2.entity.QueryGuardianResponseInfo;
import com.quamevia.galbs2.message.CodedStringPacket;
import com.quamevia.galbs2.message.RequestCode;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.utils.AdapterCallback;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.ErrorReporter;
import com.quamevia.galbs2.utils.ToastUtils;
import com.quamevia.galbs2.view.DialogHelper;
import com.quamevia.galbs2.view.adapter.GuardianAdapter;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 多监护人界面(模板activity)
 */
public class GuardianListActivity extends BaseSwipeBackActivity implements AdapterView.OnItemClickListener {

	/**
	 * Log tag passed to ErrorReporter.report, both for failed states and for network failures.
	 */
	private static String TAG = "GuardianListActivity";

	/**
	 * Each successful refresh replaces it with a new adapter.
	 */
	public GuardianAdapter guardianAdapter;

	/**
	 * Intent extra keys used by onItemClick: guardianDetailKey carries the tapped GuardianEntity
	 * and guardianNumKey carries the total number of guardians.
	 */
	public static String guardianDetailKey = "guardianDetail";
	public static String guardianNumKey    = "guardianNum";


	private View     rootView;
	private TextView countText;
	private Button   clearButton;
	private ListView listView;

	/**
	 * Null until the first successful refresh, and replaced by each one; after a refresh it is
	 * sorted, and the count view, the add button and row clicks all index into it.
	 */
	private List<GuardianEntity> guardians;

	/**
	 * isMainGuardian() decides whether the add button opens the editor or shows the no-permission
	 * dialog.
	 */
	private AppPreferences userConfig = AppPreferences.getInstance();

	/** 图片加载工具 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/** 用户头像默认显示样式 */
	private DisplayImageOptions displayOptions;
	/** 用户头像默认显示资源 */
	private int              iconResId;
	/** LayoutInflater */
	public  LayoutInflater   inflater;


	/**
	 * 查找主监护人
	 */
	private GuardianEntity findMainGuardian(List<GuardianEntity> guardianEntities) {

		// Null or empty input falls through to null; otherwise the first entry with isMain equal
		// to 1 is returned, so any later entry also marked main is not considered.
		if (guardianEntities != null && guardianEntities.size() > 0) {

			Iterator<GuardianEntity> entityIterator = guardianEntities.iterator();

			while (entityIterator.hasNext()) {

				GuardianEntity item = entityIterator.next();

				if (1 == item.getIsMain()) {

					return item;
				}
			}
		}
		return null;
	}

	/**
	 * @param context 上下文
	 */
	public static void requestGuardianList(final Context context) {

		// Static variant that only rebuilds the shared guardianItems and touches no views, so any
		// Context will do; it stores the same fields as the screen's refresh.
		final NetworkChecker networkChecker = new NetworkChecker(context);

		// The request is sent only when Wi-Fi or mobile data is connected; otherwise a toast is
		// shown and guardianItems is not touched.
		if (networkChecker.isWifiConnected() || networkChecker.isMobileConnected()) {

			ServiceRequest serviceRequest = new ServiceRequest(context, RequestCode.ModuleType.USER_MANAGER,
					RequestCode.CommandType.GUARDIAN_LIST_QUERY);

			// The packet wraps the request with an empty string, and the bytes from its writer
			// become the raw POST body.
			CodedStringPacket mCodeStringPacket = new CodedStringPacket("", serviceRequest);
			byte[] bytes = mCodeStringPacket.getWriter().toByteArray();

			ByteArrayEntity entity = new ByteArrayEntity(bytes);

			HttpHelper.post(context, context.getResources().getString(R.string.url_user_manager), entity, null,

					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1, String arg2) {

							// An empty body is ignored silently: there is no error report and the
							// shared list stays as it was.
							if (!TextUtils.isEmpty(arg2)) {

								try {

									QueryGuardianResponseInfo responseInfo = JsonParser.fromJson(arg2,
											QueryGuardianResponseInfo.class);

									int state = responseInfo.getState();

									if (state == 1) {

										List<GuardianEntity> onLineGuardianList = responseInfo.getGuardianList();

										if (GalbsAllData.getAppConfig() != null) {

											// Both must be non-null before clear(), so a reply
											// without a list keeps the old guardianItems instead
											// of emptying them.
											if (GalbsAllData.getAppConfig().guardianItems != null && onLineGuardianList != null) {

												GalbsAllData.getAppConfig().guardianItems.clear();

												for (int i = 0; i < onLineGuardianList.size(); i++) {

													AppConfigration appConfigration = new AppConfigration();

													// JsonGuardian is an inner class, so each record
													// needs an enclosing AppConfigration instance; here
													// one is created on every iteration.
													AppConfigration.JsonGuardian jsonGuardian = appConfigration.new JsonGuardian();

													jsonGuardian.guardian = onLineGuardianList.get(i).getPhone();

													jsonGuardian.guardian_Time = onLineGuardianList.get(i).getServerTime();

													jsonGuardian.isMain = onLineGuardianList.get(i).getIsMain();

													jsonGuardian.cornet = onLineGuardianList.get(i).getCornet();

													jsonGuardian.headUrl = onLineGuardianList.get(i).getHeadUrl();

													jsonGuardian.nickName = onLineGuardianList.get(i).getNickName();

													GalbsAllData.getAppConfig().guardianItems.add(jsonGuardian);
												}
												// Called once after the whole list is rebuilt, so it
												// sees the complete new set, including the isMain
												// flags.
												Activity_login.updateMainGuardian(GalbsAllData.getAppConfig().guardianItems);
											}
										}

									} else {

										// Any state other than 1 goes to ErrorReporter with the
										// raw state code.
										ErrorReporter.report(context, TAG, state);
									}
								} catch (Exception e) {

									// Parse failures are only printed here; unlike the screen
									// refresh, no toast is shown.
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
							ErrorReporter.report(context, TAG, ErrorReporter.NETWORK_FAILURE);
						}
					}

			);

		} else {

			ToastUtils.show(context, context.getString(R.string.network_exception), Toast.LENGTH_SHORT);
		}
	}

	// 从主题属性读取默认头像图标
	private void loadIconAttr() {

		// Reads one theme attribute. getResourceId falls back to ic_launcher when the theme does
		// not define it, and recycle comes after the read because it hands the array back for
		// reuse.
		TypedArray typedArray = obtainStyledAttributes(new int[]{R.attr.call_center_personal_open_icon});
		iconResId = typedArray.getResourceId(0, R.drawable.ic_launcher);
		typedArray.recycle();
	}

	/**
	 * With the limit of 12: a null or empty list shows the full 12 and hides clear; a main
	 * guardian with 5 entries sees 7 plus the clear button; a non-main user, or a main one with 12
	 * or more, sees no count, only the clear button.
	 */
	private void updateCountView() {

		if (guardians == null) {

			countText.setVisibility(View.VISIBLE);

			String textCount = String.format(getString(R.string.count_of_also_add_guardian), "12");

			countText.setText(textCount);

			clearButton.setVisibility(View.GONE);

		} else if (guardians.size() == 0) {

			countText.setVisibility(View.VISIBLE);

			String textCount = String.format(getString(R.string.count_of_also_add_guardian), "12");

			countText.setText(textCount);

			clearButton.setVisibility(View.GONE);

		} else if (userConfig.isMainGuardian() && guardians.size() < 12) {

			countText.setVisibility(View.VISIBLE);

			// This branch needs at least one and fewer than 12 entries, so the remaining count is
			// always between 1 and 11.
			String textCount = "" + (12 - guardians.size());

			String formatString = String.format(getString(R.string.count_of_also_add_guardian), textCount);

			countText.setText(formatString);

			clearButton.setVisibility(View.VISIBLE);

		}
		else {

			countText.setVisibility(View.GONE);

			clearButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Must run after initViews, because clearButton is only assigned there; the add button is the
	 * inherited operationView.
	 */
	private void bindListeners() {

		// 添加按钮
		operationView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same rule as updateCountView: anyone may add while the list is null or empty;
				// otherwise only the main guardian may add, and only below 12. In the null case
				// the guardian_list extra is null.
				if ((guardians == null)
						|| (guardians != null && guardians.size() == 0)
						|| (userConfig.isMainGuardian() && guardians.size() < 12)) {

					Intent intent = new Intent(context, SetGuardianActivity.class);
					intent.putExtra("guardian_list", (Serializable) guardians);
					startActivity(intent);

				} else if (!userConfig.isMainGuardian()) {

					// A non-main user is told who the main guardian is, shown as nickName(phone);
					// if no entry has isMain 1, the click does nothing.
					GuardianEntity mainGuardian = findMainGuardian(guardians);

					if (mainGuardian != null) {

						String dialogTitle = getResources().getString(R.string.more_function_guradian);

						String dialogMessage = getResources().getString(R.string.no_permission_add_guardian_dialog_content);

						DialogHelper.showMessageDialogCancelable(GuardianListActivity.this, dialogTitle,
								String.format(dialogMessage, mainGuardian.getNickName() + "(" + mainGuardian.getPhone() + ")"), new View.OnClickListener() {
									@Override
									public void onClick(View view) {

										DialogHelper.dismissAllDialogs();
									}
								}, true);

					}
				} else {

					// Reached only by the main guardian when there are already 12 or more
					// guardians.
					ToastUtils.show(GuardianListActivity.this, GuardianListActivity.this.getResources().getString(R.string.reach_the_number_of_guardian_limit),
							2000);
				}

			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens ResetActivity with title_string set to 2; nothing here changes the list
				// directly, and the onResume refresh on return shows any change.
				Intent intent = new Intent(GuardianListActivity.this, ResetActivity.class);
				intent.putExtra("title_string", 2);
				startActivity(intent);
			}
		});
	}

	/**
	 * 刷新监护人列表
	 */
	private void refreshGuardianList() {

		NetworkChecker networkChecker = new NetworkChecker(context);

		if (networkChecker.isWifiConnected() || networkChecker.isMobileConnected()) {

			ServiceRequest serviceRequest = new ServiceRequest(context, RequestCode.ModuleType.USER_MANAGER,
					RequestCode.CommandType.GUARDIAN_LIST_QUERY);

			CodedStringPacket mCodeStringPacket = new CodedStringPacket("", serviceRequest);
			byte[] bytes = mCodeStringPacket.getWriter().toByteArray();

			ByteArrayEntity entity = new ByteArrayEntity(bytes);

			HttpHelper.post(context, context.getResources().getString(R.string.url_user_manager), entity, null,

					new TextHttpResponseHandler() {

						@Override
						public void onSuccess(int arg0, Header[] arg1, String arg2) {

							if (!TextUtils.isEmpty(arg2)) {

								try {

									QueryGuardianResponseInfo responseInfo = JsonParser.fromJson(arg2,
											QueryGuardianResponseInfo.class);

									int state = responseInfo.getState();

									if (state == 1) {

										// Assigned before any null check, so a successful reply
										// without a list leaves guardians null and the screen
										// falls back to the empty state.
										guardians = responseInfo.getGuardianList();

										if (GalbsAllData.getAppConfig() != null) {

											if (GalbsAllData.getAppConfig().guardianItems != null && guardians != null) {

												GalbsAllData.getAppConfig().guardianItems.clear();

												// One enclosing instance serves every inner
												// JsonGuardian record in this loop.
												AppConfigration appConfigration = new AppConfigration();

												for (int i = 0; i < guardians.size(); i++) {

													AppConfigration.JsonGuardian jsonGuardian = appConfigration.new JsonGuardian();
													jsonGuardian.guardian = guardians.get(i).getPhone();
													jsonGuardian.guardian_Time = guardians.get(i).getServerTime();
													jsonGuardian.isMain = guardians.get(i).getIsMain();
													//保存监护人短号、头像和昵称
													jsonGuardian.cornet = guardians.get(i).getCornet();
													jsonGuardian.headUrl = guardians.get(i).getHeadUrl();
													jsonGuardian.nickName = guardians.get(i).getNickName();

													GalbsAllData.getAppConfig().guardianItems.add(jsonGuardian);
												}

												Activity_login.updateMainGuardian(GalbsAllData.getAppConfig().guardianItems);
											}
										}

										if (guardians != null) {
											// Sorting comes after guardianItems is filled, so the
											// shared list keeps the server's order while the
											// screen uses GuardianEntity's natural order.
											Collections.sort(guardians);
											guardianAdapter = new GuardianAdapter(context, guardians, imageLoader, displayOptions,new AdapterCallback() {
											});
											// The list is clickable only with an adapter, so
											// onItemClick never runs while guardians is null.
											listView.setAdapter(guardianAdapter);
										} else {
											// No list: no stale rows stay to be tapped.
											listView.setAdapter(null);
										}
										// The count text and the clear button change only here,
										// after a successful reply; failures leave whatever was
										// shown before.
										updateCountView();

									} else {

										// For any state other than 1, guardians and the adapter
										// keep their previous values.
										ErrorReporter.report(context, TAG, state);
									}

								} catch (Exception e) {

									e.printStackTrace();
									// Unlike the static variant, a reply that cannot be read also
									// shows the user a long toast.
									ToastUtils.show(context, getString(R.string.server_data_abnormal), Toast.LENGTH_LONG);
								}
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {

							ErrorReporter.report(context, TAG, ErrorReporter.NETWORK_FAILURE);
						}
					}

			);

		} else {

			ToastUtils.show(context, getString(R.string.network_exception), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {

		inflater = LayoutInflater.from(context);

		// Inflated with no parent because onCreate passes rootView to setContentView itself.
		rootView = inflater.inflate(R.layout.activity_guardian_list, null);

		listView = (ListView) rootView.findViewById(R.id.activity_guardian_list);
		// The activity handles row taps itself through onItemClick.
		listView.setOnItemClickListener(this);

		countText = (TextView) rootView.findViewById(R.id.could_add_guardian_count);
		clearButton = (Button) rootView.findViewById(R.id.clear_guardian);

		// The inherited operationView becomes the add-guardian button that bindListeners wires up.
		operationView.setBackgroundResource(R.drawable.add_guardian_selector);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come before the builder, because both placeholders use iconResId.
		loadIconAttr();
		// Memory and disk caching are both off, so avatars are loaded again whenever rows display
		// them.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(iconResId)
				.showImageForEmptyUri(iconResId)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.build();

		// Order matters: initViews creates rootView and clearButton, setContentView shows
		// rootView, and bindListeners needs clearButton already set.
		initViews();

		setContentView(rootView);

		bindListeners();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent intent = new Intent();

		// position maps straight into guardians, because the adapter was built from this same
		// sorted list.
		intent.putExtra(guardianDetailKey, guardians.get(position));

		intent.putExtra(guardianNumKey, guardians.size());

		intent.setClass(GuardianListActivity.this, GuardianDetailActivity.class);

		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshing here instead of in onCreate reloads the list on first show and on every
		// return from the add, detail or reset screens.
		refreshGuardianList();

	}
}
