package com.utils;

import android.telephony.SmsManager;

public class SendMess {

	// sends the text (a short host command) to the number by SMS
	public static void send(String text, String phoneNumber) {
		SmsManager.getDefault().sendTextMessage(phoneNumber, null, text, null, null);
	}
}
