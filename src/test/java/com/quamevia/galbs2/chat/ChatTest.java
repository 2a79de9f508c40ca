/*
 * Robolectric tests of the chat screens against a StandInServer. Each test starts the server
 * through StandIn.start, drives one activity (the talk screen, the group chat, the contacts or the
 * chat list), then checks the server store, the local DAOs and the ListView rows. sendAndReceive
 * is the shared step: it types and sends a text, waits for the "Sent." toast, and then hands the
 * pushes the server queued to PushReceiver. tearDown stops the server, so every test must assign
 * server before anything can fail.
 */
package com.quamevia.galbs2.chat;

import static com.quamevia.galbs2.chat.StandIn.await;
import static com.quamevia.galbs2.chat.StandIn.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.EditText;
import android.widget.ListView;

import com.quamevia.galbs2.R;
import com.quamevia.galbs2.dao.MsgBean;
import com.quamevia.galbs2.dao.MsgBeanGroup;
import com.quamevia.galbs2.dao.impl.MsgDaoImpl;
import com.quamevia.galbs2.dao.impl.MsgGroupDaoImpl;
import com.quamevia.galbs2.message.RequestCode.CommandType;
import com.quamevia.galbs2.receive.PushReceiver;
import com.quamevia.galbs2.view.activity.ActivityGroupChat;
import com.quamevia.galbs2.view.activity.ActivityPrivateChat;
import com.quamevia.galbs2.view.activity.ContactListActivity;
import com.quamevia.galbs2.view.activity.TalkActivity;
import com.quamevia.galbs2.view.activity.TalkListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Date;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Assigned by each test from StandIn.start and stopped in tearDown.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private ListView sendAndReceive(TalkActivity chat, String text) throws Exception {
        ((EditText) chat.findViewById(R.id.talk_input)).setText(text);
        chat.findViewById(R.id.talk_send).performClick();
        // Waiting for the toast before deliverPushes means the server's queue is drained only
        // after the send has completed.
        await(() -> "Sent.".equals(ShadowToast.getTextOfLatestToast()));
        StandIn.deliverPushes(server);
        return (ListView) chat.findViewById(R.id.talk_msg_list);
    }

    /** Job 1: a text goes to the watch (VOICE_TALK); what the watch answers is stored and listed. */
    @Test
    public void talkSendsAndListsStoredMessages() throws Exception {
        server = StandIn.start("");
        ListView list = sendAndReceive(Robolectric.buildActivity(TalkActivity.class).setup().get(), "hello");
        // The server keeps the sent text as the first entry of the watch's "messages" list.
        assertEquals("hello", server.getStore().list(server.getStore().watch(StandIn.WATCH), "messages")
                .get(0).getAsJsonObject().get("content").getAsString());
        // Two rows are expected once the delivered pushes have been handled; the location line
        // must be one of them.
        await(() -> rows(list).size() == 2);
        assertTrue(rows(list).contains("Location: Futian, Shenzhen"));

        // A text from the watch is kept and shown too.
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(PushReceiver.ACTION_BASE)
                .putExtra("detail", "{\"respType\": " + CommandType.VOICE_TALK.getCode() + ", \"sender\": \""
                        + StandIn.WATCH + "\", \"speakType\": 0, \"content\": \"on my way\"}"));
        // The hand-built detail imitates a watch push: respType VOICE_TALK and speakType 0. Its
        // row appears only after the receiver's work reaches the list through the main looper, so
        // the test waits for it.
        await(() -> rows(list).contains("on my way"));
    }

    /** Job 2: the group chat shows a new message (what 2) and reloads after a log-in (what 8). */
    @Test
    public void groupChatShowsNewAndReloadedMessages() throws Exception {
        // The group id "g1" is stored with the account, which the group chat needs.
        server = StandIn.start("g1");
        ListView list = sendAndReceive(Robolectric.buildActivity(ActivityGroupChat.class).setup().get(), "hi all");
        await(() -> rows(list).contains("Tom: Voice message, 1 s"));
        MsgGroupDaoImpl.getInstance().addMsg(new MsgBeanGroup(new Date(), 2, MsgBeanGroup.RcvMsgType.RECV_TEXT,
                MsgBeanGroup.MsgState.SUCCESS, "Amy", "13900139001", "see you", 0, null, null, false, "g1"));
        // Handler message 8 makes the screen reload, so the row written straight into
        // MsgGroupDaoImpl above shows up without any push.
        ActivityGroupChat.handler.sendEmptyMessage(8);
        await(() -> rows(list).contains("Amy: see you"));
    }

    /** Job 3: a voice message is fetched from the stand-in, marked downloaded, and plays when tapped. */
    @Test
    public void voiceIsFetchedAndPlays() throws Exception {
        server = StandIn.start("");
        TalkActivity chat = Robolectric.buildActivity(TalkActivity.class).setup().get();
        ListView list = sendAndReceive(chat, "hello");
        await(() -> rows(list).contains("Voice message, 1 s"));
        MsgBean voice = null;
        // Keeps the last voice message among the watch's messages. If there is none, voice stays
        // null and the next line throws.
        for (MsgBean msg : MsgDaoImpl.getInstance().findMsgsBySender(StandIn.WATCH)) {
            voice = msg.getRcvType() == MsgBean.RcvMsgType.RECV_VOICE ? msg : voice;
        }
        assertEquals(MsgBean.MsgState.SUCCESS, voice.getMsgState());
        // A non-empty file at the message's URL shows that the voice was really fetched to local
        // storage.
        assertTrue(new File(voice.getUrl()).length() > 0);
        // Robolectric's ShadowMediaPlayer plays only sources that have media info registered; this
        // one is given a length of 1000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getUrl()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The row is found by its text, and its adapter position is clicked.
        list.performItemClick(null, rows(list).indexOf("Voice message, 1 s"), 0);
        // The private player field is read through StandIn.field.
        assertTrue(((MediaPlayer) StandIn.field(chat, TalkActivity.class, "player")).isPlaying());
    }

    /** Job 4: the watch's contacts are listed, and its friends become private chats in the chat list. */
    @Test
    public void contactsListedAndFriendsChat() throws Exception {
        server = StandIn.start("g1");
        ListView contacts = (ListView) Robolectric.buildActivity(ContactListActivity.class).setup().get()
                .findViewById(R.id.simple_list);
        await(() -> rows(contacts).contains("Lily (13700137000)"));
        // Exactly two contact rows are expected, one of them the contact checked above.
        assertEquals(2, rows(contacts).size());
        TalkListActivity chats = Robolectric.buildActivity(TalkListActivity.class).setup().get();
        ListView chatList = (ListView) chats.findViewById(R.id.simple_list);
        // Tapping the friend's row should start ActivityPrivateChat with the friend's number in
        // the "phone" extra.
        chatList.performItemClick(null, rows(chatList).indexOf("Lily"), 0);
        Intent chat = shadowOf(chats).getNextStartedActivity();
        assertEquals(ActivityPrivateChat.class.getName(), chat.getComponent().getClassName());
        assertEquals("13700137000", chat.getStringExtra("phone"));
    }
}
