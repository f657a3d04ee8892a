/*
 * Shows the device's sensors in a list, with each sensor's switch, push and flag bits read from
 * the device whenever the page comes to the front. onCreate builds a SensorAdapter around three
 * bit-string builders. RECEIVE_DATA refills those same builders from PushSwitch, SensorSwitch and
 * SensorFlag and then calls changeData. onResume shows a progress dialog, polls for status and
 * starts a seven-second timeout, and the first non-empty answer cancels both. onActivityResult
 * turns a returned six-character code and the request code into a QCodeAdd write.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.wp6.adapter.SensorAdapter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

public class SensorActivity extends BaseActivity {

	private GizWifiDevice device;
	private ListView lv_list;
	private SensorAdapter sensorAdapter;
	private ProgressDialog pDialog;
	
	/**
	 * These three builders are shared with sensorAdapter, so they are always changed in place and
	 * never reassigned.
	 */
	private StringBuilder sb_push = new StringBuilder("000000000000000000000000");
	private StringBuilder sb_sensor = new StringBuilder("0000000000000000");
	private StringBuilder sb_status = new StringBuilder("0000000000000000");
	
	private enum Handler_key{GET_STATUS,RECEIVE_DATA,TIMEOUT}
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			
			
			switch (Handler_key.values()[msg.what]) {
			case GET_STATUS:
				
				if (device != null) {
					mCenter.cGetStatus(device);		
				}
				
				break;
				
			case TIMEOUT:
				// Reached only when no answer cancelled it within seven seconds of onResume.
				DialogUtils.dismissDialog(pDialog);
				ToastUtils.showShort(SensorActivity.this, R.string.no_data_response);
				break;
				
			case RECEIVE_DATA:
				
				DialogUtils.dismissDialog(pDialog);
				
				try {
					
					// On an empty map the dialog has already been dismissed, but the timeout and
					// the remaining polls stay queued.
					if (statuMap == null || statuMap.size() <= 0)
						return;
					
					handler.removeMessages(Handler_key.TIMEOUT.ordinal());
					handler.removeMessages(Handler_key.GET_STATUS.ordinal());

					//set sensor push
					byte push[] = (byte[]) statuMap.get("PushSwitch");
					String[] pu = ByteUtils.Bytes2HexString(push).split(" ");
					StringBuilder pushBits = new StringBuilder();
					for (int i = 0; i < pu.length; i++) {
						pushBits.append(ByteUtils.h2b(pu[i]));
					}
					// Replaced in place rather than reassigned, so the adapter's references stay
					// current. A value shorter than 24 bits throws here, before sb_push is touched.
					sb_push.replace(0, sb_push.length(), pushBits.substring(0, 24));
					
					byte sensor[] = (byte[]) statuMap.get("SensorSwitch");
					String[] se = ByteUtils.Bytes2HexString(sensor).split(" ");
					// Unlike sb_push, this builder and sb_status are cleared before decoding, so a
					// throw partway leaves them partly filled; the exception is only logged and
					// changeData is skipped.
					sb_sensor.delete(0, sb_sensor.length());
					for (int i = 0; i < se.length; i++) {
						sb_sensor.append(ByteUtils.h2b(se[i]));
					}
					
					byte status[] = (byte[]) statuMap.get("SensorFlag");
					String[] st = ByteUtils.Bytes2HexString(status).split(" ");
					sb_status.delete(0, sb_status.length());
					for (int i = 0; i < st.length; i++) {
						sb_status.append(ByteUtils.h2b(st[i]));
					}
					
					sensorAdapter.changeData(sb_sensor, sb_push, sb_status);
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
		setContentView(R.layout.activity_sensor_wp6);
		
		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent intent = getIntent();
		if (intent == null) 
			return;

		device = intent.getParcelableExtra("currentDevice");
		if (device == null)
			return;
		
		lv_list = (ListView) findViewById(R.id.lv_list);
		sensorAdapter = new SensorAdapter(this, mCenter, device, sb_sensor, sb_push, sb_status, device.getMacAddress());
		lv_list.setAdapter(sensorAdapter);
		
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loging));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each return to the front reattaches the listener, shows the dialog and restarts polling
		// at 0, 2 and 4 seconds, with the timeout at 7 seconds.
		device.setListener(deviceListener);
		DialogUtils.showDialog(this, pDialog);
		handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 7000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(pDialog);
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void didReceiveData(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
			statuMap.clear();
			statuMap.putAll(dataMap);
			handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			String result =  data.getExtras().getString("result");
			// Accepts only a six-character result that ByteUtils.isstring also passes; anything
			// else shows operator_error.
			if (result != null && !"".equals(result) && result.length() == 6 && ByteUtils.isstring(result)) {
				String num = "";
				// Request codes 100..107 map to 4..11 and 200..203 map to 0..3; any other code
				// leaves num empty, and the padding below turns it into "0".
				if (requestCode >= 100 && requestCode < 108) {
					num += requestCode - 100 + 4;
				}else if (requestCode >= 200 && requestCode < 204) {
					num += requestCode - 200;
				}
				// Pads to two characters: code 105 gives 9, then "09". Code 106 gives "10", so the
				// decimal digits are passed on as hex text.
				if (num.length() < 2) {
					num = "0" + num;
				}
				// The two-character number and the six-character code are joined into one hex
				// string, e.g. "09" followed by the result, and written to QCodeAdd.
				mCenter.cWrite(device, "QCodeAdd", ByteUtils.HexString2Bytes(num + result));
			}else{
				Toast.makeText(this,getResources().getString(R.string.operator_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
