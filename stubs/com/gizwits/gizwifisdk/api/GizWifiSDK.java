// Stand-in for the Gizwits SDK's com.gizwits.gizwifisdk.api.GizWifiSDK and the Gizwits cloud
// behind it (neither is to be had here). Accounts and bindings live in memory; the products and
// the devices in the field are read from the class-path folder "gizwits" (stubs/gizwits/*.json).
// startWithAppID starts everything afresh. Answers arrive later on the main thread, through the
// listener set at that moment.
package com.gizwits.gizwifisdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gizwits.gizwifisdk.enumration.GizPushType;
import com.gizwits.gizwifisdk.enumration.GizThirdAccountType;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class GizWifiSDK {
	private static final String TAG = "GizWifiSDK";
	private static final GizWifiSDK instance = new GizWifiSDK();

	static class Account {
		final String uid;
		final String token = UUID.randomUUID().toString().replace("-", "");
		String password;
		final Set<String> dids = new LinkedHashSet<String>();

		Account(String uid, String password) {
			this.uid = uid;
			this.password = password;
		}
	}

	/** Every device in the field, by did. */
	final Map<String, GizWifiDevice> field = new LinkedHashMap<String, GizWifiDevice>();
	final Map<String, Account> accounts = new HashMap<String, Account>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	/** The account signed in on this phone. */
	Account current;
	/** The did of the device last set up by AirLink on this phone. */
	private String configured;
	private GizWifiSDKListener listener;

	public static GizWifiSDK sharedInstance() {
		return instance;
	}

	static void post(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	private interface Answer {
		void to(GizWifiSDKListener l);
	}

	private void answer(Answer a) {
		post(() -> {
			if (listener != null) {
				a.to(listener);
			}
		});
	}

	public void startWithAppID(Context context, String appID) {
		listener = null;
		current = null;
		configured = null;
		accounts.clear();
		smsCodes.clear();
		field.clear();
		try {
			List<Path> files = new ArrayList<Path>();
			for (URL url : Collections.list(getClass().getClassLoader().getResources("gizwits"))) {
				try (Stream<Path> list = Files.list(Paths.get(url.toURI()))) {
					list.forEach(files::add);
				}
			}
			files.sort(Comparator.comparing(p -> p.getFileName().toString()));
			for (Path file : files) {
				JSONObject product = new JSONObject(new String(Files.readAllBytes(file), "UTF-8"));
				JSONArray devices = product.getJSONArray("devices");
				for (int i = 0; i < devices.length(); i++) {
					GizWifiDevice device = new GizWifiDevice(product, devices.getJSONObject(i));
					field.put(device.getDid(), device);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read the products in gizwits/", e);
		}
	}

	public void setListener(GizWifiSDKListener listener) {
		this.listener = listener;
	}

	/**
	 * Always answers with openAPIDomain set to localhost, whereas the Gizwits SDK reports the
	 * domain of its own cloud.
	 */
	public void getCurrentCloudService() {
		ConcurrentHashMap<String, String> info = new ConcurrentHashMap<String, String>();
		info.put("openAPIDomain", "localhost");
		answer(l -> l.didGetCurrentCloudService(GizWifiErrorCode.GIZ_SDK_SUCCESS, info));
	}

	Account account(String username, String password) {
		Account a = accounts.get(username);
		if (a == null) {
			a = new Account("u" + (accounts.size() + 1), password);
			accounts.put(username, a);
		}
		return a;
	}

	/**
	 * The code is only logged and kept in smsCodes, whereas the Gizwits SDK has its cloud send it
	 * by SMS; a test has to read it from the log or the map.
	 */
	public void requestSendPhoneSMSCode(String appSecret, String phone) {
		String code = String.format("%06d", new Random().nextInt(1000000));
		smsCodes.put(phone, code);
		Log.i(TAG, "SMS to " + phone + ": your verification code is " + code);
		answer(l -> l.didRequestSendPhoneSMSCode(GizWifiErrorCode.GIZ_SDK_SUCCESS, null));
	}

	/** A phone account needs the code last sent to that phone; a user name needs none. */
	public void registerUser(String username, String password, String code, GizUserAccountType accountType) {
		GizWifiErrorCode result;
		if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
			result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
		} else if (accounts.containsKey(username)) {
			result = GizWifiErrorCode.GIZ_OPENAPI_USERNAME_UNAVALIABLE;
		} else if (accountType == GizUserAccountType.GizUserPhone && (code == null || !code.equals(smsCodes.get(username)))) {
			result = GizWifiErrorCode.GIZ_OPENAPI_CODE_INVALID;
		} else {
			Account a = current = account(username, password);
			answer(l -> l.didRegisterUser(GizWifiErrorCode.GIZ_SDK_SUCCESS, a.uid, a.token));
			return;
		}
		answer(l -> l.didRegisterUser(result, null, null));
	}

	public void userLogin(String username, String password) {
		Account a = accounts.get(username);
		boolean ok = a != null && a.password.equals(password);
		if (ok) {
			current = a;
		}
		answer(l -> l.didUserLogin(ok ? GizWifiErrorCode.GIZ_SDK_SUCCESS : GizWifiErrorCode.GIZ_OPENAPI_USERNAME_PASSWORD_ERROR,
				ok ? a.uid : null, ok ? a.token : null));
	}

	/** The code is the one last sent to the account's phone. */
	public void resetPassword(String username, String code, String newPassword, GizUserAccountType accountType) {
		Account a = accounts.get(username);
		GizWifiErrorCode result;
		if (a == null) {
			result = GizWifiErrorCode.GIZ_OPENAPI_USER_NOT_EXIST;
		} else if (code == null || !code.equals(smsCodes.get(username))) {
			result = GizWifiErrorCode.GIZ_OPENAPI_CODE_INVALID;
		} else if (newPassword == null || newPassword.isEmpty()) {
			result = GizWifiErrorCode.GIZ_SDK_PARAM_INVALID;
		} else {
			a.password = newPassword;
			result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
		}
		answer(l -> l.didChangeUserPassword(result));
	}

	/** No QQ or WeChat server is to be had here. */
	public void loginWithThirdAccount(GizThirdAccountType type, String uid, String token) {
		// Every third-party sign-in fails with GIZ_SDK_HTTP_REQUEST_FAILED, whatever the
		// arguments.
		answer(l -> l.didUserLogin(GizWifiErrorCode.GIZ_SDK_HTTP_REQUEST_FAILED, null, null));
	}

	private Account user(String uid, String token) {
		for (Account a : accounts.values()) {
			if (a.uid.equals(uid) && a.token.equals(token)) {
				return a;
			}
		}
		return null;
	}

	/** The current user's devices: the bound ones and the one last set up by AirLink. */
	public List<GizWifiDevice> getDeviceList() {
		List<GizWifiDevice> list = new ArrayList<GizWifiDevice>();
		for (GizWifiDevice d : field.values()) {
			if (d.getDid().equals(configured) || current != null && current.dids.contains(d.getDid())) {
				list.add(d);
			}
		}
		return list;
	}

	/** A null passcode binds only the device this phone set up by AirLink. */
	public void bindDevice(String uid, String token, String did, String passcode, String remark) {
		Account a = user(uid, token);
		GizWifiDevice d = field.get(did);
		GizWifiErrorCode result;
		if (a == null) {
			result = GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
		} else if (d == null) {
			result = GizWifiErrorCode.GIZ_SDK_DEVICE_DID_INVALID;
		} else if (passcode == null ? !did.equals(configured) : !passcode.equals(d.passcode)) {
			result = GizWifiErrorCode.GIZ_SDK_DEVICE_PASSCODE_INVALID;
		} else {
			a.dids.add(did);
			if (remark != null && !remark.isEmpty()) {
				d.remark = remark;
			}
			result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
		}
		answer(l -> l.didBindDevice(result, did));
	}

	public void unbindDevice(String uid, String token, String did) {
		Account a = user(uid, token);
		GizWifiErrorCode result;
		if (a == null) {
			result = GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
		} else if (!a.dids.remove(did)) {
			result = GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_BINDED;
		} else {
			if (did.equals(configured)) {
				configured = null;
			}
			result = GizWifiErrorCode.GIZ_SDK_SUCCESS;
		}
		answer(l -> l.didUnbindDevice(result, did));
	}

	/**
	 * productKeys is ignored, and the list equals getDeviceList, so it includes a device set up by
	 * AirLink but not yet bound.
	 */
	public void getBoundDevices(String uid, String token, List<String> productKeys) {
		GizWifiErrorCode result = user(uid, token) == null ? GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID : GizWifiErrorCode.GIZ_SDK_SUCCESS;
		List<GizWifiDevice> list = result == GizWifiErrorCode.GIZ_SDK_SUCCESS ? getDeviceList() : new ArrayList<GizWifiDevice>();
		answer(l -> l.didDiscovered(result, list));
	}

	/** AirLink sets up the first device of the field that the current user has not bound. */
	public void setDeviceOnboarding(String ssid, String key, GizWifiConfigureMode mode, String softAPSSIDPrefix, int timeout,
			List<GizWifiGAgentType> gagentTypes) {
		// No Wi-Fi configuration takes place: the key, mode, prefix, timeout and agent types are
		// ignored and the SSID is only logged. The answer is posted at once rather than after the
		// timeout.
		GizWifiDevice found = null;
		for (GizWifiDevice d : field.values()) {
			if (current == null || !current.dids.contains(d.getDid())) {
				found = d;
				break;
			}
		}
		GizWifiDevice d = found;
		if (d != null) {
			configured = d.getDid();
			Log.i(TAG, "AirLink: " + d.getProductName() + " " + d.getMacAddress() + " joined " + ssid);
		}
		answer(l -> l.didSetDeviceOnboarding(d == null ? GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_TIMEOUT : GizWifiErrorCode.GIZ_SDK_SUCCESS, d));
	}

	/**
	 * Only the token is checked against the accounts; channelID, alias and pushType are ignored.
	 */
	public void channelIDBind(String token, String channelID, String alias, GizPushType pushType) {
		boolean ok = false;
		for (Account a : accounts.values()) {
			ok |= a.token.equals(token);
		}
		GizWifiErrorCode result = ok ? GizWifiErrorCode.GIZ_SDK_SUCCESS : GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
		answer(l -> l.didChannelIDBind(result));
	}

	public void channelIDUnBind(String token, String channelID) {
		boolean ok = false;
		for (Account a : accounts.values()) {
			ok |= a.token.equals(token);
		}
		GizWifiErrorCode result = ok ? GizWifiErrorCode.GIZ_SDK_SUCCESS : GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID;
		answer(l -> l.didChannelIDUnBind(result));
	}
}
