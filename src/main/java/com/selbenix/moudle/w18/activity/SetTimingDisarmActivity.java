package com.selbenix.moudle.w18.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w18.bean.TimingDisarmBean;
import com.selbenix.w183.R;
import com.utils.ByteUtils;

import java.util.Locale;

/**
 * Edits one timed arm/disarm window and writes it to the slot named by "jsonkey". An edit gets the
 * window as "bean"; an add gets none and starts from 00:00.
 */
public class SetTimingDisarmActivity extends BaseActivity implements View.OnClickListener {

	private GizWifiDevice mXpgWifiDevice;
	private String jsonkey;
	private TimePicker tp_arm, tp_disarm;
	/** Day boxes in the order of TimingDisarmBean.getXingqi(): seven first, one last. */
	private CheckBox[] days;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_timing_disarm_w18);
		Intent intent = getIntent();
		mXpgWifiDevice = intent.getParcelableExtra("GizWifiDevice");
		jsonkey = intent.getStringExtra("jsonkey");
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		tp_arm = (TimePicker) findViewById(R.id.tp_arm);
		tp_disarm = (TimePicker) findViewById(R.id.tp_disarm);
		tp_arm.setIs24HourView(true);
		tp_disarm.setIs24HourView(true);
		days = new CheckBox[] { (CheckBox) findViewById(R.id.cb_seven), (CheckBox) findViewById(R.id.cb_six),
				(CheckBox) findViewById(R.id.cb_five), (CheckBox) findViewById(R.id.cb_four),
				(CheckBox) findViewById(R.id.cb_three), (CheckBox) findViewById(R.id.cb_two),
				(CheckBox) findViewById(R.id.cb_one) };
		TimingDisarmBean bean = (TimingDisarmBean) intent.getSerializableExtra("bean");
		if (bean != null) {
			tp_arm.setHour(Integer.parseInt(bean.getStartHour()));
			tp_arm.setMinute(Integer.parseInt(bean.getStartMinute()));
			tp_disarm.setHour(Integer.parseInt(bean.getEndtHour()));
			tp_disarm.setMinute(Integer.parseInt(bean.getEndMinute()));
			for (int i = 0; i < days.length; i++) {
				days[i].setChecked(bean.getXingqi().charAt(i) == '1');
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.btn_save:
			mCenter.cWrite(mXpgWifiDevice, jsonkey, ByteUtils.HexString2Bytes(getRecord()));
			finish();
			break;
		}
	}

	/**
	 * The 5-byte record TimingArmDisarmActivity reads: start hour, start minute, end hour, end
	 * minute, each as its decimal digits (08:30 gives "0830"), then the day mask. The mask's top bit
	 * marks the slot in use, so a window without repeat days ("80") still differs from a free slot
	 * ("00"); bit 6 is seven and bit 0 is one.
	 */
	private String getRecord() {
		StringBuilder week = new StringBuilder("1");
		for (CheckBox day : days) {
			week.append(day.isChecked() ? '1' : '0');
		}
		return String.format(Locale.US, "%02d%02d%02d%02d%s", tp_arm.getHour(), tp_arm.getMinute(),
				tp_disarm.getHour(), tp_disarm.getMinute(), ByteUtils.b2h(week.toString()));
	}
}
