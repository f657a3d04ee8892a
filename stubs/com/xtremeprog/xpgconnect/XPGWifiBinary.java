// Stand-in for the Gizwits SDK's com.xtremeprog.xpgconnect.XPGWifiBinary (the SDK is not to be
// had here): the text form of a binary data point's bytes, which GizWifiDevice.write turns back
// into the same bytes.
package com.xtremeprog.xpgconnect;

import java.util.Base64;

public class XPGWifiBinary {
	public static String encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	public static byte[] decode(String text) {
		return Base64.getDecoder().decode(text);
	}
}
