package com.utils;

import java.util.Locale;

// conversions between bytes, hex text (upper case) and binary text
public class ByteUtils {

	// "1F90" or "1f90" -> {0x1F, (byte) 0x90}
	public static byte[] HexString2Bytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	// {0x1F, (byte) 0x90} -> "1F 90"
	public static String Bytes2HexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(String.format(Locale.US, "%02X", b & 0xFF));
		}
		return sb.toString();
	}

	// "00000011" -> "03": one hex digit for each 4 bits
	public static String b2h(String bits) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bits.length(); i += 4) {
			sb.append(Integer.toHexString(Integer.parseInt(bits.substring(i, i + 4), 2)).toUpperCase());
		}
		return sb.toString();
	}

	// "03" -> "00000011": 4 bits for each hex digit
	public static String h2b(String hex) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hex.length(); i++) {
			String bits = Integer.toBinaryString(Integer.parseInt(hex.substring(i, i + 1), 16));
			sb.append("0000".substring(bits.length())).append(bits);
		}
		return sb.toString();
	}

	public static String hexString2binaryString(String hex) {
		return h2b(hex);
	}

	// 129 -> "81", 1 -> "01"
	public static String int2HaxString(int value) {
		String hex = Integer.toHexString(value).toUpperCase();
		return hex.length() % 2 == 0 ? hex : "0" + hex;
	}

	// 3 -> "00000011"
	public static String int2Erjinzhi(int value) {
		String bits = Integer.toBinaryString(value);
		while (bits.length() < 8) {
			bits = "0" + bits;
		}
		return bits;
	}

	// "1E" -> "30", "05" -> "05": a hex byte as two decimal digits
	public static String hex2int2(String hex) {
		return String.format(Locale.US, "%02d", Integer.parseInt(hex, 16));
	}

	// true for hex text such as a scanned code "A1B2C3"
	public static boolean isstring(String str) {
		return str.matches("[0-9A-Fa-f]+");
	}
}
