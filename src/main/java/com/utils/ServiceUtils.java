/*
 * Checks whether a service with the given fully qualified class name is among the running services
 * the ActivityManager reports.
 */
package com.utils;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtils {

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for the whole list rather than a capped number.
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}
}
