/*
 * The chat tab of the message centre: it keeps the base list and refresh, and shows only messages
 * whose notify type equals VOICE_TALK's code.
 */
package com.quamevia.galbs2.view.activity;

import android.os.Handler;

import com.quamevia.galbs2.dao.AlarmMsg;
import com.quamevia.galbs2.message.RequestCode.CommandType;

/**
 * 消息中心 - 聊天: the chat messages the watch sent.
 */
public class ActivityChatList extends ActivityAlarmDetail {
    public static Handler handler;

    /**
     * Stores the handler in this class's own static field, so a push can refresh this tab alone.
     */
    @Override
    protected void setHandler(Handler h) {
        handler = h;
    }

    @Override
    protected boolean accepts(AlarmMsg msg) {
        return msg.getNotifyType() == CommandType.VOICE_TALK.getCode();
    }
}
