/*
 * Builds the text commands as static helpers that share no state: each method writes a fixed
 * keyword first, then its arguments in order, and ends every field, the last one too, with '#'.
 * Arguments go in through String.format's %s, so ints print as decimals, doubles as
 * Double.toString and a null as the word null. A value that itself contains '#' is not escaped, so
 * it adds an extra field to the string. The keyword written is the one in the format string, and
 * for some methods it differs from the method name.
 */
package com.quamevia.galbs2.utils;

import com.quamevia.galbs2.dao.EleFence;

/**
 * 命令创建者，指令各字段以#分隔
 */
public class CommandBuilder {

	/**
	 * The keyword written here is KQJZ, not the method name: KQFTP(3, 10) yields "KQJZ#3#10#".
	 */
	public static String KQFTP(int shutter_number, int delay_time) {
		String format = "KQJZ#%s#%s#";
		String command = String.format(format, shutter_number, delay_time);
		return command;
	}

	public static String GBFTL() {
		// With no %s in the format, String.format returns the text unchanged, so the result is the
		// literal "GBFTL#"; the same holds for every no-argument builder that calls it.
		String format = "GBFTL#";
		String command = String.format(format);
		return command;
	}

	/**
	 * Overloaded with the no-argument PZJK below; this one adds a single field, so PZJK(720) gives
	 * "PZJK#720#", while PZJK() gives "PZJK#".
	 */
	public static String PZJK(int resolution) {
		String format = "PZJK#%s#";
		String command = String.format(format, resolution);
		return command;
	}
	
	public static String LYFD(int resolution){
		String format = "LYFD#%s#";
		String command = String.format(format,resolution);
		return command;
	}

	public static String YCGJ() {
		String format = "YCGJ#";
		String command = String.format(format);
		return command;
	}

	public static String CZSB() {
		String format = "CZSB#";
		String command = String.format(format);
		return command;
	}

	public static String DYSD() {
		String format = "DYSD#";
		String command = String.format(format);
		return command;
	}

	public static String DYPH() {
		String format = "DYPH#";
		String command = String.format(format);
		return command;
	}

	public static String DYXN() {
		String format = "DYXN#";
		String command = String.format(format);
		return command;
	}

	public static String CZMM() {
		String format = "CZMM#";
		String command = String.format(format);
		return command;
	}

	public static String GBKGJ() {
		String format = "GBKGJ#";
		String command = String.format(format);
		return command;
	}

	public static String PZJK() {
		String format = "PZJK#";
		String command = String.format(format);
		return command;
	}

	public static String LYJK() {
		String format = "LYJK#";
		String command = String.format(format);
		return command;
	}

	public static String YYJK() {
		String format = "YYJK#";
		String command = String.format(format);
		return command;
	}

	public static String GBDLBJ() {
		// Commands with no fields are returned as literals without going through String.format.
		return "GBDLBJ#";
	}

	public static String KQDLBJ() {
		return "KQDLBJ#";
	}

	public static String GBTBSJ() {
		return "GBTBSJ#";
	}

	public static String DW() {
		return "DW#";
	}

	public static String KQFTL() {
		return "KQFTL#";
	}

	public static String GBJZ() {
		return "GBJZ#";
	}

	public static String KQSM() {
		return "KQSM#";
	}

	public static String SZSJHM(String name, String phone) {
		// The keyword is XZSJHM, followed by name then phone: ("a", "123") becomes
		// "XZSJHM#a#123#".
		String format = "XZSJHM#%s#%s#";
		String command = String.format(format, name, phone);
		return command;
	}

	public static String XGYXHM(String number, String name, String phone) {
		// number comes before name and phone, and the keyword is XGSJHM.
		String format = "XGSJHM#%s#%s#%s#";
		String command = String.format(format, number, name, phone);
		return command;
	}

	public static String SCYXHM(String name, String phone) {
		String format = "SCSJHM#%s#%s#";
		String command = String.format(format, name, phone);
		return command;
	}

	public static String SCHM(String number) {
		String format = "SCHM#%s#";
		String command = String.format(format, number);
		return command;
	}

	public static String XGBMD(String nick_name, String sex, String date_of_birth, String contact_number,
			String qq_number) {
		String format = "XGBMD#%s#%s#%s#%s#%s#";
		String command = String.format(format, nick_name, sex, date_of_birth, contact_number, qq_number);
		return command;
	}

	public static String GBSM() {
		return "GBSM#";
	}

	public static String GBGJ() {
		return "GBGJ#";
	}

	/**
	 * type is an int printed in decimal between title and longitude; longitude comes before
	 * latitude here, and both are copied in as the given strings.
	 */
	public static String XZRC(String title, int type, String longitude, String latitude, String alertType) {
		String format = "XZRC#%s#%s#%s#%s#%s#";
		String command = String.format(format, title, type, longitude, latitude, alertType);
		return command;
	}

	public static String XGXY(int day, int hour, int min, int time, String type) {
		// Five fields in the order day, hour, min, time, type; KQXY below writes the same layout
		// under its own keyword.
		String format = "XGXY#%s#%s#%s#%s#%s#";
		String command = String.format(format, day, hour, min, time, type);
		return command;
	}

	public static String KQXY(int day, int hour, int min, int time, String type) {
		String format = "KQXY#%s#%s#%s#%s#%s#";
		String command = String.format(format, day, hour, min, time, type);
		return command;
	}

	public static String KQGJ(int intervalTime, int startHour, int endHour) {
		String format = "KQGJ#%s#%s#%s#";
		String command = String.format(format, intervalTime, startHour, endHour);
		return command;
	}

	public static String GBTW() {
		return "GBTW#";
	}

	public static String KQTW(double latitude, double longitude, String title) {
		String format = "KQTW#%s#%s#%s#";
		// Latitude goes before longitude, each printed by Double.toString: (22.5, 113.9, "h")
		// gives "KQTW#22.5#113.9#h#".
		String command = String.format(format, latitude, longitude, title);
		return command;
	}

	public static String GBJB() {
		return "GBJB#";
	}

	public static String KQJB(String type) {
		String format = "KQJB#%s#";
		String command = String.format(format, type);
		return command;
	}

	public static String KQTBSJ(String title) {
		String format = "KQTBSJ#%s#";
		String command = String.format(format, title);
		return command;
	}

	/**
	 * @param whatint
	 *            0、关闭 1、开启
	 */
	public static String HYKG(int whatint) {
		String format = "HYKG#%s#";
		String command = String.format(format, whatint);
		return command;
	}

	public static String CKTQ(String content) {
		String format = "CKTQ#%s#";
		String command = String.format(format, content);
		return command;
	}

	public static String JBJSFS(int operlevel) {
		// Built by concatenation instead of format but with the same shape: JBJSFS(2) returns
		// "JBJSFS#2#".
		String opera = String.valueOf(operlevel);
		return "JBJSFS#" + opera + "#";
	}

	public static String SZHM(String number, String phone) {
		String format = "SZHM#%s#%s#";
		String command = String.format(format, number, phone);
		return command;
	}

	/**
	 * 电子围栏
	 */
	public static String XZWL(EleFence eleFence) {
		String format = "XZWL#%s#%s#%s#%s#%s#%s#%s#";
		// Seven fields taken from the fence in this order: title, lon, lat, fence type, alert
		// type, alert time, radius. A null eleFence throws NullPointerException at the first
		// getter.
		String command = String.format(format, eleFence.getTitle(), eleFence.getLon(), eleFence.getLat(),
				eleFence.getFenceType(), eleFence.getAlertType(), eleFence.getAlertTime(), eleFence.getRadius());
		return command;
	}

	public static String SCFZMC(String eleFenceid) {
		String format = "SCFZMC#%s#";
		String command = String.format(format, eleFenceid);
		return command;
	}

	/**
	 * 修改围栏
	 */
	public static String XGWL(String eleFenceid, EleFence eleFence) {
		String format = "XGWL#%s#%s#%s#%s#%s#%s#%s#%s#";
		// Same fields as XZWL with eleFenceid inserted second, right after title, which makes
		// eight.
		String command = String.format(format, eleFence.getTitle(), eleFenceid, eleFence.getLon(), eleFence.getLat(),
				eleFence.getFenceType(), eleFence.getAlertType(), eleFence.getAlertTime(), eleFence.getRadius());
		return command;
	}

	public static String KQKGJ(String mode, String value) {
		String format = "KQKGJ#%s#%s#";
		String command = String.format(format, mode, value);
		return command;

	}

	public static String GBFSR(String content) {
		String format = "GBFSR#%s#";
		String command = String.format(format, content);
		return command;
	}

	public static String KQFSR(String mode) {
		String format = "KQFSR#%s#";
		String command = String.format(format, mode);
		return command;
	}

	public static String XGJB(String level) {
		String format = "XGJB#%s#";
		String command = String.format(format, level);
		return command;
	}

	public static String SZKGJ(String monitor, String sos) {
		String format = "SZKGJ#%s#%s#";
		String command = String.format(format, monitor, sos);
		return command;
	}

	public static String RESETTCD() {
		return "RESETTCD#";
	}

	public static String SCWL(String data) {
		String format = "SCWL#%s#";
		String command = String.format(format, data);
		return command;
	}

	public static String SCRC(String data) {
		String format = "SCRC#%s#";
		String command = String.format(format, data);
		return command;
	}

	public static String SCLXR(String data) {
		String format = "SCLXR#%s#";
		String command = String.format(format, data);
		return command;
	}

	public static String deleteContact(String data) {
		// Produces exactly the same string as SCLXR for the same data.
		String format = "SCLXR#%s#";
		String command = String.format(format, data);
		return command;
	}

	public static String SJDJY(String account) {

		String format = "SJDJY#%s#";
		String command = String.format(format, account);
		return command;
	}

	public static String XGRC(String id, String title, int type, String longitude, String latitude,
			String alertType) {
		// Same layout as XZRC with id added as the first field.
		String format = "XGRC#%s#%s#%s#%s#%s#%s#";
		String command = String.format(format, id, title, type, longitude, latitude, alertType);
		return command;
	}

	public static String XZFZMC(String title, String value, String startTime, String endTime) {
		String format = "XZFZMC#%s#%s#%s#%s#";
		String command = String.format(format, title, value, startTime, endTime);
		return command;
	}

	public static String SZLXR(String number, String name, String phone, String extra, int type) {
		// type is the last field and is printed as an int.
		String format = "SZLXR#%s#%s#%s#%s#%s#";
		String command = String.format(format, number, name, phone, extra, type);
		return command;
	}

	public static String XGTW(double latitude, double longitude, String title) {
		String format = "XGTW#%s#%s#%s#";
		// Same field order as KQTW: latitude first, then longitude, then title.
		String command = String.format(format, latitude, longitude, title);
		return command;
	}

	public static String FSXL(String number, String content) {
		String format = "FSXL#%s#%s#";
		String command = String.format(format, number, content);
		return command;
	}

	public static String GBXY() {
		return "GBXY#";
	}
}
