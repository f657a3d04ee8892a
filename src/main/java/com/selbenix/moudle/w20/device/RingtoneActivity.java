/*
 * Lists the two push ringtones of the device passed in "currentDevice". Each resume takes the
 * listener back and requests status. didReceiveData stores "PushSound" as text in data and
 * rebuilds both rows from it. Tapping a row passes the data point, that text and the row position
 * to RingtoneListActivity, but only after a report has arrived.
 */
package com.selbenix.moudle.w20.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The two push ringtones kept in the byte "PushSound": its first hex digit for alarms, its second
 * for the other pushes. A row opens RingtoneListActivity on that digit.
 */
public class RingtoneActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Ringtone names indexed by one hex digit of "PushSound", covering digits 0 to 9. A digit
	 * above 9 runs past the array, and the catch then ends the rebuild.
	 */
	private static final int[] RINGTONES = { R.string.alarm_ringtone0_w20, R.string.alarm_ringtone1_w20,
			R.string.alarm_ringtone2_w20, R.string.alarm_ringtone3_w20, R.string.alarm_ringtone4_w20,
			R.string.alarm_ringtone5_w20, R.string.alarm_ringtone6_w20, R.string.alarm_ringtone7_w20,
			R.string.alarm_ringtone8_w20, R.string.alarm_ringtone9_w20 };
	private GizWifiDevice device;
	/** The two hex digits of "PushSound", null until the device reports. */
	private String data;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_w17);
		device = getIntent().getParcelableExtra("currentDevice");
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.push_ring_w20);
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView lv_list = (ListView) findViewById(R.id.lv_list);
		lv_list.setAdapter(adapter);
		lv_list.setOnItemClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// RingtoneListActivity takes the listener, so it is set again on return.
		device.setListener(deviceListener);
		device.setSubscribe(true);
		mCenter.cGetStatus(device);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no report yet there is nothing to pass on, so taps before the first report do
		// nothing.
		if (data == null) {
			return;
		}
		Intent intent = new Intent(this, RingtoneListActivity.class);
		intent.putExtra("currentDevice", device);
		intent.putExtra("dataPoint", "PushSound");
		intent.putExtra("data", data);
		// Position 0 is the alarm row and 1 the other push row, matching the order in which
		// didReceiveData adds the rows and reads the digits.
		intent.putExtra("position", position);
		startActivity(intent);
	}

	@Override
	public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		if (!dataMap.isEmpty() && this.device.getDid().equalsIgnoreCase(device.getDid())) {
			try {
				data = CmdCenter.decodeArray2String((byte[]) dataMap.get("PushSound"));
				// Clearing first makes each report replace the two rows instead of appending. For
				// example, "31" gives an alarm row with ringtone 3 and a push row with ringtone 1.
				adapter.clear();
				adapter.add(getString(R.string.ring_alarm_w20, getString(RINGTONES[Integer.parseInt(data.substring(0, 1), 16)])));
				adapter.add(getString(R.string.ring_push_w20, getString(RINGTONES[Integer.parseInt(data.substring(1, 2), 16)])));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
