/*
 * Holds one followed watch's account record as a plain mutable object that PupilInfoDao copies
 * field by field to and from PUPIL_INFO rows. Two constructors fill every field: one takes an id
 * from the caller, and the other passes a null id so the database assigns it on insert. The
 * no-argument constructor is what the DAO uses before setting fields from a cursor. The boolean
 * and int fields default to false or 0 and map to NOT NULL columns, while the String fields may be
 * null.
 */
package com.quamevia.galbs2.dao;

/**
 * A watch the guardian follows. isCurrent marks the one chosen on log-in or activation.
 */
public class PupilInfo {

	/**
	 * Null before insert; PupilInfoDao.updateKeyAfterInsert then sets it to the row id.
	 */
	private Long id;
	private String phone;
	private String nickName;
	private String hdUrl;
	private String email;
	/**
	 * Stored as 1 or 0 in IS_CURRENT. This class does not enforce that only one record is marked
	 * current.
	 */
	private boolean isCurrent;
	private boolean isOnline;
	private String pwd;
	private boolean isTrack;
	private int bIsValidity;
	private int authorization;
	private String endValidTime;
	private String logoUrl;
	private String productName;
	private int localization;
	private String imsi;
	private String countryCode;

	/**
	 * PupilInfoDao.readEntity calls this and then sets every field from the cursor.
	 */
	public PupilInfo() {
	}

	/**
	 * Delegates with a null id, so inserting the object lets the database assign the key.
	 */
	public PupilInfo(String phone, String nickName, String hdUrl, String email, boolean isCurrent,
			boolean isOnline, String pwd, boolean isTrack, int bIsValidity, int authorization,
			String endValidTime, String logoUrl, String productName, int localization, String imsi,
			String countryCode) {
		this(null, phone, nickName, hdUrl, email, isCurrent, isOnline, pwd, isTrack, bIsValidity,
				authorization, endValidTime, logoUrl, productName, localization, imsi, countryCode);
	}

	/**
	 * Arguments follow the same order as the columns in PupilInfoDao, with id first.
	 */
	public PupilInfo(Long id, String phone, String nickName, String hdUrl, String email,
			boolean isCurrent, boolean isOnline, String pwd, boolean isTrack, int bIsValidity,
			int authorization, String endValidTime, String logoUrl, String productName,
			int localization, String imsi, String countryCode) {
		this.id = id;
		this.phone = phone;
		this.nickName = nickName;
		this.hdUrl = hdUrl;
		this.email = email;
		this.isCurrent = isCurrent;
		this.isOnline = isOnline;
		this.pwd = pwd;
		this.isTrack = isTrack;
		this.bIsValidity = bIsValidity;
		this.authorization = authorization;
		this.endValidTime = endValidTime;
		this.logoUrl = logoUrl;
		this.productName = productName;
		this.localization = localization;
		this.imsi = imsi;
		this.countryCode = countryCode;
	}

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getHdUrl() {
		return hdUrl;
	}
	public void setHdUrl(String hdUrl) {
		this.hdUrl = hdUrl;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public boolean getIsCurrent() {
		return isCurrent;
	}
	public void setIsCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}
	public boolean getIsOnline() {
		return isOnline;
	}
	public void setIsOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public boolean getIsTrack() {
		return isTrack;
	}
	public void setIsTrack(boolean isTrack) {
		this.isTrack = isTrack;
	}
	public int getBIsValidity() {
		return bIsValidity;
	}
	public void setBIsValidity(int bIsValidity) {
		this.bIsValidity = bIsValidity;
	}
	public int getAuthorization() {
		return authorization;
	}
	public void setAuthorization(int authorization) {
		this.authorization = authorization;
	}
	public String getEndValidTime() {
		return endValidTime;
	}
	public void setEndValidTime(String endValidTime) {
		this.endValidTime = endValidTime;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public int getLocalization() {
		return localization;
	}
	public void setLocalization(int localization) {
		this.localization = localization;
	}
	public String getImsi() {
		return imsi;
	}
	public void setImsi(String imsi) {
		this.imsi = imsi;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
