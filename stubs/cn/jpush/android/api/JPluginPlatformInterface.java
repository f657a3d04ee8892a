// Stand-in for JPush's cn.jpush.android.api.JPluginPlatformInterface, which links phone makers'
// own push channels to JPush. No such channel exists here, so its lifecycle calls do nothing.
package cn.jpush.android.api;

import android.app.Activity;

public class JPluginPlatformInterface {
	public JPluginPlatformInterface(Activity activity) {
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}
}
