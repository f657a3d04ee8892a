// Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.MiPushClient (the SDK is not to be had here).
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
	/** The app never registers with Xiaomi push, so like the real client this has no id: null. */
	public static String getRegId(Context context) {
		return null;
	}
}
