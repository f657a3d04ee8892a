package com.selbenix.moudle.wm7.entity;

/**
 * One point of a report: the hour or day it covers, its trigger count and the count as shown.
 */
public class ReportEntity {
	private String date;
	private int value;
	private int type;
	private int sensorNum;
	private String formatValue;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSensorNum(int sensorNum) {
		this.sensorNum = sensorNum;
	}

	public String getFormatValue() {
		return formatValue;
	}

	public void setFormatValue(String formatValue) {
		this.formatValue = formatValue;
	}
}
