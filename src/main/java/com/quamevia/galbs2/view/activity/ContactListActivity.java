/*
 * Shows the watch's contacts as name-and-phone rows. onCreate first paints whatever ContactDaoImpl
 * already holds, then calls requestContactList. That method posts a coded packet carrying the
 * account, stores a successful reply in ContactDaoImpl and signals the open screen through the
 * static handler, which repaints from the store. requestContactList is public and static, so it
 * can run while no screen is open. The handler is null before onCreate and after onDestroy, and
 * the callback checks for that.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.impl.ContactDaoImpl;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.message.CodedStringPacket;
import com.quamevia.galbs2.message.RequestCode.CommandType;
import com.quamevia.galbs2.message.RequestCode.ModuleType;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.ErrorReporter;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import java.util.List;

/**
 * The watch's contacts (its phones and its friends), fetched with CONTACT_LIST_QUERY.
 */
public class ContactListActivity extends BaseSwipeBackActivity {
	private static final String TAG = "ContactListActivity";

	/**
	 * what 1: the contacts were fetched again. Null while the screen is closed.
	 */
	private static Handler handler;
	private ArrayAdapter<String> adapter;

	private static class ContactListResp extends CommonResponse {
		List<ContactDaoImpl.Contact> items;
	}

	/**
	 * Fetches the watch's contacts into ContactDaoImpl and refreshes the open screen.
	 */
	public static void requestContactList(final Context context) {
		ServiceRequest request = new ServiceRequest(context, ModuleType.USER_MANAGER, CommandType.CONTACT_LIST_QUERY);
		// The packet body is the logged-in account taken from AppPreferences.
		CodedStringPacket packet = new CodedStringPacket(AppPreferences.getInstance().getAccount(), request);
		HttpHelper.post(context, context.getString(R.string.url_user_manager),
				new ByteArrayEntity(packet.getWriter().toByteArray()), null, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						ContactListResp resp = JsonParser.fromJson(responseString, ContactListResp.class);
						// State 1 means success; any other state goes to ErrorReporter and leaves
						// the stored contacts unchanged.
						if (resp.getState() == 1) {
							ContactDaoImpl.getInstance().saveContacts(resp.items);
							// With no screen open, only the store is updated; the next onCreate
							// shows the new contacts when it paints from the store.
							if (handler != null) {
								handler.sendEmptyMessage(1);
							}
						} else {
							ErrorReporter.report(context, TAG, resp.getState());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						ErrorReporter.report(context, TAG, ErrorReporter.NETWORK_FAILURE);
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);
		setTitleRes(R.string.contact_title);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.simple_list)).setAdapter(adapter);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				showContacts();
			}
		};
		// Paints the stored contacts at once, before the network reply arrives, and repaints when
		// what 1 comes in.
		showContacts();
		requestContactList(this);
	}

	private void showContacts() {
		// Clearing first makes each repaint replace the rows instead of appending a second copy of
		// every contact.
		adapter.clear();
		for (ContactDaoImpl.Contact contact : ContactDaoImpl.getInstance().getContacts()) {
			adapter.add(getString(R.string.contact_row, contact.name, contact.phone));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static handler stops a late reply from messaging a destroyed screen; the
		// store is still updated.
		handler = null;
	}
}
