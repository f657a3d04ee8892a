/*
 * Offers two push-setting choices for one device. It reads the GizWifiDevice from the
 * "currentDevice" extra and finishes when it is absent. Each button opens PushMsg2Activity with
 * the same device and a type extra: 0 for the remote button and 1 for the sensor button. The back
 * icon closes the screen.
 */
package com.selbenix.moudle.w20.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;

public class PushMsg1Activity extends BaseActivity implements View.OnClickListener {
	private GizWifiDevice mXpgWifiDevice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_msg1_w20);
		Intent intent = getIntent();
		if (intent != null) {
			mXpgWifiDevice = intent.getParcelableExtra("currentDevice");
			if (mXpgWifiDevice == null) {
				finish();
			}
		}
		// initView still runs after finish() when the device is missing, since finish does not
		// stop onCreate.
		initView();
	}

	private void initView() {
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		Button btnRemote = (Button) findViewById(R.id.btn_set_remote);
		Button btnSensor = (Button) findViewById(R.id.btn_set_sensor);
		ivBack.setOnClickListener(this);
		btnRemote.setOnClickListener(this);
		btnSensor.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.btn_set_remote:
			Intent intent = new Intent(PushMsg1Activity.this, PushMsg2Activity.class);
			intent.putExtra("currentDevice", mXpgWifiDevice);
			// The type value is the only difference between the two launches.
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		case R.id.btn_set_sensor:
			Intent intent1 = new Intent(PushMsg1Activity.this, PushMsg2Activity.class);
			intent1.putExtra("currentDevice", mXpgWifiDevice);
			intent1.putExtra("type", 1);
			startActivity(intent1);
			break;
		}
	}

}
