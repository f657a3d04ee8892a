/*
 * Lets the user pick a time, the weekdays it repeats on and, when type is 1, a status choice, then
 * writes them to the device under the data-point key given in the Intent. onCreate fills the
 * picker and checkboxes from the hour, minute and week extras, and the confirm button packs them
 * back into a single value. The page closes half a second after the write.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.StringUtils;

public class SetTimeActivity extends BaseActivity implements View.OnClickListener {

	private GizWifiDevice device;
	private TimePicker timePicker;
	private String key;
	
	private RadioGroup rg_status;
	
	private CheckBox cb_mon;
	private CheckBox cb_tue;
	private CheckBox cb_wed;
	private CheckBox cb_thi;
	private CheckBox cb_fri;
	private CheckBox cb_sat;
	private CheckBox cb_sun;
	
	// 1 shows the status choice, 0 hides it
	private int type;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_time_wp6);
		
		Intent intent = getIntent();
		if (intent == null) 
			return;
		
		// type is 0 when the extra is absent.
		type = intent.getIntExtra("type", 0);
		key = intent.getStringExtra("key");
		device = intent.getParcelableExtra("currentDevice");
		if (device == null)
			return;
		
		String hour = intent.getStringExtra("hour");
		String minute = intent.getStringExtra("minute");
		// week must be present and have at least 8 characters: index 0 is the status bit, 1 is
		// Sunday and 7 is Monday, as read below.
		String week = intent.getStringExtra("week");
		
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		ImageView iv_confirm = (ImageView) findViewById(R.id.iv_confirm);
		
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		
		if (!StringUtils.isEmpty(hour)) {
			int h = Integer.parseInt(hour);
			// Hours of 50 or more have 50 taken off before display, e.g. "58" shows as 8.
			if (h >= 50) {
				h -= 50;
			}
			timePicker.setCurrentHour(h);
		}
		if (!StringUtils.isEmpty(minute)) {
			timePicker.setCurrentMinute(Integer.parseInt(minute));
		}
		
		cb_mon = (CheckBox) findViewById(R.id.cb_mon);
		cb_tue = (CheckBox) findViewById(R.id.cb_tue);
		cb_wed = (CheckBox) findViewById(R.id.cb_wed);
		cb_thi = (CheckBox) findViewById(R.id.cb_thi);
		cb_fri = (CheckBox) findViewById(R.id.cb_fri);
		cb_sat = (CheckBox) findViewById(R.id.cb_sat);
		cb_sun = (CheckBox) findViewById(R.id.cb_sun);
		
		cb_mon.setChecked(week.charAt(7) == '1');
		cb_tue.setChecked(week.charAt(6) == '1');
		cb_wed.setChecked(week.charAt(5) == '1');
		cb_thi.setChecked(week.charAt(4) == '1');
		cb_fri.setChecked(week.charAt(3) == '1');
		cb_sat.setChecked(week.charAt(2) == '1');
		cb_sun.setChecked(week.charAt(1) == '1');
		
		if (type == 1) {
			LinearLayout ll_status	= (LinearLayout) findViewById(R.id.ll_status);
			ll_status.setVisibility(View.VISIBLE);
			rg_status = (RadioGroup) findViewById(R.id.rg_status);
			// A stored status bit of '0' selects the first radio button; any other value selects
			// the second.
			if (week.charAt(0) == '0') {
				((RadioButton)rg_status.getChildAt(0)).setChecked(true);
			}else{
				((RadioButton)rg_status.getChildAt(1)).setChecked(true);
			}
		}
		
		iv_back.setOnClickListener(this);
		iv_confirm.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			
			finish();
			
			break;
		case R.id.iv_confirm:

			StringBuilder sb_week = new StringBuilder();
			// Bits are appended in the order onCreate reads them, status first and then Sunday
			// through Monday, giving 8 characters.
			if (type == 0) {
				sb_week.append("0");
			}else{
				// rb_arm gives '0'; any other checked button gives '1'.
				sb_week.append(rg_status.getCheckedRadioButtonId() == R.id.rb_arm ? "0" : "1");
			}
			
			if (cb_sun.isChecked()) {
				sb_week.append("1");
			}else{
				sb_week.append("0");
			}
			if (cb_sat.isChecked()) {
				sb_week.append("1");
			}else{
				sb_week.append("0");
			}
			if (cb_fri.isChecked()) {
				sb_week.append("1");
			}else{
				sb_week.append("0");
			}
			if (cb_thi.isChecked()) {
				sb_week.append("1");
			}else{
				sb_week.append("0");
			}
			if (cb_wed.isChecked()) {
				sb_week.append("1");
			}else{
				sb_week.append("0");
			}
			if (cb_tue.isChecked()) {
				sb_week.append("1");
			}else{
				sb_week.append("0");
			}
			if (cb_mon.isChecked()) {
				sb_week.append("1");
			}else{
				sb_week.append("0");
			}
			
			// Rejects a schedule with no day checked, whatever the status bit.
			if (sb_week.toString().equals("00000000") || sb_week.toString().equals("10000000")) {
				Toast.makeText(this, getString(R.string.week_repeate), Toast.LENGTH_SHORT).show();
				return;
			}
			
			
			String hour = timePicker.getCurrentHour() + "";
			// Zero-padded to two digits; the decimal digits are then read as hex text, so 13:05
			// becomes "1305" before the week bits are appended.
			if (hour.length() == 1) {
				hour = "0" + hour;
			}
			
			
			String minute = timePicker.getCurrentMinute() + "";
			if (minute.length() == 1) {
				minute = "0" + minute;
			}
			
			// Hour, minute and the 8 week bits packed by b2h are joined into one hex string and
			// converted to bytes.
			byte[] val = ByteUtils.HexString2Bytes(hour + minute + ByteUtils.b2h(sb_week.toString()));
			
			mCenter.cWrite(device, key, val);
			
			// Closes after 500 ms; the write has been sent, and no reply is awaited.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					finish();
				}
			}, 500);
			
			break;
			
		default:
			break;
		}
	}
}
