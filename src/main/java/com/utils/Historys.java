package com.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

// the activities opened so far, so that exit() can close them all
public class Historys {
	private static List<Activity> activities = new ArrayList<Activity>();

	public static void put(Activity activity) {
		activities.add(activity);
	}

	public static void exit() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
