/*
 * Shows and edits the settings of one Gizwits Wi-Fi alarm device that arrives in the launching
 * Intent, in a single settings screen. After setup, status requests are polled through the handler
 * until didReceiveData copies a non-empty data map into statuMap and posts RECEIVED, which decodes
 * every field into the views. The decoded push and sensor bits are also kept in sb_push and
 * sb_sensor. Each toggle edits one character of that cached bit string and writes the whole field
 * back through mCenter.cWrite. Device renaming goes through setCustomInfo, and its result returns
 * via didSetCustomInfo as MODIFY_SUCCESS or MODIFY_FAILED.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.LogUtils;
import com.utils.ScreenUtils;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private SeekBar seekBar;
	private PopupWindow popupWindow;
	private TextView tv_currentBattery, tv_version, tv_volume, tv_alarmTone,
			tv_alarmTime, tv_language, tv_pwd, tv_deviceName, tv_hostTime;
	private RelativeLayout rl_pwd, rl_deviceName, rl_alarmTone, rl_alarmTime,
			rl_hostTime, rl_language;
	private ToggleButton tb_infrared_switch, tb_infrared_push, tb_led_switch,
			tb_ac_on, tb_ac_off, tb_low_battery, tb_arm, tb_disarm, tb_app_push,tb_remote;

	private Dialog nameDialog,resetDialog, pwdDialog,dataPickDialog;

	private GizWifiDevice mXpgWifiDevice;
	/**
	 * These values are used as msg.what and turned back into Handler_key by ordinal, so each
	 * number must equal the position of the same-named constant in Handler_key.
	 */
	private static final int GET_STATU = 0;
	private static final int GET_STATU_FAILED = 1;
	private static final int RECEIVED = 2;
	private static final int MODIFY_SUCCESS = 3;
	private static final int MODIFY_FAILED = 4;
	/**
	 * Holds the last non-empty data map for this device. didReceiveData writes it and the RECEIVED
	 * branch reads it.
	 */
	private ConcurrentHashMap<String, Object> statuMap = new ConcurrentHashMap<String, Object>();

	private ProgressDialog pDialog;

	private ImageView iv_back, iv_refreshTime;
	/**
	 * Counts status requests for the log only. It is a byte, so it wraps after 127, and onStop
	 * resets it to 0.
	 */
	private byte time;
	/**
	 * Bit strings built from the PushSwitch (24 bits) and SensorSwitch (16 bits) bytes. They stay
	 * empty until the first RECEIVED, and bitsMissing relies on that.
	 */
	private StringBuilder sb_push, sb_sensor;

	/**
	 * Picker choices "0" to "300", filled in by initParam.
	 */
	private String[] alarmTime = new String[301];
	private String[] tone;
	private int alarmtone, alarmtime;
	private LinearLayout ll_infrared;

	private String remark;


	private SimpleDateFormat sdf;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Converts msg.what to the enum by ordinal. A what value outside 0 to 4 would throw
			// ArrayIndexOutOfBoundsException here.
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case GET_STATU:
				if (null != mXpgWifiDevice) {
					// Pre-increments time so the first poll logs 1.
					Log.i("tester_wp6设备属性","获取数据次数"+(++time));
					mCenter.cGetStatus(mXpgWifiDevice);
				}
				break;
			case RECEIVED:
				DialogUtils.dismissDialog(pDialog);
				try {
					if (statuMap != null && statuMap.size() > 0) {
						// The first non-empty answer cancels any polls still pending and the
						// 7-second timeout.
						handler.removeMessages(GET_STATU_FAILED);
						handler.removeMessages(GET_STATU);
						/* 设备名称 */
						if(StringUtils.isEmpty(mXpgWifiDevice.getRemark())){
							// For this package name, a fixed product string is shown when the
							// device has no remark.
							if (getPackageName().equals("com.vexus.wp7")) {
								tv_deviceName.setText(R.string.device_wp6_vexus);
							} else {
								tv_deviceName.setText(MyApplication.getDefaultProductName(mXpgWifiDevice));
							}
						}else{
							tv_deviceName.setText(mXpgWifiDevice.getRemark());
						}

						/* 密码 */
						String pwd = CmdCenter.decodeArray2String((byte[]) statuMap.get("Password"));
						tv_pwd.setText(pwd);
						
						/* 语言 */
						int language = Integer.parseInt(statuMap.get("Language") + "");
						// Mapping is 0 to Chinese, 2 to Japanese, and any other value to English.
						// This matches the 0/1/2 values written from the language popup.
						if (language == 0) {
							tv_language.setText(getResources().getString(R.string.chinese));
						} else if (2 == language) {
							tv_language.setText(getResources().getString(R.string.japaness));
						} else{
							tv_language.setText(getResources().getString(R.string.english));
						}
						
						/* 音量 */
						int volume = Integer.parseInt(statuMap.get("Volume") + "");
						seekBar.setProgress(volume);
						tv_volume.setText("" + volume);

						/* 声音和时间 */
						alarmtone = Integer.parseInt(statuMap.get("AlarmTone") + "");
						if (alarmtone == 0) {
							tv_alarmTone.setText(getString(R.string.alarm_tone_1));
						} else if (alarmtone == 1) {
							tv_alarmTone.setText(getString(R.string.alarm_tone_2));
						} else if (alarmtone == 2) {
							tv_alarmTone.setText(getString(R.string.alarm_tone_3));
						} else if (alarmtone == 3) {
							tv_alarmTone.setText(getString(R.string.alarm_tone_4));
						} else {
							tv_alarmTone.setText(getString(R.string.alarm_tone_5));
						}
						// AlarmTimer is decoded to a string and read as base 16. For example,
						// "012c" gives 300, the inverse of the padding done in the rl_alarmTime
						// picker.
						alarmtime = Integer.parseInt(CmdCenter.decodeArray2String((byte[]) statuMap.get("AlarmTimer")),16);
						tv_alarmTime.setText(""+alarmtime);

						/* LED灯 */
						tb_led_switch.setChecked((Boolean) statuMap.get("LEDSwitch"));

						/* 推送开关 */
						byte[] pushByte =(byte[]) statuMap.get("PushSwitch");
						// Each space-separated hex token is expanded by ByteUtils.h2b and appended
						// in order. The indexes read below refer to positions in that concatenated
						// string.
						String[] mPush = ByteUtils.Bytes2HexString(pushByte).split(" ");
						// Clearing first stops repeated RECEIVED messages from appending to the
						// old bits.
						sb_push.delete(0,sb_push.length());
						for(int i=0;i<mPush.length;i++){
							sb_push.append(ByteUtils.h2b(mPush[i]));
						}
						tb_infrared_push.setChecked(sb_push.charAt(11) == '1');
						tb_ac_on.setChecked(sb_push.charAt(9) == '1');
						tb_ac_off.setChecked(sb_push.charAt(8) == '1');
						tb_arm.setChecked(sb_push.charAt(7) == '1');
						tb_disarm.setChecked(sb_push.charAt(6) == '1');
						tb_remote.setChecked(sb_push.charAt(5) == '1');
						tb_low_battery.setChecked(sb_push.charAt(4) == '1');
						tb_app_push.setChecked(sb_push.charAt(3) == '1');

						/* 报警开关 */
						byte[] sensorByte = (byte[]) statuMap.get("SensorSwitch");
						String[] mSensor = ByteUtils.Bytes2HexString(sensorByte).split(" ");
						sb_sensor.delete(0,sb_sensor.length());
						for(int i=0;i<mSensor.length;i++){
							sb_sensor.append(ByteUtils.h2b(mSensor[i]));
						}
						// Position 3 of the sensor bits drives the infrared switch and also shows
						// or hides the infrared push row.
						if (sb_sensor.charAt(3) == '1') {
							tb_infrared_switch.setChecked(true);
							ll_infrared.setVisibility(View.VISIBLE);
						} else {
							tb_infrared_switch.setChecked(false);
							ll_infrared.setVisibility(View.GONE);
						}

						/* 电量 */
						int vol = Integer.parseInt(CmdCenter.decodeArray2String((byte[])statuMap.get("BattertVol")),16);
						// The raw value 0x80 (128) is shown as USB charging. Any other value is
						// shown as a percentage, so 75 reads "75%".
						boolean chargeFlag = vol==0x80;
						if(chargeFlag){
							tv_currentBattery.setText(getString(R.string.usb_charge));
						}else{
							tv_currentBattery.setText(vol + "%");
						}
						
						/* 设备时间 */
						tv_hostTime.setText(sdf.format(new Date()));
						//对时
						if(isFirst){
							// Converts the phone's UTC offset to 15-minute steps shifted by 48.
							// UTC+8 gives 28800000/900000 = 32, plus 48 = 80. UTC-5 gives -20 + 48
							// = 28. isFirst limits this write to the first received status per
							// onCreate.
							long timeZone=diffTime/900000+48;
							mCenter.cWrite(mXpgWifiDevice, "TimeZone", timeZone);
							isFirst = false;
						}
						
						/* 版本 */
						String version = String.valueOf(Integer.parseInt(CmdCenter.decodeArray2String((byte[])statuMap.get("Version")),16));
						if (version.length() == 1) {
							version = "V0." + version.substring(0, 1);
							tv_version.setText(version);
						} else if (version.length() == 2) {
							version = "V" + version.substring(0, 1) + "."
									+ version.substring(1);
							tv_version.setText(version);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case GET_STATU_FAILED:
				// Reached only if no non-empty data arrives within 7 seconds of initParam, because
				// RECEIVED removes this message.
				DialogUtils.dismissDialog(pDialog);
				ToastUtils.showShort(DeviceInfoActivity.this,R.string.no_data_response);
				break;
			case MODIFY_SUCCESS:
				// Uses the remark saved by the rename dialog before setCustomInfo was called.
				tv_deviceName.setText(remark);
				Toast.makeText(DeviceInfoActivity.this, getResources().getString(R.string.device_name_modify_success),
						Toast.LENGTH_SHORT).show();
				break;
			case MODIFY_FAILED:
				Toast.makeText(DeviceInfoActivity.this, getResources().getString(R.string.device_name_modify_failed),
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};
	/**
	 * 当前时间与utc的毫秒差值
	 */
	private long diffTime = -new Date().getTimezoneOffset() * 60000;
	/**
	 * 对时
	 */
	private boolean isFirst = true;
	/**
	 * 初始化控件
	 */
	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_refreshTime = (ImageView) findViewById(R.id.iv_refreshTime);
		rl_pwd = (RelativeLayout) findViewById(R.id.rl_pwd);
		rl_deviceName = (RelativeLayout) findViewById(R.id.rl_deviceName);
		tv_deviceName = (TextView) findViewById(R.id.tv_deviceName);
		tv_pwd = (TextView) findViewById(R.id.tv_password);

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		tv_volume = (TextView) findViewById(R.id.tv_volume);

		rl_alarmTone = (RelativeLayout) findViewById(R.id.rl_alarmTone);
		tv_alarmTone = (TextView) findViewById(R.id.tv_alarmTone);
		rl_alarmTime = (RelativeLayout) findViewById(R.id.rl_alarmTime);
		tv_alarmTime = (TextView) findViewById(R.id.tv_alarmTime);

		tb_infrared_switch = (ToggleButton) findViewById(R.id.tb_infrared_switch);
		tb_infrared_push = (ToggleButton) findViewById(R.id.tb_infrared_push);
		ll_infrared = (LinearLayout) findViewById(R.id.ll_infrared);
		tb_led_switch = (ToggleButton) findViewById(R.id.tb_led_switch);
		tb_ac_on = (ToggleButton) findViewById(R.id.tb_ac_on);
		tb_ac_off = (ToggleButton) findViewById(R.id.tb_ac_off);
		tb_low_battery = (ToggleButton) findViewById(R.id.tb_low_battery);
		tb_arm = (ToggleButton) findViewById(R.id.tb_arm);
		tb_disarm = (ToggleButton) findViewById(R.id.tb_disarm);
		tb_remote = (ToggleButton) findViewById(R.id.tb_remote);
		tb_app_push = (ToggleButton) findViewById(R.id.tb_app_push);

		rl_hostTime = (RelativeLayout) findViewById(R.id.rl_hostTime);
		tv_hostTime = (TextView) findViewById(R.id.tv_hostTime);
		rl_language = (RelativeLayout) findViewById(R.id.rl_language);
		if("com.vexus.wp7".equals(getPackageName())){
			rl_language.setVisibility(View.GONE);
			findViewById(R.id.v_language).setVisibility(View.GONE);
		}
		tv_language = (TextView) findViewById(R.id.tv_language);
		tv_currentBattery = (TextView) findViewById(R.id.tv_power);
		tv_version = (TextView) findViewById(R.id.tv_version);

		// The final argument 4 is passed along with the 4-character check in didConfirm. Only a
		// 4-character entry is encoded, written to the device, and stored locally for this DID.
		pwdDialog = DialogUtils.getEditDialog(this, getResources().getString(R.string.ple_device_pawd), new DidDialog() {
			public void didConfirm(String str, DialogInterface dialog) {
				if(str.length()!=4){
					Toast.makeText(context, context.getResources().getString(R.string.password_length_must_be_4), Toast.LENGTH_SHORT).show();
					return;
				}
				mCenter.cWrite(mXpgWifiDevice, "Password", mCenter.encodePassword(str));
				setmanager.setDevicePwd(mXpgWifiDevice.getDid(), str);
			}
		}, 4);

		/* 获取数据时进度对话框 */
		pDialog = new ProgressDialog(DeviceInfoActivity.this);
		pDialog.setMessage(getResources().getString(R.string.loging));
	}

	private void initParam() {
		// Guard only. onCreate already returns before calling this when the device is null.
		if (null == mXpgWifiDevice) {
			Toast.makeText(this, getResources().getString(R.string.xpgDevice_is_null),
					Toast.LENGTH_SHORT).show();
			return;
		}
		tone = new String[]{ getString(R.string.alarm_tone_1), getString(R.string.alarm_tone_2),
				getString(R.string.alarm_tone_3), getString(R.string.alarm_tone_4),
				getString(R.string.alarm_tone_5)};

		// 时间
		for (int i = 0; i < 301; i++) {
			alarmTime[i] = "" + i;
		}
		/* 接受数据回调 */
		mXpgWifiDevice.setListener(deviceListener);
		/* 获取当前状态数据 */
		handler.sendEmptyMessage(GET_STATU);
		handler.sendEmptyMessageDelayed(GET_STATU, 2000);
		handler.sendEmptyMessageDelayed(GET_STATU, 4000);
		handler.sendEmptyMessageDelayed(GET_STATU_FAILED, 7000);
		pDialog.show();

	}

	/**
	 * Turns a picked tone label back into its device index, 0 to 4. Any label that does not match
	 * the first four maps to 4, as the display code also does for values above 3.
	 */
	private int getResourceId(String str) {
		if (str.equals(getString(R.string.alarm_tone_1))) {
			return 0;
		} else if (str.equals(getString(R.string.alarm_tone_2))) {
			return 1;
		} else if (str.equals(getString(R.string.alarm_tone_3))) {
			return 2;
		} else if (str.equals(getString(R.string.alarm_tone_4))) {
			return 3;
		} else {
			return 4;
		}
	}

	/**
	 * Returns true when the cached bits are shorter than len, and puts the toggle back.
	 */
	private boolean bitsMissing(StringBuilder sb, int len, ToggleButton tb) {
		// A ToggleButton has already flipped its checked state when onClick runs. If no status has
		// been received yet, the flip is undone so the UI keeps matching the device and nothing is
		// written.
		if (sb.length() >= len) {
			return false;
		}
		tb.setChecked(!tb.isChecked());
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_wp6);
		ScreenUtils.initTranslucentState(this);
		context = this;
		mCenter = CmdCenter.getInstance(this.getApplicationContext());
		// Reset so every new instance sends the time zone once after its first status.
		isFirst = true;

		Intent intent = getIntent();
		if (intent != null) {
			mXpgWifiDevice = intent.getParcelableExtra("currentDevice");
		}
		// Without a device, no views are bound, no listeners are set, and no polling starts.
		if(mXpgWifiDevice == null){
			return;
		}
		// The format uses Locale.US so the digits and pattern do not depend on the user's locale.
		sdf  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		sb_push = new StringBuilder();
		sb_sensor = new StringBuilder();

		// Order matters. initParam shows pDialog and polls, so initView must create them first,
		// and initEvent needs the views that initView found.
		initView();
		initParam();
		initEvent();
	}

	private void initEvent() {
		iv_back.setOnClickListener(this);
		rl_deviceName.setOnClickListener(this);
		rl_pwd.setOnClickListener(this);
		rl_alarmTone.setOnClickListener(this);
		rl_alarmTime.setOnClickListener(this);
		rl_language.setOnClickListener(this);
		rl_hostTime.setOnClickListener(this);

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Writes only when the drag ends, so moving the thumb sends one Volume write
				// instead of one per step.
				int progress = seekBar.getProgress();
				mCenter.cWrite(mXpgWifiDevice, "Volume", progress + "");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});
		tb_infrared_switch.setOnClickListener(this);
		tb_infrared_push.setOnClickListener(this);
		tb_led_switch.setOnClickListener(this);
		tb_ac_on.setOnClickListener(this);
		tb_ac_off.setOnClickListener(this);
		tb_low_battery.setOnClickListener(this);
		tb_arm.setOnClickListener(this);
		tb_disarm.setOnClickListener(this);
		tb_remote.setOnClickListener(this);
		tb_app_push.setOnClickListener(this);
		tv_hostTime.setOnClickListener(this);
		iv_refreshTime.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_alarmTime:
			dataPickDialog = DialogUtils.getStringPickerDialog(this, null, alarmTime, alarmtime, new DialogUtils.Did() {
				public void didConfirm(String str) {
					// Converts the picked decimal value to hex and left-pads it to 4 characters,
					// so 300 becomes "12c" and then "012c" before conversion to bytes.
					String hexStr = Integer.toHexString(Integer.parseInt(str));
					int len = hexStr.length();
					for(int i=0;i<(4-len);i++){
						hexStr = "0" + hexStr;
					}
					mCenter.cWrite(mXpgWifiDevice, "AlarmTimer", ByteUtils.HexString2Bytes(hexStr));
				}
			});
			dataPickDialog.show();
			break;
		case R.id.rl_alarmTone:
			dataPickDialog = DialogUtils.getStringPickerDialog(this, null, tone, alarmtone, new DialogUtils.Did() {
				public void didConfirm(String str) {
					mCenter.cWrite(mXpgWifiDevice, "AlarmTone", getResourceId(str) + "");
				}
			});
			dataPickDialog.show();
			break;
		case R.id.rl_deviceName:
			nameDialog = DialogUtils.getStringDialog(this,
					getString(R.string.ple_device_name),
					getString(R.string.device_name), tv_deviceName.getText().toString(),
					new DidDialog() {
						public void didConfirm(String str, DialogInterface dialog) {
							remark  = str;
							// Rejects an empty name or one containing any of . - ! ( ). Nothing is
							// sent in that case.
							if("".equals(remark) || remark.contains(".") || remark.contains("-")|| remark.contains("!")|| remark.contains("(")|| remark.contains(")")){
								Toast.makeText(context, context.getResources().getString(R.string.device_name_illegal), Toast.LENGTH_SHORT).show();
								return;
							}
							if(mXpgWifiDevice!=null){
								// The same string is passed as both arguments of setCustomInfo.
								// The outcome arrives later in didSetCustomInfo.
								mXpgWifiDevice.setCustomInfo(remark, remark);
								LogUtils.i("TAG", "设置remark="+remark);
							}else{
								Toast.makeText(context, getString(R.string.operator_error), Toast.LENGTH_SHORT).show();
							}
						}
					});
			nameDialog.show();
			break;
		case R.id.rl_pwd:
			pwdDialog.show();
			break;
		case R.id.rl_language:
			showPopupWindow();
			break;
		// The language ids come from the popup layout. The clicked entry dismisses the popup and
		// writes the index that the RECEIVED branch decodes.
		case R.id.tv_chinese://0
			popupWindow.dismiss();
			mCenter.cWrite(mXpgWifiDevice, "Language", 0);
			break;
		case R.id.tv_english://1
			popupWindow.dismiss();
			mCenter.cWrite(mXpgWifiDevice, "Language", 1);
			break;
		case R.id.tv_japanese://2
			popupWindow.dismiss();
			mCenter.cWrite(mXpgWifiDevice, "Language", 2);
			break;
		case R.id.tb_led_switch:
			mCenter.cWrite(mXpgWifiDevice, "LEDSwitch", tb_led_switch.isChecked());
			break;
		case R.id.tb_infrared_switch:
			// Requires all 16 sensor bits before editing, because the substrings below read up to
			// index 16.
			if (bitsMissing(sb_sensor, 16, tb_infrared_switch)) break;
			if (tb_infrared_switch.isChecked()) {
				ll_infrared.setVisibility(View.VISIBLE);
			} else {
				ll_infrared.setVisibility(View.GONE);
			}
			// replace edits sb_sensor in place, so the cached bits keep the new state for later
			// toggles. Each 8-bit half is then turned back into hex and sent as the whole
			// SensorSwitch field.
			String sensorStr = sb_sensor.replace(3,4,tb_infrared_switch.isChecked()?"1":"0").toString();
			sensorStr = ByteUtils.b2h(sensorStr.substring(0,8))+ByteUtils.b2h(sensorStr.substring(8,16));
			mCenter.cWrite(mXpgWifiDevice, "SensorSwitch", ByteUtils.HexString2Bytes(sensorStr));
			break;
		case R.id.tb_infrared_push://设备光电报警推送
			// Each push toggle follows the same pattern. It checks that 24 cached bits exist, sets
			// its own position (11 for infrared, then 9, 8, 7, 6, 5, 4, 3 for the toggles below),
			// and rebuilds three bytes from the three 8-bit slices.
			if (bitsMissing(sb_push, 24, tb_infrared_push)) break;
			String irPushStr = sb_push.replace(11,12,tb_infrared_push.isChecked()?"1":"0").toString();
			irPushStr = ByteUtils.b2h(irPushStr.substring(0,8))+ByteUtils.b2h(irPushStr.substring(8,16))+ByteUtils.b2h(irPushStr.substring(16,24));
			mCenter.cWrite(mXpgWifiDevice, "PushSwitch", ByteUtils.HexString2Bytes(irPushStr));
			break;
		case R.id.tb_ac_on://设备电源开启推送
			if (bitsMissing(sb_push, 24, tb_ac_on)) break;
			String acOnStr = sb_push.replace(9,10,tb_ac_on.isChecked()?"1":"0").toString();
			acOnStr = ByteUtils.b2h(acOnStr.substring(0,8))+ByteUtils.b2h(acOnStr.substring(8,16))+ByteUtils.b2h(acOnStr.substring(16,24));
			mCenter.cWrite(mXpgWifiDevice, "PushSwitch", ByteUtils.HexString2Bytes(acOnStr));
			break;
		case R.id.tb_ac_off://设备断电推送
			if (bitsMissing(sb_push, 24, tb_ac_off)) break;
			String acOffStr = sb_push.replace(8,9,tb_ac_off.isChecked()?"1":"0").toString();
			acOffStr = ByteUtils.b2h(acOffStr.substring(0,8))+ByteUtils.b2h(acOffStr.substring(8,16))+ByteUtils.b2h(acOffStr.substring(16,24));
			mCenter.cWrite(mXpgWifiDevice, "PushSwitch", ByteUtils.HexString2Bytes(acOffStr));
			break;
		case R.id.tb_arm://设备布防推送
			if (bitsMissing(sb_push, 24, tb_arm)) break;
			String armStr = sb_push.replace(7,8,tb_arm.isChecked()?"1":"0").toString();
			armStr = ByteUtils.b2h(armStr.substring(0,8))+ByteUtils.b2h(armStr.substring(8,16))+ByteUtils.b2h(armStr.substring(16,24));
			mCenter.cWrite(mXpgWifiDevice, "PushSwitch", ByteUtils.HexString2Bytes(armStr));
			break;
		case R.id.tb_disarm://设备撤防推送
			if (bitsMissing(sb_push, 24, tb_disarm)) break;
			String disarmStr = sb_push.replace(6,7,tb_disarm.isChecked()?"1":"0").toString();
			disarmStr = ByteUtils.b2h(disarmStr.substring(0,8))+ByteUtils.b2h(disarmStr.substring(8,16))+ByteUtils.b2h(disarmStr.substring(16,24));
			mCenter.cWrite(mXpgWifiDevice, "PushSwitch", ByteUtils.HexString2Bytes(disarmStr));
			break;
		case R.id.tb_remote://设备遥控推送
			if (bitsMissing(sb_push, 24, tb_remote)) break;
			String remoteStr = sb_push.replace(5,6,tb_remote.isChecked()?"1":"0").toString();
			remoteStr = ByteUtils.b2h(remoteStr.substring(0,8))+ByteUtils.b2h(remoteStr.substring(8,16))+ByteUtils.b2h(remoteStr.substring(16,24));
			mCenter.cWrite(mXpgWifiDevice, "PushSwitch", ByteUtils.HexString2Bytes(remoteStr));
			break;
		case R.id.tb_low_battery:
			if (bitsMissing(sb_push, 24, tb_low_battery)) break;
			String batteryStr = sb_push.replace(4,5,tb_low_battery.isChecked()?"1":"0").toString();
			batteryStr = ByteUtils.b2h(batteryStr.substring(0,8))+ByteUtils.b2h(batteryStr.substring(8,16))+ByteUtils.b2h(batteryStr.substring(16,24));
			mCenter.cWrite(mXpgWifiDevice, "PushSwitch", ByteUtils.HexString2Bytes(batteryStr));
			break;
		case R.id.tb_app_push:
			if (bitsMissing(sb_push, 24, tb_app_push)) break;
			String appPushStr = sb_push.replace(3,4,tb_app_push.isChecked()?"1":"0").toString();
			appPushStr = ByteUtils.b2h(appPushStr.substring(0,8))+ByteUtils.b2h(appPushStr.substring(8,16))+ByteUtils.b2h(appPushStr.substring(16,24));
			mCenter.cWrite(mXpgWifiDevice, "PushSwitch", ByteUtils.HexString2Bytes(appPushStr));
			break;

		}
	}

	/**
	 * 创建PopupWindow 并同时配置
	 */
	private void showPopupWindow() {
		// Any popup already showing is dismissed and replaced, so only one language popup exists
		// at a time.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
		View view = View.inflate(context, R.layout.popup_language_wp6, null);// 获取填充视图
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);// 非焦点情况下 点击外面 popupwindow 也消失
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x4BB19A));
		// Places the popup to the left of and above the language label, offset by the label's
		// measured size plus 150 and 30 pixels.
		popupWindow.showAsDropDown(tv_language,-tv_language.getMeasuredWidth()-150,-tv_language.getMeasuredHeight()-30);

		/* 设置PopupWindow触摸监听，点击其他区域取消PopupWindow */
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});

		TextView chinese = (TextView) view.findViewById(R.id.tv_chinese);
		TextView english = (TextView) view.findViewById(R.id.tv_english);
		chinese.setOnClickListener(this);
		english.setOnClickListener(this);
		// The Japanese entry is only wired to onClick when the product name is WP7, ignoring case.
		// For any other product, tapping it does nothing.
		if(mXpgWifiDevice.getProductName().equalsIgnoreCase("WP7")){
			TextView japanese = (TextView) view.findViewById(R.id.tv_japanese);
			japanese.setOnClickListener(this);
		}
	}

	/**
	 * The constant order must match the int constants above, because handleMessage looks up
	 * values() by msg.what.
	 */
	private enum Handler_key {
		GET_STATU,GET_STATU_FAILED,RECEIVED,MODIFY_SUCCESS,MODIFY_FAILED
	}

	@Override
	protected void onStop() {
		super.onStop();
		time = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != pDialog && pDialog.isShowing()) {
			pDialog.dismiss();
			pDialog = null;
		}
		DialogUtils.dismissDialog(pDialog,nameDialog,pwdDialog,dataPickDialog,resetDialog);
		// Drops pending polls and the timeout so none run after the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void didSetCustomInfo(GizWifiDevice device, GizWifiErrorCode result) {
		// May deliver MODIFY_SUCCESS or MODIFY_FAILED. Going through the handler keeps the view
		// update on the handler's thread.
		if(result == GizWifiErrorCode.GIZ_SDK_SUCCESS){
			handler.sendEmptyMessage(MODIFY_SUCCESS);
		}else{
			handler.sendEmptyMessage(MODIFY_FAILED);
		}
	}

	@Override
	public void didReceiveData(GizWifiDevice device,
								  ConcurrentHashMap<String, Object> dataMap) {
		// Empty updates are ignored, so they never clear the cached status or dismiss the progress
		// dialog.
		if(dataMap.isEmpty()){
			return;
		}
		// DIDs are compared ignoring case, so only data for the shown device replaces statuMap.
		if (device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
			// Clearing before putAll means keys missing from this update are not kept from an
			// earlier one.
			statuMap.clear();
			statuMap.putAll(dataMap);
			handler.sendEmptyMessage(RECEIVED);
		}
	}

}
