package com.selbenix.moudle.w18.bean;

import java.io.Serializable;

/**
 * One timed arm/disarm window: arm at startHour:startMinute, disarm at endtHour:endMinute. The
 * times are the hex tokens of the device record ("08", "30"). xingqi holds 7 day flags, index 0
 * for seven down to index 6 for one; repeateDays is the text shown for them.
 */
public class TimingDisarmBean implements Serializable {
	private String startHour;
	private String startMinute;
	private String endtHour;
	private String endMinute;
	private String xingqi;
	private String repeateDays;

	public String getStartHour() {
		return startHour;
	}

	public void setStartHour(String startHour) {
		this.startHour = startHour;
	}

	public String getStartMinute() {
		return startMinute;
	}

	public void setStartMinute(String startMinute) {
		this.startMinute = startMinute;
	}

	public String getEndtHour() {
		return endtHour;
	}

	public void setEndtHour(String endtHour) {
		this.endtHour = endtHour;
	}

	public String getEndMinute() {
		return endMinute;
	}

	public void setEndMinute(String endMinute) {
		this.endMinute = endMinute;
	}

	public String getXingqi() {
		return xingqi;
	}

	public void setXingqi(String xingqi) {
		this.xingqi = xingqi;
	}

	public String getRepeateDays() {
		return repeateDays;
	}

	public void setRepeateDays(String repeateDays) {
		this.repeateDays = repeateDays;
	}
}
