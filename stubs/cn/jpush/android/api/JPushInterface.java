// Stand-in for JPush's cn.jpush.android.api.JPushInterface (the JPush SDK is not to be had here).
// init gives this phone a registration id and setAlias accepts an alias; pushes themselves come
// from the host, which sends the broadcasts below as JPush would.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	/** JPush's answer code for an alias it refuses. */
	private static final int ALIAS_INVALID = 6003;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
	}

	/** Registers this phone once; the id then stays. */
	public static void init(Context context) {
		if (getRegistrationID(context).isEmpty()) {
			prefs(context).edit().putString("regId", UUID.randomUUID().toString().replace("-", "").substring(0, 18)).apply();
		}
	}

	/** "" until init has run. */
	public static String getRegistrationID(Context context) {
		return prefs(context).getString("regId", "");
	}

	/** Answers on the main thread: 0 for an alias JPush takes (1-40 letters, digits, _@!#$&*+=.|), else 6003. */
	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		final int code = alias != null && alias.matches("[\\w@!#$&*+=.|]{1,40}") ? 0 : ALIAS_INVALID;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(code, alias, null);
			}
		});
	}

	/** JPush's usage statistics; there is no JPush server to report to here. */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** The stand-in shows no notifications of its own, so there are none to clear. */
	public static void clearAllNotifications(Context context) {
	}
}
