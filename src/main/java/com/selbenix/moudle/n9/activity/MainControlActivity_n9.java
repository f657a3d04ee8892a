/*
 * Shows one alarm host's live state and sends it commands. onResume attaches the device listener,
 * shows a progress dialog and queues a status request now, more at 2, 4 and 7 seconds, and a
 * timeout at 10 seconds. didReceiveData copies a matching data map into the shared statuMap and
 * posts UPDATE_UI. The handler then cancels the pending requests and timeout, and renders arm
 * state, Wi-Fi level, current track, host clock and volume. Clicks, the track picker and releasing
 * the volume bar each write a device attribute through mCenter.
 */
package com.selbenix.moudle.n9.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainControlActivity_n9 extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private GizWifiDevice mXpgWifiDevice;
	private TextView tv_remark;// 设备名称
	private ImageView iv_wifi;// wifi信号标识
	private ImageView iv_arm;// 布防图标标识
	private ImageView iv_disarm;// 撤防图标标识
	private Dialog pwdDialog;// 鉴权密码dialog
	private TextView tv_hostTime;// 主机时间
	private SeekBar seekbar_musicVolume;// 音量调节
	private CheckBox iv_mute;// 静音标识
	private Dialog pickerDialog;
	/**
	 * Fixed at 17 entries, filled in onCreate. A track number reported by the device is this
	 * array's index plus one.
	 */
	private String[] musicList = new String[17];
	/**
	 * Zero-based index of the track last reported by the device. It is also the picker's initial
	 * selection.
	 */
	private int musicPos;
	private TextView tv_music;

	/**
	 * Message.what carries the ordinal, and handleMessage maps it back through values(), so these
	 * codes only mean something to this class's handler.
	 */
	private enum Handler_key {
		UPDATE_UI,
		// 获取状态
		GET_STATUE,
		// 获取状态超时
		GET_STATUE_TIMEOUT
	}

	private ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_control_n9);
		mXpgWifiDevice = this.getIntent().getParcelableExtra("GizWifiDevice");
		// Copies exactly 17 entries, so the resource array must hold at least 17 items or
		// arraycopy throws IndexOutOfBoundsException.
		System.arraycopy(getResources().getStringArray(R.array.music_list_n9),
				0, musicList, 0, 17);
		initViews();
	}

	private void initViews() {
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		ImageView iv_settings = (ImageView) findViewById(R.id.iv_settings);
		LinearLayout ll_arm_layout = (LinearLayout) findViewById(R.id.ll_arm);
		LinearLayout ll_sensor_layout = (LinearLayout) findViewById(R.id.ll_sensor);
		LinearLayout ll_disarm_layout = (LinearLayout) findViewById(R.id.ll_disarm);
		RelativeLayout rl_music_layout = (RelativeLayout) findViewById(R.id.rl_music);
		iv_wifi = (ImageView) findViewById(R.id.iv_wifi);
		iv_arm = (ImageView) findViewById(R.id.iv_arm);
		iv_disarm = (ImageView) findViewById(R.id.iv_disarm);
		tv_music = (TextView) findViewById(R.id.tv_music);
		tv_hostTime = (TextView) findViewById(R.id.tv_hostTime);
		seekbar_musicVolume = (SeekBar) findViewById(R.id.seekbar_musicVolume);
		iv_mute = (CheckBox) findViewById(R.id.iv_mute);
		ImageButton ib_left = (ImageButton) findViewById(R.id.ib_left);
		ImageButton ib_right = (ImageButton) findViewById(R.id.ib_right);
		ImageView iv_mode = (ImageView) findViewById(R.id.iv_mode);

		iv_back.setOnClickListener(this);
		iv_settings.setOnClickListener(this);
		ll_arm_layout.setOnClickListener(this);
		ll_sensor_layout.setOnClickListener(this);
		ll_disarm_layout.setOnClickListener(this);
		rl_music_layout.setOnClickListener(this);
		iv_mode.setOnClickListener(this);
		iv_mute.setOnClickListener(this);
		ib_left.setOnClickListener(this);
		ib_right.setOnClickListener(this);

		seekbar_musicVolume.setOnSeekBarChangeListener(this);

		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loging));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_settings:
			Intent intent = new Intent(this, SettingsActivity.class);
			intent.putExtra("GizWifiDevice", mXpgWifiDevice);
			startActivity(intent);
			break;
		case R.id.iv_mode:
			mCenter.cWrite(mXpgWifiDevice, "Play", true);
			break;
		case R.id.iv_mute:
			// The CheckBox has already flipped when onClick runs, so checked writes volume 4 and
			// unchecked writes 0. The seek bar is not moved here; it follows the next status
			// update.
			if (iv_mute.isChecked()) {
				mCenter.cWrite(mXpgWifiDevice, "Volume", 4);
			} else {
				mCenter.cWrite(mXpgWifiDevice, "Volume", 0);
			}
			break;
		case R.id.ib_left:
			// The left button writes false and the right button writes true to the same PreNext
			// attribute.
			mCenter.cWrite(mXpgWifiDevice, "PreNext", false);
			break;
		case R.id.ib_right:
			mCenter.cWrite(mXpgWifiDevice, "PreNext", true);
			break;
		case R.id.ll_arm:
			try {
				JSONObject json = new JSONObject();
				// The arm row sends Status false and the disarm row sends true, matching
				// UPDATE_UI, where true lights the disarm icon. The nickname goes as bytes in the
				// platform default charset.
				json.put("Status", false);
				json.put("APPPetName", setmanager.getUserNickName().getBytes());
				mCenter.mWrite2(mXpgWifiDevice, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.ll_sensor:
			Intent intent2 = new Intent(this, SensorActivity.class);
			intent2.putExtra("GizWifiDevice", mXpgWifiDevice);
			startActivity(intent2);
			break;
		case R.id.ll_disarm:
			try {
				JSONObject json = new JSONObject();
				json.put("Status", true);
				json.put("APPPetName", setmanager.getUserNickName().getBytes());
				mCenter.mWrite2(mXpgWifiDevice, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.rl_music:
			pickerDialog = DialogUtils.getStringPickerDialog_OneButton(this,
					getString(R.string.music_list), musicList, musicPos,
					new DialogUtils.Did() {
						@Override
						public void didScrolling(String result) {
							// Writes on every scroll step; didConfirm does nothing. The chosen
							// name is looked up in musicList and its index plus one is converted,
							// so index 10 is sent as track 11.
							mCenter.cWrite(
									mXpgWifiDevice,
									"MusicIdx",
									ByteUtils.HexString2Bytes(ByteUtils
											.int2HaxString(getPusicPosFromName(result) + 1)));
						}

						@Override
						public void didConfirm(String result) {

						}
					});
			pickerDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The volume is sent only when the finger lifts, so dragging produces one write rather
		// than one per progress step.
		mCenter.cWrite(mXpgWifiDevice, "Volume", seekBar.getProgress());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mXpgWifiDevice != null) {
			mXpgWifiDevice.setListener(deviceListener);
			// Each resume re-queues the whole sequence. The first UPDATE_UI that carries data
			// removes every request and timeout still pending.
			DialogUtils.showDialog(this, pDialog);
			handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(),
					2000l);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(),
					4000l);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(),
					7000);
			handler.sendEmptyMessageDelayed(
					Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000l);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(pDialog, pwdDialog, pickerDialog);
		// Drops the delayed status requests and the timeout so none of them runs after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		mXpgWifiDevice.setSubscribe(false);
		mXpgWifiDevice.setListener(null);
	}

	/**
	 * Does nothing for an empty password. It accepts "1234" or the first four characters of the
	 * password stored for this did. Otherwise it opens a dialog, unless one is already showing,
	 * and saves what the user enters under the same did.
	 */
	protected void checkPwd(String pwd) {
		if (StringUtils.isEmpty(pwd))
			return;
		final String did = mXpgWifiDevice.getDid();
		String savePwd = setmanager.getDevicePwd(did).substring(0, 4);
		if (!pwd.equals("1234") && (!pwd.equals(savePwd))) {// 需要有密码
			if (pwdDialog == null || (!pwdDialog.isShowing())) {
				pwdDialog = DialogUtils.getCheckPwdDialog(this, pwd,
						new DidDialog() {

							@Override
							public void didConfirm(String result,
									DialogInterface dialog) {
								setmanager.setDevicePwd(did, result);
							}

						}, 4);
				DialogUtils.showDialog(this, pwdDialog);
			}
		}
	}

	@Override
	public void didReceiveData(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		// Ignores empty maps and data for any other device; dids are compared case-insensitively.
		// The map is copied into statuMap so the handler reads it when UPDATE_UI is processed.
		if (dataMap.isEmpty()
				|| !device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid()))
			return;
		statuMap.clear();
		statuMap.putAll(dataMap);
		handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case UPDATE_UI:
				// The progress dialog closes even when statuMap turns out to be empty.
				DialogUtils.dismissDialog(pDialog);
				if (statuMap == null || statuMap.size() <= 0)
					return;
				// 显示信息
				handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
				handler.removeMessages(Handler_key.GET_STATUE.ordinal());
				// All fields share one try block, so a missing or mistyped value stops the update
				// at that field and leaves the later views as they were.
				try {
					String pwd = CmdCenter
							.decodeArray2String((byte[]) statuMap
									.get("Password"));
					checkPwd(pwd);
					if (StringUtils.isEmpty(mXpgWifiDevice.getRemark())) {
						tv_remark.setText(MyApplication
								.getDefaultProductName(mXpgWifiDevice));
					} else {
						tv_remark.setText(mXpgWifiDevice.getRemark());
					}
					if ((Boolean) statuMap.get("Status")) {// 撤防
						iv_arm.setImageResource(R.drawable.new_arm_unchecked);
						iv_disarm.setImageResource(R.drawable.new_disarm);
					} else {// 布防
						iv_arm.setImageResource(R.drawable.new_arm);
						iv_disarm.setImageResource(R.drawable.new_disarm_unchecked);
					}
					// 信号
					iv_wifi.setImageResource(R.drawable.wifi_signal_wm7);
					// The drawable is set first so the WiFiSignal value can pick its level.
					iv_wifi.setImageLevel((Integer) statuMap.get("WiFiSignal"));

					// MusicIdx decodes to a hex string that is parsed base 16 and reduced by one.
					// For example, "0B" gives 11 and index 10.
					musicPos = Integer.parseInt(
							CmdCenter.decodeArray2String((byte[]) statuMap
									.get("MusicIdx")), 16) - 1;
					tv_music.setText(musicList[musicPos]);

					// The hex string is split on spaces, and its first five fields are converted
					// to year, month, day, hour and minute. The year gets a "20" prefix.
					String time = ByteUtils.Bytes2HexString((byte[]) statuMap
							.get("Realtime"));
					String[] times = time.split(" ");
					String time_str = "20" + ByteUtils.hex2int2(times[0]) + "-"
							+ ByteUtils.hex2int2(times[1]) + "-"
							+ ByteUtils.hex2int2(times[2]) + " "
							+ ByteUtils.hex2int2(times[3]) + ":"
							+ ByteUtils.hex2int2(times[4]);
					tv_hostTime.setText(time_str);

					// Goes through a string so any boxed number type parses. The mute box is
					// checked whenever the volume is nonzero.
					int volume = Integer.parseInt(statuMap.get("Volume") + "");
					seekbar_musicVolume.setProgress(volume);
					iv_mute.setChecked(volume == 0 ? false : true);

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			case GET_STATUE:
				if (mXpgWifiDevice != null)
					mCenter.cGetStatus(mXpgWifiDevice);
				break;

			case GET_STATUE_TIMEOUT:
				DialogUtils.dismissDialog(pDialog);
				ToastUtils.showShort(MainControlActivity_n9.this,
						R.string.no_data_response);
				break;
			}
		}
	};

	/**
	 * Linear search by exact name. An unmatched name returns 0, which selects track 1.
	 */
	private int getPusicPosFromName(String name) {
		for (int i = 0; i < musicList.length; i++) {
			if (name.equals(musicList[i]))
				return i;
		}
		return 0;
	}
}
