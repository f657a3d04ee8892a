/*
 * Shows and controls one networked chime/light device handed in through the launching Intent: each
 * mode, track, color and volume choice is sent with mCenter.cWrite, and the screen changes only
 * when the device reports its status back. onResume attaches deviceListener and queues status
 * polls plus a final timeout on the handler. didReceiveData copies each non-empty report for this
 * device into the shared statuMap and posts UPDATE_UI. That message redraws the mode, music or
 * color, Wi-Fi level and volume, and runs the password check. Mode indexes 0 to 3, track indexes 0
 * to 31 and color indexes 0 to 6 are shared by the click handlers and the redraw.
 */
package com.selbenix.moudle.wm7.activity;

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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.wm522.activity.DoorBellActivity;
import com.selbenix.moudle.wm522.activity.SensorActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

public class MainControlActivity_wm7 extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener{

	private GizWifiDevice mXpgWifiDevice;
	private ImageView iv_wifi, iv_mode;
	private CheckBox iv_mute;
	private TextView tv_remark, tvTitle_name, tv_music, tv_music_name;
	private ImageButton ib_left, ib_right;
	private SeekBar seekbar_musicVolume;
	private RadioButton cb_alarm,cb_doorbell,cb_light,cb_welcome;
	private ProgressDialog pDialog;
	private Dialog pwdDialog, pickerDialog;

	// 音乐列表
	private String[] musicList = new String[32];

	/**
	 * Last reported mode: 0 welcome, 1 doorbell, 2 alarm, any other value light; the click
	 * handlers branch on it.
	 */
	private int currentMode;
	/**
	 * Last reported track index, kept so the arrow buttons and picker can start from it.
	 */
	private int musicPos;
	/**
	 * Last reported color index, 0 to 6, used as the light image level and as an index into the
	 * color_list array.
	 */
	private int colorId;
	
	// 更新UI 或延时操作
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// msg.what is always a Handler_key ordinal, so reordering the enum stays consistent, but a
		// what outside 0 to 2 would throw here.
		public void handleMessage(Message msg) {
			Handler_key key = Handler_key.values()[msg.what];
			switch (key) {
			case UPDATE_UI:
				DialogUtils.dismissDialog(pDialog);
				if (statuMap != null && statuMap.size() > 0) {
					// A usable report has arrived, so the polls and the timeout still queued from
					// onResume are dropped; with an empty map they stay queued.
					handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT
							.ordinal());
					handler.removeMessages(Handler_key.GET_STATUE.ordinal());
					// Any missing key or unparsable value throws into the catch below, which only
					// logs it, so the screen may be left partly updated.
					try {
						// 获取设备状态后，更新UI
						// 密码
						byte[] pwdByte = (byte[]) statuMap.get("Password");
						String pwd = CmdCenter.decodeArray2String(pwdByte);
						checkPwd(pwd);
						// 主机名称
						if (StringUtils.isEmpty(mXpgWifiDevice.getRemark())) {
							tv_remark.setText(MyApplication.getDefaultProductName(mXpgWifiDevice));
						} else {
							tv_remark.setText(mXpgWifiDevice.getRemark());
						}
						// Wifi信号强度
						iv_wifi.setImageResource(R.drawable.wifi_signal_wm7);
						iv_wifi.setImageLevel(Integer.parseInt(statuMap.get(
								"WiFiSignal").toString()));
						// 工作模式
						currentMode = Integer.parseInt(statuMap.get("Mode").toString());
						// 音乐
						musicPos = Integer.parseInt(statuMap.get("MusicIdx")
								.toString());
						// 彩灯
						colorId = Integer.parseInt(statuMap.get("ColorIdx")
								.toString());

						// Each branch sets the same widgets so a mode switch never leaves stale
						// state: the mode image, title, label text, which radio is checked, and
						// whether the left and right arrows show.
						if(currentMode==0){//欢迎模式
							iv_mode.setImageResource(R.drawable.mode_welcome_selector);
							tvTitle_name.setText(getString(R.string.mode_welcome));
							tv_music_name.setText(getString(R.string.currentMusic));
							tv_music.setText(getString(R.string.music_welcome));
							tv_music.setEnabled(true);
							cb_welcome.setChecked(true);
							cb_alarm.setChecked(false);
							cb_doorbell.setChecked(false);
							cb_light.setChecked(false);
							ib_left.setVisibility(View.GONE);
							ib_right.setVisibility(View.GONE);
						}else if(currentMode==1){//门铃模式
							iv_mode.setImageResource(R.drawable.mode_bell_selector);
							tvTitle_name.setText(getString(R.string.mode_doorbell));
							tv_music_name.setText(getString(R.string.currentMusic));
							// Only doorbell mode shows the named track from musicList; welcome and
							// alarm show fixed strings.
							tv_music.setText(musicList[musicPos]);
							tv_music.setEnabled(true);
							cb_welcome.setChecked(false);
							cb_doorbell.setChecked(true);
							cb_alarm.setChecked(false);
							cb_light.setChecked(false);
							ib_left.setVisibility(View.VISIBLE);
							ib_right.setVisibility(View.VISIBLE);
						}else if(currentMode==2){//报警模式
							iv_mode.setImageResource(R.drawable.mode_alarm_selector);
							tvTitle_name.setText(getString(R.string.mode_alarm));
							tv_music_name.setText(getString(R.string.currentMusic));
							tv_music.setText(getString(R.string.music_wuwuwu));
							tv_music.setEnabled(true);
							cb_welcome.setChecked(false);
							cb_alarm.setChecked(true);
							cb_doorbell.setChecked(false);
							cb_light.setChecked(false);
							ib_left.setVisibility(View.GONE);
							ib_right.setVisibility(View.GONE);
						}else {//彩灯模式
							iv_mode.setImageResource(R.drawable.light_level);
							tvTitle_name.setText(getString(R.string.mode_light));
							// The image level selects the color drawable; for example colorId 2
							// shows level 2 and the third color_list name.
							iv_mode.setImageLevel(colorId);
							tv_music_name.setText(getString(R.string.currentColor));
							tv_music.setText(getColorFromPos(colorId));
							tv_music.setEnabled(false);
							cb_welcome.setChecked(false);
							cb_alarm.setChecked(false);
							cb_doorbell.setChecked(false);
							cb_light.setChecked(true);
							ib_left.setVisibility(View.VISIBLE);
							ib_right.setVisibility(View.VISIBLE);
						}
						
						// 音量大小
						int volume = Integer.parseInt(statuMap.get("Volume")
								.toString());
						seekbar_musicVolume.setProgress(volume);
						// A checked box means sound is on, so volume 0 unchecks it and any other
						// level checks it.
						if (volume == 0) {
							iv_mute.setChecked(false);
						} else {
							iv_mute.setChecked(true);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

			case GET_STATUE:
				// Polls only ask for status; the answer comes back through didReceiveData.
				if (mXpgWifiDevice != null) {
					mCenter.cGetStatus(mXpgWifiDevice);
				}
				break;

			case GET_STATUE_TIMEOUT:
				// Reached only when no usable status cancelled it within 10 seconds of onResume.
				DialogUtils.dismissDialog(pDialog);
				ToastUtils.showShort(MainControlActivity_wm7.this,
						R.string.no_data_response);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_control_wm7);
		mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
		// Copies exactly the first 32 names, so R.array.music_list must hold at least 32 entries
		// or arraycopy throws.
		System.arraycopy(getResources().getStringArray(R.array.music_list), 0, musicList, 0, musicList.length);
		initViews();
	}

	private void initViews() {
		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tvTitle_name = (TextView) findViewById(R.id.tvTitle_name);
		ImageView ivSettings = (ImageView) findViewById(R.id.iv_settings);
		
		LinearLayout ll_bell = (LinearLayout) findViewById(R.id.ll_bell);
		LinearLayout ll_remote = (LinearLayout) findViewById(R.id.ll_remote);
		LinearLayout ll_report = (LinearLayout) findViewById(R.id.ll_report);
		
		RelativeLayout rl_music = (RelativeLayout) findViewById(R.id.rl_music);
		iv_wifi = (ImageView) findViewById(R.id.iv_wifi);
		tv_music = (TextView) findViewById(R.id.tv_music);
		tv_music_name = (TextView) findViewById(R.id.tv_music_name);
		seekbar_musicVolume = (SeekBar) findViewById(R.id.seekbar_musicVolume);
		iv_mute = (CheckBox) findViewById(R.id.iv_mute);
		ib_left = (ImageButton) findViewById(R.id.ib_left);
		ib_right = (ImageButton) findViewById(R.id.ib_right);
		iv_mode = (ImageView) findViewById(R.id.iv_mode);
		
		cb_alarm=(RadioButton) findViewById(R.id.cb_alarm);
		cb_doorbell=(RadioButton) findViewById(R.id.cb_doorbell);
		cb_light=(RadioButton) findViewById(R.id.cb_light);
		cb_welcome=(RadioButton) findViewById(R.id.cb_welcome);

		ivBack.setOnClickListener(this);
		ivSettings.setOnClickListener(this);
		
		ll_bell.setOnClickListener(this);
		ll_remote.setOnClickListener(this);
		ll_report.setOnClickListener(this);
		
		rl_music.setOnClickListener(this);
		iv_mode.setOnClickListener(this);
		iv_mute.setOnClickListener(this);
		ib_left.setOnClickListener(this);
		ib_right.setOnClickListener(this);
		seekbar_musicVolume.setOnSeekBarChangeListener(this);
		
		cb_alarm.setOnClickListener(this);
		cb_doorbell.setOnClickListener(this);
		cb_welcome.setOnClickListener(this);
		cb_light.setOnClickListener(this);

		// Shown in onResume and dismissed by the first UPDATE_UI or by the timeout.
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getString(R.string.loging));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The four radios only send the mode; their checked state is set again from the next
		// status report.
		case R.id.cb_welcome:
			mCenter.cWrite(mXpgWifiDevice, "Mode", 0);
			break;
		case R.id.cb_doorbell:
			mCenter.cWrite(mXpgWifiDevice, "Mode", 1);
			break;
		case R.id.cb_alarm:
			mCenter.cWrite(mXpgWifiDevice, "Mode", 2);
			break;
		case R.id.cb_light:
			mCenter.cWrite(mXpgWifiDevice, "Mode", 3);
			break;
			
			
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_settings:
			Intent intent_set = new Intent(MainControlActivity_wm7.this,
					SettingsActivity.class);
			intent_set.putExtra("GizWifiDevice", mXpgWifiDevice);
			startActivity(intent_set);
			break;
		case R.id.ll_bell:
			Intent intent_db = new Intent(MainControlActivity_wm7.this,
					DoorBellActivity.class);
			intent_db.putExtra("GizWifiDevice", mXpgWifiDevice);
			startActivity(intent_db);
			break;
		case R.id.ll_remote:
			Intent intent_remote = new Intent(MainControlActivity_wm7.this,
					SensorActivity.class);
			intent_remote.putExtra("GizWifiDevice", mXpgWifiDevice);
			startActivity(intent_remote);
			break;
		case R.id.ll_report:
			Intent intent_report = new Intent(MainControlActivity_wm7.this,
					ReportActivity.class);
			intent_report.putExtra("GizWifiDevice", mXpgWifiDevice);
			startActivity(intent_report);
			break;
			
		case R.id.iv_mode:
			// Sends the mode the device already reported.
			mCenter.cWrite(mXpgWifiDevice, "Mode", currentMode);
			break;
		case R.id.rl_music:
			if (currentMode == 1) {
				// The picker starts on the current track and writes the device on every scroll
				// step; confirming does nothing more.
				pickerDialog = DialogUtils.getStringPickerDialog_OneButton(
						this, getString(R.string.music_list), musicList, musicPos,
						new DialogUtils.Did() {

							@Override
							public void didScrolling(String result) {
								// The name is mapped back to its index; a name not in musicList
								// sends 0.
								mCenter.cWrite(mXpgWifiDevice, "MusicIdx",
										getPusicPosFromName(result));
							}

							@Override
							public void didConfirm(String result) {
								
							}
						});
				pickerDialog.show();
			} else if (currentMode == 3) {
				pickerDialog = DialogUtils.getStringPickerDialog_OneButton(
						this, getString(R.string.light_color_list), getResources()
								.getStringArray(R.array.color_list), colorId,
						new DialogUtils.Did() {

							@Override
							public void didScrolling(String result) {
								mCenter.cWrite(mXpgWifiDevice, "ColorIdx",
										getColorPosFromName(result));
							}

							@Override
							public void didConfirm(String result) {
								
							}
						});
				pickerDialog.show();
			}
			break;
		case R.id.ib_left:
			if (currentMode == 1) {//门铃模式
				// Steps back with wrap-around: musicPos 0 sends 31, musicPos 5 sends 4.
				if(musicPos==0){
					mCenter.cWrite(mXpgWifiDevice, "MusicIdx", musicPos+31);
				}else{
					mCenter.cWrite(mXpgWifiDevice, "MusicIdx", musicPos-1);
				}
				
			} else if (currentMode == 3) {//彩灯模式
				// Colors wrap the same way within 0 to 6: colorId 0 sends 6, colorId 3 sends 2.
				if(colorId==0){
					mCenter.cWrite(mXpgWifiDevice, "ColorIdx", colorId+6);
				}else{
					mCenter.cWrite(mXpgWifiDevice, "ColorIdx", colorId-1);
				}
			}
			break;
		case R.id.ib_right:
			if (currentMode == 1) {
				// Steps forward with wrap-around: musicPos 31 sends 0, musicPos 5 sends 6; colors
				// wrap from 6 to 0.
				if(musicPos==31){
					mCenter.cWrite(mXpgWifiDevice, "MusicIdx", musicPos-31);
				}else{
					mCenter.cWrite(mXpgWifiDevice, "MusicIdx", musicPos+1);
				}
				
			} else if (currentMode == 3) {
				if(colorId==6){
					mCenter.cWrite(mXpgWifiDevice, "ColorIdx", colorId-6);
				}else{
					mCenter.cWrite(mXpgWifiDevice, "ColorIdx", colorId+1);
				}
			}
			break;
		case R.id.iv_mute:
			// The checkbox has already toggled when the click arrives; turning sound on sends a
			// fixed level of 4, turning it off sends 0.
			if (iv_mute.isChecked()) {
				mCenter.cWrite(mXpgWifiDevice, "Volume", 4);
			} else {
				mCenter.cWrite(mXpgWifiDevice, "Volume", 0);
			}
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The volume is sent once when the thumb is released, not on every progress change while
		// dragging.
		int volume = seekBar.getProgress();
		mCenter.cWrite(mXpgWifiDevice, "Volume", volume);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mXpgWifiDevice != null) {
			// The listener must be attached before polling so the reply reaches didReceiveData.
			mXpgWifiDevice.setListener(deviceListener);
			DialogUtils.showDialog(this, pDialog);
			// Polls now and at 2, 4 and 7 seconds, then gives up at 10 seconds; UPDATE_UI removes
			// whatever is still pending once status arrives.
			handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(),
					2000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(),
					4000);
			handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(),
					7000);
			handler.sendEmptyMessageDelayed(
					Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(pDialog, pwdDialog, pickerDialog);
		// Clearing every queued message stops polls or UI updates from running after the activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
		mXpgWifiDevice.setSubscribe(false);
		mXpgWifiDevice.setListener(null);
	} 

	protected void checkPwd(String pwd) {
		// An empty password from the device skips the check entirely.
		if (StringUtils.isEmpty(pwd)) return ;
		
		final String did = mXpgWifiDevice.getDid();
		// 本地保存的密码
		String localPwd = setmanager.getDevicePwd(did);
		// Only the first four characters of the locally stored password are compared; a stored
		// value shorter than four throws here, which the caller's catch logs.
		String subPwd = localPwd.substring(0, 4);
		// For example, a device password of 1234, or of 5678 with a stored 5678xy, shows no
		// dialog.
		if (pwd.equals("1234") || pwd.equals(subPwd)) {//默认密码或与本地保存密码前4位一致，直接返回
			return;
		} else {//提示输入密码
			// Status reports can arrive every few seconds, so a new dialog is built only when none
			// is showing.
			if (pwdDialog == null || !pwdDialog.isShowing()) {
				pwdDialog = DialogUtils.getCheckPwdDialog(
						MainControlActivity_wm7.this, pwd, new DidDialog() {

							@Override
							public void didConfirm(String result,
									DialogInterface dialog) {
								// The confirmed entry is stored for this did, so later reports can
								// match it without asking again.
								setmanager.setDevicePwd(did,
										result);
							}
						}, 4);
				DialogUtils.showDialog(this, pwdDialog);
			}
		}
	}

	@Override
	public void didReceiveData(GizWifiDevice device,
			ConcurrentHashMap<String, Object> dataMap) {
		// Empty reports are dropped so statuMap keeps the last full status.
		if (dataMap.isEmpty())
			return;
		// Reports for other devices that share this listener are ignored.
		if (device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
			// Replaces rather than merges, so statuMap always holds exactly the latest report.
			statuMap.clear();
			statuMap.putAll(dataMap);
			// The UI work is posted to the handler instead of being done inside this callback.
			handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
		}
	}

	private String  getColorFromPos(int colorPos){
		// Reloads the color_list array on each call; colorPos must be a valid index into it.
		return getResources().getStringArray(R.array.color_list)[colorPos];
	}
	private int  getPusicPosFromName(String musicName){
		// Linear search; returns the first matching index, or 0 when no name matches.
		for (int i=0;i<musicList.length;i++) {
			if(musicName.equals(musicList[i])){
				return i;
			}
		}
		return 0;
	}
	private int  getColorPosFromName(String colorName){
		// Same lookup against color_list; unknown names fall back to index 0.
		String[] array = getResources().getStringArray(R.array.color_list);
		for (int i=0;i<array.length;i++) {
			if(colorName.equals(array[i])){
				return i;
			}
		}
		return 0;
	}
	
	

	// 关于handler的枚举
	private enum Handler_key {
		/**
		 * Ordinals serve as Message.what codes; the handler decodes them with values()[msg.what].
		 */
		UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
	}
}
