/*
 * Lists the phones of one anti-harassment group received from GroupsSetActivity, and opens a
 * tapped phone in ActivityModifyAntiHarassmentGroupPhone. The static requestModifyPhone sends a
 * change and reports success to the handler its caller passes in. The static phonesHandler accepts
 * what 2 with the changed values, patches this screen's group object and repaints the list.
 * phonesHandler is set in onCreate and cleared in onDestroy.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.message.MessagePacket;
import com.quamevia.galbs2.message.RequestCode.CommandType;
import com.quamevia.galbs2.message.RequestCode.ModuleType;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.utils.CommandBuilder;
import com.quamevia.galbs2.utils.ErrorReporter;
import com.quamevia.galbs2.utils.GAlHttp;

import org.apache.http.Header;

/**
 * The phones of one anti-harassment group (the extra GroupsSetActivity.whiteListKey). A phone
 * opens ActivityModifyAntiHarassmentGroupPhone, which changes it through requestModifyPhone.
 */
public class GroupsPhonesActivity extends BaseSwipeBackActivity {
	private static final String TAG = "GroupsPhonesActivity";

	/**
	 * what 2: a phone of the group was changed; its data holds phone, oldPhone and phoneName.
	 */
	public static Handler phonesHandler;
	private AppConfigration.JsonWhiteList group;
	private ArrayAdapter<String> adapter;

	/**
	 * Changes a phone of a group (CARE_ANTIHARASSMENT_PHONE_MODIFY; SMS XGSJHM#old#name#phone#).
	 * The packet's type is modifyType (1 the phone changed, 2 only the name), its text the group
	 * and, with mode 2, its extra text the command. The handler gets what 1 when it is done.
	 */
	public static void requestModifyPhone(final Context context, int modifyType, int mode, String groupTitle,
			String oldPhone, String newPhone, String name, final Handler handler) {
		// The same command string serves as the SMS text for GAlHttp and as the packet's extra
		// text.
		String command = CommandBuilder.XGYXHM(oldPhone, name, newPhone);
		ServiceRequest request = new ServiceRequest(context, ModuleType.CARE, CommandType.CARE_ANTIHARASSMENT_PHONE_MODIFY);
		new GAlHttp(context.getString(R.string.url_care_manager), new MessagePacket(modifyType, mode, 0, groupTitle, command, request))
				.post(context, command, new GAlHttp.ResponseCallback() {
					@Override
					public void onSuccess(String content) {
						int state = JsonParser.fromJson(content, CommonResponse.class).getState();
						// Only state 1 sends what 1 to the caller's handler; any other state goes
						// to ErrorReporter.
						if (state == 1) {
							handler.sendEmptyMessage(1);
						} else {
							ErrorReporter.report(context, TAG, state);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
						// A failure with status GAlHttp.SMS_FALLBACK is not reported; other
						// failures are reported as NETWORK_FAILURE.
						if (statusCode != GAlHttp.SMS_FALLBACK) {
							ErrorReporter.report(context, TAG, ErrorReporter.NETWORK_FAILURE);
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);
		// The group arrives as a serializable extra under whiteListKey; its phones list backs both
		// the rows and the tap handler.
		group = (AppConfigration.JsonWhiteList) getIntent().getSerializableExtra(GroupsSetActivity.whiteListKey);
		setTitleText(group.title);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView phoneList = (ListView) findViewById(R.id.simple_list);
		phoneList.setAdapter(adapter);
		phoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GroupsPhonesActivity.this, ActivityModifyAntiHarassmentGroupPhone.class);
				intent.putExtra(GroupsSetActivity.whiteListKey, group);
				// The row position indexes group.phones directly, because showPhones adds rows in
				// list order.
				intent.putExtra(GroupsSetActivity.whiteListPhoneKey, group.phones.get(position));
				startActivity(intent);
			}
		});
		phonesHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages with any other what value are ignored.
				if (msg.what == 2) {
					for (AppConfigration.WhiteListPhones phone : group.phones) {
						// Every phone equal to oldPhone is rewritten, so repeated entries of the
						// old number all change; if none match, the list is only repainted.
						if (phone.phone.equals(msg.getData().getString("oldPhone"))) {
							phone.phone = msg.getData().getString("phone");
							phone.name = msg.getData().getString("phoneName");
						}
					}
					showPhones();
				}
			}
		};
		showPhones();
	}

	private void showPhones() {
		adapter.clear();
		for (AppConfigration.WhiteListPhones phone : group.phones) {
			adapter.add(getString(R.string.contact_row, phone.name, phone.phone));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static handler ends updates to this screen once it is destroyed.
		phonesHandler = null;
	}
}
