package com.quamevia.galbs2.receive;

import android.content.Context;

/**
 * 推送设置: one per application, taken by PushReceiver when a push arrives.
 */
public class PushSettings {

	private static PushSettings instance;

	public static synchronized PushSettings getInstance(Context context) {
		if (instance == null) {
			instance = new PushSettings();
		}
		return instance;
	}
}
