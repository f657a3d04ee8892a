/*
 * Shows and edits the settings of the device passed in "currentDevice". onResume makes this screen
 * the device's listener, subscribes and requests status. didReceiveData then fills in the password
 * and the remote and sensor counts, and the count rows hand those counts on to
 * ZoneAccessoriesActivity. The name dialog sends the new remark through setCustomInfo, and
 * didSetCustomInfo reports the outcome. The password dialog writes "Password" to the device and
 * also stores the password locally. Every row that opens another screen goes through start, so the
 * device travels with the intent.
 */
package com.selbenix.moudle.w20.device;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * W20/W21 settings: name, 6-digit password, zone attributes, the remotes and sensors on the
 * zones (with the counts the device reports) and the push ringtones.
 */
public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {

	private GizWifiDevice mXpgWifiDevice;
	private TextView tv_deviceName, tv_pwd, tv_remote_num, tv_sensor_num;
	private Dialog nameDialog, pwdDialog;
	/**
	 * Counts parsed from the latest report. They stay 0 until the first report arrives, and the
	 * count rows pass on whatever they hold when tapped.
	 */
	private int remoteNum, sensorNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_w20);
		mXpgWifiDevice = getIntent().getParcelableExtra("currentDevice");
		tv_deviceName = (TextView) findViewById(R.id.tv_deviceName);
		tv_pwd = (TextView) findViewById(R.id.tv_password);
		tv_remote_num = (TextView) findViewById(R.id.tv_remote_num);
		tv_sensor_num = (TextView) findViewById(R.id.tv_sensor_num);
		int[] rows = { R.id.iv_back, R.id.rl_deviceName, R.id.rl_pwd, R.id.rl_zone_attr, R.id.rl_remote_num,
				R.id.rl_sensor_num, R.id.rl_push_ring };
		for (int id : rows) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set on every resume rather than once, so callbacks come back to this screen whenever it
		// returns to the front.
		mXpgWifiDevice.setListener(deviceListener);
		mXpgWifiDevice.setSubscribe(true);
		mCenter.cGetStatus(mXpgWifiDevice);
		// Falls back to the product's default name when the device has no remark.
		tv_deviceName.setText(StringUtils.isEmpty(mXpgWifiDevice.getRemark())
				? MyApplication.getDefaultProductName(mXpgWifiDevice) : mXpgWifiDevice.getRemark());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(nameDialog, pwdDialog);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_deviceName:
			nameDialog = DialogUtils.getStringDialog(this, getString(R.string.ple_device_name),
					getString(R.string.device_name), tv_deviceName.getText().toString(), new DidDialog() {
						@Override
						public void didConfirm(String remark, DialogInterface dialog) {
							// The same text goes into both fields. The label is updated only in
							// didSetCustomInfo, after the SDK answers.
							mXpgWifiDevice.setCustomInfo(remark, remark);
						}
					});
			nameDialog.show();
			break;
		case R.id.rl_pwd:
			pwdDialog = DialogUtils.getEditDialog(this, getString(R.string.change_password), new DidDialog() {
				@Override
				public void didConfirm(String password, DialogInterface dialog) {
					// A length other than six only shows a toast; nothing is written and nothing
					// is stored.
					if (password.length() != 6) {
						ToastUtils.showShort(DeviceInfoActivity.this, R.string.pwd_nums);
						return;
					}
					// The device receives the encoded form. setmanager keeps the plain password
					// under the device id, and it is stored right after the write, without waiting
					// for a reply.
					mCenter.cWrite(mXpgWifiDevice, "Password", mCenter.encodePassword(password));
					setmanager.setDevicePwd(mXpgWifiDevice.getDid(), password);
				}
			}, 6);
			pwdDialog.show();
			break;
		case R.id.rl_zone_attr:
			start(new Intent(this, ZoneAttrActivity.class));
			break;
		case R.id.rl_remote_num:
			// Type 0 selects remotes and type 1 sensors, each with the count from the latest
			// report.
			start(new Intent(this, ZoneAccessoriesActivity.class).putExtra("type", 0).putExtra("number", remoteNum));
			break;
		case R.id.rl_sensor_num:
			start(new Intent(this, ZoneAccessoriesActivity.class).putExtra("type", 1).putExtra("number", sensorNum));
			break;
		case R.id.rl_push_ring:
			start(new Intent(this, RingtoneActivity.class));
			break;
		}
	}

	private void start(Intent intent) {
		intent.putExtra("currentDevice", mXpgWifiDevice);
		startActivity(intent);
	}

	@Override
	public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Reports for a different did are ignored; the comparison ignores case.
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
			try {
				tv_pwd.setText(CmdCenter.decodeArray2String((byte[]) dataMap.get("Password")));
				// The counts arrive as hex text, so "0A" gives 10. A missing key or non-hex text
				// throws, and the catch keeps whatever was set before the failure; for example,
				// the password may update while the counts stay old.
				remoteNum = Integer.parseInt(CmdCenter.decodeArray2String((byte[]) dataMap.get("RemoteNum")), 16);
				sensorNum = Integer.parseInt(CmdCenter.decodeArray2String((byte[]) dataMap.get("SensorNum")), 16);
				tv_remote_num.setText(String.valueOf(remoteNum));
				tv_sensor_num.setText(String.valueOf(sensorNum));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void didSetCustomInfo(GizWifiDevice device, GizWifiErrorCode result) {
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			tv_deviceName.setText(device.getRemark());
			ToastUtils.showShort(this, R.string.device_name_modify_success);
		} else {
			ToastUtils.showShort(this, R.string.device_name_modify_failed);
		}
	}
}
