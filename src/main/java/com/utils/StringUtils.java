package com.utils;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	// dotted IPv4, each part 0..255 without leading zeros
	public static boolean isIpv4(String ip) {
		String part = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
		return ip != null && ip.matches(part + "(\\." + part + "){3}");
	}
}
