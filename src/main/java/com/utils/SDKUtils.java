package com.utils;

import android.content.Context;

import com.selbenix.sdk.SettingManager;

public class SDKUtils {

	// how to log in again from what was stored at the last login:
	// 1 account, 2 QQ, 3 WeChat, 0 none (go to the login screen)
	public static int decideLoginWay(Context context) {
		SettingManager sm = new SettingManager(context);
		switch (sm.getLoginType()) {
		case 0:
			return StringUtils.isEmpty(sm.getUserName()) || StringUtils.isEmpty(sm.getPassword()) ? 0 : 1;
		case 1:
			return StringUtils.isEmpty(sm.getQQToken()) || StringUtils.isEmpty(sm.getQQOpenID()) ? 0 : 2;
		case 2:
			return StringUtils.isEmpty(sm.getWXToken()) || StringUtils.isEmpty(sm.getWXOpenID()) ? 0 : 3;
		default:
			return 0;
		}
	}
}
