/*
 * Keeps alarm messages in the greenDAO database. It inserts them, lists a sender's unread ones,
 * deletes a sender's messages of one notify type, and marks a sender's unread ones read. Each call
 * fetches the DAO from the application's session again, so no DAO is held between calls.
 */
package com.quamevia.galbs2.dao.impl;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.AlarmMsg;
import com.quamevia.galbs2.dao.AlarmMsgDao;
import com.quamevia.galbs2.dao.AlarmMsgDao.Properties;

import java.util.List;

/**
 * Alarm messages pushed for the watches, by sender (the watch's phone).
 */
public class AlarmMsgDaoImpl {
	private static AlarmMsgDaoImpl instance;

	private AlarmMsgDaoImpl() {
	}

	/**
	 * Makes the single instance on first use; synchronized so that two threads cannot each create
	 * one.
	 */
	public static synchronized AlarmMsgDaoImpl getInstance() {
		if (instance == null) {
			instance = new AlarmMsgDaoImpl();
		}
		return instance;
	}

	private AlarmMsgDao getDao() {
		return GalbsApplication.getDaoSession().getAlarmMsgDao();
	}

	public void addMsg(AlarmMsg msg) {
		getDao().insert(msg);
	}

	/**
	 * Both conditions must hold: the sender matches and IsRead is false.
	 */
	public List<AlarmMsg> findUnReadMsgBySender(String sender) {
		return getDao().queryBuilder()
				.where(Properties.Sender.eq(sender), Properties.IsRead.eq(false)).list();
	}

	/** Deletes the sender's messages whose notifyType is type. */
	public void delMsgBySenderAndType(String sender, int type) {
		getDao().deleteInTx(getDao().queryBuilder()
				.where(Properties.Sender.eq(sender), Properties.NotifyType.eq(type)).list());
	}

	/**
	 * Loads the unread list first, then writes every changed row back in one transaction; with no
	 * unread messages there is nothing to update.
	 */
	public void setAllUnreadToReaded(String sender) {
		List<AlarmMsg> msgs = findUnReadMsgBySender(sender);
		for (AlarmMsg msg : msgs) {
			msg.setIsRead(true);
		}
		getDao().updateInTx(msgs);
	}
}
