/*
 * Carries one zone's four settings as read-only strings fixed at construction. SetDefenceList
 * turns the type code into a list index by subtracting one, so "3" picks the third type; it treats
 * an empty type as not set.
 */
package com.selbenix.moudle.g19.bean;

/**
 * The attributes of one zone (table defence): zone type "1"-"8", alarm type "1"-"7", NO/NC "0"/"1", sound "1"/"0".
 */
public class DefenceBean {
	private String defenceTypeString;
	private String callTypeString;
	private String nOorNCBoolean;
	private String isCallBoolean;

	public DefenceBean(String defenceTypeString, String callTypeString, String nOorNCBoolean, String isCallBoolean) {
		this.defenceTypeString = defenceTypeString;
		this.callTypeString = callTypeString;
		this.nOorNCBoolean = nOorNCBoolean;
		this.isCallBoolean = isCallBoolean;
	}

	public String getDefenceTypeString() {
		return defenceTypeString;
	}

	public String getCallTypeString() {
		return callTypeString;
	}

	public String getnOorNCBoolean() {
		return nOorNCBoolean;
	}

	public String getIsCallBoolean() {
		return isCallBoolean;
	}
}
