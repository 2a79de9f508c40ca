/*
 * Robolectric tests of the DAO singletons over the app's DaoSession. They cover alarm messages
 * kept per sender, pupils found by phone number and made current, and chat messages of both kinds
 * stored and then cleared. Each test writes through an Impl singleton, then calls detachAll on the
 * matching generated DAO so that the following reads load rows from the database instead of cached
 * entities.
 */
package com.quamevia.galbs2.dao;

import static org.junit.Assert.*;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.impl.AlarmMsgDaoImpl;
import com.quamevia.galbs2.dao.impl.MsgDaoImpl;
import com.quamevia.galbs2.dao.impl.MsgGroupDaoImpl;
import com.quamevia.galbs2.dao.impl.PupilInfoDaoImpl;
import com.quamevia.galbs2.message.RequestCode.CommandType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	/**
	 * Gives every pupil the same shape, with only the id, phone and nick name varying. A null id
	 * adds a new row, and an existing id lets modifyPupil update that row.
	 */
	private static PupilInfo pupil(Long id, String phone, String nickName) {
		return new PupilInfo(id, phone, nickName, "", "", true, true, "pwd", false, 1, 2, "", "", "",
				0, "imsi" + phone, "86");
	}

	/** ActivityMsg closing: a watch's chat alarms go, its others are read; another watch's stay unread. */
	@Test
	public void alarmsPerWatch() {
		AlarmMsgDaoImpl alarms = AlarmMsgDaoImpl.getInstance();
		int talk = CommandType.VOICE_TALK.getCode();
		// Sender "111" gets two unread alarms, one of them of type VOICE_TALK, and sender "222"
		// gets one.
		alarms.addMsg(new AlarmMsg(new Date(), 1, "111", "sos", 0, 1, false));
		alarms.addMsg(new AlarmMsg(new Date(), 2, "111", "chat", 0, talk, false));
		alarms.addMsg(new AlarmMsg(new Date(), 3, "222", "fence", 0, 1, false));
		assertEquals(2, alarms.findUnReadMsgBySender("111").size());

		// Deleting the VOICE_TALK alarm before marking the rest read leaves "111" with one read
		// alarm, the sos, while "222" keeps its unread one.
		alarms.delMsgBySenderAndType("111", talk);
		alarms.setAllUnreadToReaded("111");
		assertTrue(alarms.findUnReadMsgBySender("111").isEmpty());
		assertEquals(1, alarms.findUnReadMsgBySender("222").size());

		AlarmMsgDao dao = GalbsApplication.getDaoSession().getAlarmMsgDao();
		// detachAll drops the cached entities, so the query below returns values read back from
		// the table.
		dao.detachAll();
		List<AlarmMsg> left = dao.queryBuilder().where(AlarmMsgDao.Properties.Sender.eq("111")).list();
		assertEquals(1, left.size());
		assertEquals("sos", left.get(0).getRespMsg());
		assertTrue(left.get(0).getIsRead());
	}

	/** Log-in as Activity_login does it: add or modify the watch found by phone, make it current. */
	@Test
	public void pupilFoundByPhoneAndMadeCurrent() {
		PupilInfoDaoImpl pupils = PupilInfoDaoImpl.getInstance();
		// No pupil is current before any has been added.
		assertNull(pupils.getCurrPupil());
		for (String phone : new String[] {"111", "222"}) {
			PupilInfo p = pupil(null, phone, "kid");
			assertNull(pupils.findPupilByPhoneNum(phone));
			pupils.addPupil(p);
			// Each pupil becomes current in turn, so "222", added last, is the current one when
			// the loop ends.
			pupils.setCurrPupil(p);
		}
		assertEquals("222", pupils.getCurrPupil().getPhone());

		// Reusing the stored id makes modifyPupil rename the "111" row instead of adding a second
		// one.
		PupilInfo again = pupil(pupils.findPupilByPhoneNum("111").getId(), "111", "renamed");
		pupils.modifyPupil(again);
		pupils.setCurrPupil(again);
		GalbsApplication.getDaoSession().getPupilInfoDao().detachAll();
		assertEquals("renamed", pupils.getCurrPupil().getNickName());
		assertEquals("86", pupils.getCurrPupil().getCountryCode());
		// Making "111" current clears the flag on "222".
		assertFalse(pupils.findPupilByPhoneNum("222").getIsCurrent());

		// Deleting the current pupil leaves no pupil current, while the other row stays stored.
		pupils.deleteByPhoneNum("111");
		assertNull(pupils.getCurrPupil());
		assertNotNull(pupils.findPupilByPhoneNum("222"));
	}

	/** PushReceiver stores chat messages (both modes); log-in's re-init clears them. */
	@Test
	public void chatMessagesStoredAndCleared() {
		// A fixed timestamp lets the date be compared exactly after it has been read back.
		Date date = new Date(1500000000000L);
		MsgDaoImpl.getInstance().addMsg(new MsgBean(date, MsgBean.RcvMsgType.RECV_LOCATION,
				MsgBean.MsgState.SUCCESS, "111", "street", 0, "url", "1.5,2.5", false));
		MsgGroupDaoImpl.getInstance().addMsg(new MsgBeanGroup(date, 2,
				MsgBeanGroup.RcvMsgType.RECV_VOICE, MsgBeanGroup.MsgState.VOICE_UN_DOWNLOAD, "kid",
				"111", null, 7, "voice.amr", null, false, "imsi"));

		DaoSession session = GalbsApplication.getDaoSession();
		session.getMsgBeanDao().detachAll();
		session.getMsgBeanGroupDao().detachAll();
		// Index 0 is the only row written above.
		MsgBean msg = session.getMsgBeanDao().loadAll().get(0);
		assertEquals(MsgBean.RcvMsgType.RECV_LOCATION, msg.getRcvType());
		assertEquals("1.5,2.5", msg.getLatLon());
		assertEquals(date, msg.getDate());
		MsgBeanGroup group = session.getMsgBeanGroupDao().loadAll().get(0);
		assertEquals(MsgBeanGroup.MsgState.VOICE_UN_DOWNLOAD, group.getMsgState());
		assertEquals(7, group.getRecLen());
		assertEquals("imsi", group.getBIMSI());

		MsgDaoImpl.getInstance().clearMsgs();
		MsgGroupDaoImpl.getInstance().clearMsgs();
		// clearMsgs on both singletons empties both tables, so the two counts add up to 0.
		assertEquals(0, session.getMsgBeanDao().count() + session.getMsgBeanGroupDao().count());
	}
}
