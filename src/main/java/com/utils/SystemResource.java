package com.utils;

import android.content.Context;

public class SystemResource {

	// language of the phone as the devices number it: 0 Chinese, 1 English (any other)
	public static int getCurrentLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage().equals("zh") ? 0 : 1;
	}
}
