// Stand-in for the Gizwits SDK's com.gizwits.gizwifisdk.listener.GizWifiSDKListener (the SDK is
// not to be had here): GizWifiSDK answers through these methods on the main thread.
package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSSID;
import com.gizwits.gizwifisdk.enumration.GizEventType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every method has an empty body, so a subclass overrides only the callbacks it needs and the rest
 * do nothing. didSetDeviceOnboarding and didUpdateProduct each come in two overloads, and
 * overriding one overload leaves the other empty.
 */
public class GizWifiSDKListener {
	public void didRequestSendPhoneSMSCode(GizWifiErrorCode result, String token) {
	}

	public void didGetCaptchaCode(GizWifiErrorCode result, String captchaIdSet, String captchaIdGet, String businessCode) {
	}

	public void didBindDevice(GizWifiErrorCode result, String did) {
	}

	public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
	}

	public void didGetSSIDList(GizWifiErrorCode result, List<GizWifiSSID> ssidList) {
	}

	public void didSetDeviceOnboarding(GizWifiErrorCode result, String mac, String did, String productKey) {
	}

	public void didSetDeviceOnboarding(GizWifiErrorCode result, GizWifiDevice device) {
	}

	public void didUnbindDevice(GizWifiErrorCode result, String did) {
	}

	public void didRegisterUser(GizWifiErrorCode result, String uid, String token) {
	}

	public void didChangeUserPassword(GizWifiErrorCode result) {
	}

	public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
	}

	public void didChannelIDBind(GizWifiErrorCode result) {
	}

	public void didChannelIDUnBind(GizWifiErrorCode result) {
	}

	public void didSetDeviceServerInfo(GizWifiErrorCode result, String mac) {
	}

	public void didGetCurrentCloudService(GizWifiErrorCode result, ConcurrentHashMap<String, String> cloudServiceInfo) {
	}

	public void didNotifyEvent(GizEventType eventType, Object eventSource, GizWifiErrorCode eventID, String eventMessage) {
	}

	public void didUpdateProduct(GizWifiErrorCode result, String productKey, String info) {
	}

	public void didUpdateProduct(int error, String productKey) {
	}
}
