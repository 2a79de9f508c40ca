package com.quamevia.galbs2.view.activity;

import android.os.Handler;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.MsgBeanGroup;
import com.quamevia.galbs2.dao.impl.MsgGroupDaoImpl;
import com.quamevia.galbs2.message.MessagePacket;
import com.quamevia.galbs2.message.Packable;
import com.quamevia.galbs2.message.RequestCode.CommandType;
import com.quamevia.galbs2.message.RequestCode.ModuleType;
import com.quamevia.galbs2.message.ServiceRequest;
import com.quamevia.galbs2.utils.AppPreferences;

/**
 * The chat with the watch while group chat is on (opened from TalkListActivity): the stored
 * group-mode messages of chat type 0 from the watch. A text goes out as a VOICE_TALK MessagePacket
 * of the chat type, with the receiver as its extra text.
 */
public class ActivityChat extends TalkActivity {

	/**
	 * what 2: a new message; 8: logged in again.
	 */
	public static Handler handler;
	public static String currentPhone;

	/**
	 * The chat type of MsgBeanGroup: 0 with the watch, 1 private, 2 the group.
	 */
	protected int msgType() {
		return 0;
	}

	/**
	 * The phone this chat is with, or null for the group.
	 */
	protected String peer() {
		return currentPhone;
	}

	protected String receiver() {
		return peer();
	}

	@Override
	protected void open(Handler screenHandler) {
		currentPhone = getIntent().hasExtra("phone") ? getIntent().getStringExtra("phone")
				: AppPreferences.getInstance().getAccount();
		handler = screenHandler;
	}

	@Override
	protected void close() {
		handler = null;
	}

	@Override
	protected void loadMsgs() {
		adapter.clear();
		voices.clear();
		for (MsgBeanGroup msg : MsgGroupDaoImpl.getInstance().findMsgs(msgType(), peer())) {
			switch (msg.getRcvType()) {
				case RECV_VOICE:
					addVoiceRow(msg.getNickName(), msg.getRecLen(),
							msg.getMsgState() == MsgBeanGroup.MsgState.SUCCESS, msg.getUrl());
					break;
				case RECV_LOCATION:
					addRow(msg.getNickName(), getString(R.string.chat_location, msg.getContent()), null);
					break;
				default:
					addRow(msg.getNickName(), msg.getContent(), null);
					break;
			}
		}
	}

	@Override
	protected Packable buildPacket(String text) {
		return new MessagePacket(msgType(), 2, 0, text, receiver(),
				new ServiceRequest(this, ModuleType.USER_MANAGER, CommandType.VOICE_TALK));
	}
}
