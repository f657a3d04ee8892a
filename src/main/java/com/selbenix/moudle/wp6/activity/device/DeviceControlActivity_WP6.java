/*
 * Shows and controls one device that can be armed and disarmed; the device arrives as a parcelable
 * extra in the launching intent. onResume registers the inherited device listener and queues three
 * status requests two seconds apart, plus a timeout at seven seconds. didReceiveData copies each
 * matching report into the inherited statuMap and posts RECEIVED, whose branch cancels the pending
 * requests and redraws the password check, arm delay, battery, arm state and delay countdown.
 * Clicks write values back through mCenter or open sub-screens with the device attached, and all
 * UI updates go through the single handler, which onDestroy clears and nulls.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.app.AlertDialog;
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
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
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

import java.util.concurrent.ConcurrentHashMap;

public class DeviceControlActivity_WP6 extends BaseActivity implements
		View.OnClickListener {

	private AlertDialog pwdDialog;
	private Dialog delayDialog;

	private byte time;
	private ProgressDialog progressDialogRefreshing;
	private GizWifiDevice currentDevice;
	private boolean isArm = true;
	/**
	 * Eight-character bit string of the last Status value. Index 7 is the arm flag, where '0' is
	 * drawn as armed; the arm button flips that character and parses the whole string in base 2 to
	 * write it back.
	 */
	private StringBuilder status_binary = new StringBuilder("00000000");

	/**
	 * Ordinals serve as Message.what, and handleMessage turns them back through values(), so
	 * reordering these constants changes which branch each posted message reaches.
	 */
	private enum handler_key {
		RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT, REFRESH_LOG_COUNT, COUNTDOWN
	}

	private boolean showScene;

	private TextView tv_power;

	private ImageView ib_status, iv_sos, ib_log;

	private TextView tvTitle_name, tv_count;

	private LinearLayout ll_sensor, ll_remote, ll_clock, ll_timing, ll_delay;

	/**
	 * Arm delay in seconds, parsed from the hex DelayArm field; it also preselects the row in the
	 * delay picker.
	 */
	private int delayArm;

	private TextView tv_delay;

	private TextView tv_status_delay;

	/**
	 * Seconds left in the on-screen countdown, decremented once per COUNTDOWN tick.
	 */
	private int delay;
	
	/**
	 * True while the countdown runs, so that a new report with a nonzero Delaying value does not
	 * reset the local count.
	 */
	private boolean isCounting;

	/**
	 * Picker labels "0" to "255", filled in onCreate, so any picked value fits in two hex digits.
	 */
	private String[] nums = new String[256];
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A what value outside the enum's ordinal range would throw here.
			handler_key key = handler_key.values()[msg.what];
			switch (key) {

			case COUNTDOWN:
				// 启动倒计时，将延时和状态栏的文字部分处理
				if (delay > 0) {
					isCounting=true;
					if (tv_status_delay.getVisibility() != View.VISIBLE) {
						tv_status_delay.setVisibility(View.VISIBLE);
					}
					tv_status_delay.setText(delay + "s");
					delay--;
					handler.sendEmptyMessageDelayed(handler_key.COUNTDOWN
							.ordinal(), 1000);
				} else {
					handler.removeMessages(handler_key.COUNTDOWN.ordinal());
					tv_status_delay.setVisibility(View.INVISIBLE);
					isCounting = false;
				}
				break;

			case RECEIVED:
				DialogUtils.dismissDialog(progressDialogRefreshing);
				try {
					// Only a non-empty report cancels the queued requests and the timeout; an
					// empty map leaves them pending.
					if (statuMap != null && statuMap.size() > 0) {
						handler.removeMessages(handler_key.GET_STATUE_TIMEOUT
								.ordinal());
						handler.removeMessages(handler_key.GET_STATUE.ordinal());
						byte[] pass = (byte[]) statuMap.get("Password");
						String pwd = CmdCenter.decodeArray2String(pass);
						checkPwd(pwd);
						// 获取布撤防延时
						String delay = CmdCenter.decodeArray2String((byte[]) statuMap
								.get("DelayArm"));
						// DelayArm decodes to a hex string, so "1e" gives 30 and shows "30s"; zero
						// shows an empty label.
						delayArm = Integer.parseInt(delay, 16);
						if (delayArm == 0) {
							tv_delay.setText("");
						} else {
							tv_delay.setText(delayArm + "s");
						}
						// Battery is drawn only when the scene log is hidden, because the log area
						// then shows the battery icon instead.
						if (!showScene) {
							// 电池电量
							String battery = CmdCenter.decodeArray2String((byte[]) statuMap
									.get("BattertVol"));
							int val = Integer.parseInt(battery, 16);
							// A raw 128 means charging. Otherwise, 55 gives level 3, and values
							// from 101 to 127 or above 128 set no level, leaving the previous one
							// shown.
							boolean isCharging = (val) == 128;
							ib_log.setImageResource(R.drawable.battery_signal_wp6);
							if (isCharging) {
								tv_power.setText(getString(R.string.usb_charge));
								ib_log.setImageLevel(7);
							} else {
								tv_power.setText(val + "%");
								if (val < 20) {
									ib_log.setImageLevel(1);
								} else if (val < 40) {
									ib_log.setImageLevel(2);
								} else if (val < 60) {
									ib_log.setImageLevel(3);
								} else if (val < 80) {
									ib_log.setImageLevel(4);
								} else if (val < 100) {
									ib_log.setImageLevel(5);
								} else if (val == 100) {
									ib_log.setImageLevel(6);
								}

							}

						}

						// 获取电器状态
						int MacTypeInt = Integer.parseInt(statuMap.get(
								"Status").toString());
						// Status is parsed as a decimal from its string form, then rebuilt into
						// the bit string that the arm button edits.
						status_binary.delete(0, status_binary.length());
						status_binary.append(ByteUtils.int2Erjinzhi(MacTypeInt));
						// 布防的状态位
						if (status_binary.charAt(7) == '0') {
							ib_status.setImageResource(R.drawable.icon_arm);
							isArm = true;
						} else {
							ib_status.setImageResource(R.drawable.icon_disarm);
							isArm = false;
						}
						// Only for the one product name tested here is the Delaying field read to
						// drive the countdown.
						if (currentDevice.getProductName().equals("WP7")) {
							String delay_s = CmdCenter.decodeArray2String((byte[]) statuMap
									.get("Delaying"));
							int delay_temp = Integer.parseInt(delay_s, 16);
							LogUtils.e("delay", "delay = " + DeviceControlActivity_WP6.this.delay
									+ "; delay_temp = " + delay_temp
									+ "; isArm = " + isArm);
							// A zero stops and hides the countdown; a nonzero value is adopted
							// only when no countdown is running. The tick is then reposted at
							// once, so every report also advances the count by one step.
							if (delay_temp == 0) {
								DeviceControlActivity_WP6.this.delay = 0;
								isCounting = false;
								tv_status_delay.setVisibility(View.INVISIBLE);
								handler.removeMessages(handler_key.COUNTDOWN
										.ordinal());
							} else if (!isCounting) {
								DeviceControlActivity_WP6.this.delay = delay_temp;
							}
							handler.removeMessages(handler_key.COUNTDOWN.ordinal());
							handler.sendEmptyMessage(handler_key.COUNTDOWN.ordinal());
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case GET_STATUE:
				if (currentDevice != null) {
					// The counter feeds only the log line and is reset in onStop.
					time++;
					LogUtils.i("TAG", "获取数据次数" + time);
					mCenter.cGetStatus(currentDevice);
				}
				break;

			case GET_STATUE_TIMEOUT:
				// Reached only when no non-empty RECEIVED arrived within seven seconds, since that
				// branch removes this message.
				DialogUtils.dismissDialog(progressDialogRefreshing);
				ToastUtils.showShort(DeviceControlActivity_WP6.this,
						R.string.no_data_response);
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_wp6);
		ScreenUtils.initTranslucentState(this);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Intent intent = getIntent();
		if (intent != null)
			currentDevice = intent.getParcelableExtra("GizWifiDevice");

		// Without a device, views and listeners are never set up.
		if (currentDevice == null)
			return;

		initView();
		initEvents();

		for (int i = 0; i < 256; i++) {
			nums[i] = i + "";
		}
	}

	private void initView() {
		ImageView ivMenu = (ImageView) findViewById(R.id.ivMenu);
		ImageView ivEdit = (ImageView) findViewById(R.id.tv_bianji);
		ivMenu.setOnClickListener(this);
		ivEdit.setOnClickListener(this);

		tvTitle_name = (TextView) findViewById(R.id.tvTitle_name);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_power = (TextView) findViewById(R.id.tv_power);

		// 延时
		tv_delay = (TextView) findViewById(R.id.tv_delay);
		// 执行情况
		tv_status_delay = (TextView) findViewById(R.id.tv_status_delay);

		progressDialogRefreshing = new ProgressDialog(this);
		progressDialogRefreshing.setMessage(getResources().getString(
				R.string.loging));

		ib_status = (ImageView) findViewById(R.id.ib_status);
		iv_sos = (ImageView) findViewById(R.id.iv_sos);

		ib_log = (ImageView) findViewById(R.id.ib_log);
		LinearLayout ll_log = (LinearLayout) findViewById(R.id.ll_log);
		LinearLayout ll_sos = (LinearLayout) findViewById(R.id.ll_sos);

		ll_sensor = (LinearLayout) findViewById(R.id.ll_sensor);
		ll_remote = (LinearLayout) findViewById(R.id.ll_remote);
		ll_clock = (LinearLayout) findViewById(R.id.ll_clock);
		ll_timing = (LinearLayout) findViewById(R.id.ll_timing);

		ll_delay = (LinearLayout) findViewById(R.id.ll_delay);

		ImageView iv_wp6 = (ImageView) findViewById(R.id.iv_wp6);

		// 根据不同包名和不同设备显示UI布局
		if (getPackageName().equals("com.vexus.wp7")) {
			iv_wp6.setImageResource(R.drawable.ic_launcher);
			ll_sos.setVisibility(View.VISIBLE);
		} else if (currentDevice.getProductName().equals("WP7")) {
			iv_wp6.setImageResource(R.drawable.img_wp7);
			ll_sos.setVisibility(View.VISIBLE);
		}

		// 判断是否显示场景日志
		if (getResources().getConfiguration().locale.getLanguage().equals("zh")
				&& !MyApplication.isGooglePlay()) {
			showScene = true;
			ll_log.setOnClickListener(this);
		} else {
			showScene = false;
			ib_log.setImageResource(R.drawable.icon_battery7);
			tv_power.setText(getString(R.string.usb_charge));
			ll_log.setOnClickListener(null);
		}
	}

	private void initEvents() {
		ib_status.setOnClickListener(this);

		ll_sensor.setOnClickListener(this);
		ll_remote.setOnClickListener(this);
		ll_clock.setOnClickListener(this);
		ll_timing.setOnClickListener(this);
		ll_delay.setOnClickListener(this);

		iv_sos.setOnClickListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		refreshMainControl();
	}

	@Override
	protected void onStop() {
		super.onStop();
		time = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dialogs are dismissed here so that they do not outlive the window.
		DialogUtils.dismissDialog(progressDialogRefreshing, pwdDialog, delayDialog);
		if (currentDevice != null) {
			currentDevice.setSubscribe(false);
			currentDevice.setListener(null);
		}

		// Pending messages are dropped and the handler nulled, which refreshMainControl checks
		// before posting.
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	private void refreshMainControl() {
		if (handler == null)
			return;
		if (currentDevice == null)
			return;
		if (deviceListener != null)
			currentDevice.setListener(deviceListener);

		DialogUtils.showDialog(this, progressDialogRefreshing);

		// Requests go out at 0, 2 and 4 seconds, with the timeout at 7; each onResume queues a
		// fresh set.
		handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT
				.ordinal(), 7000);

		if (currentDevice != null) {
			// The title uses the device remark when set, otherwise a fixed string for the specific
			// package or else the product name.
			if (StringUtils.isEmpty(currentDevice.getRemark())) {
				if (getPackageName().equals("com.vexus.wp7")) {
					tvTitle_name.setText(R.string.device_wp6_vexus);
				} else {
					tvTitle_name.setText(currentDevice.getProductName());
				}
			} else {
				tvTitle_name.setText(currentDevice.getRemark());
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {

		case R.id.ivMenu:
			finish();
			break;

		case R.id.tv_bianji:// 编辑
			intent = new Intent(DeviceControlActivity_WP6.this,
					DeviceInfoActivity.class);
			intent.putExtra("currentDevice", currentDevice);
			startActivity(intent);
			break;

		case R.id.ib_status:
			// Flips the arm flag and bit 7 together before writing; for example "00000000" becomes
			// "00000001" and writes 1, while the other seven bits are sent back unchanged.
			if (isArm) {
				isArm = false;
				status_binary.replace(7, 8, "1");
				mCenter.cWrite(currentDevice, "Status", Integer
						.parseInt(status_binary.toString(), 2));
			} else {
				isArm = true;
				status_binary.replace(7, 8, "0");
				mCenter.cWrite(currentDevice, "Status", Integer
						.parseInt(status_binary.toString(), 2));
			}
			break;

		case R.id.iv_sos://一键报警
			// Sends a boolean true to the SOSAlarm field; nothing here resets it.
			mCenter.cWrite(currentDevice, "SOSAlarm", true);
			break;

		case R.id.ll_log:
			if (currentDevice == null)
				return;
			intent = new Intent(DeviceControlActivity_WP6.this,
					SceneActivity.class);
			intent.putExtra("currentDevice", currentDevice);
			startActivity(intent);
			break;

		case R.id.ll_sensor:
			if (currentDevice == null)
				return;
			if (currentDevice.getProductName().equals("WP7")) {
				intent = new Intent(DeviceControlActivity_WP6.this,
						SensorActivity.class);
			} else {
				intent = new Intent(DeviceControlActivity_WP6.this,
						SensorActivity.class);
			}
			intent.putExtra("currentDevice", currentDevice);
			startActivity(intent);
			break;

		case R.id.ll_remote:
			if (currentDevice == null)
				return;
			intent = new Intent(DeviceControlActivity_WP6.this,
					RemoteActivity.class);
			intent.putExtra("currentDevice", currentDevice);
			startActivity(intent);
			break;

		case R.id.ll_clock:
			if (currentDevice == null)
				return;
			intent = new Intent(DeviceControlActivity_WP6.this,
					ClockActivity.class);
			intent.putExtra("currentDevice", currentDevice);
			startActivity(intent);
			break;

		case R.id.ll_timing:
			if (currentDevice == null)
				return;
			intent = new Intent(DeviceControlActivity_WP6.this,
					TimingActivity.class);
			intent.putExtra("currentDevice", currentDevice);
			startActivity(intent);
			break;

		case R.id.ll_delay:
			delayDialog = DialogUtils.getStringPickerDialog(this, null, nums,
					delayArm, new DialogUtils.Did() {

						@Override
						public void didConfirm(String string) {
							// The picked label becomes two hex digits, zero-padded: 5 gives "05"
							// and 255 gives "ff", then that hex string is turned into bytes for
							// DelayArm.
							int count = Integer.parseInt(string);
							String hex = Integer.toHexString(count);

							int lenth = hex.length();
							for (int i = 0; i < 2 - lenth; i++) {
								hex = "0" + hex;
							}
							mCenter.cWrite(currentDevice, "DelayArm",
									ByteUtils.HexString2Bytes(hex));
						}
					});
			delayDialog.show();
			break;

		default:
			break;
		}

	}

	protected void checkPwd(String pwd) {
		// An empty password from the device skips the check.
		if (StringUtils.isEmpty(pwd))
			return;
		final String did = currentDevice.getDid();
		// The comparison uses only the first four characters of the password stored for this DID.
		String pwd_old = setmanager.getDevicePwd(did).substring(0, 4);
		LogUtils.i("TAG", "校验设备密码");
		// A mismatch against both the literal "1234" and the stored prefix opens the entry dialog
		// once; confirming saves the entered value for this DID.
		if (!(pwd.equals("1234") || pwd.equals(pwd_old))) {
			if (pwdDialog == null || !pwdDialog.isShowing()) {
				pwdDialog = DialogUtils.getCheckPwdDialog(this, pwd,
						new DidDialog() {

							@Override
							public void didConfirm(String pwd,
									DialogInterface dialog) {
								setmanager.setDevicePwd(did, pwd);
							}
						}, 4);
				DialogUtils.showDialog(this, pwdDialog);
			}

		}
	}

	@Override
	public void didReceiveData(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		// Reports are accepted only when they are non-empty and their DID matches the current
		// device ignoring case; drawing is left to the RECEIVED branch of the handler.
		if (!dataMap.isEmpty()
				&& device.getDid().equalsIgnoreCase(currentDevice.getDid())) {
			statuMap.clear();
			statuMap.putAll(dataMap);
			handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
		}
	}

}
