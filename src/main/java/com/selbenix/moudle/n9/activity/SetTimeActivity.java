/*
 * Overrides only the confirm tap of the inherited time editor; other clicks go to super.onClick.
 * It builds the week byte from the status radio group and the seven day boxes, writes hour, minute
 * and week to the data point named by the "key" extra on the "currentDevice" device, then closes
 * after 500 ms.
 */
package com.selbenix.moudle.n9.activity;

import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.w183.R;
import com.utils.ByteUtils;

/**
 * The wp6 time editor, saving in the form TimingBCFActivity reads: hour byte with 0x80 for an
 * enabled timer, minute byte, week byte (status, then Sunday..Monday).
 */
public class SetTimeActivity extends com.selbenix.moudle.wp6.activity.device.SetTimeActivity {

	private static final int[] DAYS = {R.id.cb_sun, R.id.cb_sat, R.id.cb_fri, R.id.cb_thi,
			R.id.cb_wed, R.id.cb_tue, R.id.cb_mon};

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.iv_confirm) {
			super.onClick(v);
			return;
		}
		StringBuilder week = new StringBuilder(((RadioGroup) findViewById(R.id.rg_status))
				.getCheckedRadioButtonId() == R.id.rb_arm ? "0" : "1");
		for (int id : DAYS) {
			week.append(((CheckBox) findViewById(id)).isChecked() ? "1" : "0");
		}
		// Searching from index 1 skips the status character, so at least one day must be ticked.
		if (week.indexOf("1", 1) < 0) {
			Toast.makeText(this, getString(R.string.week_repeate), Toast.LENGTH_SHORT).show();
			return;
		}
		TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker);
		GizWifiDevice device = getIntent().getParcelableExtra("currentDevice");
		// Example: 7:05, arm, Monday only gives hour 7 + 0x80 = 0x87, minute 0x05 and week
		// "00000001".
		mCenter.cWrite(device, getIntent().getStringExtra("key"), ByteUtils.HexString2Bytes(
				ByteUtils.int2HaxString(timePicker.getCurrentHour() + 0x80)
						+ ByteUtils.int2HaxString(timePicker.getCurrentMinute())
						+ ByteUtils.b2h(week.toString())));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 500);
	}
}
