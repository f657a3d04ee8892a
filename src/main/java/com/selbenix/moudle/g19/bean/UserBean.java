/*
 * Holds a profile as 22 strings. Only the name has no setter; it is fixed by one of two
 * constructors. The host number and password come either from the three-argument constructor or
 * from later setters. SlotList builds a bean from the name alone, passes it to DBUtil.selectUser,
 * and reads the host number and password from the bean that call returns, so the one-argument form
 * serves as a lookup key. Every field not given to the constructor stays null until its setter
 * runs.
 */
package com.selbenix.moudle.g19.bean;

/**
 * A locally stored host profile: name, host number, admin password and the host settings (table user).
 */
public class UserBean {
	private String userString;
	private String hostnumString;
	private String passwordString;
	/**
	 * A second password kept apart from passwordString, with its own getter and setter; setting
	 * one never changes the other.
	 */
	private String userpassworString;
	private String cIDnumString;
	/**
	 * Volumes, call length and delays are text, so any numeric range must be enforced where they
	 * are entered or parsed.
	 */
	private String soundvolumeString;
	private String callvolumeString;
	private String calltimelengthString;
	private String delaycallString;
	private String delayarmString;
	private String vibrateString;
	/**
	 * Fields named ...Boolean are still Strings, so a check must use equals rather than ==.
	 */
	private String messreplyBoolean;
	private String nonoticeString;
	private String armnoticeBoolean;
	private String disarmimgnoticeBoolean;
	private String staynoticeBoolean;
	private String unupdownloadBoolean;
	/**
	 * Disarming, stay and arming are three separate fields, so nothing here keeps only one of them
	 * set at a time.
	 */
	private String disarmingBoolean;
	private String stayBoolean;
	private String armingBoolean;
	/**
	 * Date and time are plain strings, with no format enforced here.
	 */
	private String dateString;
	private String timeString;

	/**
	 * Sets only the name and leaves the other 21 fields null, which suits a lookup key.
	 */
	public UserBean(String userString) {
		this.userString = userString;
	}

	/**
	 * Sets the name, host number and password; the 19 remaining settings stay null until set.
	 */
	public UserBean(String userString, String hostnumString, String passwordString) {
		this.userString = userString;
		this.hostnumString = hostnumString;
		this.passwordString = passwordString;
	}

	public String getUserString() {
		return userString;
	}

	public String getHostnumString() {
		return hostnumString;
	}

	public void setHostnumString(String hostnumString) {
		this.hostnumString = hostnumString;
	}

	public String getPasswordString() {
		return passwordString;
	}

	public void setPasswordString(String passwordString) {
		this.passwordString = passwordString;
	}

	public String getUserpassworString() {
		return userpassworString;
	}

	public void setUserpassworString(String userpassworString) {
		this.userpassworString = userpassworString;
	}

	public String getcIDnumString() {
		return cIDnumString;
	}

	public void setcIDnumString(String cIDnumString) {
		this.cIDnumString = cIDnumString;
	}

	public String getSoundvolumeString() {
		return soundvolumeString;
	}

	public void setSoundvolumeString(String soundvolumeString) {
		this.soundvolumeString = soundvolumeString;
	}

	public String getCallvolumeString() {
		return callvolumeString;
	}

	public void setCallvolumeString(String callvolumeString) {
		this.callvolumeString = callvolumeString;
	}

	public String getCalltimelengthString() {
		return calltimelengthString;
	}

	public void setCalltimelengthString(String calltimelengthString) {
		this.calltimelengthString = calltimelengthString;
	}

	public String getDelaycallString() {
		return delaycallString;
	}

	public void setDelaycallString(String delaycallString) {
		this.delaycallString = delaycallString;
	}

	public String getDelayarmString() {
		return delayarmString;
	}

	public void setDelayarmString(String delayarmString) {
		this.delayarmString = delayarmString;
	}

	public String getVibrateString() {
		return vibrateString;
	}

	public void setVibrateString(String vibrateString) {
		this.vibrateString = vibrateString;
	}

	public String getMessreplyBoolean() {
		return messreplyBoolean;
	}

	public void setMessreplyBoolean(String messreplyBoolean) {
		this.messreplyBoolean = messreplyBoolean;
	}

	public String getNonoticeString() {
		return nonoticeString;
	}

	public void setNonoticeString(String nonoticeString) {
		this.nonoticeString = nonoticeString;
	}

	public String getArmnoticeBoolean() {
		return armnoticeBoolean;
	}

	public void setArmnoticeBoolean(String armnoticeBoolean) {
		this.armnoticeBoolean = armnoticeBoolean;
	}

	public String getDisarmimgnoticeBoolean() {
		return disarmimgnoticeBoolean;
	}

	public void setDisarmimgnoticeBoolean(String disarmimgnoticeBoolean) {
		this.disarmimgnoticeBoolean = disarmimgnoticeBoolean;
	}

	public String getStaynoticeBoolean() {
		return staynoticeBoolean;
	}

	public void setStaynoticeBoolean(String staynoticeBoolean) {
		this.staynoticeBoolean = staynoticeBoolean;
	}

	public String getUnupdownloadBoolean() {
		return unupdownloadBoolean;
	}

	public void setUnupdownloadBoolean(String unupdownloadBoolean) {
		this.unupdownloadBoolean = unupdownloadBoolean;
	}

	public String getDisarmingBoolean() {
		return disarmingBoolean;
	}

	public void setDisarmingBoolean(String disarmingBoolean) {
		this.disarmingBoolean = disarmingBoolean;
	}

	public String getStayBoolean() {
		return stayBoolean;
	}

	public void setStayBoolean(String stayBoolean) {
		this.stayBoolean = stayBoolean;
	}

	public String getArmingBoolean() {
		return armingBoolean;
	}

	public void setArmingBoolean(String armingBoolean) {
		this.armingBoolean = armingBoolean;
	}

	public String getDateString() {
		return dateString;
	}

	public void setDateString(String dateString) {
		this.dateString = dateString;
	}

	public String getTimeString() {
		return timeString;
	}

	public void setTimeString(String timeString) {
		this.timeString = timeString;
	}
}
