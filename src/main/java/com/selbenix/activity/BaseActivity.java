/*
 * Base activity that turns Gizwits SDK callbacks into overridable hook methods and holds the setup
 * every screen shares. onCreate builds the settings store and command center, then points the SDK
 * at this activity's sdkListener, and onResume points it back again. Both listeners forward each
 * callback to a matching hook method. Most hooks are empty, but the login and register hooks save
 * the uid and token and bind the JPush registration ID. It also handles exiting on a second press
 * within three seconds and hides the keyboard when a tap lands outside the focused EditText.
 */
package com.selbenix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.api.GizWifiSSID;
import com.gizwits.gizwifisdk.enumration.GizEventType;
import com.gizwits.gizwifisdk.enumration.GizPushType;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.selbenix.MyApplication;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.sdk.SettingManager;
import com.selbenix.service.MyD3PushSoundService;
import com.selbenix.w183.R;
import com.utils.Historys;
import com.utils.LogUtils;
import com.utils.ServiceUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class BaseActivity extends FragmentActivity {
	
	/**
	 * Built from the application context in onCreate; it persists the uid, token, JPush ID and
	 * cloud API domain written by the callbacks below.
	 */
	public SettingManager setmanager;
	/**
	 * Static, so a single list is shared by every subclass instance; nothing in this class fills
	 * or reads it.
	 */
	protected static List<GizWifiDevice> deviceslist = new ArrayList<GizWifiDevice>();
	public CmdCenter mCenter;
	/**
	 * True only during the 3000 ms window after a first exit() call; a Handler callback resets it.
	 */
	private boolean isExit = false;
	/**
	 * A new map for each activity instance, created in onCreate; this class never reads or writes
	 * it after that.
	 */
	protected ConcurrentHashMap<String, Object> statuMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setmanager = new SettingManager(getApplicationContext());
		mCenter = CmdCenter.getInstance(getApplicationContext());
		// 设置当前Activity接收SDK的后台通知
		mCenter.getXPGWifiSDK().setListener(sdkListener);
		statuMap = new ConcurrentHashMap<String, Object>();
		// Registers this instance with Historys so that the Historys.exit() call at the end of
		// exit() covers it too.
		Historys.put(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with JPushInterface.onPause in onPause so JPush sees this activity's foreground
		// and background transitions.
		JPushInterface.onResume(this);
		// Each BaseActivity calls the same setListener in onCreate, so a newer screen takes over
		// the callbacks; repeating it here gives them back to whichever activity has just returned
		// to the front.
		mCenter.getXPGWifiSDK().setListener(sdkListener);
	}
	
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	/**
	 * 3秒内按两次退出，关闭应用
	 */
	public void exit() {
		// First call: set the flag, show the hint and schedule a reset after 3000 ms. A second
		// call inside that window goes to the else branch. Example: calls at 0 s and 2 s exit the
		// app, while a second call at 4 s is treated as a new first call.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), getString(R.string.tip_exit), Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 3000);
		} else {
			// Launching the home screen first sends the app to the background before its service
			// and activities are torn down.
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			
			// 服务停止
			if (ServiceUtils.isServiceRunning(this, MyD3PushSoundService.class.getName())) {
				LogUtils.i("TAG \u9000\u51faapp", "MyD3PushSoundService服务即将停止");
				Intent service = new Intent("com.selbenix.w183.MyD3PushSoundService");
				service.setPackage(getPackageName());
				stopService(service);
			}
			
			// The connection is unbound through the Application context, and the flag is cleared
			// so a later exit() does not unbind it again.
			if (MyApplication.isBound) {
				// 解绑服务
				this.getApplication().unbindService(MyApplication.conn);
				MyApplication.isBound = false;
			}
			Historys.exit();
		}
	}
	
	/** 产品更新 */
	public void didUpdateProduct(int result, String productKey) {
		// Only logs the raw error code and product key.
		LogUtils.i("huyu", "PK更新: error = " + result + ", pk = " + productKey);
	}
	
	/** 设备服务器端应答的指令，或者应用程序与设备进行数据通信的回调 */
	public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
	}
	
	/**
	 * 本地设备检索返回
	 */
	protected void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
	}
	
	/** 设备配网结果的响应 */
	protected void didSetDeviceWifi(GizWifiErrorCode result) {
	}
	
	/** 用户登录返回 */
	protected void didUserLogin(GizWifiErrorCode result, String uid, String token) {
		// On success the uid and token are saved first, and only push type 1 goes on to bind
		// JPush. If the registration ID is still empty, JPush is initialised again and the bind is
		// skipped for this login; nothing here retries it. Any failed result leaves the stored
		// settings unchanged.
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			setmanager.setUid(uid);
			setmanager.setToken(token);
			// 绑定推送
			if (MyApplication.CURRENT_PUSH_TYPE == 1) {
				String mCid = JPushInterface.getRegistrationID(this);
				if (StringUtils.isEmpty(mCid)) {
					LogUtils.e("huyu_BaseActivity_CID", "didUserLogin jpush regid is empty, reinit JPush");
					JPushInterface.init(getApplicationContext());
				} else {
					setmanager.setJPushCID(mCid);
					// The saved token authorises the bind, and the registration ID is passed as
					// both channel arguments; the outcome comes back through didChannelIDBind.
					GizWifiSDK.sharedInstance().channelIDBind(token, mCid, mCid, GizPushType.GizPushJiGuang);
					LogUtils.e("huyu_MainActivity_CID", "didUserLogin cid = " + mCid + "\nuid = " + uid + "; APPID = YOUR_GIZWITS_APP_ID");
				}
			}
		}
	}
	
	/** 用户注册返回 */
	protected void didRegisterUser(GizWifiErrorCode result, String uid, String token) {
		// Same flow as didUserLogin: save the uid and token, then bind the JPush ID only for push
		// type 1 and only if that ID is not empty.
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			setmanager.setUid(uid);
			setmanager.setToken(token);
			// 绑定推送
			if (MyApplication.CURRENT_PUSH_TYPE == 1) {
				String mCid = JPushInterface.getRegistrationID(this);
				if (StringUtils.isEmpty(mCid)) {
					LogUtils.e("huyu_BaseActivity_CID", "didRegisterUser jpush regid is empty, reinit JPush");
					JPushInterface.init(getApplicationContext());
				} else {
					setmanager.setJPushCID(mCid);
					GizWifiSDK.sharedInstance().channelIDBind(token, mCid, mCid, GizPushType.GizPushJiGuang);
					LogUtils.e("huyu_MainActivity_CID", "didRegisterUser cid = " + mCid + "\nuid = " + uid + "; APPID = YOUR_GIZWITS_APP_ID");
				}
			}
		}
	}
	
	/** 用户修改密码 */
	protected void didChangeUserPassword(GizWifiErrorCode result) {
	}
	
	/** 设备绑定用户的响应 */
	protected void didBindDevice(GizWifiErrorCode result, String did) {
	}
	
	/** 设备解绑的响应 */
	protected void didUnbindDevice(GizWifiErrorCode result, String did) {
	}
	
	/** 请求发送验证码 */
	protected void didRequestSendPhoneSMSCode(GizWifiErrorCode result, String token) {
	}
	
	/** 获取图片验证码回调 */
	protected void didGetCaptchaCode(GizWifiErrorCode result, String captchaIdSet, String captchaIdGet, String businessCode) {
	}
	
	/** 获取可用的SSID列表 */
	protected void didGetSSIDList(GizWifiErrorCode result, List<GizWifiSSID> ssidList) {
	}
	
	/**
	 * 设置设备自定义信息回调
	 */
	public void didSetCustomInfo(GizWifiDevice device, GizWifiErrorCode result) {
	}
	
	/** 订阅设备回调 */
	public void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
	}
	
	/**
	 * 设备网络状态改变回调
	 */
	public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
	}
	
	/**
	 * 判断设备是否可被控制
	 */
	public boolean isDeviceCanBeControlled(GizWifiDevice device) {
		// 如果设备处于GizDeviceControlled状态，就可以被控制
		return device.getNetStatus() == GizWifiDeviceNetStatus.GizDeviceControlled;
	}
	
	/** 点击输入框以外的区域时隐藏键盘 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The check runs once per gesture on ACTION_DOWN, and the event always continues to super,
		// so the tap still reaches its target view even when the keyboard is hidden.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (isShouldHideInput(view, ev)) {
				hideSoftInput(view.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Only a focused EditText can trigger hiding; a null or non-EditText focus returns false
		// below. The bounds come from window coordinates. Example: an EditText at (100, 200) sized
		// 300×50 keeps the keyboard for a tap at (150, 220) but hides it for (50, 220). Because
		// the comparisons are strict, a tap exactly on an edge counts as outside.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	private void hideSoftInput(IBinder token) {
		// A view that is no longer attached has no window token, so nothing is hidden in that
		// case.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * Device callbacks are forwarded to the hook methods above; didReceiveData also unwraps the
	 * payload first. This class does not register the listener on any device itself.
	 */
	public GizWifiDeviceListener deviceListener = new GizWifiDeviceListener() {
		// 自定义信息返回
		@Override
		public void didSetCustomInfo(GizWifiErrorCode result, GizWifiDevice device) {
			BaseActivity.this.didSetCustomInfo(device, result);
		}
		
		// 订阅返回
		@Override
		public void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
			BaseActivity.this.didSetSubscribe(result, device, isSubscribed);
		}
		
		// 设备状态发生变化
		@Override
		public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
			BaseActivity.this.didUpdateNetStatus(device, netStatus);
		}
		
		@Override
		public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
			if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
				// Only a successful result that carries a "data" entry reaches the hook; a success
				// without it is dropped without logging.
				if (dataMap.get("data") != null) {
					// 新版数据点URL回调获取数据
					ConcurrentHashMap<String, Object> map = (ConcurrentHashMap<String, Object>) dataMap.get("data");
					BaseActivity.this.didReceiveData(device, map);
				}
			} else {
				// 其他错误
				LogUtils.e("TAG_BaseActivity", "新版回调异常，result：" + result.getResult() + ";" + result.name());
				// For the not-subscribed error the device is asked to subscribe again so later
				// data can arrive; every other error is only logged.
				if (result == GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_SUBSCRIBED) {
					if (null != device) {
						device.setSubscribe(true);
					}
				}
			}
		}
	};
	
	/**
	 * Registered with the SDK in onCreate and onResume; each callback forwards to the hook or
	 * private handler of the same name, with the exceptions noted below.
	 */
	private GizWifiSDKListener sdkListener = new GizWifiSDKListener() {
		@Override
		public void didRequestSendPhoneSMSCode(GizWifiErrorCode result, String token) {
			BaseActivity.this.didRequestSendPhoneSMSCode(result, token);
		}
		
		@Override
		public void didGetCaptchaCode(GizWifiErrorCode result, String captchaIdSet, String captchaIdGet, String businessCode) {
			BaseActivity.this.didGetCaptchaCode(result, captchaIdSet, captchaIdGet, businessCode);
		}
		
		@Override
		public void didBindDevice(GizWifiErrorCode result, String did) {
			BaseActivity.this.didBindDevice(result, did);
		}
		
		@Override
		public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
			BaseActivity.this.didDiscovered(result, deviceList);
		}
		
		@Override
		public void didGetSSIDList(GizWifiErrorCode result, List<GizWifiSSID> ssidList) {
			BaseActivity.this.didGetSSIDList(result, ssidList);
		}
		
		@Override
		public void didSetDeviceOnboarding(GizWifiErrorCode result, String mac, String did, String productKey) {
			// Both onboarding overloads feed one hook that receives only the result; the mac, did,
			// product key and device are discarded.
			BaseActivity.this.didSetDeviceWifi(result);
		}
		
		@Override
		public void didSetDeviceOnboarding(GizWifiErrorCode result, GizWifiDevice device) {
			BaseActivity.this.didSetDeviceWifi(result);
		}
		
		@Override
		public void didUnbindDevice(GizWifiErrorCode result, String did) {
			BaseActivity.this.didUnbindDevice(result, did);
		}
		
		/** User Management */
		@Override
		public void didRegisterUser(GizWifiErrorCode result, String uid, String token) {
			BaseActivity.this.didRegisterUser(result, uid, token);
		}
		
		@Override
		public void didChangeUserPassword(GizWifiErrorCode result) {
			BaseActivity.this.didChangeUserPassword(result);
		}
		
		@Override
		public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
			BaseActivity.this.didUserLogin(result, uid, token);
		}
		
		@Override
		public void didChannelIDBind(GizWifiErrorCode result) {
			// Both channel callbacks go to private methods that only log the result.
			BaseActivity.this.didChannelIDBind(result);
		}
		
		@Override
		public void didChannelIDUnBind(GizWifiErrorCode result) {
			BaseActivity.this.didChannelIDUnBind(result);
		}
		
		/**
		 * 设置设备服务器端信息回调
		 * @param result  	错误码
		 * @param mac		设备mac地址
		 */
		@Override
		public void didSetDeviceServerInfo(GizWifiErrorCode result, String mac){
			LogUtils.e("didSetDeviceServerInfo", "result = " + result + "; mac = " + mac);
		}
		
		/**
         * 需要现设置设备服务器端信息的设备列表回调
         * @param result  	错误码
         * @param deviceList	设备列表
         */
		public void didGetDevicesToSetServerInfo(GizWifiErrorCode result, List<ConcurrentHashMap<String, String>> deviceList){};
		
		/**
         * 查询当前云端服务接口信息回调
         * @param result  	错误码
         * @param cloudServiceInfo	云端服务接口信息
         */
		public void didGetCurrentCloudService(GizWifiErrorCode result, ConcurrentHashMap<String, String> cloudServiceInfo){
			// The domain is stored only when the call succeeded and the map actually has an
			// "openAPIDomain" key; otherwise the stored value is left alone.
			if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS && cloudServiceInfo != null && cloudServiceInfo.containsKey("openAPIDomain")) {
				LogUtils.e("didGetCurrentCloudService", "result = " + result + "; cloudServiceInfo = " + cloudServiceInfo.toString());
				setmanager.setCurrentCloudAPIDomain(cloudServiceInfo.get("openAPIDomain"));
			}
		};
		
		@Override
		public void didNotifyEvent(GizEventType eventType, Object eventSource, GizWifiErrorCode eventID, String eventMessage) {
			// General SDK event notifications go to the four-argument private overload, which only
			// logs them.
			BaseActivity.this.didChannelIDUnBind(eventType, eventSource, eventID, eventMessage);
		}
		
		@Override
		public void didUpdateProduct(GizWifiErrorCode result, String productKey, String info) {
			 
		}
		
		@Override
		public void didUpdateProduct(int error, String productKey) {
			// This integer-code variant reaches the overridable didUpdateProduct hook; the variant
			// above it ignores its arguments.
			BaseActivity.this.didUpdateProduct(error, productKey);
		}
	};
	
	/** SDK事件通知 */
	private void didChannelIDUnBind(GizEventType eventType, Object eventSource, GizWifiErrorCode eventID, String eventMessage) {
		// How eventSource is cast depends on the event type: a device for device events, the
		// domain string for M2M events and the expired token string for token events. Any other
		// type is ignored.
		if (eventType == GizEventType.GizEventSDK) {
			LogUtils.i("huyu", "SDK的事件通知: " + eventID + ", " + eventMessage);
		} else if (eventType == GizEventType.GizEventDevice) {
			GizWifiDevice mDevice = (GizWifiDevice) eventSource;
			LogUtils.i("huyu", "设备连接断开通知device mac: " + mDevice.getMacAddress() + " 断开 eventID: " + eventID + ", eventMessage: " + eventMessage);
		} else if (eventType == GizEventType.GizEventM2MService) {
			String m2mDomain = (String) eventSource;
			LogUtils.i("huyu", "M2M domain 异常 <" + m2mDomain + "> exception happened, eventID: " + eventID + ", eventMessage: " + eventMessage);
		} else if (eventType == GizEventType.GizEventToken) {
			String token = (String) eventSource;
			LogUtils.i("huyu", "账户Token失效，token " + token + " expired: " + eventMessage);
		}
	}
	
	/** 推送 */
	private void didChannelIDUnBind(GizWifiErrorCode result) {
		LogUtils.w("huyu", "CID解绑--result=" + result);
	}
	
	/** 推送 */
	private void didChannelIDBind(GizWifiErrorCode result) {
		// Logs the current JPush registration ID next to the bind result for comparison.
		LogUtils.w("W18_play", "JPUSH_regId = " + JPushInterface.getRegistrationID(this) + "; CID上传:--result=" + result);
	}
}
