package com.gizwits.gizwifisdk.api;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

/** Test access to the Gizwits stand-in: accounts, bound devices and what a device stores. */
public class TestCloud {

	/** An account that can sign in with this name and password. */
	public static void account(String user, String pwd) {
		GizWifiSDK.sharedInstance().account(user, pwd);
	}

	/** The SMS code the stand-in last sent to this phone. */
	public static String smsCode(String phone) {
		return GizWifiSDK.sharedInstance().smsCodes.get(phone);
	}

	private static GizWifiDevice fieldDevice(String productName) {
		for (GizWifiDevice d : GizWifiSDK.sharedInstance().field.values()) {
			if (d.getProductName().equals(productName)) {
				return d;
			}
		}
		throw new IllegalArgumentException("no " + productName + " device in stubs/gizwits");
	}

	/** The text of the QR code on the first field device of the product. */
	public static String qr(String productName) {
		GizWifiDevice d = fieldDevice(productName);
		return "product_key=" + d.productKey + "&did=" + d.getDid() + "&passcode=" + d.passcode;
	}

	/** The first field device of the product, bound to the signed-in user "tester" and subscribed. */
	public static GizWifiDevice boundDevice(String productName) {
		GizWifiSDK sdk = GizWifiSDK.sharedInstance();
		GizWifiSDK.Account a = sdk.current = sdk.account("tester", "123456");
		GizWifiDevice d = fieldDevice(productName);
		sdk.bindDevice(a.uid, a.token, d.getDid(), d.passcode, null);
		d.setSubscribe(true);
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	/** The value the device now stores, in its declared type. */
	public static Object point(GizWifiDevice d, String key) {
		return d.data.get(key);
	}

	/** The device itself changes a point and reports all its points to its listener. */
	public static void report(GizWifiDevice d, String key, Object value) {
		d.data.put(key, d.convert(key, value));
		d.report(GizWifiErrorCode.GIZ_SDK_SUCCESS, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
