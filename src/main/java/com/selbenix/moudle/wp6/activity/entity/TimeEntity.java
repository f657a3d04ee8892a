package com.selbenix.moudle.wp6.activity.entity;

/**
 * One timer slot as read from the device: time, week bits (index 0 status, 1..7 Sunday..Monday),
 * enable flag and the raw hex it was decoded from.
 */
public class TimeEntity {

	private boolean enable;
	private String hour;
	private String minute;
	private String week;
	private String cmdHex;
	private int socketNum;

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMinute() {
		return minute;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getCmdHex() {
		return cmdHex;
	}

	public void setCmdHex(String cmdHex) {
		this.cmdHex = cmdHex;
	}

	public int getSocketNum() {
		return socketNum;
	}

	public void setSocketNum(int socketNum) {
		this.socketNum = socketNum;
	}
}
