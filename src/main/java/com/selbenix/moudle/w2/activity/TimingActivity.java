/*
 * Lists the device's outlet timer slots and sends the user to SetTimingActivity to add or edit
 * one. Each resume sets the listener, shows a progress dialog and queues status requests and a
 * timeout; didReceiveData copies the report into statuMap and posts RECEIVE_DATA. That step clears
 * list, usedKeys and noUseKeys, then walks the slots in order: used slots go into list and
 * usedKeys at the same index, free ones into noUseKeys. Row clicks and long presses find their
 * slot by that shared index.
 */
package com.selbenix.moudle.w2.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.k5.adapter.TimingSwitchAdapter;
import com.selbenix.moudle.w1.activity.bean.TimingBean;
import com.selbenix.moudle.wp6.activity.entity.TimeEntity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Outlet timers in the slots AutoSwitch1, AutoSwitch2, ... the device has. A slot holds the 4 bytes
 * SetTimingActivity writes: hour, minute, on/off bit + Sunday..Monday, outlet; time and outlet as
 * decimal digits, outlet 00 for a free slot. A row or the add button opens SetTimingActivity on a
 * slot, a long press clears it.
 */
public class TimingActivity extends BaseActivity implements View.OnClickListener {

	private GizWifiDevice mXpgWifiDevice;
	private ProgressDialog pDialog;
	private Dialog confirmDialog;
	private View iv_add;
	private TimingSwitchAdapter adapter;
	private ArrayList<TimeEntity> list = new ArrayList<>();
	// slot keys, in step with list
	private ArrayList<String> usedKeys = new ArrayList<>();
	/**
	 * Keys of the free slots, in slot order; the add button uses the first one.
	 */
	private ArrayList<String> noUseKeys = new ArrayList<>();

	private enum Handler_key {
		GET_STATUS, RECEIVE_DATA, TIMEOUT
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (Handler_key.values()[msg.what]) {
			case GET_STATUS:
				mCenter.cGetStatus(mXpgWifiDevice);
				break;
			case RECEIVE_DATA:
				DialogUtils.dismissDialog(pDialog);
				handler.removeMessages(Handler_key.GET_STATUS.ordinal());
				handler.removeMessages(Handler_key.TIMEOUT.ordinal());
				list.clear();
				usedKeys.clear();
				noUseKeys.clear();
				// Stops at the first missing key, so slots count only while numbering runs on from
				// 1; a device with 4 slots gives AutoSwitch1..4.
				for (int i = 1; statuMap.containsKey("AutoSwitch" + i); i++) {
					decodeTime("AutoSwitch" + i, CmdCenter.decodeArray2String((byte[]) statuMap.get("AutoSwitch" + i)));
				}
				adapter.changeData(list);
				// With no free slot the add button hides, so onClick never calls noUseKeys.get(0)
				// on an empty list.
				iv_add.setVisibility(noUseKeys.isEmpty() ? View.GONE : View.VISIBLE);
				break;
			case TIMEOUT:
				DialogUtils.dismissDialog(pDialog);
				ToastUtils.showShort(TimingActivity.this, R.string.no_data_response);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_timing);
		mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
		((TextView) findViewById(R.id.tv_title)).setText(R.string.timing_wp6);
		findViewById(R.id.ivBack).setOnClickListener(this);
		iv_add = findViewById(R.id.iv_add);
		// shown once the device reports a free slot
		iv_add.setVisibility(View.GONE);
		iv_add.setOnClickListener(this);
		ListView lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setAdapter(adapter = new TimingSwitchAdapter(this, list));
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list and usedKeys share positions, so this edits the slot the row came from.
				TimeEntity entity = list.get(position);
				TimingBean bean = new TimingBean();
				bean.setNum(String.valueOf(entity.getSocketNum()));
				bean.setHour(entity.getHour());
				bean.setMin(entity.getMinute());
				// The first character of week is the on/off flag; the other seven are the day
				// flags passed on as xingqi.
				bean.setOnoff(getString(entity.getWeek().charAt(0) == '1' ? R.string.on : R.string.off));
				bean.setXingqi(entity.getWeek().substring(1));
				setTiming(usedKeys.get(position), bean);
			}
		});
		lv_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				confirmDialog = DialogUtils.getNormalDialog(TimingActivity.this, null, getString(R.string.confirm_delete),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Four zero bytes set the outlet to 00, so the next decode counts
								// the slot as free.
								mCenter.cWrite(mXpgWifiDevice, usedKeys.get(position), ByteUtils.HexString2Bytes("00000000"));
							}
						});
				confirmDialog.show();
				return true;
			}
		});
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.loging));
	}

	@Override
	public void onResume() {
		super.onResume();
		// again after SetTimingActivity, which takes the listener
		mXpgWifiDevice.setListener(deviceListener);
		pDialog.show();
		// The request goes out at once and again after 2 s. TIMEOUT at 10 s shows a toast unless
		// RECEIVE_DATA has removed it first.
		handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 10000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses both dialogs and drops pending messages, so no status request or toast fires
		// after the activity ends.
		DialogUtils.dismissDialog(pDialog, confirmDialog);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_add) {
			// num "0": SetTimingActivity starts empty
			TimingBean bean = new TimingBean();
			bean.setNum("0");
			setTiming(noUseKeys.get(0), bean);
		} else {
			finish();
		}
	}

	/**
	 * The slot key goes as "autoset" and the bean as "alarmnumbean"; the key names the slot being
	 * edited.
	 */
	private void setTiming(String key, TimingBean bean) {
		Intent intent = new Intent(this, SetTimingActivity.class);
		intent.putExtra("alarmnumbean", bean);
		intent.putExtra("autoset", key);
		intent.putExtra("GizWifiDevice", mXpgWifiDevice);
		startActivity(intent);
	}

	// "08300305": 08:30, off, Monday and Tuesday, outlet 5
	private void decodeTime(String key, String hex) {
		// An outlet byte of "00" marks a free slot, and its other bytes are ignored.
		if (hex.substring(6, 8).equals("00")) {
			noUseKeys.add(key);
			return;
		}
		TimeEntity entity = new TimeEntity();
		entity.setHour(hex.substring(0, 2));
		entity.setMinute(hex.substring(2, 4));
		// The week byte becomes a bit string with the on/off flag first, so "03" leaves the flag
		// off.
		entity.setWeek(ByteUtils.h2b(hex.substring(4, 6)));
		// The outlet is parsed as decimal digits, so "05" gives 5; hour and minute stay as
		// two-character text.
		entity.setSocketNum(Integer.parseInt(hex.substring(6, 8)));
		list.add(entity);
		usedKeys.add(key);
	}

	@Override
	public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
			// statuMap is replaced rather than merged, so the rebuild sees only this report's
			// slots.
			statuMap.clear();
			statuMap.putAll(dataMap);
			handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
		}
	}
}
