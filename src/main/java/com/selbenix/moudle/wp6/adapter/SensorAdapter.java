/*
 * Builds one list row per device slot for a run of paired devices, eight by default, from three
 * bit strings the caller passes in: on/off, push alerts and learned state. Each row shows a stored
 * or default name. Its two toggles each flip one character in the caller's StringBuilder and then
 * write the whole string back as bytes through CmdCenter. Subclasses change firstSlot,
 * requestCode, count and naming in their constructors. The add button starts a scan whose result
 * the activity matches by request code.
 */
package com.selbenix.moudle.wp6.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.StringUtils;

import zxing.activity.CaptureActivity;

/**
 * Sensors 1..8 sit in device slots 4..11. Slot s is bit 15-s of SensorSwitch (on) and SensorFlag
 * (learned), and bit 23-s of PushSwitch. A scan for row n comes back with request code 100+n.
 */
public class SensorAdapter extends BaseAdapter {

	protected BaseActivity activity;
	private CmdCenter mCenter;
	private GizWifiDevice device;
	/**
	 * These are the caller's builders, not copies: toggle clicks edit them in place, so the
	 * caller's state follows each change, and changeData must be called when the caller replaces
	 * them.
	 */
	private StringBuilder sb_sensor, sb_push, sb_status;
	protected String mac;

	/**
	 * Slot 0, as RemoteAdapter uses, reads character 15 and push character 23, so the sensor and
	 * status strings need at least 16 characters and the push string at least 24.
	 */
	protected int firstSlot = 4;
	protected int requestCode = 100;
	protected int count = 8;

	public SensorAdapter(BaseActivity activity, CmdCenter mCenter, GizWifiDevice device,
			StringBuilder sb_sensor, StringBuilder sb_push, StringBuilder sb_status, String mac) {
		this.activity = activity;
		this.mCenter = mCenter;
		this.device = device;
		this.mac = mac;
		changeData(sb_sensor, sb_push, sb_status);
	}

	public void changeData(StringBuilder sensor, StringBuilder push, StringBuilder status) {
		sb_sensor = sensor;
		sb_push = push;
		sb_status = status;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	protected String getName(int position) {
		// An empty saved name, including one the user confirmed as empty, falls back to the
		// numbered default, so position 2 shows sensor_num formatted with 3.
		String name = activity.setmanager.getWP6SensorName(mac, position + 1);
		return StringUtils.isEmpty(name) ? String.format(activity.getString(R.string.sensor_num), position + 1) : name;
	}

	protected void rename(final int position) {
		DialogUtils.getStringDialog(activity, activity.getString(R.string.ple_sensor_name),
				activity.getString(R.string.sensor_name), getName(position), new DidDialog() {
					@Override
					public void didConfirm(String name, DialogInterface dialog) {
						// Stored under number position + 1, the same number getName reads; the
						// redraw shows the new name.
						activity.setmanager.setWP6SensorName(mac, position + 1, name);
						notifyDataSetChanged();
					}
				}).show();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled rows keep their old listeners, so every listener below is set again on each
		// call to capture this row's position and bits.
		if (convertView == null)
			convertView = View.inflate(activity, R.layout.item_sensor_wp6, null);
		// Example: position 2 of the sensor rows is slot 6, so it reads bit 9 and push bit 17.
		int slot = firstSlot + position;
		final int bit = 15 - slot;
		final int pushBit = 23 - slot;

		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setText(getName(position));
		tv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rename(position);
			}
		});
		((TextView) convertView.findViewById(R.id.tv_state)).setText(sb_status.charAt(bit) == '1'
				? R.string.wp6_sensor_learned : R.string.wp6_sensor_empty);

		ToggleButton tb_switch = (ToggleButton) convertView.findViewById(R.id.tb_switch);
		tb_switch.setChecked(sb_sensor.charAt(bit) == '1');
		tb_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A ToggleButton has already flipped when onClick runs, so isChecked is the new
				// state. A 16-character bit string becomes four hex digits and so two bytes for
				// SensorSwitch.
				sb_sensor.replace(bit, bit + 1, ((ToggleButton) v).isChecked() ? "1" : "0");
				mCenter.cWrite(device, "SensorSwitch", ByteUtils.HexString2Bytes(ByteUtils.b2h(sb_sensor.toString())));
			}
		});
		ToggleButton tb_push = (ToggleButton) convertView.findViewById(R.id.tb_push);
		tb_push.setChecked(sb_push.charAt(pushBit) == '1');
		tb_push.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sb_push.replace(pushBit, pushBit + 1, ((ToggleButton) v).isChecked() ? "1" : "0");
				mCenter.cWrite(device, "PushSwitch", ByteUtils.HexString2Bytes(ByteUtils.b2h(sb_push.toString())));
			}
		});
		convertView.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivityForResult(new Intent(activity, CaptureActivity.class), requestCode + position);
			}
		});
		return convertView;
	}
}
