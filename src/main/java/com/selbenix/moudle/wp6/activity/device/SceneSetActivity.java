/*
 * Edits one stored scene for a device: the sensors and the infrared input it includes, shown as
 * toggles and stored through setmanager as a string of '0'/'1' characters. onCreate reads the
 * scene number and device from the Intent, names the sensors and polls the device for status.
 * didReceiveData hands matching data to the handler, which decodes SensorSwitch into sb_switch.
 * Saving needs that data first: the OK button stores the scene, copies its bits into sb_switch,
 * writes the whole value back to the device and closes the page a second later. onResume reloads
 * the scene from storage, so toggles that were not saved are dropped.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

public class SceneSetActivity extends BaseActivity implements View.OnClickListener {

	private GizWifiDevice device;
	private int sceneNum;
	private StringBuffer scene;
	
	/**
	 * Holds SensorSwitch as a bit string. It starts as 16 zeros and is replaced when device data
	 * arrives. Bits outside the scene's positions are written back as received; nothing is written
	 * before data arrives.
	 */
	private StringBuilder sb_switch = new StringBuilder("0000000000000000");
	private StringBuilder sb_push = new StringBuilder("000000000000000000000000");
	private boolean switchReceived = false;
	
	/**
	 * Each constant's ordinal is sent as the Message what value, and handleMessage maps it back
	 * through values(), so both sides stay in step if the constants are reordered; a what outside
	 * 0..2 would throw.
	 */
	private enum Handler_key{GET_STATUS,RECEIVE_DATA,TIMEOUT}
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (Handler_key.values()[msg.what]) {
			case GET_STATUS:
				if (device != null) {
					// Only asks the device to report its status; the answer arrives later through
					// didReceiveData.
					mCenter.cGetStatus(device);		
				}
				break;
			
			case TIMEOUT:
				// TIMEOUT is posted only by a save, so the page closes one second after the write
				// is sent.
				finish();
				break;
				
			case RECEIVE_DATA:
				try {
					// Cancels the polls still queued by onCreate once one answer has arrived.
					handler.removeMessages(Handler_key.GET_STATUS.ordinal());
					
					byte sw[] = (byte[]) statuMap.get("SensorSwitch");
					// Each byte becomes hex text, the text is split into pairs and each pair is
					// expanded to bits, so sb_switch holds the bytes' bits in order, first byte
					// first.
					String[] sws = ByteUtils.Bytes2HexString(sw).split(" ");
					sb_switch.delete(0, sb_switch.length());
					for (int i = 0; i < sws.length; i++) {
						sb_switch.append(ByteUtils.h2b(sws[i]));
					}
					// Set only after the loop finishes; if the key is missing or decoding throws,
					// this message does not set the flag, and saving stays blocked until a later
					// answer decodes.
					switchReceived = true;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scene_set_wp6);
		
		TextView tv_scene = (TextView) findViewById(R.id.tv_scene);
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		
		Intent intent = getIntent();
		if (intent == null) 
			return;
		
		// Scene 0 is used when the extra is absent.
		sceneNum = intent.getIntExtra("SceneNum", 0);

		device = intent.getParcelableExtra("currentDevice");
		// Without a device the page stays empty: no views are wired and no polling starts.
		if (device == null)
			return;
		
		Button btn_setOk = (Button) findViewById(R.id.btn_setOk);
		TextView tv_sensor1 = (TextView) findViewById(R.id.tv_sensor1);
		TextView tv_sensor2 = (TextView) findViewById(R.id.tv_sensor2);
		TextView tv_sensor3 = (TextView) findViewById(R.id.tv_sensor3);
		TextView tv_sensor4 = (TextView) findViewById(R.id.tv_sensor4);
		TextView tv_sensor5 = (TextView) findViewById(R.id.tv_sensor5);
		TextView tv_sensor6 = (TextView) findViewById(R.id.tv_sensor6);
		TextView tv_sensor7 = (TextView) findViewById(R.id.tv_sensor7);
		TextView tv_sensor8 = (TextView) findViewById(R.id.tv_sensor8);
		
		tb_sensor1_switch = (ToggleButton) findViewById(R.id.tb_sensor1_switch);
		tb_sensor2_switch = (ToggleButton) findViewById(R.id.tb_sensor2_switch);
		tb_sensor3_switch = (ToggleButton) findViewById(R.id.tb_sensor3_switch);
		tb_sensor4_switch = (ToggleButton) findViewById(R.id.tb_sensor4_switch);
		tb_sensor5_switch = (ToggleButton) findViewById(R.id.tb_sensor5_switch);
		tb_sensor6_switch = (ToggleButton) findViewById(R.id.tb_sensor6_switch);
		tb_sensor7_switch = (ToggleButton) findViewById(R.id.tb_sensor7_switch);
		tb_sensor8_switch = (ToggleButton) findViewById(R.id.tb_sensor8_switch);
		tb_infrared_switch = (ToggleButton) findViewById(R.id.tb_infrared_switch);
		
		tb_sensor1_push = (ToggleButton) findViewById(R.id.tb_sensor1_push);
		tb_sensor2_push = (ToggleButton) findViewById(R.id.tb_sensor2_push);
		tb_sensor3_push = (ToggleButton) findViewById(R.id.tb_sensor3_push);
		tb_sensor4_push = (ToggleButton) findViewById(R.id.tb_sensor4_push);
		tb_sensor5_push = (ToggleButton) findViewById(R.id.tb_sensor5_push);
		tb_sensor6_push = (ToggleButton) findViewById(R.id.tb_sensor6_push);
		tb_sensor7_push = (ToggleButton) findViewById(R.id.tb_sensor7_push);
		tb_sensor8_push = (ToggleButton) findViewById(R.id.tb_sensor8_push);
		tb_infrared_push = (ToggleButton) findViewById(R.id.tb_infrared_push);
		
		// Sensor 8 cannot be toggled and gets no click listener, so its scene character (index 2)
		// is saved as it was loaded.
		tb_sensor8_switch.setClickable(false);
		
		ivBack.setOnClickListener(this);
		btn_setOk.setOnClickListener(this);
		
		tb_sensor1_switch.setOnClickListener(this);
		tb_sensor2_switch.setOnClickListener(this);
		tb_sensor3_switch.setOnClickListener(this);
		tb_sensor4_switch.setOnClickListener(this);
		tb_sensor5_switch.setOnClickListener(this);
		tb_sensor6_switch.setOnClickListener(this);
		tb_sensor7_switch.setOnClickListener(this);
		tb_infrared_switch.setOnClickListener(this);
		
		tb_sensor1_push.setOnClickListener(this);
		tb_sensor2_push.setOnClickListener(this);
		tb_sensor3_push.setOnClickListener(this);
		tb_sensor4_push.setOnClickListener(this);
		tb_sensor5_push.setOnClickListener(this);
		tb_sensor6_push.setOnClickListener(this);
		tb_sensor7_push.setOnClickListener(this);
		tb_sensor8_push.setOnClickListener(this);
		tb_infrared_push.setOnClickListener(this);
		
		tv_scene.setText(setmanager.getWP6SceneName(device.getMacAddress(), sceneNum));
		
		tv_sensor1.setText(getName(1));
		tv_sensor2.setText(getName(2));
		tv_sensor3.setText(getName(3));
		tv_sensor4.setText(getName(4));
		tv_sensor5.setText(getName(5));
		tv_sensor6.setText(getName(6));
		tv_sensor7.setText(getName(7));
		tv_sensor8.setText(getName(8));
		
		// Routes device callbacks to this activity so that didReceiveData below receives the
		// status replies.
		device.setListener(deviceListener);
		
		// Polls at 0, 2 and 4 seconds; the first decoded answer cancels the polls still pending.
		handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 4000);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs each time the page comes to the front, replacing toggle changes that were not saved
		// with the stored scene.
		updateUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending polls and the close timer so none of them runs after the page is gone.
		handler.removeCallbacksAndMessages(null);
	}
	
	private String getName(int num){
		// Uses the name stored for this device and sensor number; when that name is empty, formats
		// the number into the sensor_num string instead, e.g. sensor 3.
		String name = setmanager.getWP6SensorName(device.getMacAddress(), num);
		if (!StringUtils.isEmpty(name)) {
			return name;
		}else{
			return String.format(getString(R.string.sensor_num), num);
		}
	}
	
	// scene index 1 is infrared, indexes 2..9 are sensors 8..1
	private void updateUI(){
		// The stored string needs at least 10 characters because charAt(9) is read below;
		// character 0 has no toggle and is set to '1' when saving.
		scene = new StringBuffer(setmanager.getWP6Scene(device.getMacAddress(), sceneNum));
	
		tb_sensor1_switch.setChecked(scene.charAt(9) == '1');
		tb_sensor2_switch.setChecked(scene.charAt(8) == '1');
		tb_sensor3_switch.setChecked(scene.charAt(7) == '1');
		tb_sensor4_switch.setChecked(scene.charAt(6) == '1');
		tb_sensor5_switch.setChecked(scene.charAt(5) == '1');
		tb_sensor6_switch.setChecked(scene.charAt(4) == '1');
		tb_sensor7_switch.setChecked(scene.charAt(3) == '1');
		tb_sensor8_switch.setChecked(scene.charAt(2) == '1');
		tb_infrared_switch.setChecked(scene.charAt(1) == '1');
		
	}
	
	private ToggleButton tb_sensor1_switch;
	private ToggleButton tb_sensor2_switch;
	private ToggleButton tb_sensor3_switch;
	private ToggleButton tb_sensor4_switch;
	private ToggleButton tb_sensor5_switch;
	private ToggleButton tb_sensor6_switch;
	private ToggleButton tb_sensor7_switch;
	private ToggleButton tb_sensor8_switch;
	private ToggleButton tb_infrared_switch;
	
	private ToggleButton tb_sensor1_push;
	private ToggleButton tb_sensor2_push;
	private ToggleButton tb_sensor3_push;
	private ToggleButton tb_sensor4_push;
	private ToggleButton tb_sensor5_push;
	private ToggleButton tb_sensor6_push;
	private ToggleButton tb_sensor7_push;
	private ToggleButton tb_sensor8_push;
	private ToggleButton tb_infrared_push;
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.tb_sensor1_switch:
			// replace(i, i+1, ...) overwrites exactly one character and keeps the length, using
			// the same index mapping as updateUI, so sensor 1 is index 9.
			scene.replace(9,10,((ToggleButton) v).isChecked() ? "1" : "0");
			break;
		case R.id.tb_sensor2_switch:
			scene.replace(8,9,((ToggleButton) v).isChecked() ? "1" : "0");
			break;
		case R.id.tb_sensor3_switch:
			scene.replace(7,8,((ToggleButton) v).isChecked() ? "1" : "0");
			break;
		case R.id.tb_sensor4_switch:
			scene.replace(6,7,((ToggleButton) v).isChecked() ? "1" : "0");
			break;
		case R.id.tb_sensor5_switch:
			scene.replace(5,6,((ToggleButton) v).isChecked() ? "1" : "0");
			break;
		case R.id.tb_sensor6_switch:
			scene.replace(4,5,((ToggleButton) v).isChecked() ? "1" : "0");
			break;
		case R.id.tb_sensor7_switch:
			scene.replace(3,4,((ToggleButton) v).isChecked() ? "1" : "0");
			break;
		case R.id.tb_infrared_switch:
			scene.replace(1,2,((ToggleButton) v).isChecked() ? "1" : "0");
			break;
			
		case R.id.btn_setOk:
			
			// Until a SensorSwitch value has been decoded, OK only asks for status again and saves
			// nothing, so the initial zeros in sb_switch are never sent.
			if (!switchReceived) {
				handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
				break;
			}
			// Every saved scene has '1' at index 0, whatever it held when loaded.
			scene.replace(0,1,"1");
			setmanager.setWP6Scene(device.getMacAddress(), sceneNum, scene.toString());
			
			// Copies scene indexes 1..9 (9 characters) into sb_switch positions 3..11: infrared
			// lands at 3, sensor 8 at 4 and so on down to sensor 1 at 11. E.g. scene "1100000001"
			// puts "100000001" there, and positions 0..2 and 12 onward keep the received bits.
			sb_switch.replace(3, 12, scene.substring(1, 10));
			// Packs the bit string back into hex text and then into bytes, reversing the decoding
			// in handleMessage.
			String sw = ByteUtils.b2h(sb_switch.toString());
			mCenter.cWrite(device, "SensorSwitch", ByteUtils.HexString2Bytes(sw));
			handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 1000);
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void didReceiveData(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		// Ignores empty reports and reports from other devices, comparing DIDs without regard to
		// case. The map is copied into statuMap and decoded by the handler instead of inside this
		// callback.
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
			statuMap.clear();
			statuMap.putAll(dataMap);
			handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
		}
	}
}
