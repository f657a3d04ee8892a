/*
 * Shows and edits the settings of one device, received in the intent as a parcelable
 * GizWifiDevice. onResume registers the device listener, shows a progress dialog and schedules
 * repeated status requests through the handler. didReceiveData copies each non-empty status map
 * for this device into statuMap and posts UPDATE_UI, which fills the views. Clicks write single
 * attributes (Realtime, Password, Language, ModePush) through mCenter. Renaming goes through
 * setCustomInfo, whose result comes back via didSetCustomInfo.
 */
package com.selbenix.moudle.wm7.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.utils.StringUtils;
import com.utils.ToastUtils;
import com.xtremeprog.xpgconnect.XPGWifiBinary;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back;
	private RelativeLayout rl_device_name;
	private RelativeLayout rl_device_pwd;
	private Button btn_reset;
	private TextView tv_deviceName;
	private TextView tv_pwd;
	private TextView tv_language;
	private TextView tv_hostTime;
	private TextView tv_hostVersion;
	private String[] languages;

	private ProgressDialog pDialog;
	private Dialog nameDialog;
	private Dialog pwdDialog;
	private Dialog languageDialog;
	/**
	 * Language index read from status: 0 shows Chinese and any other value English. It also
	 * preselects the entry in the language picker.
	 */
	private int language;
	private ToggleButton tb_mode_change;
	private GizWifiDevice mXpgWifiDevice;
	private RelativeLayout rl_language;
	/**
	 * Name entered in the rename dialog, kept so MODIFY_SUCCESS can show it once didSetCustomInfo
	 * reports success.
	 */
	private String remark = "";

	/**
	 * Each constant's ordinal is used as Message.what and decoded back with values()[msg.what], so
	 * messages must always be sent with ordinal().
	 */
	private enum Handler_key {

		MODIFY_SUCCESS, MODIFY_FAILED, UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case MODIFY_FAILED:
				DialogUtils.dismissDialog(pDialog);
				ToastUtils.showShort(SettingsActivity.this, R.string.no_data_response);
				break;

			case MODIFY_SUCCESS:
				tv_deviceName.setText(remark);
				break;
			case UPDATE_UI:
				DialogUtils.dismissDialog(pDialog);
				// Runs only once status has arrived; removing the pending GET_STATUE and timeout
				// messages stops further polls and the no-response toast.
				if (statuMap != null && statuMap.size() > 0) {
					handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
					handler.removeMessages(Handler_key.GET_STATUE.ordinal());
					// Any exception while parsing a field is printed, and the views after the
					// failing field keep their old text.
					try {
						if (StringUtils.isEmpty(mXpgWifiDevice.getRemark())) {
							tv_deviceName.setText(MyApplication.getDefaultProductName(mXpgWifiDevice));
						} else {
							tv_deviceName.setText(mXpgWifiDevice.getRemark());
						}
						String pwd = CmdCenter.decodeArray2String((byte[]) statuMap.get("Password"));
						tv_pwd.setText(pwd);
						language = Integer.parseInt("" + String.valueOf(statuMap.get("Language")));
						if (language == 0 /* 中文 */) {
							tv_language.setText(getString(R.string.chinese));
						} else {// 英文
							tv_language.setText(getString(R.string.english));
						}
						tb_mode_change.setChecked((Boolean) statuMap.get("ModePush"));
						// Realtime bytes become space-separated hex pairs; the first six give year
						// (with 20 prefixed), month, day, hour, minute and second, each converted
						// by hex2int2.
						String[] times = ByteUtils.Bytes2HexString((byte[]) statuMap.get("Realtime")).split(" ");
						String date = "20" + ByteUtils.hex2int2(times[0]) + "-" + ByteUtils.hex2int2(times[1]) + "-"
								+ ByteUtils.hex2int2(times[2]) + "\n" + ByteUtils.hex2int2(times[3]) + ":"
								+ ByteUtils.hex2int2(times[4]) + ":" + ByteUtils.hex2int2(times[5]);
						long myTime = System.currentTimeMillis();
						SimpleDateFormat si = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss", Locale.US);
						long hostTime = si.parse(date).getTime();
						// Only on LAN: a host clock more than 60 s ahead of or behind the phone
						// triggers the reset button, which writes the phone's current time.
						if (mXpgWifiDevice.isLAN()) {
							if (hostTime < (myTime - 60 * 1000) || hostTime > (myTime + 60 * 1000)) {
								btn_reset.performClick();// 重新对时间
							}
						}
						tv_hostTime.setText(date);
						// 主机版本
						String Version = CmdCenter.decodeArray2String((byte[]) statuMap.get("Version"));
						// Version text is read as hex, for example "1A" gives 26 and shows V2.6,
						// while "5" gives 5 and shows V0.5.
						String v = "" + Integer.parseInt(Version, 16);
						if (v.length() == 1) {
							tv_hostVersion.setText("V0" + "." + v);
						} else {
							tv_hostVersion.setText("V" + v.charAt(0) + "." + v.charAt(1));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case GET_STATUE:
				if (mXpgWifiDevice != null) {
					// Re-requested on each scheduled message until UPDATE_UI removes the remaining
					// ones.
					mCenter.cGetStatus(mXpgWifiDevice);
				}
				break;
			case GET_STATUE_TIMEOUT:
				// Reached 10 s after onResume if no status arrived before then.
				DialogUtils.dismissDialog(pDialog);
				ToastUtils.showShort(SettingsActivity.this, R.string.no_data_response);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_wm7);
		mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
		languages = new String[] { getString(R.string.chinese), getString(R.string.english) };
		initViews();
	}

	private void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		rl_device_name = (RelativeLayout) findViewById(R.id.rl_device_name);
		rl_device_pwd = (RelativeLayout) findViewById(R.id.rl_device_pwd);
		rl_language = (RelativeLayout) findViewById(R.id.rl_language);
		btn_reset = (Button) findViewById(R.id.btn_reset);

		tv_deviceName = (TextView) findViewById(R.id.tv_deviceName);
		tv_pwd = (TextView) findViewById(R.id.tv_pwd);
		tv_language = (TextView) findViewById(R.id.tv_language);
		tv_hostTime = (TextView) findViewById(R.id.tv_hostTime);
		tv_hostVersion = (TextView) findViewById(R.id.tv_hostVersion);

		tb_mode_change = (ToggleButton) findViewById(R.id.tb_mode_change);

		iv_back.setOnClickListener(this);
		rl_device_name.setOnClickListener(this);
		rl_device_pwd.setOnClickListener(this);
		rl_language.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
		tb_mode_change.setOnClickListener(this);
		pDialog = new ProgressDialog(SettingsActivity.this);
		pDialog.setMessage(getResources().getString(R.string.loging));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reset:
			// The time is formatted as yyyyMMddHHmmss and the century is dropped, leaving twelve
			// digits. Each field is parsed as a decimal number and turned into hex text by
			// int2HaxString, and the joined text is converted to the byte array written to
			// Realtime.
			SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			String time = s.format(new Date());
			time = time.substring(2);
			String newTime = "";
			// each two-digit field (yy MM dd HH mm ss) becomes one byte
			for (int i = 0; i < time.length() / 2; i++) {
				newTime += ByteUtils.int2HaxString(Integer.parseInt(time.substring(2 * i, 2 * i + 2)));
			}
			byte[] value = ByteUtils.HexString2Bytes(newTime);
			mCenter.cWrite(mXpgWifiDevice, "Realtime", value);
			break;
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_device_name:
			// The dialog is prefilled with the shown name; on confirm the text is passed as both
			// arguments of setCustomInfo.
			nameDialog = DialogUtils.getStringDialog(this, getString(R.string.ple_device_name),
					getString(R.string.device_name), tv_deviceName.getText().toString(), new DidDialog() {

						@Override
						public void didConfirm(String text, DialogInterface dialog) {
							remark = text;
							mXpgWifiDevice.setCustomInfo(text, text);
						}

					});
			nameDialog.show();
			break;
		case R.id.rl_device_pwd:
			pwdDialog = DialogUtils.getEditDialog(this, getString(R.string.ple_device_pawd), new DidDialog() {

				@Override
				public void didConfirm(String text, DialogInterface dialog) {
					// Only exactly 4 characters are accepted; any other length shows a toast and
					// writes nothing.
					if (text.length() != 4) {
						Toast.makeText(SettingsActivity.this, getResources().getString(R.string.pwd_nums),
								Toast.LENGTH_SHORT).show();
					} else {
						// The text goes through HexString2Bytes and XPGWifiBinary.encode before
						// being written, and the plain text is also saved for this device id
						// through setmanager.
						String value = XPGWifiBinary.encode(ByteUtils.HexString2Bytes(text));
						mCenter.cWrite(mXpgWifiDevice, "Password", value);
						setmanager.setDevicePwd(mXpgWifiDevice.getDid(), text);
					}
				}
			}, 4);
			pwdDialog.show();
			break;
		case R.id.rl_language:
			languageDialog = DialogUtils.getStringPickerDialog(SettingsActivity.this, getString(R.string.language),
					languages, language, new DialogUtils.Did() {

						@Override
						public void didConfirm(String text) {
							// Picker text is mapped back to the index the device expects.
							int setCmd = getNumFromWheel(text);
							mCenter.cWrite(mXpgWifiDevice, "Language", setCmd);
						}
					});
			languageDialog.show();
			break;
		case R.id.tb_mode_change:
			// Sends the toggle's new checked state, because the toggle has already switched by the
			// time onClick runs.
			mCenter.cWrite(mXpgWifiDevice, "ModePush", tb_mode_change.isChecked());
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mXpgWifiDevice != null) {
			mXpgWifiDevice.setListener(deviceListener);
			DialogUtils.showDialog(this, pDialog);
			// Asks for status at once and again at 2, 4 and 7 s, with a timeout at 10 s; the
			// progress dialog stays open until UPDATE_UI or the timeout dismisses it.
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
		// Clearing all pending messages keeps delayed polls and the timeout from reaching a
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Ignores empty maps and data from any other device id. statuMap is replaced rather than
		// merged, then UPDATE_UI is posted to the handler's thread.
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {// On Status
			statuMap.clear();
			statuMap.putAll(dataMap);
			handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
		}
	}

	@Override
	public void didSetCustomInfo(GizWifiDevice device, GizWifiErrorCode result) {
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			// The result is routed through the handler so the name view is updated on the
			// handler's thread.
			Message.obtain(handler, Handler_key.MODIFY_SUCCESS.ordinal()).sendToTarget();
		} else {
			Message.obtain(handler, Handler_key.MODIFY_FAILED.ordinal()).sendToTarget();
		}
	}

	/**
	 * The Chinese string gives 0 and any other text gives 1.
	 */
	private int getNumFromWheel(String language) {
		if (language.equals(getString(R.string.chinese))) {
			return 0;
		} else {
			return 1;
		}
	}
}
