/*
 * Lets the user switch ten kinds of push notification for one device. The settings are kept as a
 * 16-character string of '0' and '1' in sb_push, which mirrors the device's PushSwitch data point.
 * On create, the screen binds the listener, queries status, and queues retries at 2, 4 and 7
 * seconds plus a failure notice at 10 seconds. A matching reply is copied into statuMap, and the
 * handler sets each toggle from one character position. Each click flips that position and writes
 * the whole string back through mCenter.
 */
package com.selbenix.moudle.wcd18;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 推送设置界面
 */

public class PushSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 报警推送
     */
    private ToggleButton tb_push_alarm;
    /**
     * 故障推送
     */
    private ToggleButton tb_push_fault;
    /**
     * 市电上电推送
     */
    private ToggleButton tb_push_power_on;
    /**
     * 市电断电推送
     */
    private ToggleButton tb_push_power_off;
    /**
     * 对讲机功放
     */
    private ToggleButton tb_push_fun_on;
    /**
     * 对讲机断电
     */
    private ToggleButton tb_push_fun_off;
    /**
     * 电输出过载
     */
    private ToggleButton tb_push_dc_on;
    /**
     * 电输出过载恢复
     */
    private ToggleButton tb_push_dc_off;
    /**
     * 低电报警
     */
    private ToggleButton tb_push_low_battery;
    /**
     * 巡检推送
     */
    private ToggleButton tb_push_test;
    /**
     * GizWifiDevice设备
     */
    private GizWifiDevice mXpgWifiDevice;
    /**
     * 加载dialog
     */
    private ProgressDialog pDialog;
    /**
     * 重复获取状态
     */
    private byte time;
    /**
     * 推送信息
     */
    private StringBuilder sb_push = new StringBuilder("1111111111111111");

    /**
     * Views and the loading dialog are built before the device check. Without a device, the method
     * returns before the status query and before any toggle gets its click listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_set_wcd18);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tb_push_alarm = (ToggleButton) findViewById(R.id.tb_push_alarm);
        tb_push_fault = (ToggleButton) findViewById(R.id.tb_push_fault);
        tb_push_power_on = (ToggleButton) findViewById(R.id.tb_push_power_on);
        tb_push_power_off = (ToggleButton) findViewById(R.id.tb_push_power_off);
        tb_push_fun_on = (ToggleButton) findViewById(R.id.tb_push_fun_on);
        tb_push_fun_off = (ToggleButton) findViewById(R.id.tb_push_fun_off);
        tb_push_dc_on = (ToggleButton) findViewById(R.id.tb_push_dc_on);
        tb_push_dc_off = (ToggleButton) findViewById(R.id.tb_push_dc_off);
        tb_push_low_battery = (ToggleButton) findViewById(R.id.tb_push_low_battery);
        tb_push_test = (ToggleButton) findViewById(R.id.tb_push_test);

        pDialog = new ProgressDialog(PushSetActivity.this);
        pDialog.setMessage(getResources().getString(R.string.loging));

        // 获取传递过来的信息
        Intent intent = getIntent();
        if (intent != null) {
            // The device arrives under "currentDevice", the key the push and ringtone intents in
            // DeviceInfoActivity use.
            mXpgWifiDevice = intent.getParcelableExtra("currentDevice");
        }
        if (mXpgWifiDevice == null) return;
        initParam();

        tb_push_alarm.setOnClickListener(this);
        tb_push_fault.setOnClickListener(this);
        tb_push_power_on.setOnClickListener(this);
        tb_push_power_off.setOnClickListener(this);
        tb_push_dc_on.setOnClickListener(this);
        tb_push_dc_off.setOnClickListener(this);
        tb_push_fun_on.setOnClickListener(this);
        tb_push_fun_off.setOnClickListener(this);
        tb_push_test.setOnClickListener(this);
        tb_push_low_battery.setOnClickListener(this);

    }

    /**
     * 初始化参数
     */
    private void initParam() {
        if (null == mXpgWifiDevice) {
            Toast.makeText(this, getResources().getString(R.string.xpgDevice_is_null), Toast.LENGTH_SHORT).show();
            return;
        }

        // 为设备添加监听器
        mXpgWifiDevice.setListener(deviceListener);
        // 间隔发送查询指令
        mCenter.cGetStatus(mXpgWifiDevice);

        // Unlike the info screen, this query round runs once per creation, not on every resume.
        // Each GET_STATU re-sends the query, and the 10-second failure message hides the dialog
        // with a toast unless a reply removes it first.
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU_FAILED.ordinal(), 10000);
        pDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all pending messages stops retries after the screen closes.
        DialogUtils.dismissDialog(pDialog);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void didReceiveData(GizWifiDevice device,
                               ConcurrentHashMap<String, Object> dataMap) {
        // Unlike the info screen, there is no pause check here, so replies are applied even while
        // paused.
        if (dataMap.isEmpty()) return;

        // The device id is matched ignoring case; statuMap is replaced, not merged, and rendering
        // is left to the handler.
        if (device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
            //刷新界面
            statuMap.clear();
            statuMap.putAll(dataMap);
            handler.sendEmptyMessage(Handler_key.RECEIVED.ordinal());
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                    DialogUtils.dismissDialog(pDialog);

                    // An empty map leaves the retries and the failure notice queued, so querying
                    // goes on.
                    if (statuMap == null || statuMap.size() <= 0) {
                        return;
                    }
                    handler.removeMessages(Handler_key.GET_STATU_FAILED.ordinal());
                    handler.removeMessages(Handler_key.GET_STATU.ordinal());

                    try {
                        // A value shorter than 16 bits throws here, before sb_push is touched.
                        String push = ByteUtils.h2b(CmdCenter.decodeArray2String((byte[]) statuMap.get("PushSwitch"))).substring(0, 16);
                        sb_push.delete(0, sb_push.length());
                        sb_push.append(push);
                        // Positions count from the left, so index 15 is the last character. The
                        // mapping is alarm 15, fault 14, low battery 13, power on 12, power off
                        // 11, dc on 10, dc off 9, test 8, fun on 7, fun off 6. Positions 0 to 5
                        // belong to no toggle and are written back as last read; for example,
                        // "1111111111111110" unchecks only the alarm toggle.
                        tb_push_alarm.setChecked(sb_push.charAt(15) == '1');
                        tb_push_fault.setChecked(sb_push.charAt(14) == '1');
                        tb_push_low_battery.setChecked(sb_push.charAt(13) == '1');
                        tb_push_power_on.setChecked(sb_push.charAt(12) == '1');
                        tb_push_power_off.setChecked(sb_push.charAt(11) == '1');
                        tb_push_dc_on.setChecked(sb_push.charAt(10) == '1');
                        tb_push_dc_off.setChecked(sb_push.charAt(9) == '1');
                        tb_push_test.setChecked(sb_push.charAt(8) == '1');
                        tb_push_fun_on.setChecked(sb_push.charAt(7) == '1');
                        tb_push_fun_off.setChecked(sb_push.charAt(6) == '1');
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case GET_STATU:
                    // time counts retries for this log line only.
                    Log.i("TAG_PowerAlarmActivity", "延时获取数据次数" + ++time);
                    // 间隔发送查询指令
                    mCenter.cGetStatus(mXpgWifiDevice);
                    break;
                case GET_STATU_FAILED:
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(PushSetActivity.this, R.string.no_data_response);
                    break;
            }

        }
    };

    /**
     * Message codes are these ordinals, and handleMessage looks them up with values()[msg.what],
     * so only these codes may be posted.
     */
    private enum Handler_key {
        GET_STATU,
        GET_STATU_FAILED,
        RECEIVED
    }

    /**
     * Each case writes the string with the clicked position updated, and the line after the switch
     * then sends the current sb_push again. Before the first reply, sb_push still holds sixteen
     * '1's, so the other positions go out as on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_push_alarm:
                mCenter.cWrite(mXpgWifiDevice, "PushSwitch", genPushString(15, tb_push_alarm.isChecked()));
                break;
            case R.id.tb_push_dc_off:
                mCenter.cWrite(mXpgWifiDevice, "PushSwitch", genPushString(9, tb_push_dc_off.isChecked()));
                break;
            case R.id.tb_push_dc_on:
                mCenter.cWrite(mXpgWifiDevice, "PushSwitch", genPushString(10, tb_push_dc_on.isChecked()));
                break;
            case R.id.tb_push_fault:
                mCenter.cWrite(mXpgWifiDevice, "PushSwitch", genPushString(14, tb_push_fault.isChecked()));
                break;
            case R.id.tb_push_fun_off:
                mCenter.cWrite(mXpgWifiDevice, "PushSwitch", genPushString(6, tb_push_fun_off.isChecked()));
                break;
            case R.id.tb_push_fun_on:
                mCenter.cWrite(mXpgWifiDevice, "PushSwitch", genPushString(7, tb_push_fun_on.isChecked()));
                break;
            case R.id.tb_push_low_battery:
                mCenter.cWrite(mXpgWifiDevice, "PushSwitch", genPushString(13, tb_push_low_battery.isChecked()));
                break;
            case R.id.tb_push_power_off:
                mCenter.cWrite(mXpgWifiDevice, "PushSwitch", genPushString(11, tb_push_power_off.isChecked()));
                break;
            case R.id.tb_push_power_on:
                mCenter.cWrite(mXpgWifiDevice, "PushSwitch", genPushString(12, tb_push_power_on.isChecked()));
                break;
            case R.id.tb_push_test:
                mCenter.cWrite(mXpgWifiDevice, "PushSwitch", genPushString(8, tb_push_test.isChecked()));
                break;
        }
        mCenter.cWrite(mXpgWifiDevice, "PushSwitch", ByteUtils.HexString2Bytes(ByteUtils.b2h(sb_push.toString())));
    }

    /**
     * 给推送明细拼接字符串
     *
     * @param bit 位置
     */
    private byte[] genPushString(int bit, boolean checked) {
        // sb_push is changed in place, so the new value persists for later clicks and for the
        // write after the switch. bit is a character index from 0 to 15; for example, with all
        // ones, bit 9 unchecked gives "1111111110111111", which b2h and HexString2Bytes then turn
        // into the bytes written.
        if (checked) {
            sb_push.replace(bit, bit + 1, "1");
        } else {
            sb_push.replace(bit, bit + 1, "0");
        }
        return ByteUtils.HexString2Bytes(ByteUtils.b2h(sb_push.toString()));
    }

}
