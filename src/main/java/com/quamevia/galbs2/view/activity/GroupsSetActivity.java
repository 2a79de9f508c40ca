/*
 * Lists the watch's anti-harassment groups by title and opens GroupsPhonesActivity for the tapped
 * group. The list is fetched in onResume, not onCreate, so coming back from a group's phones
 * screen reloads it from the server. Each successful fetch replaces the groups field. Its order
 * matches the adapter rows that the tap handler indexes by position.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.message.CodedStringPacket;
import com.quamevia.galbs2.message.RequestCode.CommandType;
import com.quamevia.galbs2.message.RequestCode.ModuleType;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.utils.ErrorReporter;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 防骚扰 (MainMenuPresenter, NO_CALL): the watch's anti-harassment (white-list) groups, fetched
 * with CARE_ANTIHARASSMENT_LIST_INQUIRE each time the screen shows. A group opens its phones.
 */
public class GroupsSetActivity extends BaseSwipeBackActivity {
	private static final String TAG = "GroupsSetActivity";

	/**
	 * Extra keys of a group (JsonWhiteList) and of one of its phones (WhiteListPhones).
	 */
	public static String whiteListKey = "white_list";
	/**
	 * Public static extra keys; GroupsPhonesActivity reads the group with whiteListKey and passes
	 * a group and one phone on with both keys.
	 */
	public static String whiteListPhoneKey = "white_list_phone";

	private ArrayAdapter<String> adapter;
	/**
	 * Starts empty and is replaced whole by each successful fetch, in the same order as the
	 * adapter rows.
	 */
	private List<AppConfigration.JsonWhiteList> groups = new ArrayList<AppConfigration.JsonWhiteList>();

	private static class WhiteListResp extends CommonResponse {
		List<AppConfigration.JsonWhiteList> items;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);
		setTitleRes(R.string.groups_title);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView groupList = (ListView) findViewById(R.id.simple_list);
		groupList.setAdapter(adapter);
		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GroupsSetActivity.this, GroupsPhonesActivity.class);
				// The whole group object is passed as a serializable extra.
				intent.putExtra(whiteListKey, groups.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		ServiceRequest request = new ServiceRequest(this, ModuleType.CARE, CommandType.CARE_ANTIHARASSMENT_LIST_INQUIRE);
		CodedStringPacket packet = new CodedStringPacket("", request);
		HttpHelper.post(this, getString(R.string.url_care_manager),
				new ByteArrayEntity(packet.getWriter().toByteArray()), null, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						WhiteListResp resp = JsonParser.fromJson(responseString, WhiteListResp.class);
						if (resp.getState() == 1) {
							// The adapter is cleared and refilled from the new list, so row
							// positions keep matching groups.
							groups = resp.items;
							adapter.clear();
							for (AppConfigration.JsonWhiteList group : groups) {
								adapter.add(group.title);
							}
						} else {
							// On any state other than 1, or on a network failure, the previous
							// list stays on screen.
							ErrorReporter.report(GroupsSetActivity.this, TAG, resp.getState());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						ErrorReporter.report(GroupsSetActivity.this, TAG, ErrorReporter.NETWORK_FAILURE);
					}
				});
	}
}
