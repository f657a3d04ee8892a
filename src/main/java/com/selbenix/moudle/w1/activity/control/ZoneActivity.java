/*
 * Shows the device's eight zones through a FangQuFragment. onResume calls cGetStatus at once and
 * again after two seconds, and arms a ten second timeout. Data for this device fills statuMap and
 * posts UPDATE_UI, which cancels the pending messages, turns Zone1Attr..Zone8Attr into hex text
 * and hands that list to the fragment.
 */
package com.selbenix.moudle.w1.activity.control;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.activity.fragment.FangQuFragment;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The zones (sensors) of the device, shown by the same FangQuFragment as the W10 zone tab.
 */
public class ZoneActivity extends BaseActivity implements View.OnClickListener {

	private GizWifiDevice mXpgWifiDevice;
	private FangQuFragment fangQuFragment;
	private ProgressDialog pDialog;

	private enum Handler_key {
		UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (Handler_key.values()[msg.what]) {
			case GET_STATUE:
				mCenter.cGetStatus(mXpgWifiDevice);
				break;
			case GET_STATUE_TIMEOUT:
				DialogUtils.dismissDialog(pDialog);
				ToastUtils.showShort(ZoneActivity.this, R.string.no_data_response);
				break;
			case UPDATE_UI:
				DialogUtils.dismissDialog(pDialog);
				// Cancelling both keeps the second poll and the timeout toast from firing once
				// data has arrived.
				handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
				handler.removeMessages(Handler_key.GET_STATUE.ordinal());
				try {
					ArrayList<String> zones = new ArrayList<String>();
					for (int i = 1; i <= 8; i++) {
						// Zones are numbered from 1, so list index i-1 holds Zone{i}Attr; an entry
						// that is not a byte array throws, and the fragment then gets no update
						// for that reply.
						zones.add(ByteUtils.Bytes2HexString((byte[]) statuMap.get("Zone" + i + "Attr")));
					}
					fangQuFragment.updateUI(zones);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zone_w1);
		mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
		findViewById(R.id.iv_back).setOnClickListener(this);
		fangQuFragment = new FangQuFragment();
		// The commit runs later, so a reply can arrive before the fragment has a view; updateUI
		// still stores the list, and onCreateView shows it.
		getSupportFragmentManager().beginTransaction().replace(R.id.zone_container, fangQuFragment).commit();
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.loging));
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		mXpgWifiDevice.setListener(deviceListener);
		DialogUtils.showDialog(this, pDialog);
		handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(pDialog);
		// Clearing the queue keeps a pending poll or timeout from running after destruction.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Empty maps and data for other devices are ignored.
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
			statuMap.clear();
			statuMap.putAll(dataMap);
			handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
		}
	}
}
