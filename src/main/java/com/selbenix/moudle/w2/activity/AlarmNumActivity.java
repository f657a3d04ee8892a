/*
 * Shows the device's three alarm number slots and opens SetAlarmActivity to edit one. Each resume
 * sets the listener, shows a progress dialog and queues status requests plus a timeout on the
 * handler. didReceiveData copies the report into statuMap and posts RECEIVE_DATA, which cancels
 * the pending messages and decodes every slot into beans and its row views. Index i ties together
 * beans[i], "AlarmNum"+(i+1) and the i-th entry of each id array.
 */
package com.selbenix.moudle.w2.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.activity.bean.PhoneNumBean;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The three alarm numbers AlarmNum1..3 in the 18-byte form SetAlarmActivity writes: digit count,
 * 16 bytes of digits (A for *, B for +), type byte (bit 0 phone, 1 SMS, 2 RFID, 3 CID). A row opens
 * SetAlarmActivity on its number.
 */
public class AlarmNumActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * RL_NUM[i] is the row shown when slot i holds a number and RL_NO[i] the row shown when it is
	 * empty; decodeAlarmNum shows exactly one of the two.
	 */
	private static final int[] RL_NUM = {R.id.rl_num1, R.id.rl_num2, R.id.rl_num3};
	private static final int[] RL_NO = {R.id.rl_no1, R.id.rl_no2, R.id.rl_no3};
	private static final int[] TV_NUM = {R.id.tv_num1, R.id.tv_num2, R.id.tv_num3};
	private static final int[] TV_OPT = {R.id.tv_opt1, R.id.tv_opt2, R.id.tv_opt3};
	/**
	 * The index is the bit position in the type byte, from bit 0 for phone up to bit 3 for CID.
	 */
	private static final int[] TYPES = {R.string.alarm_phone, R.string.alarm_sms, R.string.alarm_rfid, R.string.alarm_cid};

	private GizWifiDevice mXpgWifiDevice;
	private ProgressDialog pDialog;
	private PhoneNumBean[] beans = new PhoneNumBean[3];

	private enum Handler_key {
		GET_STATUS, RECEIVE_DATA, TIMEOUT
	}

	/**
	 * The Handler is created with the activity on the main thread, so the view updates posted from
	 * didReceiveData run there; msg.what is a Handler_key ordinal.
	 */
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
				for (int i = 0; i < 3; i++) {
					decodeAlarmNum(i, CmdCenter.decodeArray2String((byte[]) statuMap.get(beans[i].getJsonKey())));
				}
				break;
			case TIMEOUT:
				DialogUtils.dismissDialog(pDialog);
				ToastUtils.showShort(AlarmNumActivity.this, R.string.no_data_response);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmnum_list_k5);
		mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
		findViewById(R.id.ivBack).setOnClickListener(this);
		for (int i = 0; i < 3; i++) {
			findViewById(RL_NUM[i]).setOnClickListener(this);
			findViewById(RL_NO[i]).setOnClickListener(this);
			beans[i] = new PhoneNumBean();
			beans[i].setPhone("");
			beans[i].setJsonKey("AlarmNum" + (i + 1));
		}
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.loging));
	}

	@Override
	public void onResume() {
		super.onResume();
		// again after SetAlarmActivity, which takes the listener
		mXpgWifiDevice.setListener(deviceListener);
		pDialog.show();
		handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
		// The request goes out at once and again after 2 s. TIMEOUT at 10 s shows a toast unless
		// RECEIVE_DATA has removed it first.
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 10000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(pDialog);
		// Drops any pending GET_STATUS and TIMEOUT so that none fires after the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < 3; i++) {
			// Both rows of a slot open the same editor on its bean. The loop returns, so only
			// ivBack reaches finish.
			if (v.getId() == RL_NUM[i] || v.getId() == RL_NO[i]) {
				Intent intent = new Intent(this, SetAlarmActivity.class);
				intent.putExtra("alarmnumbean", beans[i]);
				intent.putExtra("autoswitch", beans[i].getJsonKey());
				intent.putExtra("GizWifiDevice", mXpgWifiDevice);
				startActivity(intent);
				return;
			}
		}
		finish();
	}

	// "0B13800138000" + zeros + "03": 13800138000, phone and SMS
	private void decodeAlarmNum(int i, String hex) {
		// In the example, 0x0B gives 11 digits. The type is the byte at hex 34..35, the 18th byte,
		// and 0x03 sets bits 0 and 1, which gives the phone and SMS names joined by ", ".
		int len = Integer.parseInt(hex.substring(0, 2), 16);
		int type = Integer.parseInt(hex.substring(34, 36), 16);
		StringBuilder sb = new StringBuilder();
		for (int bit = 0; bit < TYPES.length; bit++) {
			if ((type >> bit & 1) == 1) {
				sb.append(sb.length() == 0 ? "" : ", ").append(getString(TYPES[bit]));
			}
		}
		beans[i].setPhone(hex.substring(2, 2 + len).replace("A", "*").replace("B", "+"));
		// An empty slot (len 0) gets no type text, whatever its type byte holds.
		beans[i].setType(len == 0 ? "" : sb.toString());
		((TextView) findViewById(TV_NUM[i])).setText(beans[i].getPhone());
		((TextView) findViewById(TV_OPT[i])).setText(beans[i].getType());
		findViewById(RL_NUM[i]).setVisibility(len == 0 ? View.GONE : View.VISIBLE);
		findViewById(RL_NO[i]).setVisibility(len == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
			// statuMap is replaced rather than merged, so the handler reads only this report.
			statuMap.clear();
			statuMap.putAll(dataMap);
			handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
		}
	}
}
