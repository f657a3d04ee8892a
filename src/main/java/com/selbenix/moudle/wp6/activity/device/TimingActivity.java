/*
 * Lists the timers in the slots named by keys for the device in "currentDevice". Subclasses set
 * type, title and keys in their constructor, before onCreate reads them. onResume polls for status
 * at 0, 2 and 4 seconds, with a timeout at 7 seconds. A matching report is copied into statuMap,
 * and RECEIVE_DATA rebuilds list, dp_list and dp_list_no through decodeTime. Tapping edits a
 * timer, add takes the first free slot, a long press clears one, and the toggle writes the
 * adapter's hex, each to the slot's key. The list refreshes only on the next report.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.wp6.activity.entity.TimeEntity;
import com.selbenix.moudle.wp6.adapter.TimingAdapter;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 定时布撤防: four slots AutoArm1..4, each 3 bytes: hour and minute as two decimal digits (hour
 * +50 when switched off), then the week bits. Edited through SetTimeActivity.
 */
public class TimingActivity extends BaseActivity implements View.OnClickListener {

	/** 1 lets SetTimeActivity choose arm or disarm, 0 hides that choice */
	protected int type = 1;
	/**
	 * Protected so that subclasses can replace these in their constructor, as ClockActivity does.
	 */
	protected int title = R.string.timing_wp6;
	protected String[] keys = {"AutoArm1", "AutoArm2", "AutoArm3", "AutoArm4"};

	private GizWifiDevice device;
	private ProgressDialog pDialog;
	private Dialog confirmDialog;
	private TimingAdapter timingAdapter;
	private ArrayList<TimeEntity> list = new ArrayList<>();
	// dp_list runs parallel to list; dp_list_no holds the free slots
	private ArrayList<String> dp_list = new ArrayList<>();
	private ArrayList<String> dp_list_no = new ArrayList<>();
	/**
	 * Row of the last long press, read when the confirm dialog's button is pressed.
	 */
	private int currentPosition;

	private enum Handler_key {
		GET_STATUS, RECEIVE_DATA, TIMEOUT
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (Handler_key.values()[msg.what]) {
			case GET_STATUS:
				mCenter.cGetStatus(device);
				break;
			case RECEIVE_DATA:
				DialogUtils.dismissDialog(pDialog);
				handler.removeMessages(Handler_key.GET_STATUS.ordinal());
				handler.removeMessages(Handler_key.TIMEOUT.ordinal());
				try {
					// All three lists are cleared together so dp_list stays index-aligned with
					// list, which the adapter shows.
					list.clear();
					dp_list.clear();
					dp_list_no.clear();
					for (String key : keys) {
						// A missing key throws and ends the loop; the lists are left partly filled
						// and the adapter is not updated.
						decodeTime(CmdCenter.decodeArray2String((byte[]) statuMap.get(key)), key);
					}
					timingAdapter.changeData(list);
				} catch (Exception e) {
					e.printStackTrace();
				}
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
		((TextView) findViewById(R.id.tv_title)).setText(title);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.iv_add).setOnClickListener(this);
		device = getIntent().getParcelableExtra("currentDevice");
		// Without a device no list or dialogs are set up, and onResume also returns early.
		if (device == null)
			return;

		ListView lv = (ListView) findViewById(R.id.lv_list);
		timingAdapter = new TimingAdapter(this, list) {
			@Override
			public void onToggleButtonClick(int position, String buttonState) {
				// The hex from the adapter is written as the whole value of that row's slot.
				mCenter.cWrite(device, dp_list.get(position), ByteUtils.HexString2Bytes(buttonState));
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// the arm/disarm word means nothing for a type 0 timer
				view.findViewById(R.id.tv_switchStatus).setVisibility(type == 1 ? View.VISIBLE : View.GONE);
				return view;
			}
		};
		lv.setAdapter(timingAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TimeEntity entity = list.get(position);
				// The key at the same index in dp_list names the slot to edit.
				startSetTime(entity.getHour(), entity.getMinute(), entity.getWeek(), dp_list.get(position));
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				currentPosition = position;
				DialogUtils.showDialog(TimingActivity.this, confirmDialog);
				return true;
			}
		});
		confirmDialog = DialogUtils.getNormalDialog(this, null, getString(R.string.confirm_delete),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// an all-zero week reads back as a free slot
						mCenter.cWrite(device, dp_list.get(currentPosition), ByteUtils.HexString2Bytes("000000"));
					}
				});
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.loging));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (device == null)
			return;
		device.setListener(deviceListener);
		DialogUtils.showDialog(this, pDialog);
		handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 7000);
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
		case R.id.ivBack:
			finish();
			break;
		case R.id.iv_add:
			if (dp_list_no.size() <= 0) {
				Toast.makeText(this, getString(R.string.group_limit_4), Toast.LENGTH_SHORT).show();
				return;
			}
			// A new timer starts with an empty time and week "01111111": status bit 0 and all
			// seven days set. The slot is removed from dp_list_no, so a second add before the next
			// report takes another free slot.
			startSetTime("", "", "01111111", dp_list_no.remove(0));
			break;
		}
	}

	private void startSetTime(String hour, String minute, String week, String key) {
		Intent intent = new Intent(this, SetTimeActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("hour", hour);
		intent.putExtra("minute", minute);
		intent.putExtra("week", week);
		intent.putExtra("currentDevice", device);
		intent.putExtra("key", key);
		startActivity(intent);
	}

	@Override
	public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
			statuMap.clear();
			statuMap.putAll(dataMap);
			handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
		}
	}

	private void decodeTime(String hex, String key) {
		// The week is the third byte, hex characters 4 to 6. For example, "5530FE" gives
		// "11111110".
		String week = ByteUtils.h2b(hex.substring(4, 6));
		// A week with no days set counts as a free slot, whether or not the status bit is set.
		if (week.equals("00000000") || week.equals("10000000")) {
			dp_list_no.add(key);
			return;
		}
		TimeEntity entity = new TimeEntity();
		// The hour is read as decimal. Values of 50 and above mean the timer is off, so "5530FE"
		// reads as an off timer at 05:30.
		int hour = Integer.parseInt(hex.substring(0, 2));
		entity.setEnable(hour < 50);
		hour = hour % 50;
		entity.setHour((hour < 10 ? "0" : "") + hour);
		entity.setMinute(hex.substring(2, 4));
		entity.setWeek(week);
		entity.setCmdHex(hex);
		list.add(entity);
		dp_list.add(key);
	}
}
