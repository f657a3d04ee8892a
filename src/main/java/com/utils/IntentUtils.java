/*
 * Shared lazily created instance that starts an activity by class, using an explicit intent built
 * from the calling activity.
 */
package com.utils;

import android.app.Activity;
import android.content.Intent;

public class IntentUtils {
	private static IntentUtils instance;

	public static synchronized IntentUtils getInstance() {
		if (instance == null) {
			instance = new IntentUtils();
		}
		return instance;
	}

	public void startActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}
}
