package com.selbenix.moudle.wp6.adapter;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;

/**
 * The sensor rows for remotes 1..4, which sit in device slots 0..3 and scan with request codes
 * 200..203. Remotes keep their numbered names.
 */
public class RemoteAdapter extends SensorAdapter {

	public RemoteAdapter(BaseActivity activity, CmdCenter mCenter, GizWifiDevice device,
			StringBuilder sb_sensor, StringBuilder sb_push, StringBuilder sb_status, String mac) {
		super(activity, mCenter, device, sb_sensor, sb_push, sb_status, mac);
		firstSlot = 0;
		requestCode = 200;
		count = 4;
	}

	@Override
	protected String getName(int position) {
		return String.format(activity.getString(R.string.remote_format), position + 1);
	}

	@Override
	protected void rename(int position) {
	}
}
