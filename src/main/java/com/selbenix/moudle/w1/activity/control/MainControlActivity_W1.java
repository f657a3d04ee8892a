/*
 * Shows one alarm device's main control screen: it takes the device from the launching Intent,
 * polls its status through mCenter, and renders the returned data points as arm mode, siren state,
 * battery level and display name. Status arrives in didReceiveData, is copied into the inherited
 * statuMap and signalled to the handler as UPDATE_UI, so views are only touched inside
 * handleMessage. onResume sets the listener and queues a chain of polls ending in a timeout; a
 * non-empty update cancels what remains, and onDestroy drops every pending message. Clicks either
 * open a sub-screen with the same device or write Arm_Disarm or Siren back to it.
 */
package com.selbenix.moudle.w1.activity.control;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.LogUtils;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

public class MainControlActivity_W1 extends BaseActivity implements View.OnClickListener {

	private RadioButton rb_arm;
	private RadioButton rb_disarm;
	private RadioButton rb_stay;

	private CheckBox cb_siren;

	private TextView tv_remark;

	private ImageView iv_battery;

	private GizWifiDevice mXpgWifiDevice;
	private AlertDialog pwdDialog;

	private ProgressDialog pDialog;

	/**
	 * Messages carry these constants' ordinals in msg.what, and handleMessage maps them back with
	 * values(), so a what outside 0..2 would throw ArrayIndexOutOfBoundsException.
	 */
	private enum Handler_key {
		UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case GET_STATUE:
				if (mXpgWifiDevice != null)
					mCenter.cGetStatus(mXpgWifiDevice);
				break;
			case GET_STATUE_TIMEOUT:
				DialogUtils.dismissDialog(pDialog);
				ToastUtils.showShort(MainControlActivity_W1.this, R.string.no_data_response);
				break;
			case UPDATE_UI:
				DialogUtils.dismissDialog(pDialog);
				if (statuMap != null && statuMap.size() > 0) {
					// Real data has arrived, so pending polls and the timeout toast are cancelled;
					// when statuMap is empty they stay queued and the timeout can still fire.
					handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
					handler.removeMessages(Handler_key.GET_STATUE.ordinal());
					try {
						// Password comes as raw bytes decoded to text; a missing or mistyped entry
						// throws, and the catch below skips the rest of this update.
						byte[] b = (byte[]) statuMap.get("Password");
						String password = CmdCenter.decodeArray2String(b);
						checkPwd(password);
						// An empty remark falls back to the product's default name.
						if (StringUtils.isEmpty(mXpgWifiDevice.getRemark()))
							tv_remark.setText(MyApplication.getDefaultProductName(mXpgWifiDevice));
						else
							tv_remark.setText(mXpgWifiDevice.getRemark());

						// Appending "" turns any value type into text; a missing key becomes
						// "null" and, like "2", lands in the stay branch.
						String Arm_Disarm = statuMap.get("Arm_Disarm") + "";
						if ("0".equals(Arm_Disarm)) {
							rb_arm.setChecked(true);
						} else if ("1".equals(Arm_Disarm)) {
							rb_disarm.setChecked(true);
						} else {
							rb_stay.setChecked(true);
						}
						// Unboxing a missing Siren value throws NullPointerException, which the
						// catch absorbs.
						cb_siren.setChecked((Boolean) statuMap.get("Siren"));
						String batteryLevel = statuMap.get("Power") + "";
						iv_battery.setImageResource(R.drawable.battery_signal);
						// The value 128 is tested first and gets level 11; for example "5" gives
						// level 1 (0 to 19), "45" starts with 4 and gives level 4.
						if (batteryLevel.equals("128")) {
							iv_battery.setImageLevel(11);
						} else if (Integer.valueOf(batteryLevel) >= 0 && Integer.valueOf(batteryLevel) < 20) {
							iv_battery.setImageLevel(1);
						} else if (batteryLevel.startsWith("2")) {
							iv_battery.setImageLevel(2);
						} else if (batteryLevel.startsWith("3")) {
							iv_battery.setImageLevel(3);
						} else if (batteryLevel.startsWith("4")) {
							iv_battery.setImageLevel(4);
						} else if (batteryLevel.startsWith("5")) {
							iv_battery.setImageLevel(5);
						} else if (batteryLevel.startsWith("6")) {
							iv_battery.setImageLevel(6);
						} else if (batteryLevel.startsWith("7")) {
							iv_battery.setImageLevel(7);
						} else if (batteryLevel.startsWith("8")) {
							iv_battery.setImageLevel(8);
						} else if (batteryLevel.startsWith("9")) {
							iv_battery.setImageLevel(9);
						} else {
							iv_battery.setImageLevel(10);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_control_w1);
		// The device extra is keyed by GizWifiDevice's simple class name, the same key used when
		// forwarding it to sub-screens.
		mXpgWifiDevice = getIntent().getParcelableExtra(GizWifiDevice.class.getSimpleName());
		initViews();
	}

	private void initViews() {
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		RadioButton rb_remote = (RadioButton) findViewById(R.id.rb_remote);
		RadioButton rb_sensor = (RadioButton) findViewById(R.id.rb_sensor);
		cb_siren = (CheckBox) findViewById(R.id.cb_siren);
		RadioButton rb_socket = (RadioButton) findViewById(R.id.rb_socket);
		RadioButton rb_phone = (RadioButton) findViewById(R.id.rb_phone);
		RadioButton rb_settings = (RadioButton) findViewById(R.id.rb_settings);

		rb_arm = (RadioButton) findViewById(R.id.rb_arm);
		rb_disarm = (RadioButton) findViewById(R.id.rb_disarm);
		rb_stay = (RadioButton) findViewById(R.id.rb_stay);

		iv_battery = (ImageView) findViewById(R.id.iv_battery);

		RelativeLayout rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);

		rb_remote.setOnClickListener(this);
		rb_sensor.setOnClickListener(this);
		cb_siren.setOnClickListener(this);
		rb_socket.setOnClickListener(this);
		rb_phone.setOnClickListener(this);
		rb_settings.setOnClickListener(this);
		rb_arm.setOnClickListener(this);
		rb_disarm.setOnClickListener(this);
		rb_stay.setOnClickListener(this);
		rl_back.setOnClickListener(this);
		iv_back.setOnClickListener(this);

		pDialog = new ProgressDialog(MainControlActivity_W1.this);
		pDialog.setMessage(getResources().getString(R.string.loging));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
		case R.id.iv_back:
			finish();
			break;
		case R.id.rb_remote: // 遥控
			Intent remoteIntent = new Intent(MainControlActivity_W1.this, RemoteActivity.class);
			remoteIntent.putExtra(GizWifiDevice.class.getSimpleName(), mXpgWifiDevice);
			startActivity(remoteIntent);
			break;
		case R.id.rb_sensor: // 传感器
			Intent sIntent = new Intent(MainControlActivity_W1.this, ZoneActivity.class);
			sIntent.putExtra(GizWifiDevice.class.getSimpleName(), mXpgWifiDevice);
			startActivity(sIntent);
			break;
		case R.id.rb_socket: // 插座
			Intent sIntent2 = new Intent(MainControlActivity_W1.this, SocketActivity.class);
			sIntent2.putExtra(GizWifiDevice.class.getSimpleName(), mXpgWifiDevice);
			startActivity(sIntent2);
			break;
		case R.id.rb_phone: // 电话
			Intent pIntent = new Intent(MainControlActivity_W1.this, PhoneActivity.class);
			pIntent.putExtra(GizWifiDevice.class.getSimpleName(), mXpgWifiDevice);
			startActivity(pIntent);
			break;
		case R.id.rb_settings: // 设置
			Intent setIntent = new Intent(MainControlActivity_W1.this, SettingsActivity.class);
			setIntent.putExtra(GizWifiDevice.class.getSimpleName(), mXpgWifiDevice);
			startActivity(setIntent);
			break;
		// By the time onClick runs the checkbox has already toggled, so the new state is what gets
		// written.
		case R.id.cb_siren:
			mCenter.cWrite(mXpgWifiDevice, "Siren", cb_siren.isChecked());
			break;
		case R.id.rb_arm:
			// The codes 0, 1 and 2 written here are the same ones UPDATE_UI maps back to arm,
			// disarm and stay.
			mCenter.cWrite(mXpgWifiDevice, "Arm_Disarm", "0");
			break;
		case R.id.rb_disarm:
			mCenter.cWrite(mXpgWifiDevice, "Arm_Disarm", "1");
			break;
		case R.id.rb_stay:
			mCenter.cWrite(mXpgWifiDevice, "Arm_Disarm", "2");
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mXpgWifiDevice != null) {
			mXpgWifiDevice.setListener(deviceListener);
			DialogUtils.showDialog(MainControlActivity_W1.this, pDialog);
			// Polls are sent at 0, 2, 4 and 7 seconds, with the no-response toast at 10 seconds
			// unless an update cancels them first.
			handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(pDialog, pwdDialog);
		// Removing all messages stops polls and the timeout from reaching a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		if (mXpgWifiDevice != null) {
			// Unsubscribing and clearing the listener ends data delivery to this screen.
			mXpgWifiDevice.setSubscribe(false);
			mXpgWifiDevice.setListener(null);
		}
	}

	// 检查密码是否正确，123456-厂商默认密码
	protected void checkPwd(final String devicePwd) {
		// Runs on every UI update, so an empty decoded password simply skips the check.
		if (StringUtils.isEmpty(devicePwd))
			return;
		final String did = mXpgWifiDevice.getDid();
		String pwd = setmanager.getDevicePwd(did);
		LogUtils.i("w1control", "checkPwd");
		// The device password passes if it is the factory default or equals the one stored locally
		// for this did.
		if ((devicePwd.equals("123456") || devicePwd.equals(pwd))) {
			return;
		}
		// Status updates repeat, so a dialog already on screen is not stacked with another.
		if (pwdDialog == null || !pwdDialog.isShowing()) {
			pwdDialog = DialogUtils.getCheckPwdDialog(this, devicePwd, new DidDialog() {

				@Override
				public void didConfirm(String pwd, DialogInterface dialog) {
					// The entered password is saved under the device's did, and the next update's
					// comparison uses it.
					setmanager.setDevicePwd(did, pwd);
				}
			}, 6);
			DialogUtils.showDialog(this, pwdDialog);
		}
	}

	@Override
	public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Empty maps and data from other devices are ignored; statuMap is replaced whole so stale
		// keys do not linger.
		if (!dataMap.isEmpty()) {
			if (device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
				statuMap.clear();
				statuMap.putAll(dataMap);
				handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
			}
		}
	}
}
