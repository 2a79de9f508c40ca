/*
 * Carries the fields of an update-check reply: state, server time, an int upgrade flag, the new
 * version's name and number, notes, a download URL, a size and a check code. The fields are public
 * and the getters only return them. The one constructor needs all nine values, so there is no
 * no-argument constructor.
 */
package com.quamevia.galbs2.entity;

import java.io.Serializable;

public class CheckUpdateResponse implements Serializable {

	/**
	 * int state, String serverTime, int isCanUpgrade, String newVersionName,
	 *  String newVersionNum,String upgradeInfo,String upgradeUrl, int appSize,
	 * String checkCode
	 *  
	 */
	private static final long serialVersionUID = -3689484251145540154L;
	/**
	 * Every field is an int or a String; the upgrade flag is an int that callers compare, not a
	 * boolean.
	 */
	public int state;
	public String serverTime;
	public int isCanUpgrade;
	public String newVersionName;
	public String newVersionNum;
	public String upgradeInfo;
	public String upgradeUrl;
	public int appSize;
	public String checkCode;

	
	
	
	



	/**
	 * @param state
	 * @param serverTime
	 * @param isCanUpgrade
	 * @param newVersionName
	 * @param newVersionNum
	 * @param upgradeInfo
	 * @param upgradeUrl
	 * @param appSize
	 * @param checkCode
	 */
	public CheckUpdateResponse(int state, String serverTime, int isCanUpgrade,
			String newVersionName, String newVersionNum, String upgradeInfo,
			String upgradeUrl, int appSize, String checkCode) {
		super();
		this.state = state;
		this.serverTime = serverTime;
		this.isCanUpgrade = isCanUpgrade;
		this.newVersionName = newVersionName;
		this.newVersionNum = newVersionNum;
		this.upgradeInfo = upgradeInfo;
		this.upgradeUrl = upgradeUrl;
		this.appSize = appSize;
		this.checkCode = checkCode;
	}
	
	/**
	 * A static accessor that returns the class's serialVersionUID constant.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	public int getAppSize() {
		return appSize;
	}
	public String getCheckCode() {
		return checkCode;
	}
	public int getIsCanUpgrade() {
		return isCanUpgrade;
	}
	public String getNewVersionName() {
		return newVersionName;
	}
	public String getNewVersionNum() {
		return newVersionNum;
	}
	public String getServerTime() {
		return serverTime;
	}
	public int getState() {
		return state;
	}
	public String getUpgradeInfo() {
		return upgradeInfo;
	}
	public String getUpgradeUrl() {
		return upgradeUrl;
	}



}
