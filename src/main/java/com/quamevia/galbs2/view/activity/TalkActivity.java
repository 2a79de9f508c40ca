/*
 * Lists one watch's messages and sends it text. onCreate builds the list and the send button, then
 * open puts the screen's handler and the chat number into the static fields that pushes read, and
 * loadMsgs fills the rows; messages 2 and 8 rebuild them. addRow fills adapter and voices in step,
 * so row n's voice file is voices.get(n). Subclasses change the target through open, the rows
 * through addRow or addVoiceRow, and the packet through buildPacket.
 */
package com.quamevia.galbs2.view.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.quamevia.commons.http.HttpHelper;
import com.quamevia.commons.util.JsonParser;
import com.quamevia.galbs2.R;
import com.quamevia.galbs2.base.BaseSwipeBackActivity;
import com.quamevia.galbs2.dao.MsgBean;
import com.quamevia.galbs2.dao.impl.MsgDaoImpl;
import com.quamevia.galbs2.entity.CommonResponse;
import com.quamevia.galbs2.message.CodedStringPacket;
import com.quamevia.galbs2.message.Packable;
import com.quamevia.galbs2.message.RequestCode.CommandType;
import com.quamevia.galbs2.message.RequestCode.ModuleType;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.utils.AppPreferences;
import com.quamevia.galbs2.utils.ErrorReporter;
import com.quamevia.galbs2.utils.ToastUtils;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 对讲: the chat with the watch while group chat is off. It lists the messages stored from the
 * watch (voice messages, which a tap plays, and shared positions) and sends the watch a text with
 * VOICE_TALK. ActivityChat and its subclasses are this screen for the chats of group mode.
 */
public class TalkActivity extends BaseSwipeBackActivity {
	private static final String TAG = "TalkActivity";

	/**
	 * what 2: a new message; 8: logged in again. Both reload the list. Null while the screen is closed.
	 */
	public static Handler handler;
	/**
	 * The watch this screen talks with.
	 */
	public static String currentPhone;

	protected EditText input;
	protected ArrayAdapter<String> adapter;
	/**
	 * The fetched voice file of each row, null for a row without one.
	 */
	protected final List<String> voices = new ArrayList<String>();
	private MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk);
		setTitleRes(R.string.chat_title);
		input = (EditText) findViewById(R.id.talk_input);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView msgList = (ListView) findViewById(R.id.talk_msg_list);
		msgList.setAdapter(adapter);
		msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// voices runs parallel to the adapter rows, so the tapped position gives that
				// row's file; text and location rows hold null, which play ignores.
				play(voices.get(position));
			}
		});
		findViewById(R.id.talk_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is sent as typed; send returns at once on empty text, and the box is
				// cleared only after the server answers with state 1.
				send(input.getText().toString());
			}
		});
		open(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2 || msg.what == 8) {
					loadMsgs();
				}
			}
		});
		loadMsgs();
	}

	/**
	 * Makes this screen the one that pushes for its chat go to.
	 */
	protected void open(Handler screenHandler) {
		// The account number becomes currentPhone, which loadMsgs reads, so open must run before
		// the first load.
		currentPhone = AppPreferences.getInstance().getAccount();
		handler = screenHandler;
	}

	protected void close() {
		handler = null;
	}

	protected void loadMsgs() {
		// Both lists are cleared together so they stay the same length; each push triggers a full
		// rebuild.
		adapter.clear();
		voices.clear();
		for (MsgBean msg : MsgDaoImpl.getInstance().findMsgsBySender(currentPhone)) {
			if (msg.getRcvType() == MsgBean.RcvMsgType.RECV_VOICE) {
				// A voice message whose state is not yet SUCCESS shows the loading text and gets
				// no file, so tapping it does nothing until a later reload.
				addVoiceRow(null, msg.getRecLen(), msg.getMsgState() == MsgBean.MsgState.SUCCESS, msg.getUrl());
			} else if (msg.getRcvType() == MsgBean.RcvMsgType.RECV_TEXT) {
				addRow(null, msg.getContent(), null);
			} else {
				// Any kind other than voice or text is shown as a shared location, with the
				// content filled into the location string.
				addRow(null, getString(R.string.chat_location, msg.getContent()), null);
			}
		}
	}

	protected void addVoiceRow(String nickName, int recLen, boolean fetched, String file) {
		addRow(nickName, getString(fetched ? R.string.chat_voice : R.string.chat_voice_loading, recLen),
				fetched ? file : null);
	}

	protected void addRow(String nickName, String text, String voiceFile) {
		// With a nickname the row reads 'name: text'; this screen passes null, so its rows show
		// the text alone.
		adapter.add(nickName == null ? text : nickName + ": " + text);
		voices.add(voiceFile);
	}

	protected Packable buildPacket(String text) {
		// The typed text goes into a CodedStringPacket under VOICE_TALK; subclasses override this
		// method to send a different packet.
		return new CodedStringPacket(text, new ServiceRequest(this, ModuleType.USER_MANAGER, CommandType.VOICE_TALK));
	}

	private void send(String text) {
		if (TextUtils.isEmpty(text)) {
			return;
		}
		HttpHelper.post(this, getString(R.string.url_user_manager),
				new ByteArrayEntity(buildPacket(text).getWriter().toByteArray()), null, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						int state = JsonParser.fromJson(responseString, CommonResponse.class).getState();
						// State 1 clears the input and confirms with a toast; any other state goes
						// to ErrorReporter and the text is kept.
						if (state == 1) {
							input.setText("");
							ToastUtils.show(TalkActivity.this, R.string.chat_sent);
						} else {
							ErrorReporter.report(TalkActivity.this, TAG, state);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						ErrorReporter.report(TalkActivity.this, TAG, ErrorReporter.NETWORK_FAILURE);
					}
				});
	}

	private void play(String file) {
		if (file == null) {
			return;
		}
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(file);
			// Preparation is synchronous on the main thread before starting; each tap releases the
			// previous player, which stops its playback.
			player.prepare();
			player.start();
		} catch (IOException e) {
			ToastUtils.show(this, R.string.chat_voice_play_failure);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static handler so pushes stop reaching the closed screen.
		close();
		if (player != null) {
			player.release();
		}
	}
}
