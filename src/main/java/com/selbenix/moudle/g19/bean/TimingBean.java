/*
 * Keeps one appliance timer as ten strings set once in the constructor, with getters only. The
 * socket number is text and is not checked here against the 20 sockets that SetSmartsocket names,
 * so a caller that needs a number must parse it.
 */
package com.selbenix.moudle.g19.bean;

/**
 * One appliance timer slot (table timing): socket, time "HH:mm", the seven day flags and on/off, flags "0"/"1".
 */
public class TimingBean {
	private String socketNumString;
	private String timeString;
	private String monBoolean;
	private String tueBoolean;
	private String wedBoolean;
	private String thursBoolean;
	private String friBoolean;
	private String saturBoolean;
	private String sunBoolean;
	private String isOpenBoolean;

	/**
	 * Parameter order is socket, time, Monday to Sunday, then the on/off flag. Because every
	 * parameter is a String, an argument in the wrong place still compiles.
	 */
	public TimingBean(String socketNumString, String timeString, String monBoolean, String tueBoolean,
			String wedBoolean, String thursBoolean, String friBoolean, String saturBoolean, String sunBoolean,
			String isOpenBoolean) {
		this.socketNumString = socketNumString;
		this.timeString = timeString;
		this.monBoolean = monBoolean;
		this.tueBoolean = tueBoolean;
		this.wedBoolean = wedBoolean;
		this.thursBoolean = thursBoolean;
		this.friBoolean = friBoolean;
		this.saturBoolean = saturBoolean;
		this.sunBoolean = sunBoolean;
		this.isOpenBoolean = isOpenBoolean;
	}

	public String getSocketNumString() {
		return socketNumString;
	}

	public String getTimeString() {
		return timeString;
	}

	public String getMonBoolean() {
		return monBoolean;
	}

	public String getTueBoolean() {
		return tueBoolean;
	}

	public String getWedBoolean() {
		return wedBoolean;
	}

	public String getThursBoolean() {
		return thursBoolean;
	}

	public String getFriBoolean() {
		return friBoolean;
	}

	public String getSaturBoolean() {
		return saturBoolean;
	}

	public String getSunBoolean() {
		return sunBoolean;
	}

	public String getIsOpenBoolean() {
		return isOpenBoolean;
	}
}
