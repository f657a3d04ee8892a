/*
 * Lists and edits the two timed arming slots of the device passed as "currentDevice", kept on the
 * device as data points "AutoArm1" and "AutoArm2". Each onResume shows progress and polls status;
 * received data is copied into statuMap and the handler decodes each slot with decodeTime into
 * list for the adapter. Two key lists track slots: dp_list holds the key of each shown row at the
 * same index, and dp_list_no holds free keys for adding. Tapping a row or the add button opens
 * SetTimeActivity with a slot key, and a long press clears a slot after confirmation.
 */
package com.selbenix.moudle.n9.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.k5.adapter.TimingAdapter;
import com.selbenix.moudle.wp6.activity.entity.TimeEntity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class TimingBCFActivity extends BaseActivity implements View.OnClickListener {

	private GizWifiDevice device;
	private ProgressDialog pDialog;

	private TimingAdapter timingAdapter;
	private ArrayList<TimeEntity> list = new ArrayList<>();
	/**
	 * Same length and order as list, so a row position indexes its data point key.
	 */
	private ArrayList<String> dp_list = new ArrayList<>();
	/**
	 * Keys whose slot is empty; the add button takes from the front.
	 */
	private ArrayList<String> dp_list_no = new ArrayList<>();
	/**
	 * Row chosen by the last long press, read by the delete confirmation.
	 */
	private int currentPosition;
	private Dialog confirmDialog;

	private enum Handler_key {
		GET_STATUS, RECEIVE_DATA, TIMEOUT
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock_timing);
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.timing_wp6));
		ImageView iv_add = (ImageView) findViewById(R.id.iv_add);
		((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		device = intent.getParcelableExtra("currentDevice");
		device.setListener(deviceListener);
		ListView lv = (ListView) findViewById(R.id.lv_list);
		timingAdapter = new TimingAdapter(this, list);
		lv.setAdapter(timingAdapter);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is saved before showing the dialog because the confirm callback
				// receives only the dialog, not the row.
				currentPosition = position;
				if (confirmDialog != null && confirmDialog.isShowing()) {
					confirmDialog.dismiss();
				}
				confirmDialog.show();
				return true;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TimeEntity entity = list.get(position);
				Intent intent = new Intent(TimingBCFActivity.this,SetTimeActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("hour", entity.getHour());
				intent.putExtra("minute", entity.getMinute());
				intent.putExtra("week", entity.getWeek());
				intent.putExtra("currentDevice",device);
				// Passing the row's key makes SetTimeActivity edit that slot rather than a free
				// one.
				intent.putExtra("key", dp_list.get(position));
				startActivity(intent);
			}
		});

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loging));

		confirmDialog = DialogUtils.getNormalDialog(this, null,
				getString(R.string.confirm_delete),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Writes three zero bytes, so the slot's day byte reads as zero and the
						// next decode drops the row.
						mCenter.cWrite(device,dp_list.get(currentPosition),ByteUtils.HexString2Bytes("000000"));
					}
				});
		iv_add.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requests status at 0, 2, 4 and 7 seconds with a timeout at 10; the first received data
		// cancels the remaining requests and the timeout.
		pDialog.show();
		handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 10000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(pDialog, confirmDialog);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add:
			// With both slots in use there is no free key, so the limit toast is shown instead.
			if (dp_list_no.size() <=0) {
				Toast.makeText(this,getString(R.string.group_limit_4),Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(TimingBCFActivity.this,SetTimeActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("hour", "");
			intent.putExtra("minute", "");
			// New timers start with an empty time and the day pattern "01111111".
			intent.putExtra("week", "01111111");
			intent.putExtra("currentDevice",device);
			// Removing the key here means a second tap before the next refresh gets the other free
			// slot; RECEIVE_DATA rebuilds the list anyway.
			intent.putExtra("key",dp_list_no.remove(0));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		if (dataMap.isEmpty())
			return;
		if (this.device.getDid().equalsIgnoreCase(device.getDid())) {
			statuMap.clear();
			statuMap.putAll(dataMap);
			handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Handler_key keys = Handler_key.values()[msg.what];
			switch (keys) {
			case GET_STATUS:
				if (device != null) {
					mCenter.cGetStatus(device);
				}
				break;
			case RECEIVE_DATA:
				DialogUtils.dismissDialog(pDialog);
				if (statuMap != null && (statuMap.size() > 0)) {
					handler.removeMessages(Handler_key.GET_STATUS.ordinal());
					handler.removeMessages(Handler_key.TIMEOUT.ordinal());
					try {
						// All three lists are rebuilt from scratch with both keys marked free
						// first; decodeTime then moves each occupied key to dp_list, keeping
						// AutoArm1 before AutoArm2.
						list.clear();
						dp_list.clear();
						dp_list_no.clear();
						dp_list_no.add("AutoArm1");
						dp_list_no.add("AutoArm2");

						String hex1 = CmdCenter.decodeArray2String((byte[]) statuMap.get("AutoArm1"));
						decodeTime(hex1.trim(),"AutoArm1");

						String hex2 = CmdCenter.decodeArray2String((byte[]) statuMap.get("AutoArm2"));
						decodeTime(hex2.trim(),"AutoArm2");

						timingAdapter.changeData(list);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case TIMEOUT:
				DialogUtils.dismissDialog(pDialog);
				ToastUtils.showShort(TimingBCFActivity.this,R.string.no_data_response);
				break;
			}
		}
	};

	private void decodeTime(String hex,String key) {
		// The third byte (characters 4 to 6) is the day pattern; "00000000" or "10000000" count as
		// an empty slot, so the key stays free and no row is added.
		String binaryStr = ByteUtils.h2b(hex.substring(4, 6));
		if (binaryStr.equals("00000000") || binaryStr.equals("10000000")) {
			return;
		}
		TimeEntity entity = new TimeEntity();
		// high bit of the first byte marks the timer as enabled
		int numFir = Integer.parseInt(hex.substring(0, 2), 16);
		if (numFir >= 0x80) {
			entity.setEnable(true);
			numFir -= 0x80;
		} else {
			entity.setEnable(false);
		}
		String hour = String.valueOf(numFir);
		entity.setHour(hour.length() == 1 ? "0" + hour : hour);
		// Minute is the second byte, zero-padded the same way: "1E" gives "30" and "07" gives
		// "07".
		int minInt = Integer.parseInt(hex.substring(2, 4), 16);
		String minute = String.valueOf(minInt);
		entity.setMinute(minute.length() == 1 ? "0" + minute : minute);

		String week = ByteUtils.h2b(hex.substring(4, 6));
		entity.setWeek(week);
		// The raw hex is kept on the entity next to the decoded parts.
		entity.setCmdHex(hex);
		list.add(entity);
		// Row and key are added together so list and dp_list stay aligned.
		dp_list.add(key);
		dp_list_no.remove(key);
	}

	public void sendCMD(int position, String CMDHex) {
		// Builds the data point name from the slot number, so position 2 writes "AutoArm2", and
		// sends the bytes of the hex string.
		mCenter.cWrite(device, String.format(Locale.CHINA,"AutoArm%d",position),ByteUtils.HexString2Bytes(CMDHex));
	}
}
