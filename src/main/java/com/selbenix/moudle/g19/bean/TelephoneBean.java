/*
 * Holds one phone slot as five strings fixed at construction; only getters exist, so an edit needs
 * a new bean.
 */
package com.selbenix.moudle.g19.bean;

/**
 * One alarm phone slot (table phone): the number and four "0"/"1" flags.
 */
public class TelephoneBean {
	private String telephoneString;
	private String callTelephonBoolean;
	private String rFIDNoticeBoolean;
	private String callMessBoolean;
	private String cIDBoolean;

	/**
	 * The number comes first, then the flags callTelephon, rFIDNotice, callMess and cID in that
	 * order. Every parameter is a String, so a swapped argument still compiles.
	 */
	public TelephoneBean(String telephoneString, String callTelephonBoolean, String rFIDNoticeBoolean,
			String callMessBoolean, String cIDBoolean) {
		this.telephoneString = telephoneString;
		this.callTelephonBoolean = callTelephonBoolean;
		this.rFIDNoticeBoolean = rFIDNoticeBoolean;
		this.callMessBoolean = callMessBoolean;
		this.cIDBoolean = cIDBoolean;
	}

	public String getTelephoneString() {
		return telephoneString;
	}

	public String getCallTelephonBoolean() {
		return callTelephonBoolean;
	}

	public String getrFIDNoticeBoolean() {
		return rFIDNoticeBoolean;
	}

	public String getCallMessBoolean() {
		return callMessBoolean;
	}

	public String getcIDBoolean() {
		return cIDBoolean;
	}
}
