package com.selbenix.moudle.g19.bean;

/**
 * The options of one RFID card slot (table rfid): disarm and notice, each "0"/"1".
 */
public class RFIDBean {
	private String isDisarmingBoolean;
	private String isNoticeBoolean;

	public RFIDBean(String isDisarmingBoolean, String isNoticeBoolean) {
		this.isDisarmingBoolean = isDisarmingBoolean;
		this.isNoticeBoolean = isNoticeBoolean;
	}

	public String getIsDisarmingBoolean() {
		return isDisarmingBoolean;
	}

	public String getIsNoticeBoolean() {
		return isNoticeBoolean;
	}
}
