package com.quamevia.galbs2.dao.impl;

import com.quamevia.galbs2.GalbsApplication;
import com.quamevia.galbs2.dao.PupilInfo;
import com.quamevia.galbs2.dao.PupilInfoDao;
import com.quamevia.galbs2.dao.PupilInfoDao.Properties;

import java.util.List;

/**
 * The watches stored on this phone. The current one is the row whose isCurrent is set.
 * The session is looked up on each call, so the instance can be made before the database opens.
 */
public class PupilInfoDaoImpl {
	private static PupilInfoDaoImpl instance;

	private PupilInfoDaoImpl() {
	}

	public static synchronized PupilInfoDaoImpl getInstance() {
		if (instance == null) {
			instance = new PupilInfoDaoImpl();
		}
		return instance;
	}

	private PupilInfoDao getDao() {
		return GalbsApplication.getDaoSession().getPupilInfoDao();
	}

	/** The current watch, or null. */
	public PupilInfo getCurrPupil() {
		return getDao().queryBuilder().where(Properties.IsCurrent.eq(true)).limit(1).unique();
	}

	/** Marks the stored watch with pupil's id current and every other one not current. */
	public void setCurrPupil(PupilInfo pupil) {
		List<PupilInfo> pupils = getDao().loadAll();
		for (PupilInfo p : pupils) {
			p.setIsCurrent(p.getId().equals(pupil.getId()));
		}
		getDao().updateInTx(pupils);
	}

	public PupilInfo findPupilByPhoneNum(String phone) {
		return getDao().queryBuilder().where(Properties.Phone.eq(phone)).limit(1).unique();
	}

	public void addPupil(PupilInfo pupil) {
		getDao().insert(pupil);
	}

	public void modifyPupil(PupilInfo pupil) {
		getDao().update(pupil);
	}

	/** Deletes the watches stored under phone; null (a phone that reports no number) names none. */
	public void deleteByPhoneNum(String phone) {
		if (phone != null) {
			getDao().deleteInTx(getDao().queryBuilder().where(Properties.Phone.eq(phone)).list());
		}
	}
}
