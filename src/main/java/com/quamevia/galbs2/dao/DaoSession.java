/*
 * Builds one DAO of each of the seven entity types for a single database. Each DAO gets its own
 * copy of the config registered in DaoMaster, with the requested identity scope. Each DAO is
 * registered against its entity class, so the session's generic entity calls reach the right DAO.
 * The getters hand out these same DAO objects for as long as the session lives.
 */
package com.quamevia.galbs2.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per entity, each with its own identity scope.
 */
public class DaoSession extends AbstractDaoSession {

	private final AlarmMsgDao alarmMsgDao;
	private final PushMsgDao pushMsgDao;
	private final PupilInfoDao pupilInfoDao;
	private final TrackDao trackDao;
	private final EleFenceDao eleFenceDao;
	private final MsgBeanDao msgBeanDao;
	private final MsgBeanGroupDao msgBeanGroupDao;

	public DaoSession(Database db, IdentityScopeType type,
			Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);
		// Each DAO is built with this session, so entities it loads can reach the session.
		alarmMsgDao = new AlarmMsgDao(config(daoConfigMap, AlarmMsgDao.class, type), this);
		pushMsgDao = new PushMsgDao(config(daoConfigMap, PushMsgDao.class, type), this);
		pupilInfoDao = new PupilInfoDao(config(daoConfigMap, PupilInfoDao.class, type), this);
		trackDao = new TrackDao(config(daoConfigMap, TrackDao.class, type), this);
		eleFenceDao = new EleFenceDao(config(daoConfigMap, EleFenceDao.class, type), this);
		msgBeanDao = new MsgBeanDao(config(daoConfigMap, MsgBeanDao.class, type), this);
		msgBeanGroupDao = new MsgBeanGroupDao(config(daoConfigMap, MsgBeanGroupDao.class, type), this);

		// registerDao maps an entity class to its DAO; a missing line here would leave that entity
		// unknown to the session's generic calls.
		registerDao(AlarmMsg.class, alarmMsgDao);
		registerDao(PushMsg.class, pushMsgDao);
		registerDao(PupilInfo.class, pupilInfoDao);
		registerDao(Track.class, trackDao);
		registerDao(EleFence.class, eleFenceDao);
		registerDao(MsgBean.class, msgBeanDao);
		registerDao(MsgBeanGroup.class, msgBeanGroupDao);
	}

	private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
			Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
		// Cloning keeps each session's identity cache apart from other sessions made by the same
		// DaoMaster. get returns null for a class DaoMaster never registered, and clone then
		// throws NullPointerException.
		DaoConfig config = daoConfigMap.get(daoClass).clone();
		// type chooses the caching: Session keeps one object per key for this session, and None
		// caches nothing.
		config.initIdentityScope(type);
		return config;
	}

	public AlarmMsgDao getAlarmMsgDao() {
		return alarmMsgDao;
	}

	public PushMsgDao getPushMsgDao() {
		return pushMsgDao;
	}

	public PupilInfoDao getPupilInfoDao() {
		return pupilInfoDao;
	}

	public TrackDao getTrackDao() {
		return trackDao;
	}

	public EleFenceDao getEleFenceDao() {
		return eleFenceDao;
	}

	public MsgBeanDao getMsgBeanDao() {
		return msgBeanDao;
	}

	public MsgBeanGroupDao getMsgBeanGroupDao() {
		return msgBeanGroupDao;
	}
}
