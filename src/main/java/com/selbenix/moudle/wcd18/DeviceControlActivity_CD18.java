/*
 * Runs the control screen for one device: it shows the reported CO density on a wave view,
 * switches a fan, triggers a test alarm and asks for a password when the reported one is not
 * accepted. refreshMainControl runs on every resume; it attaches the listener, requests status,
 * and queues retries at 2, 4 and 7 seconds plus a timeout at 10 seconds. didReceiveData keeps only
 * reports for this device while the screen is started, copies them into statuMap, cancels the
 * pending retries and posts RECEIVED. The RECEIVED case reads Password, CODensity and FanSwitch in
 * that order, so an empty password or a failed parse stops the later updates.
 */
package com.selbenix.moudle.wcd18;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.animation.AnimationControl;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.LogUtils;
import com.utils.ScreenUtils;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceControlActivity_CD18 extends BaseActivity implements View.OnClickListener {
    /**
     * The last reported fan state; a click writes its negation, so the toggle relies on a report
     * having arrived.
     */
    private boolean fanOnOff;
    private TextView tvTitle_name;
    /**
     * A byte counter of retry queries that is only logged; after 127 the increment wraps to -128.
     */
    private byte time;
    private CheckBox cb_fan;
    /**
     * True between onStop and onStart, so reports are dropped while the screen is not visible.
     */
    private boolean isStop;
    /**
     * The password decoded from the latest report, which checkPwd compares.
     */
    private String mDevicePasswrod;
    private WaveView waveView;
    private AlertDialog pwdDialog;
    private ProgressDialog progressDialogRefreshing;
    private GizWifiDevice mXpgWifiDevice;
    private ImageView iv_fun, iv_alarm, iv_ring1;
    private RelativeLayout rl_ring;
    private ObjectAnimator funAnimator;
    private AnimationDrawable drawable;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is a handler_key ordinal, so only the three enum values can be posted here.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                    try {
                        mDevicePasswrod = CmdCenter.decodeArray2String(
                                (byte[]) statuMap.get("Password"));
                        // A report without a password returns here and leaves the density and fan
                        // views unchanged.
                        if (StringUtils.isEmpty(mDevicePasswrod)) {
                            return;
                        }
                        checkPwd();
                        // A missing CODensity becomes the text null, which makes parseInt throw,
                        // and the catch then skips the fan update as well.
                        String str = String.valueOf(statuMap.get("CODensity"));
                        updateWaveView(str);
                        // The value is unboxed directly, so a report without FanSwitch throws and
                        // is caught below.
                        fanOnOff = (Boolean) statuMap.get("FanSwitch");
                        cb_fan.setBackgroundResource(
                                fanOnOff ? R.drawable.icon_socket_on : R.drawable.icon_socket_off);
                        if (fanOnOff) {
                            // Prevents each report from restarting a rotation that is already
                            // running.
                            if (!funAnimator.isRunning()) {
                                funAnimator.start();
                            }
                        } else {
                            funAnimator.end();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_STATUE:
                    if (mXpgWifiDevice != null) {
                        // Each retry requests the full status again, and the first report received
                        // removes the retries still queued.
                        LogUtils.i("TAG_DeviceControl", "延时获取数据次数" + (int) ++time);
                        mCenter.cGetStatus(mXpgWifiDevice);
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    // Also closes the password dialog, since the wait for data has ended without a
                    // report.
                    DialogUtils.dismissDialog(progressDialogRefreshing, pwdDialog);
                    ToastUtils.showShort(DeviceControlActivity_CD18.this, R.string.no_data_response);
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_cd18);
        ScreenUtils.initTranslucentState(this);
        // This may be null, in which case refreshMainControl does nothing.
        mXpgWifiDevice = getIntent().getParcelableExtra(GizWifiDevice.class.getSimpleName());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
    }

    private void initView() {
        ImageView ivMenu = (ImageView) findViewById(R.id.ivMenu);
        ImageView tv_bianji = (ImageView) findViewById(R.id.tv_bianji);
        ivMenu.setOnClickListener(this);
        tv_bianji.setOnClickListener(this);
        tvTitle_name = (TextView) findViewById(R.id.tvTitle_name);
        cb_fan = (CheckBox) findViewById(R.id.cb_fan);
        progressDialogRefreshing = new ProgressDialog(this);
        progressDialogRefreshing.setMessage(getResources().getString(R.string.loging));

        waveView = (WaveView) findViewById(R.id.wave_view);
        waveView.setDefaultText("");
        waveView.setTextUnit("");
        waveView.setDangerWaterPercent(999, 100);
        ImageButton ib_test = (ImageButton) findViewById(R.id.ib_test);
        ib_test.setOnClickListener(this);
        cb_fan.setOnClickListener(this);
        rl_ring = (RelativeLayout) findViewById(R.id.rl_ring);
        iv_ring1 = (ImageView) findViewById(R.id.iv_wave1);
        iv_alarm = (ImageView) findViewById(R.id.iv_alarm);
        iv_fun = (ImageView) findViewById(R.id.iv_fun);
        // This animator is started on fan-on reports and ended on fan-off reports and in onStop.
        funAnimator = AnimationControl.startViewRoateAnimator(iv_fun);
        iv_alarm.setImageResource(R.drawable.anim_frame_alarm);
        // The frame animation that startAlarm plays and onStop stops.
        drawable = (AnimationDrawable) iv_alarm.getDrawable();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Status is requested again on every resume, including the return from DeviceInfoActivity.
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
        if (drawable != null) {
            drawable.stop();
        }
        funAnimator.end();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelMyAnimation();
        DialogUtils.dismissDialog(progressDialogRefreshing, pwdDialog);
        handler.removeCallbacksAndMessages(null);
        mXpgWifiDevice.setSubscribe(false);
        mXpgWifiDevice.setListener(null);
    }

    /**
     * 刷新主控界面
     */
    private void refreshMainControl() {
        if (mXpgWifiDevice == null) {
            return;
        }
        mXpgWifiDevice.setListener(deviceListener);
        mCenter.cGetStatus(mXpgWifiDevice);
        // Closes any open password dialog; checkPwd opens a new one if the next report still fails
        // the check.
        DialogUtils.dismissDialog(pwdDialog);
        DialogUtils.showDialog(this, progressDialogRefreshing);
        // The first report cancels these retries and the timeout in didReceiveData.
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
        // An empty remark falls back to the product's default name.
        if (StringUtils.isEmpty(mXpgWifiDevice.getRemark())) {
            tvTitle_name.setText(MyApplication.getDefaultProductName(mXpgWifiDevice));
        } else {
            tvTitle_name.setText(mXpgWifiDevice.getRemark());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cb_fan:
                // Sends the opposite of the last reported state, and the check box background
                // follows the next report that carries FanSwitch.
                mCenter.cWrite(mXpgWifiDevice, "FanSwitch", !fanOnOff);
                break;
            case R.id.ivMenu:
                finish();
                break;
            case R.id.tv_bianji:
                // 设备配置
                Intent intent = new Intent(this, DeviceInfoActivity.class);
                intent.putExtra(GizWifiDevice.class.getSimpleName(), mXpgWifiDevice);
                startActivity(intent);
                break;
            case R.id.ib_test:
                mCenter.cWrite(mXpgWifiDevice, "Test", true);
                // The alarm animation starts locally without waiting for any reply from the
                // device.
                startAlarm();
                break;
        }
    }

    /**
     * 更新波形图
     */
    public void updateWaveView(String value) {
        if (value != null) {
            // Non-numeric text throws NumberFormatException, which the RECEIVED case catches.
            int value_int = Integer.parseInt(value);
            waveView.setCurrentWaterPercent(999, value_int);
        }
    }

    private void startAlarm() {
        drawable.start();
        // Stops the alarm frames after (long) 81 * 100 / 3 = 8100 / 3 = 2700 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                drawable.stop();
            }
        }, (long) 81 * 100 / 3);
    }

    private void startMyAnimation() {
        rl_ring.setVisibility(View.VISIBLE);
        iv_ring1.startAnimation(AnimationControl.stratAnimation_configWifi());
    }

    /**
     * Hides the ring layout and clears its animation, and is called from onDestroy.
     */
    private void cancelMyAnimation() {
        rl_ring.setVisibility(View.GONE);
        iv_ring1.clearAnimation();
    }

    /**
     * 校验设备密码
     */
    protected void checkPwd() {
        final String did = mXpgWifiDevice.getDid();
        final String did_pwd = setmanager.getDevicePwd(did);
        LogUtils.i("huyu", "checkPwd");
        // The literal 123456 or the password saved for this did is accepted, and any other value
        // opens the check dialog.
        if (!mDevicePasswrod.equals("123456") && !mDevicePasswrod.equals(did_pwd)) {
            // Prevents a new dialog from being stacked on every report while one is already
            // showing.
            if (pwdDialog == null || !pwdDialog.isShowing()) {
                DidDialog didDialog = new DidDialog() {
                    @Override
                    public void didConfirm(String pwd, DialogInterface dialog) {
                        // Saves the entered password under this did, where the next check reads it
                        // through setmanager.
                        setmanager.setDevicePwd(did, pwd);
                    }
                };
                pwdDialog = DialogUtils.getCheckPwdDialog(this, mDevicePasswrod, didDialog, 6);
                DialogUtils.showDialog(this, pwdDialog);
            }
        }
    }

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Reports that arrive while the screen is stopped are discarded, so after onStart the
        // screen waits for the request made on resume.
        if (isStop || dataMap.isEmpty()) {
            return;
        }
        String did = device.getDid();
        if (did.equalsIgnoreCase(mXpgWifiDevice.getDid())) {
            statuMap.clear();
            statuMap.putAll(dataMap);
            if (handler != null) {
                DialogUtils.dismissDialog(progressDialogRefreshing);
                // Data has arrived, so the pending retries and timeout are cancelled before
                // RECEIVED is posted.
                handler.removeMessages(handler_key.GET_STATUE.ordinal());
                handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
                handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
                LogUtils.i("TAG_GD16", "主控收到数据");
            } else {
                LogUtils.i("TAG_GD16", "主控 handler = null 收到数据");
            }
        }
    }

    // 定义一个枚举用做不同的消息识别
    private enum handler_key {
        RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT
    }
}
