package com.selbenix.moudle.w20.device;

import android.os.Bundle;

import com.selbenix.moudle.w17.activity.ZoneDelayActivity;
import com.selbenix.w183.R;

/**
 * Which remotes (type 0) or sensors (type 1) send a push message: the same zone list as the zone
 * delay, over the masks "RemotePush" and "SensorPush".
 */
public class PushMsg2Activity extends ZoneDelayActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getIntExtra("type", 0) == 0) {
			dataPoint = "RemotePush";
			tvTitle.setText(R.string.push_remote_w20);
		} else {
			dataPoint = "SensorPush";
			tvTitle.setText(R.string.push_sensor_w20);
		}
	}
}
