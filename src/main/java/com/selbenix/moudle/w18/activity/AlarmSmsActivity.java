/*
 * Shows and edits the three SMS alarm phone numbers stored on a Gizwits device in the data points
 * SMSNum1 to SMSNum3. onResume starts a series of status requests. didReceiveData copies the reply
 * into the inherited statuMap and posts RECEIVED to the handler. The handler decodes each slot
 * into two parallel lists, alarmSmslist for the numbers and dp_list for their keys, and puts empty
 * slot keys in dp_list_no. Taps, long presses and the add button then encode a number, or a fixed
 * clear pattern, and write it back through mCenter.cWrite.
 */
package com.selbenix.moudle.w18.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class AlarmSmsActivity extends BaseActivity implements View.OnClickListener {

	private ListView lv_alarmsms;
	private ProgressDialog progressDialogRefreshing;

	/**
	 * Data point keys of the filled slots, in the same order as alarmSmslist, so a list position
	 * picks the matching key.
	 */
	private ArrayList<String> dp_list = new ArrayList<String>();
	/**
	 * Keys of the empty slots. The add dialog takes its target slot from here.
	 */
	private ArrayList<String> dp_list_no = new ArrayList<String>();
	private AlarmSmsAdapter alarmsmsadapter;
	private Dialog deleteDialog;
	private Dialog numDialog;

	private GizWifiDevice mXpgWifiDevice;

	private List<String> alarmSmslist = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmnum_w18);
		mXpgWifiDevice = (GizWifiDevice) getIntent().getParcelableExtra("GizWifiDevice");
		initView();
	}

	private void initView() {
		ImageView iv_back = (ImageView) this.findViewById(R.id.ivBack);
		ImageView iv_add = (ImageView) this.findViewById(R.id.iv_add);
		TextView tv_title = (TextView) this.findViewById(R.id.tvTitle);
		tv_title.setText(getResources().getString(R.string.alarm_sms_title));
		lv_alarmsms = (ListView) this.findViewById(R.id.lv_alarmnum);
		lv_alarmsms.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				// Deleting writes a fixed pattern to the slot's key. The list is only rebuilt when
				// the next status reply arrives.
				deleteDialog = DialogUtils.getNormalDialog(AlarmSmsActivity.this, null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						mCenter.cWrite(mXpgWifiDevice, dp_list.get(arg2), ByteUtils.HexString2Bytes("000000000000000000000000000000000001"));
					}
				});

				deleteDialog.show();

				return true;
			}
		});

		lv_alarmsms.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
				String strKey = "";
				// W17 devices are offered no '+' key.
				if (mXpgWifiDevice.getProductName().equals("W17")) {
					strKey = "1234567890*";
				} else {
					strKey = "1234567890*+";
				}
				numDialog = DialogUtils.getStringEditDialog(AlarmSmsActivity.this, getString(R.string.input_phone_number), "", alarmSmslist.get(arg2), strKey, new DidDialog() {

					@Override
					public void didConfirm(String setdisp, DialogInterface dialog) {
						// Maps '+' to 'A' and '*' to 'B' so the number fits hex digits, then drops
						// anything else. For example, "+86 12" becomes "A8612".
						setdisp = setdisp.replace('+', 'A').replace('*', 'B').replaceAll("[^AB\\d]", "");
						// The header comes from the digit count, not the byte count, and is used
						// as the hex length prefix.
						String head = ByteUtils.int2HaxString(setdisp.length());
						StringBuilder buf = new StringBuilder();
						buf.append(setdisp);
						// Pads the digits to 32 hex characters with zeros. A 5-digit number gets
						// 27 zeros; input of 32 or more digits gets none.
						if (32 - setdisp.length() > 0) {
							for (int i = 0; i < 32 - setdisp.length(); i++) {
								buf.append("0");
							}
						}
						mCenter.cWrite(mXpgWifiDevice, dp_list.get(arg2), ByteUtils.HexString2Bytes(head + buf.toString()));
					}
				}, 31);
				numDialog.show();
			}
		});
		iv_back.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		progressDialogRefreshing = new ProgressDialog(AlarmSmsActivity.this);
		progressDialogRefreshing.setMessage(getResources().getString(R.string.loging));

	}

	@Override
	public void onResume() {
		super.onResume();
		refreshMainControl();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		DialogUtils.dismissDialog(progressDialogRefreshing, deleteDialog, numDialog);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.iv_add:
			// The device has only three number slots.
			if (alarmSmslist.size() >= 3) {
				Toast.makeText(AlarmSmsActivity.this, getResources().getString(R.string.three_group_limit), Toast.LENGTH_SHORT).show();
				return;
			}
			String strKey = "";
			if (mXpgWifiDevice.getProductName().equals("W17")) {
				strKey = "1234567890*";
			} else {
				strKey = "1234567890*+";
			}
			numDialog = DialogUtils.getStringEditDialog(AlarmSmsActivity.this, getString(R.string.input_phone_number), "", "", strKey, new DidDialog() {

				@Override
				public void didConfirm(String setdisp, DialogInterface dialog) {
					setdisp = setdisp.replace('+', 'A').replace('*', 'B').replaceAll("[^AB\\d]", "");
					String head = ByteUtils.int2HaxString(setdisp.length());
					StringBuilder buf = new StringBuilder();
					buf.append(setdisp);
					if (32 - setdisp.length() > 0) {
						for (int i = 0; i < 32 - setdisp.length(); i++) {
							buf.append("0");
						}
					}
					// Writes into the first empty slot known from the last status reply, if any.
					if (dp_list_no.isEmpty()) {
						return;
					}
					mCenter.cWrite(mXpgWifiDevice, dp_list_no.remove(0), ByteUtils.HexString2Bytes(head + buf.toString()));
				}
			}, 31);
			numDialog.show();
			break;
		}
	}

	@Override
	public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Ignores empty updates and updates from other devices that share the listener.
		if (dataMap.isEmpty()) {
			return;
		}
		if (!device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
			return;
		}
		// Only copies the data here; the handler does the list and view work on its own thread.
		statuMap.clear();
		statuMap.putAll(dataMap);
		handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
	}

	private void refreshMainControl() {
		// Requests status at once and again at 2 s, 4 s and 7 s, with a timeout at 10 s. A
		// RECEIVED that holds data removes whatever is still pending.
		mXpgWifiDevice.setListener(deviceListener);
		DialogUtils.showDialog(this, progressDialogRefreshing);
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
	}

	/**
	 * Each message's what is a constant's ordinal and is turned back into the enum with values(),
	 * so both sides depend on the same order.
	 */
	private enum handler_key {
		RECEIVED, GET_STATUE_TIMEOUT, GET_STATUE
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case RECEIVED:
				// The progress dialog closes on any reply, even one that leaves statuMap empty,
				// but the polling is stopped only by a reply with data.
				DialogUtils.dismissDialog(progressDialogRefreshing);
				try {
					if (statuMap == null || statuMap.size() <= 0) {
						return;
					}
					handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
					handler.removeMessages(handler_key.GET_STATUE.ordinal());

					// All three lists are rebuilt from scratch, so after each reply every slot is
					// in exactly one of dp_list or dp_list_no.
					alarmSmslist.clear();
					dp_list.clear();
					dp_list_no.clear();
					setListBean("SMSNum1", ByteUtils.Bytes2HexString((byte[]) statuMap.get("SMSNum1")).split(" "));
					setListBean("SMSNum2", ByteUtils.Bytes2HexString((byte[]) statuMap.get("SMSNum2")).split(" "));
					setListBean("SMSNum3", ByteUtils.Bytes2HexString((byte[]) statuMap.get("SMSNum3")).split(" "));

					// The adapter is created on the first reply and notified on later ones.
					if (alarmsmsadapter == null) {
						alarmsmsadapter = new AlarmSmsAdapter();
						lv_alarmsms.setAdapter(alarmsmsadapter);
					} else {
						alarmsmsadapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_STATUE_TIMEOUT:
				DialogUtils.dismissDialog(progressDialogRefreshing);
				ToastUtils.showShort(AlarmSmsActivity.this, R.string.no_data_response);
				break;

			// A null device skips the request but leaves the timeout scheduled.
			case GET_STATUE:
				if (mXpgWifiDevice != null) {
					mCenter.cGetStatus(mXpgWifiDevice);
				}
				break;
			}
		}
	};

	// The first hex byte holds the number's length; "00" marks an empty slot.
	public void setListBean(String key, String[] chars) {
		// Example: the tokens "04", "12", "3B", "00", and so on join to "04123B00..."; the length
		// 4 gives substring(2, 6) = "123B", which is shown as "123*". The length counts hex
		// digits, matching the write side.
		if (chars[0].equals("00")) {
			dp_list_no.add(key);
		} else {
			StringBuilder numBuilder = new StringBuilder();
			for (int i = 0; i < chars.length; i++) {
				numBuilder.append(chars[i]);
			}
			String numString = numBuilder.substring(2, (Integer.parseInt(chars[0], 16) + 2)).replace('A', '+').replace('B', '*');
			alarmSmslist.add(numString);
			dp_list.add(key);
		}
	}

	/**
	 * Reads alarmSmslist directly, so it must be notified after the handler refills that list.
	 */
	class AlarmSmsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (alarmSmslist != null) {
				return alarmSmslist.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int i) {
			if (alarmSmslist != null) {
				return alarmSmslist.get(i);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Row views are reused through the tag holder, so only the two text fields are set on
			// each bind.
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(AlarmSmsActivity.this, R.layout.activity_alarmnum_item_w18, null);
				holder.nums = (TextView) view.findViewById(R.id.item_alarm_nums);
				holder.num = (TextView) view.findViewById(R.id.item_alarmnum);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.nums.setText(alarmSmslist.get(i));
			// Labels rows by position from 1, not by slot key. After slot 1 is cleared, the number
			// in SMSNum2 is shown as the first entry.
			holder.num.setText(String.format(Locale.CHINA, "%s %d", getResources().getString(R.string.number1), i + 1));
			return view;
		}

		class ViewHolder {
			public RelativeLayout item_weisz_alarm;
			public LinearLayout alarm_llAppointment;
			public TextView nums;
			public TextView num;
		}
	}
}
