/*
 * Shows and edits the settings of one device passed in the launching intent as "currentDevice",
 * and opens sub-screens for its zones, accessories, push messages and ringtone. Each onResume sets
 * the device listener, requests status and schedules repeat requests. Replies reach
 * didReceiveData, which copies them into statuMap and posts RECEIVED so the handler fills in the
 * name, password, language, volumes and version. Edits go out as named data-point writes through
 * mCenter (Password, AlarmVol, VoiceVol, Siren, Relay), while a rename goes through setCustomInfo
 * and is confirmed in didSetCustomInfo. All asynchronous results pass through the one handler,
 * keyed by Handler_key ordinals.
 */
package com.selbenix.moudle.w17.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w20.device.PushMsg1Activity;
import com.selbenix.moudle.w20.device.RingtoneActivity;
import com.selbenix.moudle.w20.device.ZoneAttrActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.LogUtils;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {
	private GizWifiDevice mXpgWifiDevice;
	private RelativeLayout  rl_deviceName,rl_pwd;
	private ImageView iv_back ;
	private TextView  tv_deviceName,tv_pwd,tv_volume;
	private SeekBar seekBar;
	private Activity context;
	private Dialog nameDialog,pwdDialog;
	/**
	 * Last name accepted by the rename dialog, kept so MODIFY_SUCCESS can show it once the SDK
	 * confirms the change.
	 */
	private String remark; 
	private RelativeLayout rl_sensor_num,rl_remote_num,rl_language,rl_push_msg,rl_zone_attr,rl_push_ring;
	private TextView tv_language,tv_version,tv_volume_host;
	private SeekBar seekBar_host;
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_w17);
		context = this;
		Intent intent = getIntent();
		// finish() only schedules closing, so initView and initEvent below still run without a
		// device; initEvent then wires only the back button, and initParam shows a toast instead
		// of querying.
		if (null != intent) {
			mXpgWifiDevice = intent.getParcelableExtra("currentDevice");
			if (null == mXpgWifiDevice) {
				this.finish();
			} else {
				// Subscribes to the device so its status reports reach this screen's listener.
				mXpgWifiDevice.setSubscribe(true);
			}
		}

		initView();
		initEvent();
	}

	private void initView() {
		iv_back=(ImageView) findViewById(R.id.iv_back);
		rl_pwd = (RelativeLayout) findViewById(R.id.rl_pwd);
		rl_deviceName = (RelativeLayout)findViewById(R.id.rl_deviceName);

		tv_deviceName=(TextView) findViewById(R.id.tv_deviceName);
		tv_pwd=(TextView) findViewById(R.id.tv_password);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar_host = (SeekBar) findViewById(R.id.seekBar_host);
		tv_volume = (TextView) findViewById(R.id.tv_volume);
		tv_volume_host = (TextView) findViewById(R.id.tv_volume_host);
		
		
		
		Button sirenOn = (Button) findViewById(R.id.siren_btn_on);
		Button sirenOff = (Button) findViewById(R.id.siren_btn_off);
		Button linkbleOn = (Button) findViewById(R.id.linkble_btn_on);
		Button linkbleOff = (Button) findViewById(R.id.linkble_btn_off);
		sirenOn.setOnClickListener(this);
		sirenOff.setOnClickListener(this);
		linkbleOn.setOnClickListener(this);
		linkbleOff.setOnClickListener(this);
		
		rl_language = (RelativeLayout) findViewById(R.id.rl_language);
		rl_sensor_num = (RelativeLayout)findViewById(R.id.rl_sensor_num);
		rl_remote_num = (RelativeLayout)findViewById(R.id.rl_remote_num);
		rl_push_msg = (RelativeLayout)findViewById(R.id.rl_push_msg);
		rl_zone_attr = (RelativeLayout)findViewById(R.id.rl_zone_attr);
		rl_push_ring = (RelativeLayout)findViewById(R.id.rl_push_ring);

		tv_language = (TextView) findViewById(R.id.tv_language);
		tv_version=(TextView) findViewById(R.id.tv_version);

		// Built once and reused on every tap of the password row.
		pwdDialog = DialogUtils.getEditDialog(this,
				getResources().getString(R.string.ple_device_pawd),
				new DidDialog() {

					@Override
					public void didConfirm(String content,
							DialogInterface dialog) {
						// Exactly four characters are required; for example "123" shows the toast
						// and returns without writing anything.
						if (4 != content.length()) {
							Toast.makeText(
									context,
									context.getResources().getString(
											R.string.password_length_must_be_4),
									Toast.LENGTH_SHORT).show();
							return;
						}
						// The device gets the encoded form under "Password", while setmanager
						// stores the plain four characters against the device id.
						mCenter.cWrite(mXpgWifiDevice, "Password",
								mCenter.encodePassword(content));
						setmanager.setDevicePwd(
								mXpgWifiDevice.getDid(), content);
					}
				}, 4);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loging));
	}

	private void initParam() {
		if (null == mXpgWifiDevice) {
			Toast.makeText(this,
					getResources().getString(R.string.xpgDevice_is_null),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The listener is attached before the status request so the reply has somewhere to go.
		mXpgWifiDevice.setListener(deviceListener);
		mCenter.cGetStatus(mXpgWifiDevice);
		// Status is polled again at 2, 4 and 7 seconds, and the failure branch runs at 10 seconds.
		// Only a RECEIVED message or onPause cancels these, so without a reply the user sees the
		// no-data toast while this screen stays in front. Every onResume schedules a fresh set.
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 7000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATU_FAILED.ordinal(), 10000);
		pDialog.show();
	}

	private void initEvent() {
		iv_back.setOnClickListener(this);
		// Without a device, only the back button is wired; the rows and seek bars stay inert.
		if (null == mXpgWifiDevice) {
			return;
		}
		rl_deviceName.setOnClickListener(this);
		rl_pwd.setOnClickListener(this);
		
		rl_push_msg.setOnClickListener(this);
		rl_push_ring.setOnClickListener(this);
		rl_zone_attr.setOnClickListener(this);
		rl_remote_num.setOnClickListener(this);
		rl_sensor_num.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The write happens only when the finger lifts, so a drag sends one AlarmVol
				// value, and setProgress from a RECEIVED status refreshes the label without
				// writing back.
				int alarmVol = seekBar.getProgress();
				mCenter.cWrite(mXpgWifiDevice, "AlarmVol", alarmVol);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs for user drags and programmatic setProgress alike, keeping the number
				// beside the bar in step.
				tv_volume.setText(String.format(Locale.CHINA,"%d", progress));
			}
		});
		
		seekBar_host.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Same pattern as the alarm bar: one VoiceVol write per drag, on release.
				int voiceVol = seekBar.getProgress();
				mCenter.cWrite(mXpgWifiDevice, "VoiceVol", voiceVol);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tv_volume_host.setText(String.format(Locale.CHINA,"%d", progress));
			}
		});
	}


	@Override
	public void onResume() {

		super.onResume();
		initParam();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops pending polls and the timeout so a paused screen stops querying and never shows
		// the no-data toast.
		handler.removeMessages(Handler_key.GET_STATU.ordinal());
		handler.removeMessages(Handler_key.GET_STATU_FAILED.ordinal());
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case  R.id.rl_deviceName:
			// Rebuilt on each tap, prefilled with the name currently shown.
			nameDialog = DialogUtils.getStringDialog(
					DeviceInfoActivity.this,
					getString(R.string.ple_device_name),
					getString(R.string.device_name), tv_deviceName.getText()
							.toString(), new DidDialog() {

						@Override
						public void didConfirm(String contenet,
								DialogInterface dialog) {
							remark =contenet;
							// Empty names and names containing . - ! ( ) are refused; for example
							// "Hall-1" is rejected and "Hall 1" passes.
							if ("".equals(remark) ||
									remark.contains(".") ||
									remark.contains("-") ||
									remark.contains("!") ||
									remark.contains("(") ||
									remark.contains(")")) {
								Toast.makeText(context,
										context.getResources().getString(R.string.device_name_illegal),
										Toast.LENGTH_SHORT).show();
								return;
							}
							if (mXpgWifiDevice != null) {
								// The same text goes in as both custom-info values; the label
								// changes only when didSetCustomInfo reports success through
								// MODIFY_SUCCESS.
								mXpgWifiDevice.setCustomInfo(remark,
										remark);
								LogUtils.i("TAG", "设置remark="+remark);
							} else {
								Toast.makeText(
										context,
										getString(R.string.operator_error),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
			nameDialog.show();
			break;

		case  R.id.rl_pwd:
			pwdDialog.show();
			break;
			
		
		case R.id.siren_btn_on://打开声光报警器
			mCenter.cWrite(mXpgWifiDevice, "Siren", true);
			break;
		
		case R.id.siren_btn_off://关闭声光报警器
			mCenter.cWrite(mXpgWifiDevice, "Siren", false);
			break;
			
		case R.id.linkble_btn_on:
			mCenter.cWrite(mXpgWifiDevice, "Relay", true);
			break;
			
		case R.id.linkble_btn_off:
			mCenter.cWrite(mXpgWifiDevice, "Relay", false);
			break;
			
		case R.id.iv_back:
			this.finish();
			break;

		case R.id.rl_zone_attr://防区属性
			Intent intent3 = new Intent(context,ZoneAttrActivity.class);
			intent3.putExtra("currentDevice", mXpgWifiDevice);
			startActivity(intent3);
			break;
		
		case R.id.rl_remote_num://遥控器
			// type 0 opens the accessory list for remotes; type 1 below opens it for wireless
			// sensors.
			Intent intent = new Intent(context,ZoneAccessoriesActivity.class);
			intent.putExtra("currentDevice", mXpgWifiDevice);
			intent.putExtra("type", 0);
			startActivity(intent);
			break;

		case R.id.rl_sensor_num://无线设备
			Intent intent2 = new Intent(context,ZoneAccessoriesActivity.class);
			intent2.putExtra("currentDevice", mXpgWifiDevice);
			intent2.putExtra("type", 1);
			startActivity(intent2);
			break;

		case R.id.rl_push_msg://报警推送
			Intent intent5 = new Intent(context,PushMsg1Activity.class);
			intent5.putExtra("currentDevice", mXpgWifiDevice);
			startActivity(intent5);
			break;
		case R.id.rl_push_ring://铃声设置
			Intent intent6 = new Intent(context,RingtoneActivity.class);
			intent6.putExtra("currentDevice", mXpgWifiDevice);
			startActivity(intent6);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any open dialog and clears every pending message, including RECEIVED and MODIFY
		// results, so none touches views after destruction.
		DialogUtils.dismissDialog(pDialog,nameDialog,pwdDialog);
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Ordinals serve as Message.what codes, so sending and handling stay consistent as long as
	 * both use ordinal().
	 */
	private enum Handler_key {
		GET_STATU,
		GET_STATU_FAILED,
		RECEIVED,
		MODIFY_SUCCESS,
		MODIFY_FAILED
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Maps the code back by index; a what value outside 0 to 4 would throw here.
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
				case RECEIVED:
					// The progress dialog closes even for an empty status, but in that case the
					// scheduled polls and timeout stay pending.
					DialogUtils.dismissDialog(pDialog);
					if (null == statuMap || statuMap.size() <= 0) {
						return;
					}
					// One try covers all fields, so the first value that fails to parse or cast
					// leaves every later field unchanged; for example a non-numeric Language
					// leaves the volumes and version as they were.
					try {
						handler.removeMessages(Handler_key.GET_STATU.ordinal());
						handler.removeMessages(Handler_key.GET_STATU_FAILED.ordinal());

						//设备名称
						if (StringUtils.isEmpty(mXpgWifiDevice.getRemark())) {
							tv_deviceName.setText(MyApplication.getDefaultProductName(mXpgWifiDevice));
						} else {
							tv_deviceName.setText(mXpgWifiDevice.getRemark());
						}

						//Password
						String password = CmdCenter.decodeArray2String((byte[]) statuMap.get("Password")).trim();
						tv_pwd.setText(password);

						//Language
						int language = Integer.parseInt(String.format("%s", statuMap.get("Language")));
						if (language == 0) {
							tv_language.setText(getResources().getString(R.string.chinese));
						} else if(1 == language){
							tv_language.setText(getResources().getString(R.string.english));
						}else if(2 == language){
							tv_language.setText(getResources().getString(R.string.german));
						}else if(3 == language){
							tv_language.setText(getResources().getString(R.string.italy));
						}else if(4 == language){
							tv_language.setText(getResources().getString(R.string.russian));
						}else {
							tv_language.setText("");
						}
						
						// The language row takes clicks only while the device reports language 0.
						if (language == 0) {
							rl_language.setOnClickListener(DeviceInfoActivity.this);
						} else {
							rl_language.setOnClickListener(null);
						}

						//AlarmVol
						int alarmVol = Integer.parseInt(String.format("%s", statuMap.get("AlarmVol")));
						seekBar.setProgress(alarmVol);
						tv_volume.setText(String.format("%d", alarmVol));
						
						//VoiceVol
						int voiceVol = Integer.parseInt(statuMap.get("VoiceVol") + "");
						seekBar_host.setProgress(voiceVol);
						tv_volume_host.setText(String.format("%d", voiceVol));
						
						//Version
						String versionStr = CmdCenter.decodeArray2String((byte[]) statuMap.get("Version"));
						// The decoded text is read as hexadecimal and shown in decimal digits
						// split as major.minor; for example "1A" gives 26 and "V2.6", "9" gives
						// "V0.9", and a result of three or more digits leaves the version label
						// untouched.
						String version = String.valueOf(Integer.parseInt(versionStr.trim(), 16));
						if (version.length() == 1) {
							tv_version.setText(String.format("V0.%s", version.substring(0, 1)));
						} else if (version.length() == 2) {
							tv_version.setText(String.format("V%s.%s", version.substring(0, 1), version.substring(1)));
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				break;

				case GET_STATU:
					if (null != mXpgWifiDevice) {
						mCenter.cGetStatus(mXpgWifiDevice);
					}
				break;

				case GET_STATU_FAILED:
					DialogUtils.dismissDialog(pDialog);
					ToastUtils.showShort(DeviceInfoActivity.this, R.string.no_data_response);
				break;

				case MODIFY_SUCCESS:
					tv_deviceName.setText(remark);
					Toast.makeText(DeviceInfoActivity.this,
							getResources().getString(R.string.device_name_modify_success), Toast.LENGTH_SHORT).show();
				break;

				case MODIFY_FAILED:
					Toast.makeText(DeviceInfoActivity.this,
							getResources().getString(R.string.device_name_modify_failed), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Ignores empty reports and reports from other devices; the id comparison ignores case.
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
			// Clearing first keeps keys from an older report from mixing with the new one.
			statuMap.clear();
			statuMap.putAll(dataMap);
			// View updates are left to the handler's RECEIVED branch.
			handler.sendEmptyMessage(Handler_key.RECEIVED.ordinal());
		}
	}

	@Override
	public void didSetCustomInfo(GizWifiDevice device, GizWifiErrorCode result) {
		// Any result other than GIZ_SDK_SUCCESS counts as a failed rename and keeps the old name
		// on screen.
		if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
			handler.sendEmptyMessage(Handler_key.MODIFY_SUCCESS.ordinal());
		} else {
			handler.sendEmptyMessage(Handler_key.MODIFY_FAILED.ordinal());
		}
	}
}
