/*
 * Screen for a device's alarm options, where the device arrives as the Intent extra
 * "GizWifiDevice". On resume it asks the device for its status several times until data arrives or
 * a timeout fires. Incoming data fills statuMap and is turned into the push toggle and two delay
 * values on the handler. Picking a delay or toggling push sends the new value through
 * mCenter.cWrite, and two rows open the timing and sensor screens with the same device.
 */
package com.selbenix.moudle.wm522.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gyf.barlibrary.ImmersionBar;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

public class AlarmSettingsActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private ToggleButton tb_app_push;

    private TextView tv_delay_arm, tv_delay_alarm;
    /**
     * Strings "0" to "255", so the index of an entry equals its numeric value. The stored delays
     * can therefore serve directly as the picker's initial index, and the picked string always
     * parses as an int.
     */
    private String[] delayTimes;
    private int delayArm, delayAlarm;
    private Dialog delayDialog;
    private GizWifiDevice mXpgWifiDevice;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_settings_wm522);
        ImmersionBar.with(this).statusBarColor(R.color.bg_wm522).fitsSystemWindows(true).init();
        mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
        delayTimes = new String[256];
        for (int idx = 0; idx < delayTimes.length; idx++) {
            delayTimes[idx] = "" + idx;
        }

        initViews();

    }

    private void initViews() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        RelativeLayout rl_timing_settings = (RelativeLayout) findViewById(R.id.rl_timing_settings);

        RelativeLayout rl_sensor_settings = (RelativeLayout) findViewById(R.id.rl_sensor_settings);

        tb_app_push = (ToggleButton) findViewById(R.id.tb_app_push);
        RelativeLayout rl_delay_arm = (RelativeLayout) findViewById(R.id.rl_delay_arm);
        RelativeLayout rl_delay_alarm = (RelativeLayout) findViewById(R.id.rl_delay_alarm);

        tv_delay_arm = (TextView) findViewById(R.id.tv_delay_arm);
        tv_delay_alarm = (TextView) findViewById(R.id.tv_delay_alarm);

        iv_back.setOnClickListener(this);
        rl_timing_settings.setOnClickListener(this);
        rl_sensor_settings.setOnClickListener(this);
        rl_delay_arm.setOnClickListener(this);
        rl_delay_alarm.setOnClickListener(this);

        tb_app_push.setOnCheckedChangeListener(this);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_timing_settings:
                Intent intent = new Intent(this, TimingActivity.class);
                // The timing screen reads the device under "currentDevice", while the sensor
                // screen uses "GizWifiDevice".
                intent.putExtra("currentDevice", mXpgWifiDevice);
                startActivity(intent);
                break;
            case R.id.rl_sensor_settings:
                intent = new Intent(this, SensorActivity.class);
                intent.putExtra("GizWifiDevice", mXpgWifiDevice);
                startActivity(intent);
                break;

            case R.id.rl_delay_alarm:
                delayDialog = DialogUtils.getStringPickerDialog(this, getString(R.string.yanshi_baojing_time),
                        delayTimes, delayAlarm, new DialogUtils.Did() {
                            @Override
                            public void didConfirm(String result) {
                                // The label and the local value are not changed here; they update
                                // only when the device reports back through UPDATE_UI.
                                mCenter.cWrite(mXpgWifiDevice, "AlarmDelay", Integer.parseInt(result));
                            }
                        });
                delayDialog.show();
                break;
            case R.id.rl_delay_arm:
                delayDialog = DialogUtils.getStringPickerDialog(this, getString(R.string.yanshi_bufang_time),
                        delayTimes, delayArm, new DialogUtils.Did() {
                            @Override
                            public void didConfirm(String result) {
                                mCenter.cWrite(mXpgWifiDevice, "DelayArm", Integer.parseInt(result));
                            }
                        });
                delayDialog.show();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // setChecked called from UPDATE_UI also fires this listener. Checking isPressed lets only
        // a real tap send APPPush, so applying the device's own state never writes it back.
        if (!buttonView.isPressed()) {
            return;
        }
        mCenter.cWrite(mXpgWifiDevice, "APPPush", isChecked);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mXpgWifiDevice) {
            mXpgWifiDevice.setListener(deviceListener);
            DialogUtils.showDialog(this, pDialog);
            // Status is requested at 0, 2, 4 and 7 seconds, with a timeout at 10 seconds.
            // UPDATE_UI cancels whatever is still queued once data arrives, and each resume queues
            // a new set.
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
        DialogUtils.dismissDialog(pDialog, delayDialog);
        // Removes every pending poll and timeout, so no handler code runs against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Each constant's ordinal is used as Message.what and read back through values(), so sender
     * and handler stay in step even if the constants are reordered.
     */
    private enum Handler_key {
        UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
    }

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {

        // Only non-empty updates from the device shown here are kept; the whole map is replaced,
        // and the UI work is handed to the handler, which runs on the thread that created the
        // activity.
        if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
            statuMap.clear();
            statuMap.putAll(dataMap);
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }

    private Handler handler = new Handler() {

        @Override

        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case UPDATE_UI:
                    DialogUtils.dismissDialog(pDialog);
                    if (statuMap != null && statuMap.size() > 0) {
                        handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                        handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                        try {
                            // A missing or non-Boolean APPPush throws at this point, and the catch
                            // then skips the delay fields as well. A missing delay key becomes the
                            // string "null" and fails in parseInt in the same way.
                            tb_app_push.setChecked((Boolean) statuMap.get("APPPush"));

                            // Prefixing "" turns whatever numeric type the map holds into a string
                            // before parsing it.
                            delayArm = Integer.parseInt("" + statuMap.get("DelayArm"));
                            delayAlarm = Integer.parseInt("" + statuMap.get("AlarmDelay"));
                            tv_delay_alarm.setText("" + delayAlarm);
                            tv_delay_arm.setText("" + delayArm);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case GET_STATUE:
                    if (mXpgWifiDevice != null) {
                        mCenter.cGetStatus(mXpgWifiDevice);
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    // Reached only if no UPDATE_UI with data has removed it within 10 seconds.
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(AlarmSettingsActivity.this, R.string.no_data_response);
                    break;
                default:
                    break;
            }
        }

    };

}
