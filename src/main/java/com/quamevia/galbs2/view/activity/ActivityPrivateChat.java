package com.quamevia.galbs2.view.activity;

import android.os.Handler;

/**
 * A private chat (chat type 1) with a friend of the watch, whose phone comes as the extra "phone".
 */
public class ActivityPrivateChat extends ActivityChat {

	/**
	 * what 2: a new message; 8: logged in again.
	 */
	public static Handler handler;
	public static String currentPhone;

	@Override
	protected int msgType() {
		return 1;
	}

	@Override
	protected String peer() {
		return currentPhone;
	}

	@Override
	protected void open(Handler screenHandler) {
		currentPhone = getIntent().getStringExtra("phone");
		handler = screenHandler;
	}

	@Override
	protected void close() {
		handler = null;
	}
}
