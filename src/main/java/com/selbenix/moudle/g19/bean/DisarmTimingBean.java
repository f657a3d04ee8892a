/*
 * Keeps one arm/disarm timer as nine strings set once by the constructor; there are no setters, so
 * a changed timer needs a new bean. SetDisarmingTimingList shows the time followed by the mode: a
 * row with time "07:30" and mode "1" gets the arming label, and any other mode value gets
 * disarming.
 */
package com.selbenix.moudle.g19.bean;

/**
 * One arm/disarm timer slot (table disarmtiming): time "HH:mm", the seven day flags and the mode ("1" arm, "0" disarm).
 */
public class DisarmTimingBean {
	private String disarmTimingString;
	private String monBoolean;
	private String tueBoolean;
	private String wedBoolean;
	private String thursBoolean;
	private String friBoolean;
	private String saturBoolean;
	private String sunBoolean;
	private String isDisarmingBoolean;

	/**
	 * The seven day flags run Monday through Sunday in parameter order, between the time and the
	 * mode.
	 */
	public DisarmTimingBean(String disarmTimingString, String monBoolean, String tueBoolean, String wedBoolean,
			String thursBoolean, String friBoolean, String saturBoolean, String sunBoolean,
			String isDisarmingBoolean) {
		this.disarmTimingString = disarmTimingString;
		this.monBoolean = monBoolean;
		this.tueBoolean = tueBoolean;
		this.wedBoolean = wedBoolean;
		this.thursBoolean = thursBoolean;
		this.friBoolean = friBoolean;
		this.saturBoolean = saturBoolean;
		this.sunBoolean = sunBoolean;
		this.isDisarmingBoolean = isDisarmingBoolean;
	}

	public String getDisarmTimingString() {
		return disarmTimingString;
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

	public String getIsDisarmingBoolean() {
		return isDisarmingBoolean;
	}
}
