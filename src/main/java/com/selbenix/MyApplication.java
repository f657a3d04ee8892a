/*
 * Process-wide setup and shared helpers. On start it publishes itself in the static app field,
 * starts the Gizwits and JPush SDKs, and binds the push-sound service, which the static connection
 * then exposes as sMyD3PushSoundService. It also owns a Volley queue, built on first use, whose
 * requests are grouped by tag so they can be cancelled together.
 */
package com.selbenix;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.sahooz.library.GizServiceBean;
import com.selbenix.sdk.SettingManager;
import com.selbenix.service.MyD3PushSoundService;

public class MyApplication extends Application {
	
	/**
	 * Set in onCreate and stays null before that runs.
	 */
	public static MyApplication app;
	/** 1 = 极光推送 */
	public static final int CURRENT_PUSH_TYPE = 1;
	
	public static boolean isBound;
	public static MyD3PushSoundService sMyD3PushSoundService;
	/**
	 * Static so the binding outlives any screen; sMyD3PushSoundService is null until the service
	 * connects and again after a disconnect, so readers must check it first.
	 */
	public static ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// A binder of any other type leaves the field unchanged.
			if (service instanceof MyD3PushSoundService.MyBinder) {
				sMyD3PushSoundService = ((MyD3PushSoundService.MyBinder) service).getService();
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			sMyD3PushSoundService = null;
		}
	};
	
	private RequestQueue requestQueue;
	
	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		GizWifiSDK.sharedInstance().startWithAppID(this, "");
		JPushInterface.init(this);
		// 推送声音服务
		isBound = bindService(new Intent(this, MyD3PushSoundService.class), conn, Context.BIND_AUTO_CREATE);
	}
	
	/** 网络请求队列，用到时才建 */
	public <T> void addToRequestQueue(Request<T> request, String tag) {
		// Built on first use, so cancelPendingRequests before any add finds no queue and does
		// nothing.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		request.setTag(tag);
		requestQueue.add(request);
	}
	
	public void cancelPendingRequests(Object tag) {
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}
	
	public static boolean isGooglePlay() {
		return false;
	}
	
	/** 系统语言不是中文时选择国家（云服务） */
	public static boolean isShowCountrySelect(Context context) {
		// For example, a device language of "en" gives true and "zh" gives false, so the country
		// picker shows only for non-Chinese languages.
		return !context.getResources().getConfiguration().locale.getLanguage().equals("zh");
	}
	
	public static void setGizService(Context context, GizServiceBean bean) {
		new SettingManager(context).setService(bean.toJson());
	}
	
	public static String getDefaultProductName(GizWifiDevice device) {
		return device.getProductName();
	}
}
