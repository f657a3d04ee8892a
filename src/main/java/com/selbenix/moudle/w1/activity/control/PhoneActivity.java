/*
 * Edits the three alarm phone numbers stored on a device as the data points AlarmNum1 to
 * AlarmNum3. Status is polled and received as on the main control screen: didReceiveData copies
 * the map into statuMap, and UPDATE_UI turns each number's bytes into a hex string in
 * phoneNumlist, which getNumber decodes for display. Each slot has a display row and an edit row,
 * and a modify click leaves exactly one edit row open. Confirm encodes the typed number with
 * genCMD and writes it; delete writes an all-zero value that getNumber reads back as empty.
 */
package com.selbenix.moudle.w1.activity.control;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.StringUtils;
import com.utils.ToastUtils;
import com.xtremeprog.xpgconnect.XPGWifiBinary;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class PhoneActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Index 0, 1 and 2 hold AlarmNum1, AlarmNum2 and AlarmNum3 in that order, as filled in
	 * UPDATE_UI.
	 */
	private ArrayList<String> phoneNumlist = new ArrayList<String>(3);

	private ProgressDialog pDialog;

	private EditText et_phone1;
	private EditText et_phone2;
	private EditText et_phone3;

	private RelativeLayout rl_modify1; // 修改布局1
	private RelativeLayout rl_modify2; // 修改布局2
	private RelativeLayout rl_modify3; // 修改布局3

	private RelativeLayout rl_add1; // 添加布局1
	private RelativeLayout rl_add2; // 添加布局2
	private RelativeLayout rl_add3; // 添加布局3

	private TextView tv_phone1; // 电话号码1
	private TextView tv_phone2; // 电话号码2
	private TextView tv_phone3; // 电话号码3

	private GizWifiDevice mXpgWifiDevice;

	/**
	 * Message codes are these constants' ordinals, mapped back with values() in handleMessage.
	 */
	private enum Handler_key {
		UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case GET_STATUE:
				if (mXpgWifiDevice != null)
					mCenter.cGetStatus(mXpgWifiDevice);
				break;
			case GET_STATUE_TIMEOUT:
				DialogUtils.dismissDialog(pDialog);
				ToastUtils.showShort(PhoneActivity.this, R.string.no_data_response);
				break;
			case UPDATE_UI:
				DialogUtils.dismissDialog(pDialog);
				if (statuMap != null && statuMap.size() > 0) {
					// Real data arrived, so remaining polls and the timeout toast are cancelled;
					// an empty map leaves them queued.
					handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
					handler.removeMessages(Handler_key.GET_STATUE.ordinal());
					try {
						// The list is rebuilt on each update; if a cast fails partway it holds
						// fewer than three entries and getNumber returns "" for the rest.
						phoneNumlist.clear();
						phoneNumlist.add(ByteUtils.Bytes2HexString((byte[]) statuMap.get("AlarmNum1")));
						phoneNumlist.add(ByteUtils.Bytes2HexString((byte[]) statuMap.get("AlarmNum2")));
						phoneNumlist.add(ByteUtils.Bytes2HexString((byte[]) statuMap.get("AlarmNum3")));
						// refreshViews also closes any open edit row, so text being typed is
						// discarded when new status arrives.
						refreshViews();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_w1);
		mXpgWifiDevice = getIntent().getParcelableExtra(GizWifiDevice.class.getSimpleName());
		initViews();
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.loging));
	}

	private void initViews() {
		// Title
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);

		rl_modify1 = (RelativeLayout) findViewById(R.id.rl_modify1);
		rl_modify2 = (RelativeLayout) findViewById(R.id.rl_modify2);
		rl_modify3 = (RelativeLayout) findViewById(R.id.rl_modify3);

		rl_add1 = (RelativeLayout) findViewById(R.id.rl_add1);
		rl_add2 = (RelativeLayout) findViewById(R.id.rl_add2);
		rl_add3 = (RelativeLayout) findViewById(R.id.rl_add3);

		tv_phone1 = (TextView) findViewById(R.id.tv_phone1);
		tv_phone2 = (TextView) findViewById(R.id.tv_phone2);
		tv_phone3 = (TextView) findViewById(R.id.tv_phone3);

		Button btn_delete1 = (Button) findViewById(R.id.btn_delete1);
		Button btn_delete2 = (Button) findViewById(R.id.btn_delete2);
		Button btn_delete3 = (Button) findViewById(R.id.btn_delete3);
		Button btn_modify1 = (Button) findViewById(R.id.btn_modify1);
		Button btn_modify2 = (Button) findViewById(R.id.btn_modify2);
		Button btn_modify3 = (Button) findViewById(R.id.btn_modify3);

		et_phone1 = (EditText) findViewById(R.id.et_phone1);
		et_phone2 = (EditText) findViewById(R.id.et_phone2);
		et_phone3 = (EditText) findViewById(R.id.et_phone3);

		Button btn_cancel1 = (Button) findViewById(R.id.btn_cancel1);
		Button btn_cancel2 = (Button) findViewById(R.id.btn_cancel2);
		Button btn_cancel3 = (Button) findViewById(R.id.btn_cancel3);

		Button btn_confirm1 = (Button) findViewById(R.id.btn_confirm1);
		Button btn_confirm2 = (Button) findViewById(R.id.btn_confirm2);
		Button btn_confirm3 = (Button) findViewById(R.id.btn_confirm3);
		btn_delete1.setOnClickListener(this);
		btn_delete2.setOnClickListener(this);
		btn_delete3.setOnClickListener(this);
		btn_modify1.setOnClickListener(this);
		btn_modify2.setOnClickListener(this);
		btn_modify3.setOnClickListener(this);
		btn_cancel1.setOnClickListener(this);
		btn_cancel2.setOnClickListener(this);
		btn_cancel3.setOnClickListener(this);
		btn_confirm1.setOnClickListener(this);
		btn_confirm2.setOnClickListener(this);
		btn_confirm3.setOnClickListener(this);
	}

	/**
	 * Resets every slot to display mode with the decoded numbers, hiding all edit rows.
	 */
	private void refreshViews() {
		tv_phone1.setText(getNumber(0));
		tv_phone2.setText(getNumber(1));
		tv_phone3.setText(getNumber(2));

		rl_modify1.setVisibility(View.VISIBLE);
		rl_modify2.setVisibility(View.VISIBLE);
		rl_modify3.setVisibility(View.VISIBLE);

		rl_add1.setVisibility(View.GONE);
		rl_add2.setVisibility(View.GONE);
		rl_add3.setVisibility(View.GONE);
	}

	/**
	 * Indexes past the end of phoneNumlist return "" rather than throwing.
	 */
	private String getNumber(int i) {
		String string = "";
		if (phoneNumlist.size() > i) {
			String numberTemp = phoneNumlist.get(i);
			// The string is expected as space-separated hex bytes whose first byte is the digit
			// count in hex.
			String[] strings_temp = numberTemp.split(" ");

			// 长度为0，没数据，直接返回string，值为空
			if (strings_temp[0].equals("00")) {
				return string;
			}

			// 切割拼接，去掉空格
			for (int j = 0; j < strings_temp.length; j++) {
				string += strings_temp[j];
			}

			// 去掉末尾全是0的数据
			string = string.replace('A', '*');
			// The length is parsed from the untouched first token, so the A-to-* swap on the
			// joined string cannot affect it.
			int strLen = Integer.valueOf(strings_temp[0], 16);// 字符串长度
			// Skipping the two length characters and taking strLen digits drops the zero padding;
			// for example "03 12 3A 00" joins to "03123A00", becomes "03123*00", and substring(2,
			// 5) gives "123".
			string = string.substring(2, strLen + 2);
		}
		return string;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back: // 返回键
			finish();
			break;
		case R.id.btn_delete1: // 删除1
			// 34 hex zeros are 17 bytes; the leading 00 is a zero length, which getNumber shows as
			// an empty number.
			byte[] delete1 = ByteUtils.HexString2Bytes("0000000000000000000000000000000000");
			// Unlike confirm, which writes genCMD's encoded string, delete writes the raw byte
			// array.
			mCenter.cWrite(mXpgWifiDevice, "AlarmNum1", delete1);
			break;
		case R.id.btn_delete2: // 删除2
			byte[] delete2 = ByteUtils.HexString2Bytes("0000000000000000000000000000000000");
			mCenter.cWrite(mXpgWifiDevice, "AlarmNum2", delete2);
			break;
		case R.id.btn_delete3: // 删除3
			byte[] delete3 = ByteUtils.HexString2Bytes("0000000000000000000000000000000000");
			mCenter.cWrite(mXpgWifiDevice, "AlarmNum3", delete3);
			break;
		case R.id.btn_modify1: // 修改1
			rl_modify1.setVisibility(View.GONE);
			rl_modify2.setVisibility(View.VISIBLE);
			rl_modify3.setVisibility(View.VISIBLE);

			rl_add1.setVisibility(View.VISIBLE);
			rl_add2.setVisibility(View.GONE);
			rl_add3.setVisibility(View.GONE);

			// The edit box is prefilled with the current decoded number and the cursor is put at
			// its end.
			String sNumber = getNumber(0);
			et_phone1.setText(sNumber);
			et_phone1.setSelection(et_phone1.getText().toString().length());
			break;
		case R.id.btn_modify2: // 修改2
			rl_modify1.setVisibility(View.VISIBLE);
			rl_modify2.setVisibility(View.GONE);
			rl_modify3.setVisibility(View.VISIBLE);

			rl_add1.setVisibility(View.GONE);
			rl_add2.setVisibility(View.VISIBLE);
			rl_add3.setVisibility(View.GONE);

			String sNumber2 = getNumber(1);
			et_phone2.setText(sNumber2);
			et_phone2.setSelection(et_phone2.getText().toString().length());
			break;
		case R.id.btn_modify3: // 修改3
			rl_modify1.setVisibility(View.VISIBLE);
			rl_modify2.setVisibility(View.VISIBLE);
			rl_modify3.setVisibility(View.GONE);

			rl_add1.setVisibility(View.GONE);
			rl_add2.setVisibility(View.GONE);
			rl_add3.setVisibility(View.VISIBLE);

			String sNumber3 = getNumber(2);
			et_phone3.setText(sNumber3);
			et_phone3.setSelection(et_phone3.getText().toString().length());
			break;
		case R.id.btn_cancel1: // 取消1
			// Cancel only toggles its own slot back to display mode and writes nothing.
			rl_add1.setVisibility(View.GONE);
			rl_modify1.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_cancel2: // 取消2
			rl_add2.setVisibility(View.GONE);
			rl_modify2.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_cancel3: // 取消3
			rl_add3.setVisibility(View.GONE);
			rl_modify3.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_confirm1: // 确认1
			String phone1 = et_phone1.getText().toString();
			// Empty input is ignored, and a null from genCMD (no usable digits, or more than 31)
			// is dropped without any message.
			if (!StringUtils.isEmpty(phone1)) {
				String cmd1 = genCMD(phone1);
				if (cmd1 != null)
					mCenter.cWrite(mXpgWifiDevice, "AlarmNum1", cmd1);
			}
			break;
		case R.id.btn_confirm2: // 确认2
			String phone2 = et_phone2.getText().toString();
			if (!StringUtils.isEmpty(phone2)) {
				String cmd2 = genCMD(phone2);
				if (cmd2 != null)
					mCenter.cWrite(mXpgWifiDevice, "AlarmNum2", cmd2);
			}
			break;
		case R.id.btn_confirm3: // 确认3
			String phone3 = et_phone3.getText().toString();
			if (!StringUtils.isEmpty(phone3)) {
				String cmd3 = genCMD(phone3);
				if (cmd3 != null)
					mCenter.cWrite(mXpgWifiDevice, "AlarmNum3", cmd3);
			}
			break;
		}
	}

	private String genCMD(String value) {
		// '*' is stored as the hex digit A, then every character except A and ASCII digits is
		// removed; lowercase a is removed too.
		value = value.replace('*', 'A');
		value = value.replaceAll("[^A\\d]", "");
		int length = value.length();
		StringBuffer sb = null;
		// The hex length is computed before validation but only used once the length passes.
		String sLength = ByteUtils.int2HaxString(length);
		if (length == 0 || value.length() > 31) {
			// 电话号码为空或长度超出限制
			return null;
		} else {
			sb = new StringBuffer();
			sb.append(value);
			// Digits are right-padded with '0' to 32 hex characters, 16 bytes; for example "12*3"
			// becomes "12A3" followed by 28 zeros, and getNumber later trims the padding by the
			// length prefix.
			for (int i = 0; i < 32 - value.length(); i++) {
				sb.append("0");
			}
		}

		// With a two-character length prefix this makes 34 hex digits, 17 bytes, the same size as
		// the delete value.
		byte[] sendBytes = ByteUtils.HexString2Bytes(sLength + sb.toString());
		String bRet = XPGWifiBinary.encode(sendBytes);
		return bRet;
	}

	@Override
	public void onResume() {
		super.onResume();
		mXpgWifiDevice.setListener(deviceListener);
		DialogUtils.showDialog(PhoneActivity.this, pDialog);
		// Same poll schedule as the main screen: 0, 2, 4 and 7 seconds, timeout at 10 seconds.
		handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(pDialog);
		// Dropping all messages stops polls and the timeout from running after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		if (!dataMap.isEmpty()) {
			// Only data for this screen's device is taken, replacing statuMap whole before
			// UPDATE_UI is posted.
			if (device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
				statuMap.clear();
				statuMap.putAll(dataMap);
				handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
			}
		}
	}
}
