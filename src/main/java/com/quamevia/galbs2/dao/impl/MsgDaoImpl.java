/*
 * Stores chat messages in the greenDAO database through a DAO taken from the application session
 * on each call. Messages can be inserted, updated, wiped together, or listed for one sender by
 * date.
 */
package com.quamevia.galbs2.dao.impl;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.MsgBean;
import com.quamevia.galbs2.dao.MsgBeanDao;
import com.quamevia.galbs2.dao.MsgBeanDao.Properties;

import java.util.List;

/**
 * Chat messages kept when group chat is off.
 */
public class MsgDaoImpl {
	private static MsgDaoImpl instance;

	private MsgDaoImpl() {
	}

	public static synchronized MsgDaoImpl getInstance() {
		if (instance == null) {
			instance = new MsgDaoImpl();
		}
		return instance;
	}

	private MsgBeanDao getDao() {
		return GalbsApplication.getDaoSession().getMsgBeanDao();
	}

	public void addMsg(MsgBean msg) {
		getDao().insert(msg);
	}

	/**
	 * Removes every stored message, of all senders.
	 */
	public void clearMsgs() {
		getDao().deleteAll();
	}

	/** The messages of one sender, oldest first. */
	public List<MsgBean> findMsgsBySender(String sender) {
		return getDao().queryBuilder().where(Properties.Sender.eq(sender)).orderAsc(Properties.Date).list();
	}

	/**
	 * Writes back a message that is already stored, matched by its row key.
	 */
	public void updateMsg(MsgBean msg) {
		getDao().update(msg);
	}
}
