/*
 * Rebuilds its chat list on every onResume, keeping parallel lists of titles and the Intents they
 * open, so a tap starts chats.get(position). The watch row appears only when the user's own phone
 * is among the guardians in GalbsAllData's config. The group row always appears, followed by one
 * row for each contact of type 1.
 */
package com.quamevia.galbs2.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.impl.ContactDaoImpl;
import com.quamevia.galbs2.entity.AppConfigration;
import com.quamevia.galbs2.entity.GalbsAllData;
import com.quamevia.galbs2.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The chats of group mode (MainMenuPresenter, CHAT): the watch (for its guardians), the group and
 * each friend of the watch among its contacts. The title bar's operation opens the contacts.
 */
public class TalkListActivity extends BaseSwipeBackActivity {

	private ArrayAdapter<String> adapter;
	private final List<Intent> chats = new ArrayList<Intent>();

	/**
	 * Whether the phone is one of the current watch's guardians.
	 */
	public static boolean containsPhone(String phone) {
		AppConfigration config = GalbsAllData.getAppConfig();
		// When the settings are not loaded yet or have no guardian list, the phone is treated as
		// not a guardian.
		if (config == null || config.guardianItems == null) {
			return false;
		}
		for (AppConfigration.JsonGuardian guardian : config.guardianItems) {
			// Entries with a null phone are skipped, and a null argument never matches.
			if (guardian.guardian != null && guardian.guardian.equals(phone)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the watch's friend function is on; the caller checks that the settings are loaded.
	 */
	public static boolean hasFriends() {
		// Only the value 1 counts as on; any other value means off.
		return GalbsAllData.getAppConfig().isFriend == 1;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list);
		setTitleRes(R.string.chat_list_title);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView chatList = (ListView) findViewById(R.id.simple_list);
		chatList.setAdapter(adapter);
		chatList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(chats.get(position));
			}
		});
		// operationView is inherited and may be null; without it, the screen has no shortcut to
		// the contacts.
		if (operationView != null) {
			operationView.setText(R.string.contact_title);
			operationView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(TalkListActivity.this, ContactListActivity.class));
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both lists are cleared on each resume so that contacts or guardians changed elsewhere
		// show on return, and so the two lists stay aligned.
		adapter.clear();
		chats.clear();
		AppPreferences prefs = AppPreferences.getInstance();
		if (containsPhone(prefs.getMyPhone())) {
			// The watch chat is keyed by the account number, while friend chats use each contact's
			// phone.
			addChat(getString(R.string.chat_with_watch), new Intent(this, ActivityChat.class).putExtra("phone", prefs.getAccount()));
		}
		addChat(getString(R.string.chat_group), new Intent(this, ActivityGroupChat.class));
		for (ContactDaoImpl.Contact contact : ContactDaoImpl.getInstance().getContacts()) {
			if (contact.type == 1) {
				addChat(contact.name, new Intent(this, ActivityPrivateChat.class).putExtra("phone", contact.phone));
			}
		}
	}

	private void addChat(String name, Intent chat) {
		adapter.add(name);
		chats.add(chat);
	}
}
