package com.selbenix.moudle.g19.bean;

/**
 * The message text of one RFID card slot (table rfidmess).
 */
public class RFIDMessBean {
	private String messString;

	public RFIDMessBean(String messString) {
		this.messString = messString;
	}

	public String getMessString() {
		return messString;
	}
}
