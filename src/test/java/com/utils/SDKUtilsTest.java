/*
 * Checks how SDKUtils.decideLoginWay picks a sign-in way from SettingManager. It gives 0 when
 * nothing usable is stored, 1 for type 0 with a user name and non-empty password, 2 for type 1
 * with a QQ token and open id, and 3 for type 2 with a WeChat token and open id.
 */
package com.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.selbenix.sdk.SettingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDKUtilsTest {

	@Test
	public void loginWayFollowsStoredTypeAndCredentials() {
		Context context = RuntimeEnvironment.getApplication();
		SettingManager sm = new SettingManager(context);
		// Fresh preferences give 0.
		assertEquals(0, SDKUtils.decideLoginWay(context));

		sm.setLoginType(0);
		sm.setUserName("user");
		sm.setPassword("pass");
		assertEquals(1, SDKUtils.decideLoginWay(context));
		sm.setPassword("");
		assertEquals(0, SDKUtils.decideLoginWay(context));

		sm.setLoginType(1);
		sm.setQQTokenAndOpenID("qqToken", "qqOpenId");
		assertEquals(2, SDKUtils.decideLoginWay(context));

		sm.setLoginType(2);
		// Type 2 gives 0 while only QQ ids are stored, so each type looks only at its own
		// credentials.
		assertEquals(0, SDKUtils.decideLoginWay(context));
		sm.setWXTokenAndOpenID("wxToken", "wxOpenId");
		assertEquals(3, SDKUtils.decideLoginWay(context));
	}
}
