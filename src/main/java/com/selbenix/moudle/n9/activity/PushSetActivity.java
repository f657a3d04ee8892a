/*
 * Lets the user choose which host events are pushed, held as a 16-character bit string in sb_push.
 * On start it requests status at once, retries at 2, 4 and 7 seconds, and reports failure at 10
 * seconds. RECEIVED turns the PushSwitch attribute into binary text, replaces sb_push and sets
 * eleven toggles from positions 5 to 15. Each toggle click updates its position and writes the
 * whole string back to the device as hex bytes.
 */
package com.selbenix.moudle.n9.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 推送设置
 */
public class PushSetActivity extends BaseActivity implements View.OnClickListener {
	private ToggleButton tb_push_alarm;// 设备报警
	private ToggleButton tb_push_ac_low;// 市电掉电
	private ToggleButton tb_push_fangchai;// 防拆报警
	private ToggleButton tb_push_ac_off;// 市电关闭
	private ToggleButton tb_push_ac_on;// 市电复位
	private ToggleButton tb_push_power_on;// 主机上电
	private ToggleButton tb_push_power_off;// 主机掉电
	private ToggleButton tb_push_test;// 测试报告
	private ToggleButton tb_push_sensor;// 传感器报告
	private ToggleButton tb_push_disarm;// 撤防报告
	private ToggleButton tb_push_arm;// 布防报告
	private ProgressDialog pDialog;
	private GizWifiDevice mXpgWifiDevice;
	/**
	 * Counts delayed status requests for the log message only.
	 */
	private byte time;
	/**
	 * Index 15 is the rightmost character. It stays all zeros until a status arrives, so a click
	 * before then writes zeros for every other event.
	 */
	private StringBuilder sb_push = new StringBuilder("0000000000000000");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_set_n9);

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tb_push_alarm = (ToggleButton) findViewById(R.id.tb_push_alarm);
		tb_push_ac_low = (ToggleButton) findViewById(R.id.tb_push_ac_low);
		tb_push_fangchai = (ToggleButton) findViewById(R.id.tb_push_fangchai);
		tb_push_ac_off = (ToggleButton) findViewById(R.id.tb_push_ac_off);
		tb_push_ac_on = (ToggleButton) findViewById(R.id.tb_push_ac_on);
		tb_push_power_on = (ToggleButton) findViewById(R.id.tb_push_power_on);
		tb_push_power_off = (ToggleButton) findViewById(R.id.tb_push_power_off);
		tb_push_test = (ToggleButton) findViewById(R.id.tb_push_test);
		tb_push_sensor = (ToggleButton) findViewById(R.id.tb_push_sensor);
		tb_push_disarm = (ToggleButton) findViewById(R.id.tb_push_disarm);
		tb_push_arm = (ToggleButton) findViewById(R.id.tb_push_arm);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loging));

		Intent intent = getIntent();
		if (intent != null) {
			mXpgWifiDevice = intent.getParcelableExtra("GizWifiDevice");
		}
		// Without a device, no status is requested and no toggle gets a click listener.
		if (mXpgWifiDevice == null) {
			return;
		}

		initParam();
		tb_push_alarm.setOnClickListener(this);
		tb_push_arm.setOnClickListener(this);
		tb_push_disarm.setOnClickListener(this);
		tb_push_test.setOnClickListener(this);
		tb_push_sensor.setOnClickListener(this);
		tb_push_ac_off.setOnClickListener(this);
		tb_push_ac_on.setOnClickListener(this);
		tb_push_ac_low.setOnClickListener(this);
		tb_push_fangchai.setOnClickListener(this);
		tb_push_power_on.setOnClickListener(this);
		tb_push_power_off.setOnClickListener(this);
	}

	/**
	 * 初始化一些参数
	 */
	private void initParam() {
		if (mXpgWifiDevice == null) {
			Toast.makeText(
					this,
					getResources()
							.getString(R.string.xpgDevice_is_null),
					Toast.LENGTH_SHORT).show();
			return;
		}
		mXpgWifiDevice.setListener(deviceListener);
		// The first request is sent directly; the handler sends the delayed ones.
		mCenter.cGetStatus(mXpgWifiDevice);
		// 延时再获取数据三次
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 7000);
		// 10秒未获取到数据不理它，显示失败
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU_FAILED.ordinal(),
				10000);
		pDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(pDialog);
		// Cancels the pending retries and the failure message.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void didReceiveData(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		// Only non-empty data for this activity's device, by did compared case-insensitively,
		// triggers RECEIVED.
		if (dataMap.isEmpty()
				|| !device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid()))
			return;
		statuMap.clear();
		statuMap.putAll(dataMap);
		handler.sendEmptyMessage(Handler_key.RECEIVED.ordinal());
	}

	private enum Handler_key {
		GET_STATU,
		// 数据获取失败
		GET_STATU_FAILED,
		// 数据获取成功
		RECEIVED
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
				case RECEIVED:
					DialogUtils.dismissDialog(pDialog);
					if (statuMap == null || statuMap.size() <= 0)
						return;
					// 显示信息
					handler.removeMessages(Handler_key.GET_STATU_FAILED.ordinal());
					handler.removeMessages(Handler_key.GET_STATU.ordinal());
					// The decoded value must have at least 16 characters; a shorter one throws
					// here, before the buffer is replaced, and leaves the toggles and the bits
					// that later writes send unchanged.
					try {
						// Decodes the bytes to text, trims it, converts it with h2b and keeps the
						// first 16 characters.
						String push = ByteUtils
								.h2b(CmdCenter
										.decodeArray2String((byte[]) statuMap
												.get("PushSwitch")).trim()).substring(0, 16);

						sb_push.delete(0, sb_push.length());
						sb_push.append(push);
						// Toggles read positions 15 down to 5. Positions 0 to 4 have no toggle,
						// but they are kept in sb_push and written back unchanged.
						tb_push_alarm.setChecked(push.charAt(15) == '1');
						tb_push_ac_low.setChecked(push.charAt(14) == '1');
						tb_push_fangchai.setChecked(push.charAt(13) == '1');
						tb_push_ac_off.setChecked(push.charAt(12) == '1');
						tb_push_ac_on.setChecked(push.charAt(11) == '1');
						tb_push_power_on.setChecked(push.charAt(10) == '1');
						tb_push_power_off.setChecked(push.charAt(9) == '1');
						tb_push_test.setChecked(push.charAt(8) == '1');
						tb_push_sensor.setChecked(push.charAt(7) == '1');
						tb_push_disarm.setChecked(push.charAt(6) == '1');
						tb_push_arm.setChecked(push.charAt(5) == '1');

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case GET_STATU:
					// The pre-increment makes the logged count start at 1.
					Log.i("TAG_PowerAlarmActivity", "延时获取数据次数" + (++time)
							+ "");
					mCenter.cGetStatus(mXpgWifiDevice);
					break;
				case GET_STATU_FAILED:
					DialogUtils.dismissDialog(pDialog);
					ToastUtils.showShort(PushSetActivity.this,
							R.string.no_data_response);
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		// ToggleButton has already changed state when onClick runs, so isChecked is the new value.
		// Each case overwrites only its own one-character position.
		switch (v.getId()) {
			case R.id.tb_push_alarm:
				sb_push.replace(15, 16, tb_push_alarm.isChecked() ? "1" : "0");
				break;
			case R.id.tb_push_ac_low:
				sb_push.replace(14, 15, tb_push_ac_low.isChecked() ? "1" : "0");
				break;
			case R.id.tb_push_fangchai:
				sb_push.replace(13, 14, tb_push_fangchai.isChecked() ? "1" : "0");
				break;
			case R.id.tb_push_ac_off:
				sb_push.replace(12, 13, tb_push_ac_off.isChecked() ? "1" : "0");
				break;
			case R.id.tb_push_ac_on:
				sb_push.replace(11, 12, tb_push_ac_on.isChecked() ? "1" : "0");
				break;
			case R.id.tb_push_power_on:
				sb_push.replace(10, 11, tb_push_power_on.isChecked() ? "1" : "0");
				break;
			case R.id.tb_push_power_off:
				sb_push.replace(9, 10, tb_push_power_off.isChecked() ? "1" : "0");
				break;
			case R.id.tb_push_test:
				sb_push.replace(8, 9, tb_push_test.isChecked() ? "1" : "0");
				break;
			case R.id.tb_push_sensor:
				sb_push.replace(7, 8, tb_push_sensor.isChecked() ? "1" : "0");
				break;
			case R.id.tb_push_disarm:
				sb_push.replace(6, 7, tb_push_disarm.isChecked() ? "1" : "0");
				break;
			case R.id.tb_push_arm:
				sb_push.replace(5, 6, tb_push_arm.isChecked() ? "1" : "0");
				break;
		}
		// Runs after every click and sends all 16 positions, converted through b2h and then to
		// bytes, not just the one that changed.
		mCenter.cWrite(
				mXpgWifiDevice,
				"PushSwitch",
				ByteUtils.HexString2Bytes(ByteUtils.b2h(sb_push.toString()
						.toString())));
	}
}
