/*
 * Edits an arm/disarm timer and writes it to the device. The product name checked in onCreate
 * decides the UI: a W10 device gets a three-way status radio group, other devices an on/off
 * toggle. The same flag decides how the status code is read and written. initView and initData run
 * after isW10 is set because both branch on it. Confirm builds a string from "0101", hour, minute,
 * weekday mask and status code, converts it to bytes and passes those bytes to mCenter.cWrite
 * without XPGWifiBinary encoding.
 */
package com.selbenix.moudle.w1.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.activity.bean.TimingBuCheFangBean;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.ToastUtils;

public class SetTimingBuCheFangActivity extends BaseActivity implements View.OnClickListener {
	// 取消，确认按钮
	private TextView cancel, confirm;
	// 时间选择器
	private TimePicker timePicker;
	// 星期选择的checkbox
	private CheckBox cb_mon, cb_tue, cb_wed, cb_thi, cb_fri, cb_sat, cb_sun;
	private ToggleButton timing_onoff;
	private TimingBuCheFangBean mTimingBCFbean;
	private String mJsonkey;
	/**
	 * True only when the device's product name is exactly "W10".
	 */
	private boolean isW10;
	private GizWifiDevice mXpgWifiDevice;
	/**
	 * For initData and onClick to agree, child 0 must be the arm button and child 1 the disarm
	 * button.
	 */
	private RadioGroup rg_status;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settimingbcf_new_w1);
		// 在这之前赋值
		mTimingBCFbean = (TimingBuCheFangBean) getIntent().getSerializableExtra("timingbcfbean");
		mJsonkey = getIntent().getStringExtra("jsonkey");
		mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
		// Needs the "GizWifiDevice" extra, because getProductName is called on it directly.
		if (mXpgWifiDevice.getProductName().equals("W10")) {
			isW10 = true;
		} else {
			isW10 = false;
		}
		initView();
		initData();
	}

	private void initView() {
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		cancel = (TextView) findViewById(R.id.cancel);
		confirm = (TextView) findViewById(R.id.confirm);
		cb_mon = (CheckBox) findViewById(R.id.cb_mon);
		cb_tue = (CheckBox) findViewById(R.id.cb_tue);
		cb_wed = (CheckBox) findViewById(R.id.cb_wed);
		cb_thi = (CheckBox) findViewById(R.id.cb_thi);
		cb_fri = (CheckBox) findViewById(R.id.cb_fri);
		cb_sat = (CheckBox) findViewById(R.id.cb_sat);
		cb_sun = (CheckBox) findViewById(R.id.cb_sun);
		LinearLayout ll_status = (LinearLayout) findViewById(R.id.ll_status);
		RelativeLayout set_rlOnOffSetting = (RelativeLayout) findViewById(R.id.set_rlOnOffSetting);
		rg_status = (RadioGroup) findViewById(R.id.rg_status);
		timing_onoff = (ToggleButton) findViewById(R.id.timing_onoff);
		// Only one of the two status controls is visible at a time.
		if (isW10) {
			ll_status.setVisibility(View.VISIBLE);
			set_rlOnOffSetting.setVisibility(View.GONE);
		} else {
			ll_status.setVisibility(View.GONE);
			set_rlOnOffSetting.setVisibility(View.VISIBLE);
		}

	}

	private void initData() {
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		// 设置24小时（在这里是显示上下午）
		timePicker.setIs24HourView(false);
		if (mTimingBCFbean != null) {
			timePicker.setCurrentHour(Integer.parseInt(mTimingBCFbean.getHour()));
			timePicker.setCurrentMinute(Integer.parseInt(mTimingBCFbean.getMin()));
			String zhuangtai = mTimingBCFbean.getZhuangtai();
			// W10 status codes: "00" checks child 0, "01" checks child 1, and any other value
			// checks child 2.
			if (isW10) {
				if (zhuangtai.equals("00")) {
					((RadioButton) rg_status.getChildAt(0)).setChecked(true);
				} else if (zhuangtai.equals("01")) {
					((RadioButton) rg_status.getChildAt(1)).setChecked(true);
				} else {
					((RadioButton) rg_status.getChildAt(2)).setChecked(true);
				}
			} else {
				// Here the toggle is on for "00", the reverse of the on/off flag in the plain
				// timer screen.
				if (zhuangtai.equals("00")) {
					timing_onoff.setChecked(true);
				} else {
					timing_onoff.setChecked(false);
				}
			}
			String weekday = mTimingBCFbean.getXingqi();
			cb_sun.setChecked(weekday.charAt(0) == '1');
			cb_sat.setChecked(weekday.charAt(1) == '1');
			cb_fri.setChecked(weekday.charAt(2) == '1');
			cb_thi.setChecked(weekday.charAt(3) == '1');
			cb_wed.setChecked(weekday.charAt(4) == '1');
			cb_tue.setChecked(weekday.charAt(5) == '1');
			cb_mon.setChecked(weekday.charAt(6) == '1');
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.confirm:
			String string = "00";
			// On W10, arm maps to "00", disarm to "01", and any other or no selection to "02".
			if (isW10) {
				// 布撤防
				if (rg_status.getCheckedRadioButtonId() == R.id.rb_timing_arm) {
					string = "00";
				} else if (rg_status.getCheckedRadioButtonId() == R.id.rb_timing_disarm) {
					string = "01";
				} else {
					string = "02";
				}
			} else {
				// Toggle on gives "00", which matches how initData reads it back.
				string = timing_onoff.isChecked() ? "00" : "01";
			}
			String hour = timePicker.getCurrentHour() + "";
			String min = timePicker.getCurrentMinute() + "";
			// Hour and minute are zero-padded to two characters, so 9:05 gives "09" and "05".
			if (hour.length() == 1) {
				hour = 0 + hour;
			}
			if (min.length() == 1) {
				min = 0 + min;
			}
			// A leading 0, then one bit per day from Sunday to Monday, in the same day order as
			// the bean's weekday string.
			String week = 0 + "" + (cb_sun.isChecked() ? "1" : "0")

					+ (cb_sat.isChecked() ? "1" : "0") + (cb_fri.isChecked() ? "1" : "0")

					+ (cb_thi.isChecked() ? "1" : "0") + (cb_wed.isChecked() ? "1" : "0")

					+ (cb_tue.isChecked() ? "1" : "0") + (cb_mon.isChecked() ? "1" : "0");
			// An empty week is rejected before anything is sent.
			if("00000000".equals(week)){
				ToastUtils.showLong(getApplicationContext(), R.string.please_setweek);
				return;
			}

			week = ByteUtils.b2h(week);
			// Unlike the plain timer, no slot number follows the status code.
			String senString = "0101" + hour + min + week + string;

			byte[] bytes = com.utils.ByteUtils.HexString2Bytes(senString);
			// Raw bytes go to cWrite here, not an XPGWifiBinary string.
			mCenter.cWrite(mXpgWifiDevice, mJsonkey, bytes);
			finish();
			break;
		}
	}
}
