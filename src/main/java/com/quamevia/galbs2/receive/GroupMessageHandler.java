package com.quamevia.galbs2.receive;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.quamevia.galbs2.dao.MsgBeanGroup;
import com.quamevia.galbs2.dao.impl.MsgGroupDaoImpl;
import com.quamevia.galbs2.view.activity.ActivityChat;
import com.quamevia.galbs2.view.activity.ActivityGroupChat;
import com.quamevia.galbs2.view.activity.ActivityPrivateChat;

import org.apache.http.Header;

import java.io.File;

/**
 * Fetches the voice file of a group-mode chat message, marks it downloaded, then notifies of the
 * message and tells the open screen of its chat type (what 2).
 */
public class GroupMessageHandler {
	private static final String TAG = "GroupMessageHandler";
	private static GroupMessageHandler instance;
	private final Context context;

	private GroupMessageHandler(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized GroupMessageHandler getInstance(Context context) {
		if (instance == null) {
			instance = new GroupMessageHandler(context);
		}
		return instance;
	}

	public void handle(final MsgBeanGroup msg) {
		File target = MessageHandler.voiceFile(context, "group_" + msg.getId());
		MessageHandler.client.get(msg.getUrl(), new FileAsyncHttpResponseHandler(target) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				msg.setUrl(file.getAbsolutePath());
				msg.setMsgState(MsgBeanGroup.MsgState.SUCCESS);
				MsgGroupDaoImpl.getInstance().updateMsg(msg);
				PushNotifier.getInstance(context).notifyChat(context, msg.getSender(), msg.getMsgType());
				Handler screen = null;
				switch (msg.getMsgType()) {
					case 0:
						screen = msg.getSender().equals(ActivityChat.currentPhone) ? ActivityChat.handler : null;
						break;
					case 1:
						screen = msg.getSender().equals(ActivityPrivateChat.currentPhone) ? ActivityPrivateChat.handler : null;
						break;
					case 2:
						screen = ActivityGroupChat.handler;
						break;
				}
				if (screen != null) {
					Message message = Message.obtain();
					message.what = 2;
					message.obj = msg;
					screen.sendMessage(message);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				Log.w(TAG, "voice not fetched: " + msg.getUrl(), throwable);
			}
		});
	}
}
