/*
 * Shows the live state of one GizWifiDevice gas detector and lets the user switch its relay or
 * trigger a test. On each resume it listens to the device, asks for status, and shows a progress
 * dialog. It also schedules repeat queries at 2, 4 and 7 seconds and a timeout at 10 seconds.
 * didReceiveData copies each report for this device into statuMap, cancels the pending queries and
 * timeout, and posts RECEIVED. The handler then checks the password, redraws the wave from
 * GasDensity against Threhold, and sets the relay switch. Reports are dropped between onStop and
 * onStart through isStop.
 */
package com.selbenix.moudle.gd13.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.animation.AnimationControl;
import com.selbenix.moudle.gd13.widget.WaterWaveView;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.LogUtils;
import com.utils.ScreenUtils;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceControlActivity_GD13 extends BaseActivity implements View.OnClickListener {

	private GizWifiDevice mXpgWifiDevice;

	private ImageView ivMenu;
	private TextView tvTitle_name;
	private ImageView tv_bianji;

	private ProgressDialog progressDialogRefreshing;
	private AlertDialog pwdDialog;

	private WaterWaveView waveView;
	private CheckBox cb_relay;
	// true while updateTB sets the relay switch from a device report
	private boolean isUpdatingRelay;

	private RelativeLayout rl_ring;
	private ImageView iv_ring1;

	private String mDevicePasswrod;

	// is stop refresh
	private boolean isStop;
	/**
	 * 主界面查询次数
	 */
	private byte time;

	private enum handler_key {
		/**
		 * 接收到数据
		 */
		RECEIVED,

		/**
		 * 查询设备状态
		 */
		GET_STATUE,

		/**
		 * 查询状态超时
		 */
		GET_STATUE_TIMEOUT,
	}

	/**
	 * 数据更新
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages carry handler_key ordinals, so values()[msg.what] maps them back;
			// reordering the enum changes which case handles a given ordinal.
			switch (handler_key.values()[msg.what]) {
			case RECEIVED:
				try {
					// While the device reports no password, nothing below runs, so neither the
					// wave nor the switch is updated.
					mDevicePasswrod = CmdCenter.decodeArray2String((byte[]) statuMap.get("Password"));
					if (StringUtils.isEmpty(mDevicePasswrod))
						return;
					// 密码弹窗
					checkPwd();
					// 波峰及百分比更新
					String gasDensity = statuMap.get("GasDensity") + "";
					String threshold = statuMap.get("Threhold") + "";
					updateWaveView(gasDensity, threshold);
					// 开关及测试更新
					boolean relay = (boolean) statuMap.get("Relay");
					boolean test = (boolean) statuMap.get("Test");
					updateTB(test, relay);

				} catch (Exception e) {
					e.printStackTrace();
				}

				break;

			case GET_STATUE:
				// 查询设备状态
				if (mXpgWifiDevice != null) {
					time++;
					LogUtils.i("TAG_DeviceControl", "延时获取数据次数" + time);
					mCenter.cGetStatus(mXpgWifiDevice);
				}
				break;

			case GET_STATUE_TIMEOUT:
				// 取消进度框
				DialogUtils.dismissDialog(progressDialogRefreshing, pwdDialog);
				// toast
				ToastUtils.showShort(DeviceControlActivity_GD13.this, R.string.no_data_response);

				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_gd13);
		ScreenUtils.initTranslucentState(this);

		mXpgWifiDevice = (GizWifiDevice) getIntent().getParcelableExtra("GizWifiDevice");

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		initView();
	}

	private void initView() {
		ivMenu = (ImageView) findViewById(R.id.ivMenu);
		tv_bianji = (ImageView) findViewById(R.id.tv_bianji);
		ivMenu.setOnClickListener(this);
		tv_bianji.setOnClickListener(this);
		tvTitle_name = (TextView) findViewById(R.id.tvTitle_name);

		progressDialogRefreshing = new ProgressDialog(this);
		progressDialogRefreshing.setMessage(getResources().getString(R.string.loging));

		// 水波纹
		waveView = (WaterWaveView) findViewById(R.id.wave_view);
		// 初始值
		waveView.setmWaterLevel(0.1f);
		// The wave shows a 10% level until the first report arrives.
		waveView.startWave();

		// 测试
		((ImageButton) findViewById(R.id.ib_test)).setOnClickListener(this);
		// 开关
		cb_relay = (CheckBox) findViewById(R.id.cb_switch);
		cb_relay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This fires on setChecked from updateTB as well as on taps; a relay state
				// reported by the device is not written back as Relay.
				if (isUpdatingRelay)
					return;
				// Sends the switch's new checked state as the Relay value.
				mCenter.cWrite(mXpgWifiDevice, "Relay", cb_relay.isChecked());
			}
		});

		rl_ring = (RelativeLayout) findViewById(R.id.rl_ring);
		iv_ring1 = (ImageView) findViewById(R.id.iv_wave1);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshMainControl();
	}

	@Override
	protected void onStart() {
		super.onStart();
		isStop = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStop = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		waveView.stopWave();
		cancelMyAnimation();
		DialogUtils.dismissDialog(progressDialogRefreshing, pwdDialog);
		// Drops pending queries and the timeout so none fire after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		mXpgWifiDevice.setSubscribe(false);
		// 不监听设备
		mXpgWifiDevice.setListener(null);
	}

	/**
	 * 刷新界面
	 */
	private void refreshMainControl() {
		if (mXpgWifiDevice == null)
			return;
		// 主控界面监听
		mXpgWifiDevice.setListener(deviceListener);
		// 查询设备数据
		mCenter.cGetStatus(mXpgWifiDevice);
		// 取消密码弹窗
		DialogUtils.dismissDialog(pwdDialog);
		// 弹出进度框
		DialogUtils.showDialog(this, progressDialogRefreshing);
		// Only a data report or onDestroy removes these messages, so each resume without a report
		// adds another set.
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2 * 1000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4 * 1000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7 * 1000);
		handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10 * 1000);

		// An empty remark falls back to the product's default name for the title.
		if (StringUtils.isEmpty(mXpgWifiDevice.getRemark())) {
			tvTitle_name.setText(MyApplication.getDefaultProductName(mXpgWifiDevice));
		} else {
			tvTitle_name.setText(mXpgWifiDevice.getRemark());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivMenu:
			finish();
			break;
		case R.id.ib_test:
			// Each tap writes Test as true; nothing here writes it back to false.
			mCenter.cWrite(mXpgWifiDevice, "Test", true);
			break;
		case R.id.tv_bianji:
			Intent intent = new Intent(DeviceControlActivity_GD13.this, DeviceInfoActivity.class);
			intent.putExtra("GizWifiDevice", mXpgWifiDevice);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * With a threshold of 60, a density of 30 gives a green wave at level 0.5 with amplitude 6. A
	 * density of 80 gives a full red wave and starts the ring animation. A density of 0 gives
	 * level 0 with amplitude 1. A density equal to the threshold counts as not exceeded.
	 */
	public void updateWaveView(String gasDensity, String threshold) {
		// 还没检测或参数不全
		if (gasDensity == null || threshold == null)
			return;
		// 强转为int类型
		int gd = Integer.parseInt(gasDensity);
		int ts = Integer.parseInt(threshold);
		// 振幅
		if (gd == 0) {
			// 静水
			waveView.setAmplitude(1);
		} else {
			// 波动水
			waveView.setAmplitude(6);
		}
		// 水位
		if (gd > ts) {
			// 超过阈值
			waveView.setmWaterLevel(1f);
			waveView.setWaveColor(Color.RED);
			// 开启动画
			startMyAnimation();
		} else {
			// 没超
			waveView.setmWaterLevel((gd * 1.0f) / ts);
			waveView.setWaveColor(Color.GREEN);
			// 取消动画
			cancelMyAnimation();
		}
		// 当前浓度值
		waveView.setWaveViewText("", gasDensity);
	}

	/**
	 * 开关及测试更新
	 */
	protected void updateTB(boolean test, boolean relay) {
		// 断电装置
		isUpdatingRelay = true;
		// The flag is raised around setChecked so the change listener does not write this
		// device-reported state back as a Relay command.
		cb_relay.setChecked(relay);
		isUpdatingRelay = false;
	}

	private void startMyAnimation() {
		rl_ring.setVisibility(View.VISIBLE);
		// The ring is made visible and animated only while the density exceeds the threshold;
		// cancelMyAnimation hides it again.
		iv_ring1.startAnimation(AnimationControl.stratAnimation_configWifi());
	}

	private void cancelMyAnimation() {
		rl_ring.setVisibility(View.GONE);
		iv_ring1.clearAnimation();
	}

	/**
	 * 密码弹窗
	 */
	protected void checkPwd() {
		// The dialog appears only when the device password is neither "123456" nor the one saved
		// for this did. Confirming saves the entered text as this did's password. A dialog that is
		// already showing is left alone rather than rebuilt.
		final String did = mXpgWifiDevice.getDid();
		String pwd_fromDb = setmanager.getDevicePwd(did);

		// 密码不对
		if (!mDevicePasswrod.equals("123456") && !mDevicePasswrod.equals(pwd_fromDb)) {
			// 弹窗存在并且已经显示
			if (pwdDialog != null && pwdDialog.isShowing())
				return;
			// 显示弹窗
			pwdDialog = DialogUtils.getCheckPwdDialog(this, mDevicePasswrod, new DidDialog() {

				@Override
				public void didConfirm(String editString, DialogInterface dialog) {
					// 保存到数据库
					setmanager.setDevicePwd(did, editString);
				}
			}, 6);
			DialogUtils.showDialog(this, pwdDialog);
		}
	}

	/**
	 * @param device
	 *            当前设备
	 * @param map
	 *            设备上报的数据
	 */
	@Override
	public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> map) {
		// 没监听或数据空，返回
		if (isStop || map.isEmpty())
			return;
		// Reports from any other device are ignored; the did comparison ignores case.
		if (!device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid()))
			return;
		// 监听到数据
		statuMap.clear();
		// The map is cleared first so keys missing from this report do not keep values from an
		// earlier one.
		statuMap.putAll(map);
		if (handler != null) {
			// The first report closes the loading dialog and stops the retry queries and the
			// timeout.
			DialogUtils.dismissDialog(progressDialogRefreshing);
			// 查询设备状态
			handler.removeMessages(handler_key.GET_STATUE.ordinal());
			// 设备状态查询超时
			handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
			// 发送给主线程
			handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());

			LogUtils.i("TAG_GD13", "主控收到数据");
		} else {
			LogUtils.i("TAG_GD13", "主控 handler = null 收到数据");
		}
	}
}
