package com.utils;

import android.net.wifi.ScanResult;

public class Utils {

	// true when the network asks for no password
	public static boolean isWifiOpen(ScanResult result) {
		String c = result.capabilities;
		return !(c.contains("WEP") || c.contains("PSK") || c.contains("EAP") || c.contains("SAE"));
	}
}
