// Stand-in for the Gizwits SDK's com.gizwits.gizwifisdk.api.GizWifiDevice and the device behind it
// (neither is to be had here). The device keeps its data points, each of the type its product
// declares (stubs/gizwits/*.json), and answers a write or a status request with all of them.
// A parcel carries only the did: unparcelling gives the same live device back.
package com.gizwits.gizwifisdk.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.xtremeprog.xpgconnect.XPGWifiBinary;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GizWifiDevice implements Parcelable {
	private final String did;
	private final String mac;
	final String passcode;
	final String productKey;
	private final String productName;
	String remark = "";
	private boolean subscribed;
	private GizWifiDeviceListener listener;
	/** name -> {"type": bool | enum | uint | binary | string, "length": bytes of a binary, "default": ...} */
	private final JSONObject points;
	final ConcurrentHashMap<String, Object> data = new ConcurrentHashMap<String, Object>();

	GizWifiDevice(JSONObject product, JSONObject device) throws JSONException {
		did = device.getString("did");
		mac = device.getString("mac");
		passcode = device.getString("passcode");
		productKey = product.getString("product_key");
		productName = product.getString("product_name");
		points = product.getJSONObject("points");
		for (Iterator<String> keys = points.keys(); keys.hasNext();) {
			String key = keys.next();
			JSONObject p = points.getJSONObject(key);
			if (p.getString("type").equals("binary")) {
				String hex = p.optString("default");
				byte[] b = new byte[Math.max(p.getInt("length"), hex.length() / 2)];
				for (int i = 0; i < hex.length() / 2; i++) {
					b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
				}
				data.put(key, b);
			} else {
				data.put(key, convert(key, p.get("default")));
			}
		}
	}

	/** The value in the point's declared type. */
	Object convert(String key, Object v) {
		switch (points.optJSONObject(key).optString("type")) {
		case "bool":
			return String.valueOf(v).equals("1") || String.valueOf(v).equalsIgnoreCase("true");
		case "binary":
			return v instanceof byte[] ? ((byte[]) v).clone() : XPGWifiBinary.decode((String) v);
		case "string":
			return String.valueOf(v);
		default:
			return v instanceof Boolean ? ((Boolean) v ? 1 : 0)
					: v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim());
		}
	}

	/** Reports every data point to the listener set when the report arrives. */
	void report(GizWifiErrorCode result, int sn) {
		ConcurrentHashMap<String, Object> snapshot = new ConcurrentHashMap<String, Object>();
		for (Map.Entry<String, Object> e : data.entrySet()) {
			Object v = e.getValue();
			snapshot.put(e.getKey(), v instanceof byte[] ? ((byte[]) v).clone() : v);
		}
		ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<String, Object>();
		dataMap.put("data", snapshot);
		GizWifiSDK.post(() -> {
			if (listener != null) {
				listener.didReceiveData(result, this, dataMap, sn);
			}
		});
	}

	/** Unknown keys are ignored; an unsubscribed device takes nothing. */
	public void write(ConcurrentHashMap<String, Object> map, int sn) {
		if (subscribed) {
			for (Map.Entry<String, Object> e : map.entrySet()) {
				if (points.has(e.getKey())) {
					data.put(e.getKey(), convert(e.getKey(), e.getValue()));
				}
			}
		}
		report(subscribed ? GizWifiErrorCode.GIZ_SDK_SUCCESS : GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_SUBSCRIBED, sn);
	}

	public void getDeviceStatus() {
		report(subscribed ? GizWifiErrorCode.GIZ_SDK_SUCCESS : GizWifiErrorCode.GIZ_SDK_DEVICE_NOT_SUBSCRIBED, 0);
	}

	public void setListener(GizWifiDeviceListener listener) {
		this.listener = listener;
	}

	public void setSubscribe(boolean subscribed) {
		this.subscribed = subscribed;
		GizWifiSDK.post(() -> {
			if (listener != null) {
				listener.didSetSubscribe(GizWifiErrorCode.GIZ_SDK_SUCCESS, this, subscribed);
			}
		});
	}

	public void setSubscribe(String productSecret, boolean subscribed) {
		setSubscribe(subscribed);
	}

	public void setCustomInfo(String remark, String alias) {
		if (remark != null) {
			this.remark = remark;
		}
		GizWifiSDK.post(() -> {
			if (listener != null) {
				listener.didSetCustomInfo(GizWifiErrorCode.GIZ_SDK_SUCCESS, this);
			}
		});
	}

	public String getDid() {
		return did;
	}

	public String getMacAddress() {
		return mac;
	}

	public String getProductName() {
		return productName;
	}

	public String getRemark() {
		return remark;
	}

	public GizWifiDeviceNetStatus getNetStatus() {
		return subscribed ? GizWifiDeviceNetStatus.GizDeviceControlled : GizWifiDeviceNetStatus.GizDeviceOnline;
	}

	/** Reached through the cloud, not over this phone's LAN. */
	public boolean isLAN() {
		return false;
	}

	public boolean isBind() {
		GizWifiSDK.Account a = GizWifiSDK.sharedInstance().current;
		return a != null && a.dids.contains(did);
	}

	public boolean isOnline() {
		return true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(did);
	}

	public static final Creator<GizWifiDevice> CREATOR = new Creator<GizWifiDevice>() {
		@Override
		public GizWifiDevice createFromParcel(Parcel in) {
			return GizWifiSDK.sharedInstance().field.get(in.readString());
		}

		@Override
		public GizWifiDevice[] newArray(int size) {
			return new GizWifiDevice[size];
		}
	};
}
