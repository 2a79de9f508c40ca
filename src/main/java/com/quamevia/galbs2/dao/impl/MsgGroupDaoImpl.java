package com.quamevia.galbs2.dao.impl;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.MsgBeanGroup;
import com.quamevia.galbs2.dao.MsgBeanGroupDao;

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
}
