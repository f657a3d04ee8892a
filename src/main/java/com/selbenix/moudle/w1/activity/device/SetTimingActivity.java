/*
 * Edits one timer slot of the device and writes it back. The intent supplies an optional
 * TimingBean to prefill the form, the data point key ("autoset") and the device. initView must run
 * before initData, which reads the widgets it finds. On confirm, the slot number, hour, minute,
 * weekday mask and on/off flag become fixed-width text behind "0101". That text is converted to
 * bytes, encoded with XPGWifiBinary and written through mCenter.
 */
package com.selbenix.moudle.w1.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.activity.bean.TimingBean;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.ToastUtils;
import com.xtremeprog.xpgconnect.XPGWifiBinary;

public class SetTimingActivity extends BaseActivity implements View.OnClickListener {
	// 取消，确认按钮
	private TextView cancel, confirm;
	// 时间选择器
	private TimePicker timePicker;
	// 星期选择的checkbox
	private CheckBox cb_mon, cb_tue, cb_wed, cb_thi, cb_fri, cb_sat, cb_sun;

	private ToggleButton timing_onoff;

	// 外部传来的闹钟对象
	private TimingBean timingbean;
	/**
	 * Timer slot number, limited to 1..8 in initData.
	 */
	private NumberPicker numberPicker;

	// 状态字
	private String mAutoSet;
	private GizWifiDevice mXpgWifiDevice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settiming_new_w1);
		// 在这之前赋值
		timingbean = (TimingBean) getIntent().getSerializableExtra("alarmnumbean");
		// Key under which the encoded timer is written on confirm.
		mAutoSet = getIntent().getStringExtra("autoset");
		mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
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
		timing_onoff = (ToggleButton) findViewById(R.id.timing_onoff);
		numberPicker = (NumberPicker) findViewById(R.id.numberPicker);
	}

	private void initData() {
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
		numberPicker.setMaxValue(8);
		numberPicker.setMinValue(1);
		// 设置24小时（在这里是显示上下午）
		timePicker.setIs24HourView(false);
		// Without a bean the widgets keep their defaults. With one, every numeric field must parse
		// as an integer and the weekday string must have at least seven characters.
		if (timingbean != null) {
			numberPicker.setValue(Integer.parseInt(timingbean.getNum()));
			timePicker.setCurrentHour(Integer.parseInt(timingbean.getHour()));
			timePicker.setCurrentMinute(Integer.parseInt(timingbean.getMin()));
			timing_onoff.setChecked(getResources().getString(R.string.on).equals(timingbean.getOnoff()));
			String zhuangtai = timingbean.getXingqi();
			// The weekday string runs from Sunday at index 0 to Monday at index 6, the same day
			// order used for the mask on confirm.
			cb_sun.setChecked(zhuangtai.charAt(0) == '1');
			cb_sat.setChecked(zhuangtai.charAt(1) == '1');
			cb_fri.setChecked(zhuangtai.charAt(2) == '1');
			cb_thi.setChecked(zhuangtai.charAt(3) == '1');
			cb_wed.setChecked(zhuangtai.charAt(4) == '1');
			cb_tue.setChecked(zhuangtai.charAt(5) == '1');
			cb_mon.setChecked(zhuangtai.charAt(6) == '1');
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		case R.id.confirm:
			// Single digits get a leading zero so each field is two characters; slot 3 becomes
			// "03".
			String num = numberPicker.getValue() + "";
			if (num.length() == 1) {
				num = 0 + num;
			}

			// getCurrentHour returns 0..23 even though the picker shows AM/PM, so the hour sent is
			// in 24-hour form.
			String hour24 = timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute();
			String[] toStringToHHMM = hour24.split(":");
			if (toStringToHHMM[0].length() == 1) {
				toStringToHHMM[0] = 0 + toStringToHHMM[0];
			}
			if (toStringToHHMM[1].length() == 1) {
				toStringToHHMM[1] = 0 + toStringToHHMM[1];
			}
			// On/off flag: "01" when the toggle is on, "00" when it is off.
			String string = timing_onoff.isChecked() ? "01" : "00";

			// Eight-character bit string: a leading 0, then Sunday, Saturday and so on down to
			// Monday. Monday alone gives "00000001".
			String week = 0 + "" + (cb_sun.isChecked() ? "1" : "0")

					+ (cb_sat.isChecked() ? "1" : "0") + (cb_fri.isChecked() ? "1" : "0")

					+ (cb_thi.isChecked() ? "1" : "0") + (cb_wed.isChecked() ? "1" : "0")

					+ (cb_tue.isChecked() ? "1" : "0") + (cb_mon.isChecked() ? "1" : "0");
			// A timer with no weekday selected is rejected and nothing is sent.
			if("00000000".equals(week)){
				ToastUtils.showLong(getApplicationContext(), R.string.please_setweek);
				return;
			}

			week = ByteUtils.b2h(week);
			// For slot 3 at 07:05 with the toggle on, the text is "0101" + "07" + "05" + the
			// converted week + "01" + "03".
			String senString = "0101" + toStringToHHMM[0] + toStringToHHMM[1] + week + string + num;
			String encoded = XPGWifiBinary
					.encode(ByteUtils.HexString2Bytes(senString));
			mCenter.cWrite(mXpgWifiDevice, mAutoSet, encoded);
			finish();
			break;
		}
	}

}
