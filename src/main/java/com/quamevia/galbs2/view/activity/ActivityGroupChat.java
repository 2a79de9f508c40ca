package com.quamevia.galbs2.view.activity;

import android.os.Handler;

import com.quamevia.galbs2.utils.AppPreferences;

/**
 * The group chat (chat type 2) of the account's chat group: every member's messages.
 */
public class ActivityGroupChat extends ActivityChat {

	/**
	 * what 2: a new message; 8: logged in again.
	 */
	public static Handler handler;
	public static String currentGroupId;

	@Override
	protected int msgType() {
		return 2;
	}

	@Override
	protected String peer() {
		return null;
	}

	@Override
	protected String receiver() {
		return currentGroupId;
	}

	@Override
	protected void open(Handler screenHandler) {
		currentGroupId = AppPreferences.getInstance().getGroupId();
		handler = screenHandler;
	}

	@Override
	protected void close() {
		handler = null;
	}
}
