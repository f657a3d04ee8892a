/*
 * Splash screen that picks the first destination about one second after launch. If a country or
 * service must be chosen and none is stored, it goes to LoginActivity. Otherwise the value from
 * SDKUtils.decideLoginWay (1, 2 or 3) opens MainActivity with NeedLogin set, and any other value
 * opens LoginActivity. All navigation passes through one Handler keyed by Handler_key ordinals. A
 * private receiver drives the WeChat code-to-token-to-login chain, and a login result cancels the
 * pending GO_TO_LOGIN and routes on success or failure.
 */
package com.selbenix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizThirdAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.MyApplication;
import com.selbenix.account.LoginActivity;
import com.selbenix.w183.R;
import com.selbenix.wechatbiz.WXBiz;
import com.utils.IntentUtils;
import com.utils.LogUtils;
import com.utils.SDKUtils;
import com.utils.ScreenUtils;

/**
 * 进入app之前的欢迎界面
 *
 */
public class FlushActivity extends BaseActivity {
	
	/**
	 * Makes registration and unregistration happen in pairs: it is set after the receiver is
	 * registered and cleared in onDestroy after unregistering.
	 */
	private boolean isRegisted;
	private MyReceiver myReceiver;
	/**
	 * Taken from the launch intent's extras when present, otherwise 0, and forwarded unchanged to
	 * MainActivity.
	 */
	private int openPageIndex;		// 要打开的fragment标识
	
	/**
	 * The ordinal of each constant is the Message.what value, and every sender below uses
	 * ordinal(), so reordering the constants stays consistent.
	 */
	private enum Handler_key {
		GET_WECHAT_CODE, GET_WECHAT_TOKEN, GET_WECHAT_TOKEN_FAILED, GO_TO_LOGIN, GO_TO_CONTROL, LOGIN_WX, LOGIN_QQ, LOGIN_GIZ
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Any what value outside the enum range would throw here; only ordinals of Handler_key
			// are ever sent.
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case GET_WECHAT_CODE:
				String code = (String) msg.obj;
				// Apart from the two codes handled here, every code is exchanged for an access
				// token, whose arrival is announced by the GET_TOKEN_OK broadcast.
				if (code.equals("-2") || code.equals("-4")) {
					// 用户拒绝授权,用户取消
					IntentUtils.getInstance().startActivity(FlushActivity.this, LoginActivity.class);
					finish();
				} else {
					WXBiz.getInstance(FlushActivity.this).getAccessToken(code);
				}
				break;
			case GET_WECHAT_TOKEN:
				// Reads the WeChat openId and token from settings; they must already be stored by
				// the time the token broadcast triggers this message.
				String openId = setmanager.getWXOpenID();
				String token = setmanager.getWXToken();
				GizWifiSDK.sharedInstance().loginWithThirdAccount(GizThirdAccountType.GizThirdWeChat, openId, token);
				break;
			// A failed token exchange and the plain login route share the same exit to
			// LoginActivity.
			case GET_WECHAT_TOKEN_FAILED:
			case GO_TO_LOGIN:
				IntentUtils.getInstance().startActivity(FlushActivity.this, LoginActivity.class);
				finish();
				break;
			case GO_TO_CONTROL:
				Intent intent = new Intent(FlushActivity.this, MainActivity.class);
				intent.putExtra("OpenPageIndex", openPageIndex);
				startActivity(intent);
				finish();
				break;
			// The three LOGIN_* cases build identical intents, so the chosen login way reaches
			// MainActivity only through which key was sent.
			case LOGIN_WX:
				Intent wx_intent = new Intent(FlushActivity.this, MainActivity.class);
				wx_intent.putExtra("NeedLogin", true);
				wx_intent.putExtra("OpenPageIndex", openPageIndex);
				startActivity(wx_intent);
				finish();
				break;
			case LOGIN_QQ:
				Intent qq_intent = new Intent(FlushActivity.this, MainActivity.class);
				qq_intent.putExtra("NeedLogin", true);
				qq_intent.putExtra("OpenPageIndex", openPageIndex);
				startActivity(qq_intent);
				finish();
				break;
			case LOGIN_GIZ:
				Intent login_intent = new Intent(FlushActivity.this, MainActivity.class);
				login_intent.putExtra("NeedLogin", true);
				login_intent.putExtra("OpenPageIndex", openPageIndex);
				startActivity(login_intent);
				finish();
				break;
			}
		}
	};
	
	// 广播接收者
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only these two actions are registered in onCreate, so any broadcast that gets here
			// matches one of them.
			if (action.equals("com.selbenix.w183.ACTION_GET_CODE_OK")) {
				String code = intent.getStringExtra("code");
				Message msg = new Message();
				msg.what = Handler_key.GET_WECHAT_CODE.ordinal();
				msg.obj = code;
				handler.sendMessage(msg);
			} else if (action.equals("com.selbenix.w183.ACTION_GET_TOKEN_OK")) {
				handler.sendEmptyMessage(Handler_key.GET_WECHAT_TOKEN.ordinal());
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flush);
		ScreenUtils.initTranslucentState(this);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.containsKey("OpenPageIndex")) {
					openPageIndex = bundle.getInt("OpenPageIndex");
				}
			}
		}
		LogUtils.e("huyu_FlushActivity", "OpenPageIndex = " + openPageIndex);
		if (!isRegisted) {
			myReceiver = new MyReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.selbenix.w183.ACTION_GET_CODE_OK"); // 接收获取微信登录授权码
			filter.addAction("com.selbenix.w183.ACTION_GET_TOKEN_OK"); // 接收获取第三方微信登录token
			// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
			ContextCompat.registerReceiver(this, myReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
			isRegisted = true;
		}
		int login_way = SDKUtils.decideLoginWay(this);
		String service = setmanager.getService();
		// The service check comes first, so a missing service selection overrides any stored login
		// way.
		if (MyApplication.isShowCountrySelect(getApplicationContext()) && TextUtils.isEmpty(service)) {
			handler.sendEmptyMessageDelayed(Handler_key.GO_TO_LOGIN.ordinal(), 1000);
		} else if (login_way == 1) {
			handler.sendEmptyMessageDelayed(Handler_key.LOGIN_GIZ.ordinal(), 1000);
		} else if (login_way == 2) {
			handler.sendEmptyMessageDelayed(Handler_key.LOGIN_QQ.ordinal(), 1000);
		} else if (login_way == 3) {
			handler.sendEmptyMessageDelayed(Handler_key.LOGIN_WX.ordinal(), 1000);
		} else {
			handler.sendEmptyMessageDelayed(Handler_key.GO_TO_LOGIN.ordinal(), 1000);
		}
		
		DisplayMetrics info = ScreenUtils.getScreenInfo(this);
		LogUtils.e("screen", "Screen: density = " + info.density + "; densityDpi = " + info.densityDpi + "; size = " + info.widthPixels + " * " + info.heightPixels);
	}
	
	@Override
	protected void onDestroy() {
		// Pending delayed messages are dropped before the activity is destroyed so that no
		// navigation or finish() runs afterwards.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		if (isRegisted) {
			unregisterReceiver(myReceiver);
			isRegisted = false;
		}
	}
	
	@Override
	protected void didUserLogin(GizWifiErrorCode result, String uid, String token) {
		super.didUserLogin(result, uid, token);
		// Only GO_TO_LOGIN is cancelled, so a login result that arrives within the first second
		// replaces that default route. Example: a WeChat login that succeeds leads to MainActivity
		// after one more second.
		handler.removeMessages(Handler_key.GO_TO_LOGIN.ordinal());
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			// 登录成功,直接跳转到控制界面
			handler.sendEmptyMessageDelayed(Handler_key.GO_TO_CONTROL.ordinal(), 1000);
		} else {
			handler.sendEmptyMessageDelayed(Handler_key.GO_TO_LOGIN.ordinal(), 1000);
		}
	}
}
