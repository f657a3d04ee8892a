/*
 * Reads and writes app settings as key-value pairs in one private SharedPreferences file named
 * "set". Account, sign-in, push and alarm values use fixed keys. Device and Wi-Fi passwords add
 * the device id or SSID to a prefix, and per-device names use key() to join a model prefix, the
 * device mac and a number. Every setter uses apply, so later reads see the new value at once while
 * the disk write happens in the background. Getters give a fallback when nothing is stored, and
 * the fallback differs by model.
 */
package com.selbenix.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbenix.w183.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 本地设置（SharedPreferences）：账号、第三方登录、推送、设备密码和各机型的自定义名称
 */
public class SettingManager {
	
	private static final String SHARE_PREFERENCES = "set";
	
	private Context context;
	private SharedPreferences spf;
	
	public SettingManager(Context context) {
		this.context = context;
		// Every SettingManager opens the same file, so separate instances, such as the one WXBiz
		// makes, share their values.
		spf = context.getSharedPreferences(SHARE_PREFERENCES, Context.MODE_PRIVATE);
	}
	
	private String get(String key, String def) {
		return spf.getString(key, def);
	}
	
	private void put(String key, String value) {
		spf.edit().putString(key, value).apply();
	}
	
	/** 某设备（mac）第n个自定义名称的键 */
	private static String key(String name, String mac, int n) {
		// Example: key("k5Zone", mac, 3) gives "k5Zone_" + mac + "_3"; the prefix keeps models
		// apart, so the same mac and number can hold a different name for each model.
		return name + "_" + mac + "_" + n;
	}
	
	/** 没有保存名称时的默认防区名，如"Zone 3" */
	private String zone(int n) {
		// Formats R.string.fangqu_num with n, the same number that is part of the key.
		return context.getString(R.string.fangqu_num, n);
	}
	
	// ===== 账号 =====
	public String getUid() {
		return get("uid", "");
	}
	
	public void setUid(String uid) {
		put("uid", uid);
	}
	
	public String getToken() {
		return get("token", "");
	}
	
	public void setToken(String token) {
		put("token", token);
	}
	
	public String getUserName() {
		return get("username", "");
	}
	
	public void setUserName(String name) {
		put("username", name);
	}
	
	public String getPassword() {
		return get("password", "");
	}
	
	public void setPassword(String psw) {
		put("password", psw);
	}
	
	/** 0 账号, 1 QQ, 2 微信 */
	public int getLoginType() {
		return spf.getInt("loginType", 0);
	}
	
	public void setLoginType(int type) {
		spf.edit().putInt("loginType", type).apply();
	}
	
	public String getUserNickName() {
		return get("userNickName", "");
	}
	
	public void setUserNickName(String nickName) {
		put("userNickName", nickName);
	}
	
	/** 国家和云服务（GizServiceBean的json） */
	public String getService() {
		return get("service", "");
	}
	
	public void setService(String json) {
		put("service", json);
	}
	
	public void setCurrentCloudAPIDomain(String domain) {
		put("cloudAPIDomain", domain);
	}
	
	// ===== QQ =====
	public String getQQToken() {
		return get("qqToken", "");
	}
	
	public String getQQOpenID() {
		return get("qqOpenID", "");
	}
	
	public void setQQTokenAndOpenID(String token, String openId) {
		// Both values go in one edit, so they are applied together.
		spf.edit().putString("qqToken", token).putString("qqOpenID", openId).apply();
	}
	
	public long getQQAccessTokenExpiryTime() {
		// 0 when no expiry was ever saved.
		return spf.getLong("qqExpiryTime", 0);
	}
	
	public void setQQAccessTokenExpiryTime(long time) {
		spf.edit().putLong("qqExpiryTime", time).apply();
	}
	
	public void setQQNickNameAndImageUrl(String nickName, String imageUrl) {
		spf.edit().putString("qqNickName", nickName).putString("qqImageUrl", imageUrl).apply();
	}
	
	// ===== 微信 =====
	public String getWXOpenID() {
		return get("wxOpenID", "");
	}
	
	public String getWXToken() {
		return get("wxToken", "");
	}
	
	public void setWXTokenAndOpenID(String token, String openId) {
		spf.edit().putString("wxToken", token).putString("wxOpenID", openId).apply();
	}
	
	// ===== 推送 =====
	public String getJPushCID() {
		return get("jpushCID", "");
	}
	
	public void setJPushCID(String cid) {
		put("jpushCID", cid);
	}
	
	public boolean getJPushAliasStatus() {
		return spf.getBoolean("jpushAlias", false);
	}
	
	public void setJPushAliasStatus(boolean ok) {
		spf.edit().putBoolean("jpushAlias", ok).apply();
	}
	
	/** 报警语音播报，默认开 */
	public boolean getPushVoice() {
		return spf.getBoolean("pushVoice", true);
	}
	
	public void setPushVoice(boolean on) {
		spf.edit().putBoolean("pushVoice", on).apply();
	}
	
	public long getLastAlarmTime() {
		// 0 until the first addAlarm.
		return spf.getLong("lastAlarmTime", 0);
	}
	
	public void setLastAlarmTime(long time) {
		spf.edit().putLong("lastAlarmTime", time).apply();
	}
	
	public long getLastReadTime() {
		return spf.getLong("lastReadTime", 0);
	}
	
	public void setLastReadTime(long time) {
		spf.edit().putLong("lastReadTime", time).apply();
	}
	
	/** 保存一条报警（[时间, 内容]），并设为最后报警时间 */
	public void addAlarm(String msg) {
		long now = System.currentTimeMillis();
		// Reads the whole list, appends [now, msg] and writes the list back as one JSON string, so
		// each alarm rewrites every earlier one; the entry's time and lastAlarmTime get the same
		// value.
		put("alarms", getAlarms().put(new JSONArray().put(now).put(msg)).toString());
		setLastAlarmTime(now);
	}
	
	/** 保存的报警，按收到的先后 */
	public JSONArray getAlarms() {
		try {
			// Missing text parses as the empty array "[]"; text that is not a JSON array gives an
			// empty array, which a later addAlarm then writes over the old text.
			return new JSONArray(get("alarms", "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}
	
	// ===== 设备、WiFi密码 =====
	/** 没保存过时为出厂密码123456 */
	public String getDevicePwd(String did) {
		// Keyed by device id, so each device keeps its own password.
		return get("devicePwd_" + did, "123456");
	}
	
	public void setDevicePwd(String did, String pwd) {
		put("devicePwd_" + did, pwd);
	}
	
	public String getWifiPwd(String ssid) {
		// Keyed by SSID; an unknown network gives the empty string.
		return get("wifiPwd_" + ssid, "");
	}
	
	public void saveWifiPwd(String ssid, String pwd) {
		put("wifiPwd_" + ssid, pwd);
	}
	
	// ===== 防区、插座名称 =====
	public String getK5ZoneName(String mac, int n) {
		// K5 and WM522 zones fall back to the formatted zone name, while K7, W18, W19 and W2 zones
		// fall back to the bare number, such as "3".
		return get(key("k5Zone", mac, n), zone(n));
	}
	
	public void setK5ZoneName(String mac, int n, String name) {
		put(key("k5Zone", mac, n), name);
	}
	
	public String getK7ZoneName(String mac, int n) {
		return get(key("k7Zone", mac, n), String.valueOf(n));
	}
	
	public void setK7ZoneName(String mac, int n, String name) {
		put(key("k7Zone", mac, n), name);
	}
	
	public String getW18ZoneName(String mac, int n) {
		return get(key("w18Zone", mac, n), String.valueOf(n));
	}
	
	public void setW18ZoneName(String mac, int n, String name) {
		put(key("w18Zone", mac, n), name);
	}
	
	public String getW19ZoneName(String mac, int n) {
		return get(key("w19Zone", mac, n), String.valueOf(n));
	}
	
	public void setW19ZoneName(String mac, int n, String name) {
		put(key("w19Zone", mac, n), name);
	}
	
	public String getW2ZoneName(String mac, int n) {
		return get(key("w2Zone", mac, n), String.valueOf(n));
	}
	
	public void setW2ZoneName(String mac, int n, String name) {
		put(key("w2Zone", mac, n), name);
	}
	
	/** 没保存时为空，列表自己显示默认名 */
	public String getK7SocketName(String mac, int n) {
		return get(key("k7Socket", mac, n), "");
	}
	
	public void setK7SocketName(String mac, int n, String name) {
		put(key("k7Socket", mac, n), name);
	}
	
	/** 没保存时为空，列表自己显示默认名 */
	public String getW19SocketName(String mac, int n) {
		return get(key("w19Socket", mac, n), "");
	}
	
	public void setW19SocketName(String mac, int n, String name) {
		put(key("w19Socket", mac, n), name);
	}
	
	public String getW1SocketName(String mac, int n) {
		// W1 sockets, unlike K7 and W19 sockets, fall back to a formatted name here, not to an
		// empty string.
		return get(key("w1Socket", mac, n), context.getString(R.string.socket_format, n));
	}
	
	public void setW1SocketName(String mac, int n, String name) {
		put(key("w1Socket", mac, n), name);
	}
	
	// ===== WM522 =====
	public String getWM522CustomZoneName(String mac, int n) {
		return get(key("wm522Zone", mac, n), zone(n));
	}
	
	public void setWM522CustomZoneName(String mac, int n, String name) {
		put(key("wm522Zone", mac, n), name);
	}
	
	public String getWM522RemoteName(String mac, int n) {
		// Each WM522 device type has its own key prefix and its own formatted default, all
		// numbered by n.
		return get(key("wm522Remote", mac, n), context.getString(R.string.remote_format, n));
	}
	
	public void setWM522RemoteName(String mac, int n, String name) {
		put(key("wm522Remote", mac, n), name);
	}
	
	public String getWM522PirName(String mac, int n) {
		return get(key("wm522Pir", mac, n), context.getString(R.string.default_pir_name, n));
	}
	
	public void setWM522PirName(String mac, int n, String name) {
		put(key("wm522Pir", mac, n), name);
	}
	
	public String getWM522DoorName(String mac, int n) {
		return get(key("wm522Door", mac, n), context.getString(R.string.default_door_name, n));
	}
	
	public void setWM522DoorName(String mac, int n, String name) {
		put(key("wm522Door", mac, n), name);
	}
	
	public String getWM522SensorName(String mac, int n) {
		return get(key("wm522Sensor", mac, n), context.getString(R.string.sensor_num, n));
	}
	
	public void setWM522SensorName(String mac, int n, String name) {
		put(key("wm522Sensor", mac, n), name);
	}
	
	// ===== WP6 场景 =====
	/** 第0位为1表示已设置，1为红外，2..9为传感器8..1 */
	public String getWP6Scene(String mac, int n) {
		// The default of ten '0' characters reads as a scene that is not set, since its first
		// character is '0'.
		return get(key("wp6Scene", mac, n), "0000000000");
	}
	
	public void setWP6Scene(String mac, int n, String scene) {
		put(key("wp6Scene", mac, n), scene);
	}
	
	/** 场景1..4默认名：在家、外出、起床、睡眠 */
	public String getWP6SceneName(String mac, int n) {
		// n must run from 1 to the array's length: the default is looked up before get runs, so an
		// n outside that range throws even when a name is saved.
		return get(key("wp6SceneName", mac, n), context.getResources().getStringArray(R.array.wp6_scene_names)[n - 1]);
	}
	
	public void setWP6SceneName(String mac, int n, String name) {
		put(key("wp6SceneName", mac, n), name);
	}
	
	/** 没保存时为空，界面自己显示默认名 */
	public String getWP6SensorName(String mac, int n) {
		return get(key("wp6Sensor", mac, n), "");
	}
	
	public void setWP6SensorName(String mac, int n, String name) {
		put(key("wp6Sensor", mac, n), name);
	}
}
