package com.quamevia.galbs2.receive;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.quamevia.galbs2.dao.MsgBean;
import com.quamevia.galbs2.dao.impl.MsgDaoImpl;
import com.quamevia.galbs2.view.activity.TalkActivity;

import org.apache.http.Header;

import java.io.File;

/**
 * Fetches the voice file of a chat message (group chat off) into the app's files, marks the
 * message downloaded and tells the open chat screen (TalkActivity, what 2).
 */
public class MessageHandler {
	private static final String TAG = "MessageHandler";
	static final AsyncHttpClient client = new AsyncHttpClient();
	private static MessageHandler instance;
	private final Context context;

	private MessageHandler(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized MessageHandler getInstance(Context context) {
		if (instance == null) {
			instance = new MessageHandler(context);
		}
		return instance;
	}

	public void handle(final MsgBean msg) {
		client.get(msg.getUrl(), new FileAsyncHttpResponseHandler(voiceFile(context, "msg_" + msg.getId())) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				msg.setUrl(file.getAbsolutePath());
				msg.setMsgState(MsgBean.MsgState.SUCCESS);
				MsgDaoImpl.getInstance().updateMsg(msg);
				if (TalkActivity.handler != null && msg.getSender().equals(TalkActivity.currentPhone)) {
					Message message = Message.obtain();
					message.what = 2;
					message.obj = msg;
					TalkActivity.handler.sendMessage(message);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				Log.w(TAG, "voice not fetched: " + msg.getUrl(), throwable);
			}
		});
	}

	/**
	 * Where a fetched voice message is kept.
	 */
	static File voiceFile(Context context, String name) {
		File dir = new File(context.getFilesDir(), "voice");
		dir.mkdirs();
		return new File(dir, name + ".amr");
	}
}
