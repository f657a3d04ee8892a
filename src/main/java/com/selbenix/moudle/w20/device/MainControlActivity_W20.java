/*
 * Shows and edits the alarm state of one Gizwits device passed in the launching intent. On each
 * resume it subscribes to the device, shows a progress dialog and queues repeated status requests
 * plus a timeout on one Handler. didReceiveData copies matching replies into the shared statuMap
 * and posts RECEIVED, whose branch cancels pending requests and refreshes mode, delays, battery
 * and the password check. Clicks either send writes through mCenter or open sub-screens with the
 * device under "currentDevice". An arm-delay countdown re-posts itself every second and polls
 * status on each tick.
 */
package com.selbenix.moudle.w20.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.k5.device.AlarmNumActivity;
import com.selbenix.moudle.k5.device.PushSetActivity;
import com.selbenix.moudle.k5.device.RelayActivity;
import com.selbenix.moudle.n9.activity.TimingBCFActivity;
import com.selbenix.moudle.k5.device.TimingSwitchActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.LogUtils;
import com.utils.ScreenUtils;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainControlActivity_W20 extends BaseActivity implements View.OnClickListener {

	private GizWifiDevice currentDevice;
	private ProgressDialog pDialog;
	private String netAdminPwd = "";
	private TextView tv_power, tv_delay, tv_alarmTime, tv_delayAlarm, tvTitle_name, tv_status_delay;
	private RadioButton rb_arm, rb_disarm, rb_stay;
	private LinearLayout ll_status, ll_alarmNum, ll_outlet, ll_autoSwitch, ll_autoArm, ll_delay, ll_ringTime, ll_alarmTime, ll_delayAlarm;
	private Dialog pickerDialog, warmDialog;
	private String[] alarmtime, nums;
	/**
	 * These hold the last values read from the device. They also preselect the pickers, since each
	 * picker list holds the string of its own index.
	 */
	private int alarmTime, delayArmtime, delayAlarmtime;
	protected ImageView icon;
	private Dialog pwdDialog;
	/**
	 * Open-zone count from the last reply; a nonzero count makes arm and stay show a warning
	 * first.
	 */
	private int openZone;
	/**
	 * Set while the COUNTDOWN chain runs, so later replies don't restart it; delay holds the
	 * seconds left.
	 */
	private boolean isCounting;
	private int delay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_w20);
		ScreenUtils.initTranslucentState(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Intent intent = getIntent();
		if (intent != null) {
			// This screen reads the "GizWifiDevice" key, while the sub-screens it opens receive
			// the device under "currentDevice".
			currentDevice = intent.getParcelableExtra("GizWifiDevice");
			if (currentDevice == null) {
				finish();
			}
		}
		initView();
		initEvents();
		// nums holds "0" to "255" and alarmtime holds "0" to "20", so the index equals the value:
		// nums[30] is "30".
		nums = new String[256];
		alarmtime = new String[21];
		for (int i = 0; i < 256; i++) {
			nums[i] = i + "";
		}
		for (int i = 0; i < 21; i++) {
			alarmtime[i] = i + "";
		}
	}

	private void initView() {
		ImageView ivMenu = (ImageView) findViewById(R.id.ivMenu);
		ImageView ivEdit = (ImageView) findViewById(R.id.tv_bianji);
		ivMenu.setOnClickListener(this);
		ivEdit.setOnClickListener(this);
		icon = (ImageView) findViewById(R.id.device_info_iv_bcf);
		tvTitle_name = (TextView) findViewById(R.id.tvTitle_name);
		tv_power = (TextView) findViewById(R.id.tv_power);
		tv_delay = (TextView) findViewById(R.id.tv_delay);
		tv_alarmTime = (TextView) findViewById(R.id.tv_alarmTime);
		tv_delayAlarm = (TextView) findViewById(R.id.tv_delayAlarm);
		tv_status_delay = (TextView) findViewById(R.id.tv_status_delay);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loging));
		rb_arm = (RadioButton) findViewById(R.id.rb_arm);
		rb_disarm = (RadioButton) findViewById(R.id.rb_disarm);
		rb_stay = (RadioButton) findViewById(R.id.rb_stay);
		ll_status = (LinearLayout) findViewById(R.id.ll_status);
		ll_alarmNum = (LinearLayout) findViewById(R.id.ll_alarmNum);
		ll_outlet = (LinearLayout) findViewById(R.id.ll_outlet);
		ll_autoSwitch = (LinearLayout) findViewById(R.id.ll_autoSwitch);
		ll_autoArm = (LinearLayout) findViewById(R.id.ll_autoArm);
		ll_delay = (LinearLayout) findViewById(R.id.ll_delay);
		ll_ringTime = (LinearLayout) findViewById(R.id.ll_ringTime);
		ll_alarmTime = (LinearLayout) findViewById(R.id.ll_alarmTime);
		ll_delayAlarm = (LinearLayout) findViewById(R.id.ll_delayAlarm);
	}

	private void initEvents() {
		rb_arm.setOnClickListener(this);
		rb_disarm.setOnClickListener(this);
		rb_stay.setOnClickListener(this);
		ll_status.setOnClickListener(this);
		ll_alarmNum.setOnClickListener(this);
		ll_outlet.setOnClickListener(this);
		ll_autoSwitch.setOnClickListener(this);
		ll_autoArm.setOnClickListener(this);
		ll_delay.setOnClickListener(this);
		ll_ringTime.setOnClickListener(this);
		ll_alarmTime.setOnClickListener(this);
		ll_delayAlarm.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshMainControl();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(pDialog, pwdDialog, pickerDialog, warmDialog);
		if (currentDevice != null) {
			currentDevice.setSubscribe(false);
			currentDevice.setListener(null);
		}
		// 退出时,移除message
		handler.removeCallbacksAndMessages(null);
		// With the handler nulled, a later refreshMainControl returns at once.
		handler = null;
	}

	private void refreshMainControl() {
		if (handler == null) {
			return;
		}
		if (currentDevice == null) {
			return;
		}
		if (deviceListener != null) {
			currentDevice.setListener(deviceListener);
			currentDevice.setSubscribe(true);
		}
		DialogUtils.showDialog(this, pDialog);
		// One request goes out now, with retries at 2, 4 and 7 seconds and a timeout at 10
		// seconds. The first non-empty reply removes whatever is still pending.
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
		if (currentDevice != null) {
			if (StringUtils.isEmpty(currentDevice.getRemark())) {
				tvTitle_name.setText(currentDevice.getProductName());
			} else {
				tvTitle_name.setText(currentDevice.getRemark());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivMenu:// 返回
			finish();
			break;
		case R.id.tv_bianji:// 编辑
			Intent bianji = new Intent(MainControlActivity_W20.this, DeviceInfoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("currentDevice", currentDevice);
			bianji.putExtras(bundle);
			startActivity(bianji);
			break;
		case R.id.rb_arm: {
			// The warning is only shown; the arm command below is sent either way.
			if (openZone != 0) {
				warmDialog = DialogUtils.getTipsDialog(this, getString(R.string.warm), String.format(
						getString(R.string.zone_force_arm), openZone), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				warmDialog.show();
			}
			try {
				JSONObject json = new JSONObject();
				// Status codes are 0 arm, 1 disarm and 2 stay, matching how RECEIVED maps them
				// back to the radio buttons. The nickname is sent as a byte array.
				json.put("Status", 0);
				json.put("APPPetName", setmanager.getUserNickName().getBytes());
				mCenter.mWrite2(currentDevice, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;

		case R.id.rb_disarm: {
			try {
				JSONObject json = new JSONObject();
				json.put("Status", 1);
				json.put("APPPetName", setmanager.getUserNickName().getBytes());
				mCenter.mWrite2(currentDevice, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

			break;

		case R.id.rb_stay: {
			if (openZone != 0) {
				warmDialog = DialogUtils.getTipsDialog(this, getString(R.string.warm), String.format(
						getString(R.string.zone_force_arm), openZone), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				warmDialog.show();
			}
			try {
				JSONObject json = new JSONObject();
				json.put("Status", 2);
				json.put("APPPetName", setmanager.getUserNickName().getBytes());
				mCenter.mWrite2(currentDevice, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			break;

		case R.id.ll_alarmNum:// 报警号码
			if (currentDevice == null) {
				return;
			}
			Intent intent = new Intent(MainControlActivity_W20.this, AlarmNumActivity.class);
			intent.putExtra("currentDevice", currentDevice);
			startActivity(intent);
			break;
		case R.id.ll_outlet: {// 出线设置
			if (currentDevice == null) {
				return;
			}
			Intent i = new Intent(MainControlActivity_W20.this, RelayActivity.class);
			i.putExtra("currentDevice", currentDevice);
			startActivity(i);
			break;
		}
		case R.id.ll_autoSwitch: {// 自动开关
			if (currentDevice == null) {
				return;
			}
			Intent i = new Intent(MainControlActivity_W20.this, TimingSwitchActivity.class);
			i.putExtra("currentDevice", currentDevice);
			// The device and timingType 0 go to the switch schedule screen; the arm schedule
			// screen gets timingType 2.
			i.putExtra("timingType", 0);
			startActivity(i);
			break;
		}
		case R.id.ll_autoArm: {// 自动布撤防
			if (currentDevice == null) {
				return;
			}
			Intent i = new Intent(MainControlActivity_W20.this, TimingBCFActivity.class);
			i.putExtra("currentDevice", currentDevice);
			i.putExtra("timingType", 2);
			startActivity(i);
			break;
		}
		case R.id.ll_delay:// 延时布防
			pickerDialog = DialogUtils.getStringPickerDialog(MainControlActivity_W20.this,
					getString(R.string.yanshi_bufang_time), nums, delayArmtime, new DialogUtils.Did() {

						@Override
						public void didConfirm(String value) {
							// The picked value becomes a zero-padded two-digit hex string: "30"
							// gives "1e", and "5" gives "5", padded to "05". nums stops at 255
							// ("ff"), so two digits always suffice.
							String item = Integer.toHexString(Integer.parseInt(value));
							int ll = item.length();
							for (int i = 0; i < 2 - ll; i++) {
								item = "0" + item;
							}
							mCenter.cWrite(currentDevice, "ArmDelay", ByteUtils.HexString2Bytes(item));
						}
					});
			pickerDialog.show();
			break;
		case R.id.ll_ringTime: {// 响铃时长
			if (currentDevice == null) {
				return;
			}
			Intent i2 = new Intent(MainControlActivity_W20.this, PushSetActivity.class);
			i2.putExtra("currentDevice", currentDevice);
			startActivity(i2);
			break;
		}
		case R.id.ll_alarmTime:// 鸣警时长
			pickerDialog = DialogUtils.getStringPickerDialog(MainControlActivity_W20.this,
					getString(R.string.mingjing_time), alarmtime, alarmTime, new DialogUtils.Did() {

						@Override
						public void didConfirm(String value) {
							// Same padding; the values 0 to 20 give "00" to "14".
							String item = Integer.toHexString(Integer.parseInt(value));
							int ll = item.length();
							for (int i = 0; i < 2 - ll; i++) {
								item = String.format("0%s", item);
							}
							mCenter.cWrite(currentDevice, "AlarmTime", ByteUtils.HexString2Bytes(item));
						}
					});
			pickerDialog.show();
			break;
		case R.id.ll_delayAlarm:// 延时报警
			pickerDialog = DialogUtils.getStringPickerDialog(MainControlActivity_W20.this,
					getString(R.string.yanshi_baojing_time), nums, delayAlarmtime, new DialogUtils.Did() {

						@Override
						public void didConfirm(String value) {
							String item = Integer.toHexString(Integer.parseInt(value));
							int ll = item.length();
							for (int i = 0; i < 2 - ll; i++) {
								item = "0" + item;
							}
							mCenter.cWrite(currentDevice, "AlarmDelay", ByteUtils.HexString2Bytes(item));
						}
					});
			pickerDialog.show();
			break;
		default:
			break;
		}
	}

	protected void checkAdminAndUserPwd() {
		// There is nothing to compare until a reply has supplied the device password.
		if (StringUtils.isEmpty(netAdminPwd)) {
			return;
		}
		final String did = currentDevice.getDid();// 设备did
		String pwd = setmanager.getDevicePwd(did);// 保存的密码数据
		LogUtils.i("TAG", "保存密码=***;设备实时管理员密码 = ***");
		// The password saved for this did is compared with the one from the device. On a mismatch
		// a check dialog opens, unless one is already showing, and confirming saves the entered
		// password under that did.
		if (!pwd.equals(netAdminPwd)) {
			if (pwdDialog == null || !pwdDialog.isShowing()) {
				pwdDialog = DialogUtils.getCheckPwdDialog(this, netAdminPwd, new DidDialog() {

					@Override
					public void didConfirm(String pwd, DialogInterface v) {
						setmanager.setDevicePwd(did, pwd);
					}
				}, 6);
				DialogUtils.showDialog(MainControlActivity_W20.this, pwdDialog);
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// msg.what is read as an enum ordinal, so every sender must post handler_key ordinals;
			// any other value indexes outside values() and throws.
			handler_key key = handler_key.values()[msg.what];
			switch (key) {
			case RECEIVED:
				// Any reply closes the dialog. Pending requests and the timeout are cancelled only
				// when statuMap holds data.
				DialogUtils.dismissDialog(pDialog);// 数据回应了取消对话框显示
				if (statuMap != null && statuMap.size() > 0) {
					handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
					handler.removeMessages(handler_key.GET_STATUE.ordinal());
					try {
						netAdminPwd = CmdCenter.decodeArray2String((byte[]) statuMap.get("Password"));
						checkAdminAndUserPwd();// 检查管理员密码是否正确
						// The casts expect Status and OpenZone as Integer and the other fields as
						// byte arrays. A missing or differently typed field throws, and the catch
						// skips the rest of the update.
						int Status = (Integer) statuMap.get("Status");
						openZone = (Integer) statuMap.get("OpenZone");
						if (Status == 0) {// 布防
							rb_arm.setChecked(true);
						} else if (Status == 1) {// 撤防
							rb_disarm.setChecked(true);
						} else {// 在家
							rb_stay.setChecked(true);
						}
						// Delay and time fields are read as hex: a byte shown as "1e" gives 30 and
						// the label "30s".
						delayArmtime = Integer.parseInt(ByteUtils.Bytes2HexString((byte[]) statuMap.get("ArmDelay")).trim(),
								16);
						tv_delay.setText(String.valueOf(delayArmtime + "s"));
						delayAlarmtime = Integer.parseInt(ByteUtils.Bytes2HexString((byte[]) statuMap.get("AlarmDelay"))
								.trim(), 16);
						tv_delayAlarm.setText(String.valueOf(delayAlarmtime + "s"));
						alarmTime = Integer
								.parseInt(ByteUtils.Bytes2HexString((byte[]) statuMap.get("AlarmTime")).trim(), 16);
						tv_alarmTime.setText(String.valueOf(alarmTime + "m"));

						int battery = Integer.parseInt(
								ByteUtils.Bytes2HexString((byte[]) statuMap.get("Battery")).trim(), 16);
						// A value of 128 shows the USB charge label; any other value is shown as a
						// percentage.
						if (battery == 128) {
							tv_power.setText(getString(R.string.usb_charge));
						} else {
							tv_power.setText(String.valueOf(battery + "%"));
						}
						// ArmDelaying is decoded to text, then read as hex. Zero stops any
						// countdown. A nonzero value starts one only if none is running, so
						// repeated replies don't reset the seconds shown.
						int arming = Integer.parseInt(CmdCenter.decodeArray2String((byte[]) statuMap.get("ArmDelaying")), 16);
						if (arming == 0) {
							delay = 0;
							isCounting = false;
							tv_status_delay.setVisibility(View.INVISIBLE);
							handler.removeMessages(handler_key.COUNTDOWN.ordinal());
						} else {
							if (!isCounting) {
								delay = arming;
								handler.removeMessages(handler_key.COUNTDOWN.ordinal());
								handler.sendEmptyMessage(handler_key.COUNTDOWN.ordinal());
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case GET_STATUE:
				if (currentDevice != null) {
					mCenter.cGetStatus(currentDevice);
				}
				break;
			case GET_STATUE_TIMEOUT:// 仍未收到数据回应
				DialogUtils.dismissDialog(pDialog);
				ToastUtils.showShort(MainControlActivity_W20.this, R.string.no_data_response);
				break;
			case COUNTDOWN:
				// Each tick shows the remaining seconds, decrements them and re-posts itself one
				// second later. At zero the label hides and the chain ends.
				if (delay > 0) {
					isCounting = true;
					if (tv_status_delay.getVisibility() != View.VISIBLE) {
						tv_status_delay.setVisibility(View.VISIBLE);
					}
					tv_status_delay.setText(String.format(getString(R.string.will_arm), delay));
					delay--;
					handler.sendEmptyMessageDelayed(handler_key.COUNTDOWN.ordinal(), 1000);
				} else {
					handler.removeMessages(handler_key.COUNTDOWN.ordinal());
					tv_status_delay.setVisibility(View.INVISIBLE);
					isCounting = false;
				}
				// 倒计时期间同时查询设备状态
				if (currentDevice != null) {
					mCenter.cGetStatus(currentDevice);
				}
				break;
			}
		}

	};

	@Override
	public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Only non-empty data for the shown device's did is kept. statuMap is replaced rather than
		// merged, and the UI work is left to the handler.
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(currentDevice.getDid())) {
			statuMap.clear();
			statuMap.putAll(dataMap);
			handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
		}
	}

	/**
	 * The constants' ordinals serve as message codes for both senders and handleMessage.
	 */
	private enum handler_key{
		RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT, COUNTDOWN
	}
}
