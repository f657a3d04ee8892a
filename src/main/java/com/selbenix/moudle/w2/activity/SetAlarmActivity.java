/*
 * Edits one alarm phone number entry for a device and writes it back as one encoded data-point
 * value. onCreate reads the entry, the data-point key in "autoswitch" and the device from the
 * Intent, and picks a layout by product name. initView then fills the number and alarm-type
 * toggles, and initData wires the clicks. The CID toggle excludes the other three toggles, both
 * when loading and when clicked. On save, the number and toggles are packed into a hex string,
 * turned into bytes, encoded with XPGWifiBinary and written through mCenter.cWrite, and then the
 * screen closes.
 */
package com.selbenix.moudle.w2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.activity.bean.PhoneNumBean;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.ToastUtils;
import com.xtremeprog.xpgconnect.XPGWifiBinary;

public class SetAlarmActivity extends BaseActivity implements View.OnClickListener {

	private EditText set_alarm_edittext;
	private ImageView ivBack;
	private ToggleButton set_alarm_tbphone_flag, set_alarm_tbpsms_flag, set_alarm_tbrfid_flag, set_alarm_tbcid_flag;
	private Button set_alarm_bt;
	private PhoneNumBean mAlarmnumbean;
	private GizWifiDevice mXpgWifiDevice;
	/**
	 * Data-point key passed to mCenter.cWrite together with the device when saving.
	 */
	private String mAutoswitch;
	/**
	 * True only when the device's product name is exactly "K7"; it selects the K7 layout and
	 * forces the RFID bit to 0 on save.
	 */
	private boolean isK7Device;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAlarmnumbean = (PhoneNumBean) getIntent().getSerializableExtra("alarmnumbean");
		mAutoswitch = getIntent().getStringExtra("autoswitch");
		mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
		// A missing device falls back to the standard layout, as does any product name other than
		// K7.
		if (mXpgWifiDevice != null) {
			if (mXpgWifiDevice.getProductName().equals("K7")) {
				isK7Device = true;
				setContentView(R.layout.activity_setalarm_k7);
			} else {
				isK7Device = false;
				setContentView(R.layout.activity_setalarm);
			}
		} else {
			isK7Device = false;
			setContentView(R.layout.activity_setalarm);
		}

		initView();// 初始化view界面
		initData();// 初始化界面数据
	}

	private void initView() {
		set_alarm_edittext = (EditText) findViewById(R.id.set_alarm_edittext);
		ivBack = (ImageView) findViewById(R.id.setalarm_ivBack);
		set_alarm_tbphone_flag = (ToggleButton) findViewById(R.id.set_alarm_tbphone_flag);
		set_alarm_tbpsms_flag = (ToggleButton) findViewById(R.id.set_alarm_tbpsms_flag);
		set_alarm_tbrfid_flag = (ToggleButton) findViewById(R.id.set_alarm_tbrfid_flag);
		set_alarm_tbcid_flag = (ToggleButton) findViewById(R.id.set_alarm_tbcid_flag);
		set_alarm_bt = (Button) findViewById(R.id.set_alarm_bt);
		set_alarm_edittext.setText(mAlarmnumbean.getPhone());
		set_alarm_edittext.setSelection(set_alarm_edittext.getText().toString().trim().length());
		// mAlarmnumbean must be non-null. The type is matched by substring against localized
		// labels, and a CID match checks only the CID toggle, leaving the other three off even if
		// their labels also appear.
		String type = mAlarmnumbean.getType();
		if (type.contains(getResources().getString(R.string.alarm_cid))) {
			set_alarm_tbcid_flag.setChecked(true);
		} else {
			if (type.contains(getResources().getString(R.string.alarm_phone))) {
				set_alarm_tbphone_flag.setChecked(true);
			}
			if (type.contains(getResources().getString(R.string.alarm_sms))) {
				set_alarm_tbpsms_flag.setChecked(true);
			}
			if (type.contains(getResources().getString(R.string.alarm_rfid))) {
				set_alarm_tbrfid_flag.setChecked(true);
			}
		}

	}

	private void initData() {
		ivBack.setOnClickListener(this);
		set_alarm_bt.setOnClickListener(this);
		set_alarm_tbphone_flag.setOnClickListener(this);
		set_alarm_tbpsms_flag.setOnClickListener(this);
		set_alarm_tbrfid_flag.setOnClickListener(this);
		set_alarm_tbcid_flag.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setalarm_ivBack:
			finish();
			break;
		// 选择CID开关
		case R.id.set_alarm_tbcid_flag:
			// Checking CID clears the other three toggles; unchecking it changes nothing, so all
			// four may end up off, which save rejects.
			if (set_alarm_tbcid_flag.isChecked()) {
				set_alarm_tbphone_flag.setChecked(false);
				set_alarm_tbpsms_flag.setChecked(false);
				set_alarm_tbrfid_flag.setChecked(false);
			}
			break;
		case R.id.set_alarm_tbpsms_flag:
			if (set_alarm_tbpsms_flag.isChecked()) {
				set_alarm_tbcid_flag.setChecked(false);
			}

			break;
		case R.id.set_alarm_tbphone_flag:
			if (set_alarm_tbphone_flag.isChecked()) {
				set_alarm_tbcid_flag.setChecked(false);
			}

			break;
		case R.id.set_alarm_tbrfid_flag:
			if (set_alarm_tbrfid_flag.isChecked()) {
				set_alarm_tbcid_flag.setChecked(false);
			}
			break;
		// 保存按钮
		case R.id.set_alarm_bt:
			// 得到输入的电话号码
			String path = set_alarm_edittext.getText().toString().replace('*', 'A').replace('+', 'B').replaceAll("[^AB\\d]", "");
			// This checks the number after filtering, so input that filters to nothing is rejected.
			if ("".equals(path)) {
				ToastUtils.showLong(getApplicationContext(), R.string.number_can_not_be_empty);
				return;
			}
			// The filtered length is encoded with ByteUtils.int2HaxString and goes first in the
			// packed value.
			String epath = ByteUtils.int2HaxString(path.length());
			StringBuffer pathsb = new StringBuffer();
			pathsb.append(path);
			// Pads with '0' up to 32 characters, so "B86123A" (7 characters) gets 25 zeros; a
			// number of 32 or more characters is left as it is.
			if (32 - path.length() > 0) {
				for (int i = 0; i < 32 - path.length(); i++) {
					pathsb.append("0");
				}
			}
			StringBuffer typesb = new StringBuffer();
			// Type bits are built most significant first, in the order CID, RFID, SMS, phone.
			if (set_alarm_tbcid_flag.isChecked()) {
				typesb.append("1");
			} else {
				typesb.append("0");
			}
			// k7 产品
			if (!isK7Device) {
				if (set_alarm_tbrfid_flag.isChecked()) {
					typesb.append("1");
				} else {
					typesb.append("0");
				}
			} else {
				typesb.append("0");
			}
			if (set_alarm_tbpsms_flag.isChecked()) {
				typesb.append("1");
			} else {
				typesb.append("0");
			}
			if (set_alarm_tbphone_flag.isChecked()) {
				typesb.append("1");
			} else {
				typesb.append("0");
			}
			if ("0000".equals(typesb.toString())) {
				ToastUtils.showLong(getApplicationContext(), R.string.please_alarm_type);
				return;
			}
			// Parsing the four bits as binary gives 0 to 15, a single hex digit, so the leading
			// "0" always makes two digits: SMS and phone on gives "0011", then 3, then "03".
			String etype = "0" + Long.toHexString(Long.parseLong(typesb.toString(), 2));
			// Packed order is length, padded number, type byte.
			String alarmnum = epath + pathsb.toString() + etype;
			String finalalarmnum = XPGWifiBinary.encode(ByteUtils.HexString2Bytes(alarmnum));
			mCenter.cWrite(mXpgWifiDevice, mAutoswitch, finalalarmnum);

			finish();
			break;
		default:
			break;
		}

	}
}
