/*
 * Shows and edits the settings of one alarm host device passed in the intent under
 * "GizWifiDevice": its name, four-character password, language, same-sound push toggle and time
 * zone, plus links to the timed arming, mute and push screens. Each onResume registers the
 * inherited device listener and polls status through mCenter on a schedule. Device callbacks copy
 * data into the inherited statuMap and post a message to the main-thread handler, which fills the
 * views. Writes go out through mCenter.cWrite with a data point name, while the name change goes
 * through setCustomInfo, whose result returns in didSetCustomInfo.
 */
package com.selbenix.moudle.n9.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.wm522.activity.MuteActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.StringUtils;
import com.utils.ToastUtils;
import com.xtremeprog.xpgconnect.XPGWifiBinary;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivBack;
	private RelativeLayout rl_device_name;
	private RelativeLayout rl_device_pwd;
	private RelativeLayout rl_language;
	private TextView tv_deviceName;
	private TextView tv_pwd;
	private TextView tv_language, tv_hostbattery, tv_hostVersion;
	private ToggleButton tb_voice;
	private GizWifiDevice mXpgWifiDevice;

	/**
	 * Last language index read from the device, 0 for Chinese and anything else for English; it
	 * also seeds the picker's initial selection, so it is 0 until status arrives.
	 */
	private int language;
	/**
	 * Set only in onCreate, so the time zone is written once per activity instance, on the first
	 * status update that parses without error.
	 */
	private boolean isFirst;

	private ProgressDialog pDialog;
	private Dialog nameDialog;
	private Dialog pwdDialog;
	private Dialog languageDialog;
	/**
	 * Text confirmed in the name dialog, kept so MODIFY_SUCCESS can show it once the SDK reports
	 * success.
	 */
	private String remark = "";
	private String[] languages;
	/**
	 * Local offset from UTC in milliseconds, computed once when the activity is built:
	 * getTimezoneOffset gives UTC minus local in minutes, so for UTC+8 it returns -480 and this
	 * holds 28,800,000.
	 */
	private long diffTime = -(new Date().getTimezoneOffset() * 60 * 1000);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_n9);

		mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
		isFirst = true;
		languages = new String[] { getString(R.string.chinese), getString(R.string.english) };
		initViews();
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		rl_device_name = (RelativeLayout) findViewById(R.id.rl_device_name);
		rl_device_pwd = (RelativeLayout) findViewById(R.id.rl_device_pwd);
		rl_language = (RelativeLayout) findViewById(R.id.rl_language);

		tv_deviceName = (TextView) findViewById(R.id.tv_deviceName);
		tv_pwd = (TextView) findViewById(R.id.tv_pwd);
		tv_language = (TextView) findViewById(R.id.tv_language);
		tv_hostbattery = (TextView) findViewById(R.id.tv_hostbattery);
		tv_hostVersion = (TextView) findViewById(R.id.tv_hostVersion);

		tb_voice = (ToggleButton) findViewById(R.id.tb_voice);

		TextView tvAutoArm = (TextView) findViewById(R.id.tv_autoArm);
		TextView tvMuteSettings = (TextView) findViewById(R.id.tv_mute_settings);
		TextView tvPushSwitch = (TextView) findViewById(R.id.tv_push_switch);

		ivBack.setOnClickListener(this);
		rl_device_name.setOnClickListener(this);
		rl_device_pwd.setOnClickListener(this);
		rl_language.setOnClickListener(this);
		tb_voice.setOnClickListener(this);
		tvMuteSettings.setOnClickListener(this);
		tvPushSwitch.setOnClickListener(this);
		tvAutoArm.setOnClickListener(this);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loging));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_device_name://设备名称
			// The confirmed text becomes both arguments of setCustomInfo; the shown name only
			// changes when didSetCustomInfo reports success.
			nameDialog = DialogUtils.getStringDialog(SettingsActivity.this, getString(R.string.ple_device_name),
					getString(R.string.device_name), tv_deviceName.getText().toString(), new DidDialog() {
						@Override
						public void didConfirm(String str, DialogInterface dialog) {
							remark = str;
							mXpgWifiDevice.setCustomInfo(str, str);
						}
					});
			nameDialog.show();
			break;
		case R.id.rl_device_pwd://设备密码
			pwdDialog = DialogUtils.getEditDialog(SettingsActivity.this, getString(R.string.ple_device_pawd), new DidDialog() {
						@Override
						public void didConfirm(String str, DialogInterface dialog) {
							// Only entries of exactly four characters are sent; the entry goes
							// through ByteUtils.HexString2Bytes and XPGWifiBinary.encode before
							// the Password write, while the plain entry is saved locally against
							// the device DID.
							if (str.length() != 4) {
								Toast.makeText(SettingsActivity.this,
										getResources().getString(R.string.pwd_nums),
										Toast.LENGTH_SHORT).show();
							} else {
								String value = XPGWifiBinary
										.encode(ByteUtils.HexString2Bytes(str));
								mCenter.cWrite(mXpgWifiDevice, "Password", value);
								setmanager.setDevicePwd(mXpgWifiDevice.getDid(), str);
							}
						}
					}, 4);
			pwdDialog.show();
			break;
		case R.id.rl_language://语言选择
			languageDialog = DialogUtils.getStringPickerDialog(this,getString(R.string.language),
					languages, language, new DialogUtils.Did() {
						@Override
						public void didConfirm(String str) {
							// The picker returns the display string, so getNumFromWheel maps it
							// back to the 0 or 1 index the Language data point uses.
							mCenter.cWrite(mXpgWifiDevice, "Language", getNumFromWheel(str));
						}
					});
			languageDialog.show();
			break;
		case R.id.tb_voice://声音
			// CompoundButton flips its state before calling the click listener, so isChecked
			// already holds the new value to write.
			mCenter.cWrite(mXpgWifiDevice, "PushSameSound", tb_voice.isChecked());
			break;
		case R.id.tv_autoArm://定时布防
			Intent intent = new Intent(SettingsActivity.this, TimingBCFActivity.class);
			intent.putExtra("currentDevice",mXpgWifiDevice);
			startActivity(intent);
			break;
		case R.id.tv_mute_settings:
			intent = new Intent(SettingsActivity.this,MuteActivity.class);
			intent.putExtra("GizWifiDevice", mXpgWifiDevice);
			intent.putExtra("APPType", "N9");
			startActivity(intent);
			break;
		case R.id.tv_push_switch:
			intent = new Intent(SettingsActivity.this,PushSetActivity.class);
			intent.putExtra("GizWifiDevice", mXpgWifiDevice);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mXpgWifiDevice != null) {
			mXpgWifiDevice.setListener(deviceListener);
			// Polls at 0, 2, 4 and 7 seconds with a timeout at 10; the first UPDATE_UI with data
			// cancels the remaining polls and the timeout, so GET_STATUE_TIMEOUT only fires when
			// no status came back.
			DialogUtils.showDialog(this, pDialog);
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
		DialogUtils.dismissDialog(pDialog, nameDialog, pwdDialog, languageDialog);
		// Drops pending polls and updates so nothing touches the views or the device after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Empty maps and data from other devices are ignored; otherwise the map is copied into
		// statuMap and the view work is handed to the handler.
		if (dataMap.isEmpty())
			return;
		if (device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
			statuMap.clear();
			statuMap.putAll(dataMap);
			handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
		}
	}

	@Override
	public void didSetCustomInfo(GizWifiDevice device, GizWifiErrorCode result) {
		// Both outcomes are posted to the handler so the view change runs on its looper rather
		// than in the callback.
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			Message.obtain(handler, Handler_key.MODIFY_SUCCESS.ordinal()).sendToTarget();
		} else {
			Message.obtain(handler, Handler_key.MODIFY_FAILED.ordinal()).sendToTarget();
		}
	}

	/**
	 * Constants travel as their ordinal in Message.what and are read back through values(), so
	 * sender and receiver agree as long as both use this enum.
	 */
	private enum Handler_key {
		MODIFY_SUCCESS, MODIFY_FAILED, UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so its messages
	 * run on the main looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Handler_key keys = Handler_key.values()[msg.what];
			switch (keys) {
			case MODIFY_SUCCESS:
				tv_deviceName.setText(remark);
				break;
			case MODIFY_FAILED:
				DialogUtils.dismissDialog(pDialog);
				ToastUtils.showShort(SettingsActivity.this, R.string.no_data_response);
				break;
			case GET_STATUE:
				if (mXpgWifiDevice != null) {
					mCenter.cGetStatus(mXpgWifiDevice);
				}
				break;
			case UPDATE_UI:
				DialogUtils.dismissDialog(pDialog);
				if (statuMap != null && (statuMap.size() > 0)) {
					handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
					handler.removeMessages(Handler_key.GET_STATUE.ordinal());
					try {
						// With no remark on the device, the name falls back to the product default
						// from MyApplication.
						if (StringUtils.isEmpty(mXpgWifiDevice.getRemark())) {
							tv_deviceName.setText(MyApplication.getDefaultProductName(mXpgWifiDevice));
						} else {
							tv_deviceName.setText(mXpgWifiDevice.getRemark());
						}

						//密码
						String pwd = CmdCenter.decodeArray2String((byte[]) statuMap.get("Password"));
						tv_pwd.setText(pwd);

						// The value goes through String.valueOf so either a number or a string
						// parses; 0 shows Chinese, any other value English.
						language = Integer.parseInt(String.valueOf(statuMap.get("Language")));
						if (language == 0) {
							tv_language.setText(getString(R.string.chinese));
						} else {
							tv_language.setText(getString(R.string.english));
						}
						tb_voice.setChecked((Boolean) statuMap.get("PushSameSound"));

						String batteryStr = CmdCenter.decodeArray2String(
								(byte[]) statuMap.get("Battery"));
						// The battery field is a hex string: "64" parses to 100 and shows "100%",
						// while any value above 0x7f, such as "80", shows the USB charging text.
						int battery = Integer.parseInt(batteryStr, 16);
						tv_hostbattery.setText(
								battery > 0x7f ? getString(R.string.usb_charge) : (battery + "%"));

						String VersionStr = CmdCenter.decodeArray2String(
								(byte[]) statuMap.get("Version"));
						// The version hex becomes decimal and its first two digits become major
						// and minor: "12" is 18, shown as "V1.8"; "05" is 5, shown as "V0.5".
						VersionStr = Integer.parseInt(VersionStr, 16) + "";
						if (VersionStr.length() == 1) {
							tv_hostVersion.setText("V0." + VersionStr);
						} else {
							tv_hostVersion.setText("V" + VersionStr.charAt(0) + "." + VersionStr.charAt(1));
						}

						// Runs after the other fields, so if any earlier parse or cast throws,
						// isFirst stays true and the time zone is retried on the next update.
						if (isFirst) {
							// time zone in quarter hours, offset by 48
							long time = diffTime / 900 / 1000 + 48;
							mCenter.cWrite(mXpgWifiDevice, "TimeZone", time);
							isFirst = false;
						}

					} catch (Exception e) {
						// A failed parse or cast skips the rest of this update but keeps the
						// fields already set.
						e.printStackTrace();
					}
				}
				break;
			case GET_STATUE_TIMEOUT:
				DialogUtils.dismissDialog(pDialog);
				ToastUtils.showShort(SettingsActivity.this, R.string.no_data_response);
				break;
			}
		};
	};
	
	/**
	 * Only an exact match on the localized Chinese label gives 0; every other string, including
	 * the English label, gives 1.
	 */
	private int getNumFromWheel(String str){
		if (str.equals(getString(R.string.chinese))){
			return 0;
		}
		return 1;
	}
}
