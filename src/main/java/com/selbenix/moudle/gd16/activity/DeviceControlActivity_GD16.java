/*
 * Shows and controls one Gizwits Wi-Fi device that is passed in the launching intent. On resume it
 * attaches a listener, asks the device for its status and retries on a timer until data arrives or
 * a timeout fires. didReceiveData copies a matching report into statuMap and posts RECEIVED to the
 * handler. The handler checks the device password, draws gas density and threshold on the WaveView
 * and paints the valve and fan buttons. Button taps write single data points back through mCenter,
 * and the screen only changes when the device reports its new state.
 */
package com.selbenix.moudle.gd16.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.animation.AnimationControl;
import com.selbenix.moudle.gd16.customView.WaveView;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.LogUtils;
import com.utils.ScreenUtils;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceControlActivity_GD16 extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the "GizWifiDevice" intent extra; when it is null, refreshMainControl returns
     * before any request is made.
     */
    private GizWifiDevice mXpgWifiDevice;
    private TextView tvTitle_name;
    private ImageView ivMenu;
    private ImageView tv_bianji;
    private CheckBox cb_valve;
    private CheckBox cb_fan;
    private ProgressDialog progressDialogRefreshing;
    private AlertDialog pwdDialog;
    private WaveView waveView;
    /**
     * Last valve and fan states reported by the device, used to compute the value a tap writes.
     */
    private boolean valveOnOff;
    private boolean fanOnOff;
    /**
     * Counts delayed status requests for logging only; nothing here resets it, so it keeps
     * counting across resumes.
     */
    private byte time;
    /**
     * Set by onStart and onStop; while true, didReceiveData drops incoming reports.
     */
    private boolean isStop;
    private String mDevicePasswrod;
    private RelativeLayout rl_ring;
    private ImageView iv_ring1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_gd16);
        ScreenUtils.initTranslucentState(this);
        mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();

    }

    private void initView() {
        ivMenu = (ImageView) findViewById(R.id.ivMenu);
        tv_bianji = (ImageView) findViewById(R.id.tv_bianji);
        ivMenu.setOnClickListener(this);
        tv_bianji.setOnClickListener(this);
        tvTitle_name = (TextView) findViewById(R.id.tvTitle_name);
        cb_valve = (CheckBox) findViewById(R.id.cb_valve);
        cb_fan = (CheckBox) findViewById(R.id.cb_fan);
        progressDialogRefreshing = new ProgressDialog(this);
        progressDialogRefreshing.setMessage(getResources().getString(
                R.string.loging));
        waveView = (WaveView) findViewById(R.id.wave_view);
        waveView.setDefaultText("");
        findViewById(R.id.ib_test).setOnClickListener(this);
        cb_valve.setOnClickListener(this);
        cb_fan.setOnClickListener(this);

        rl_ring = (RelativeLayout) findViewById(R.id.rl_ring);
        iv_ring1 = (ImageView) findViewById(R.id.iv_wave1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so each return sends a fresh status request and
        // restarts the whole retry schedule.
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
        cancelMyAnimation();
        DialogUtils.dismissDialog(progressDialogRefreshing, pwdDialog);
        // Drops pending retries and timeouts so none of them fire after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        mXpgWifiDevice.setSubscribe(false);
        mXpgWifiDevice.setListener(null);
    }

    private void refreshMainControl() {
        if (mXpgWifiDevice == null) return;
        // The listener is set before the request so the reply reaches didReceiveData.
        mXpgWifiDevice.setListener(deviceListener);
        mCenter.cGetStatus(mXpgWifiDevice);
        DialogUtils.dismissDialog(pwdDialog);
        DialogUtils.showDialog(this, progressDialogRefreshing);
        // re-request the status a few times, then report a timeout
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7000);
        // Timeline: a request goes out at 0 s and again at 2, 4 and 7 s, and the timeout fires at
        // 10 s; didReceiveData cancels whichever of these are still pending.
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
        // Uses the device's remark as the title when it has one, otherwise the default product
        // name.
        if (StringUtils.isEmpty(mXpgWifiDevice.getRemark())) {
            tvTitle_name.setText(MyApplication.getDefaultProductName(mXpgWifiDevice));
        } else {
            tvTitle_name.setText(mXpgWifiDevice.getRemark());
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what carries a handler_key ordinal, so any message whose what is outside the
            // enum's range would throw here.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                    try {
                        // An empty password returns early, so the readings and switch states of
                        // that report are not shown.
                        mDevicePasswrod = CmdCenter.decodeArray2String((byte[]) statuMap.get("Password"));
                        if (StringUtils.isEmpty(mDevicePasswrod)) {
                            return;
                        }
                        checkPwd();
                        // String concatenation turns each value into text for updateWaveView; a
                        // non-numeric value throws NumberFormatException and ends in the toast
                        // below.
                        String gasDensity = statuMap.get("GasDensity") + "";
                        String threshold = statuMap.get("Threshold") + "";
                        updateWaveView(gasDensity, threshold);
                        // The cast unboxes directly, so a missing or non-boolean ValveSwitch
                        // throws and is caught below.
                        valveOnOff = (boolean) statuMap.get("ValveSwitch");
                        cb_valve.setBackgroundResource(valveOnOff ? R.drawable.icon_socket_on : R.drawable.icon_socket_off);

                        fanOnOff = (boolean) statuMap.get("FanSwitch");
                        cb_fan.setBackgroundResource(fanOnOff ? R.drawable.icon_socket_on : R.drawable.icon_socket_off);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showShort(DeviceControlActivity_GD16.this,
                                R.string.no_data_response);
                    }
                    break;
                case GET_STATUE:
                    if (mXpgWifiDevice != null) {
                        LogUtils.i("TAG_DeviceControl", "延时获取数据次数" + (++time));
                        mCenter.cGetStatus(mXpgWifiDevice);
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    // Closes both the refresh and password dialogs before reporting that no data
                    // came back.
                    DialogUtils.dismissDialog(progressDialogRefreshing,
                            pwdDialog);
                    ToastUtils.showShort(DeviceControlActivity_GD16.this,
                            R.string.no_data_response);
                    break;
                default:
                    break;
            }
        }
    };

    private enum handler_key {
        RECEIVED,
        GET_STATUE,
        GET_STATUE_TIMEOUT,
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMenu:
                finish();
                break;
            case R.id.tv_bianji:
                Intent intent = new Intent(DeviceControlActivity_GD16.this, DeviceInfoActivity.class);
                intent.putExtra("GizWifiDevice", mXpgWifiDevice);
                startActivity(intent);
                break;
            case R.id.ib_test:
                mCenter.cWrite(mXpgWifiDevice, "Test", true);
                break;
            case R.id.cb_valve:
                // Writes the opposite of the last reported state; the background only flips when
                // the next report is handled in RECEIVED.
                mCenter.cWrite(mXpgWifiDevice, "ValveSwitch", !valveOnOff);
                break;
            case R.id.cb_fan:
                mCenter.cWrite(mXpgWifiDevice, "FanSwitch", !fanOnOff);
                break;
        }
    }

    /**
     * Both values are divided by 100 to give fractions; for example, threshold "60" and density
     * "35" give a danger level of 0.6 and a current level of 0.35.
     */
    public void updateWaveView(String gasDensity, String threshold) {
        if (gasDensity == null || threshold == null) {
            return;
        }
        int density = Integer.parseInt(gasDensity);
        int threshold1 = Integer.parseInt(threshold);
        waveView.setDangerWaterPercent(threshold1 / 100f);
        waveView.setCurrentWaterPercent(density / 100f);
    }

    private void startMyAnimation() {
        rl_ring.setVisibility(View.VISIBLE);

        iv_ring1.startAnimation(AnimationControl.stratAnimation_configWifi());
    }

    /**
     * Hides the ring and stops its animation; it is called from onDestroy.
     */
    private void cancelMyAnimation() {

        rl_ring.setVisibility(View.GONE);
        iv_ring1.clearAnimation();

    }


    /**
     * Skips the dialog when the device password equals "1234" or matches the locally stored
     * password for this did. Otherwise it shows a single password dialog, never a second one on
     * top of a showing one. A confirmed entry is saved per did and is compared on the next report.
     */
    protected void checkPwd() {
        final String did = mXpgWifiDevice.getDid();
        // Only the first four characters of the stored password are compared; if it is shorter,
        // substring throws, and inside RECEIVED that is caught and shown as the no-data toast.
        String localPwd = setmanager.getDevicePwd(did).substring(0, 4);
        LogUtils.i("pwd_check", "checkPwd");
        if (!mDevicePasswrod.equals("1234") && !mDevicePasswrod.equals(localPwd)) {
            if (pwdDialog == null || !pwdDialog.isShowing()) {
                pwdDialog = DialogUtils.getCheckPwdDialog(this,
                        mDevicePasswrod, new DidDialog() {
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
        // Reports that arrive while stopped are dropped, but the retries and timeout scheduled by
        // refreshMainControl keep running.
        if (isStop) return;
        // Ignores empty maps and reports from any device whose did differs, compared
        // case-insensitively.
        if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
            // Clearing before putAll keeps keys that are missing from the new report from carrying
            // over from the previous one.
            statuMap.clear();
            statuMap.putAll(dataMap);
            if (handler != null) {
                DialogUtils.dismissDialog(progressDialogRefreshing);
                // A report counts as success, so the pending retries and the timeout are cancelled
                // before the UI update is queued.
                handler.removeMessages(handler_key.GET_STATUE.ordinal());
                handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
                // The UI update is posted to the handler rather than done here, so the views
                // change on the thread that created the handler.
                handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
                LogUtils.i("TAG_GD16", "主控收到数据");
            } else {
                LogUtils.i("TAG_GD16", "主控 handler = null 收到数据");
            }
        }
    }
}
