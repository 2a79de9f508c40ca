/*
 * Stores chat messages in the greenDAO database, split by chat kind (msgType), through a DAO taken
 * from the application session on each call. Messages are inserted, updated, wiped together, or
 * listed for one chat by date.
 */
package com.quamevia.galbs2.dao.impl;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.MsgBeanGroup;
import com.quamevia.galbs2.dao.MsgBeanGroupDao;
import com.quamevia.galbs2.dao.MsgBeanGroupDao.Properties;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * Chat messages kept when group chat is on.
 */
public class MsgGroupDaoImpl {
	private static MsgGroupDaoImpl instance;

	private MsgGroupDaoImpl() {
	}

	public static synchronized MsgGroupDaoImpl getInstance() {
		if (instance == null) {
			instance = new MsgGroupDaoImpl();
		}
		return instance;
	}

	private MsgBeanGroupDao getDao() {
		return GalbsApplication.getDaoSession().getMsgBeanGroupDao();
	}

	public void addMsg(MsgBeanGroup msg) {
		getDao().insert(msg);
	}

	public void clearMsgs() {
		getDao().deleteAll();
	}

	/** The messages of one chat (msgType 0, 1, 2), oldest first; a null sender takes every sender. */
	public List<MsgBeanGroup> findMsgs(int msgType, String sender) {
		QueryBuilder<MsgBeanGroup> query = getDao().queryBuilder()
				.where(Properties.MsgType.eq(msgType));
		// A second where is ANDed with the msgType condition, so msgType 2 with sender X lists
		// only X's messages in that chat.
		if (sender != null) {
			query.where(Properties.Sender.eq(sender));
		}
		return query.orderAsc(Properties.Date).list();
	}

	public void updateMsg(MsgBeanGroup msg) {
		getDao().update(msg);
	}
}
