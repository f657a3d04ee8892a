/*
 * Wraps the shared GizWifiSDK instance and GizWifiDevice calls behind one lazily created object:
 * account login, the bound device list, unbinding, AirLink set-up, and data point writes and
 * status reads. Writes copy key-value pairs into a ConcurrentHashMap and send it with
 * device.write, passing 0 as the second argument. Results of the SDK calls come back through SDK
 * listeners, not as return values. The static helper turns bytes back into hex text.
 */
package com.selbenix.sdk;

import android.content.Context;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.utils.ByteUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 机智云SDK的命令中心：登录、设备列表、绑定、配网和数据点读写
 */
public class CmdCenter {
	
	private static CmdCenter mInstance;
	
	private CmdCenter() {
	}
	
	public static CmdCenter getInstance(Context c) {
		if (mInstance == null) {
			mInstance = new CmdCenter();
		}
		return mInstance;
	}
	
	public GizWifiSDK getXPGWifiSDK() {
		return GizWifiSDK.sharedInstance();
	}
	
	/** 用户登录，结果回调 didUserLogin */
	public void cLogin(String user, String password) {
		getXPGWifiSDK().userLogin(user, password);
	}
	
	/** 获取绑定设备，结果回调 didDiscovered */
	public void cGetBoundDevices(String uid, String token) {
		getXPGWifiSDK().getBoundDevices(uid, token, null);
	}
	
	/** 解绑设备，结果回调 didUnbindDevice */
	public void cUnbindDevice(String uid, String token, String did) {
		getXPGWifiSDK().unbindDevice(uid, token, did);
	}
	
	/** AirLink配网（60秒），结果回调 didSetDeviceOnboarding */
	public void cSetAirLink(String ssid, String pwd) {
		getXPGWifiSDK().setDeviceOnboarding(ssid, pwd, GizWifiConfigureMode.GizWifiAirLink, null, 60,
				Collections.singletonList(GizWifiGAgentType.GizGAgentESP));
	}
	
	/** 写一个数据点 */
	public void cWrite(GizWifiDevice device, String key, Object value) {
		ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
		map.put(key, value);
		device.write(map, 0);
	}
	
	/** 一条命令写多个数据点 */
	public void mWrite2(GizWifiDevice device, JSONObject json) {
		ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
		try {
			// If reading a value fails, the keys already copied are still written below and the
			// rest are dropped.
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, json.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		device.write(map, 0);
	}
	
	/** 查询设备状态，结果回调 didReceiveData */
	public void cGetStatus(GizWifiDevice device) {
		device.getDeviceStatus();
	}
	
	/** 数字密码按十六进制写成字节，如"1234" -> 0x12 0x34 */
	public Object encodePassword(String pwd) {
		// Odd-length text drops its last digit, since the byte count is length / 2: "12345" gives
		// 0x12 0x34; a non-hex digit throws NumberFormatException.
		return ByteUtils.HexString2Bytes(pwd);
	}
	
	/** 字节转成大写十六进制，无分隔，如 0x12 0x34 -> "1234" */
	public static String decodeArray2String(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xFF stops sign extension, so (byte) 0x90 prints "90" and not a
			// negative value; an empty array gives "".
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
