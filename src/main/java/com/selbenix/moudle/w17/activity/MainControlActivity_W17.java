/*
 * Shows and controls one networked alarm device passed in as a GizWifiDevice extra. On each resume
 * it subscribes a listener, shows a progress dialog and asks for status on a schedule through a
 * Handler. didReceiveData copies each report into the shared status map and posts RECEIVED, and
 * the Handler then fills in the arm state, delays, alarm duration, battery and the admin-password
 * check. Taps on the radio buttons and rows either write commands to the device or open
 * sub-screens with the same device attached. onDestroy unsubscribes and nulls the Handler, which
 * later refreshes test before posting.
 */
package com.selbenix.moudle.w17.activity;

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
import android.widget.RadioButton;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.k5.device.PushSetActivity;
import com.selbenix.moudle.w18.activity.AlarmNumActivity;
import com.selbenix.moudle.w18.activity.AlarmSmsActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every tap goes through onClick, and every timed or cross-thread step goes through the Handler,
 * keyed by handler_key ordinals.
 */
public class MainControlActivity_W17 extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle_name;
    private RadioButton rb_arm;
    /**
     * Admin password read from the last status report; the empty initial value makes
     * checkAdminAndUserPwd return early until a report arrives.
     */
    private String netAdminPwd = "";
    private RadioButton rb_disarm;
    private RadioButton rb_stay;

    private GizWifiDevice currentDevice;
    private ProgressDialog pDialog;

    private TextView tv_power;
    private TextView tv_delay;
    private TextView tv_alarmTime;
    private TextView tv_delayAlarm;

    private LinearLayout ll_status;
    private LinearLayout ll_alarmNum;
    private LinearLayout ll_outlet;
    private LinearLayout ll_autoSwitch;
    private LinearLayout ll_autoArm;
    private LinearLayout ll_delay;
    private LinearLayout ll_ringTime;
    private LinearLayout ll_alarmTime;
    private LinearLayout ll_delayAlarm;

    /**
     * Last values decoded from the device; the picker dialogs open on them as their initial
     * selection.
     */
    private int delayArmtime;
    private int delayAlarmtime;
    private int alarmTime;
    private Dialog pickerDialog;
    /**
     * Picker choices: nums holds "0".."99" and alarmtime holds "0".."20", built in onCreate.
     */
    private String[] nums;
    private String[] alarmtime;
    private TextView tv_status_delay;
    /**
     * Seconds left in the on-screen countdown; COUNTDOWN lowers it by one per tick, and isCounting
     * is true while it is above zero.
     */
    private int delay;
    private boolean isCounting;
    private Dialog pwdDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_w17);
        ScreenUtils.initTranslucentState(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is missing, finish() only schedules the close, so the setup below still
            // runs with a null device; the click handlers that open sub-screens guard against
            // that.
            currentDevice = intent.getParcelableExtra("GizWifiDevice");
            if (currentDevice == null) {
                finish();
            }
        }
        initView();
        initEvents();
        // The index equals the shown number, so a picker selection such as index 12 maps back to
        // the string "12".
        nums = new String[100];
        alarmtime = new String[21];
        for (int j = 0; j < nums.length; j++) {
            nums[j] = j + "";
        }
        for (int j = 0; j < alarmtime.length; j++) {
            alarmtime[j] = j + "";
        }

    }

    private void initView() {
        ImageView ivMenu = (ImageView) findViewById(R.id.ivMenu);
        ImageView ivEdit = (ImageView) findViewById(R.id.tv_bianji);
        ivMenu.setOnClickListener(this);
        ivEdit.setOnClickListener(this);

        tvTitle_name = (TextView) findViewById(R.id.tvTitle_name);
        tv_power = (TextView) findViewById(R.id.tv_power);
        tv_delay = (TextView) findViewById(R.id.tv_delay);
        tv_alarmTime = (TextView) findViewById(R.id.tv_alarmTime);
        tv_delayAlarm = (TextView) findViewById(R.id.tv_delayAlarm);
        tv_status_delay = (TextView) findViewById(R.id.tv_status_delay);
        // Created here so refreshMainControl and the Handler can show and dismiss the same
        // instance.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loging));

        rb_arm = (RadioButton) findViewById(R.id.rb_arm);
        rb_disarm = (RadioButton) findViewById(R.id.rb_disarm);
        rb_stay = (RadioButton) findViewById(R.id.rb_stay);

        ll_status = (LinearLayout) findViewById(R.id.ll_status);
        ll_alarmNum = (LinearLayout) findViewById(R.id.ll_alarmNum);
        ll_outlet = (LinearLayout) findViewById(R.id.ll_outlet);
        ll_autoSwitch = (LinearLayout) findViewById(R.id.ll_autoSwitch);
        ll_autoArm = (LinearLayout) findViewById(R.id.ll_autoArm);
        ll_delay = (LinearLayout) findViewById(R.id.ll_delay);
        ll_ringTime = (LinearLayout) findViewById(R.id.ll_ringTime);
        ll_alarmTime = (LinearLayout) findViewById(R.id.ll_alarmTime);
        ll_delayAlarm = (LinearLayout) findViewById(R.id.ll_delayAlarm);

    }


    private void initEvents() {
        rb_arm.setOnClickListener(this);
        rb_disarm.setOnClickListener(this);
        rb_stay.setOnClickListener(this);

        ll_status.setOnClickListener(this);
        ll_alarmNum.setOnClickListener(this);
        ll_outlet.setOnClickListener(this);
        ll_autoSwitch.setOnClickListener(this);
        ll_autoArm.setOnClickListener(this);

        ll_delay.setOnClickListener(this);
        ll_ringTime.setOnClickListener(this);
        ll_alarmTime.setOnClickListener(this);
        ll_delayAlarm.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        refreshMainControl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs tied to this window are closed before the window goes away.
        DialogUtils.dismissDialog(pDialog, pwdDialog, pickerDialog);
        if (currentDevice != null) {
            currentDevice.setSubscribe(false);
            currentDevice.setListener(null);
        }

        // Pending status polls and the timeout are dropped, and the null Handler makes any later
        // refreshMainControl return at once.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    /**
     * Runs on every resume, so the listener is bound again after returning from a sub-screen.
     */
    private void refreshMainControl() {
        if (handler == null) {
            return;
        }
        if (currentDevice == null) {
            return;
        }
        if (deviceListener != null) {
            currentDevice.setListener(deviceListener);
            currentDevice.setSubscribe(true);
        }
        DialogUtils.showDialog(this, pDialog);
        // Polls at 0, 2, 4 and 7 seconds with a timeout at 10 seconds; the first RECEIVED with
        // data cancels both the remaining polls and the timeout.
        handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
        if (currentDevice != null) {
            // The user-set remark wins; the product name is shown only when the remark is empty.
            if (StringUtils.isEmpty(currentDevice.getRemark())) {
                tvTitle_name.setText(currentDevice.getProductName());
            } else {
                tvTitle_name.setText(currentDevice.getRemark());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMenu:
                this.finish();
                break;
            case R.id.tv_bianji:
                Intent intent = new Intent(this, DeviceInfoActivity.class);
                Bundle args = new Bundle();
                args.putParcelable("currentDevice", currentDevice);
                intent.putExtras(args);
                startActivity(intent);
                break;
            // Arm_Disarm codes sent here are 0 for rb_arm, 1 for rb_disarm and 2 for rb_stay,
            // matching how RECEIVED sets the buttons. The user's nickname bytes go along under
            // APPPetName.
            case R.id.rb_arm:
                try {
                    JSONObject jsonCmd = new JSONObject();
                    jsonCmd.put("Arm_Disarm", 0);
                    jsonCmd.put("APPPetName", setmanager.getUserNickName().getBytes());
                    mCenter.mWrite2(currentDevice, jsonCmd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.rb_disarm: {
                try {
                    JSONObject jsonCmd = new JSONObject();
                    jsonCmd.put("Arm_Disarm", 1);
                    jsonCmd.put("APPPetName", setmanager.getUserNickName().getBytes());
                    mCenter.mWrite2(currentDevice, jsonCmd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            case R.id.rb_stay:
                try {
                    JSONObject jsonCmd = new JSONObject();
                    jsonCmd.put("Arm_Disarm", 2);
                    jsonCmd.put("APPPetName", setmanager.getUserNickName().getBytes());
                    mCenter.mWrite2(currentDevice, jsonCmd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ll_alarmNum:
                if (currentDevice == null) {
                    return;
                }
                intent = new Intent(this, AlarmNumActivity.class);
                intent.putExtra("GizWifiDevice", currentDevice);
                startActivity(intent);
                break;
            case R.id.ll_outlet:
                if (currentDevice == null) {
                    return;
                }
                intent = new Intent(this, AlarmSmsActivity.class);
                intent.putExtra("GizWifiDevice", currentDevice);
                startActivity(intent);
                break;
            case R.id.ll_autoSwitch:
                if (currentDevice == null) {
                    return;
                }
                // ZoneDelayActivity gets timingType 0 and TimingArmDisarmActivity gets timingType
                // 1, under the extra key "currentDevice" rather than "GizWifiDevice".
                intent = new Intent(this, ZoneDelayActivity.class);
                intent.putExtra("currentDevice", currentDevice);
                intent.putExtra("timingType", 0);
                startActivity(intent);
                break;
            case R.id.ll_autoArm:
                if (currentDevice == null) {
                    return;
                }
                intent = new Intent(this, TimingArmDisarmActivity.class);
                intent.putExtra("currentDevice", currentDevice);
                intent.putExtra("timingType", 1);
                startActivity(intent);
                break;
            case R.id.ll_delay:
                // Unlike the other rows, the picker rows do not check for a null device before
                // writing.
                pickerDialog = DialogUtils.getStringPickerDialog(this, getString(R.string.yanshi_bufang_time1) + "", nums, delayArmtime, new DialogUtils.Did() {
                    @Override
                    public void didConfirm(String str) {
                        // Converts the picked decimal to a two-digit hex string. For example, "12"
                        // gives "c", one zero is prepended to make "0c", and that string goes to
                        // HexString2Bytes. With at most 99 the result never needs more than two
                        // digits.
                        String ms = Integer.toHexString(Integer.parseInt(str));
                        int len = ms.length();
                        for (int j = 0; j < (2 - len); j++) {
                            ms = String.format("0%s", ms);
                        }
                        mCenter.cWrite(currentDevice, "DelayArm", ByteUtils.HexString2Bytes(ms));
                    }
                });
                pickerDialog.show();
                break;
            case R.id.ll_ringTime:
                if (currentDevice == null) {
                    return;
                }
                intent = new Intent(this, PushSetActivity.class);
                intent.putExtra("currentDevice", currentDevice);
                startActivity(intent);
                break;
            case R.id.ll_delayAlarm:

                // Same decimal-to-hex encoding as DelayArm, offered over the 0..99 choices.
                pickerDialog = DialogUtils.getStringPickerDialog(this, getString(R.string.yanshi_baojing_time1) + "", nums, delayAlarmtime, new DialogUtils.Did() {
                    @Override
                    public void didConfirm(String str) {
                        String ms = Integer.toHexString(Integer.parseInt(str));
                        int len = ms.length();
                        for (int j = 0; j < (2 - len); j++) {
                            ms = String.format("0%s", ms);
                        }
                        mCenter.cWrite(currentDevice, "DelayAlarm", ByteUtils.HexString2Bytes(ms));
                    }
                });
                pickerDialog.show();
                break;
            case R.id.ll_alarmTime:

                // Uses the 0..20 list, so the hex string is at most "14". The status view shows
                // this value in minutes.
                pickerDialog = DialogUtils.getStringPickerDialog(this, getString(R.string.mingjing_time) + "", alarmtime, alarmTime, new DialogUtils.Did() {
                    @Override
                    public void didConfirm(String str) {
                        String ms = Integer.toHexString(Integer.parseInt(str));
                        int len = ms.length();
                        for (int j = 0; j < (2 - len); j++) {
                            ms = String.format("0%s", ms);
                        }
                        mCenter.cWrite(currentDevice, "AlarmTime", ByteUtils.HexString2Bytes(ms));

                    }
                });
                pickerDialog.show();
                break;

        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what must be a valid handler_key ordinal. Reordering the enum changes which case
            // each posted message reaches.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case COUNTDOWN:
                    // Each tick shows the remaining seconds, lowers delay and schedules the next
                    // tick one second later. At zero it removes any queued tick and hides the
                    // label.
                    if (delay > 0) {
                        isCounting = true;
                        if (tv_status_delay.getVisibility() != View.VISIBLE) {
                            tv_status_delay.setVisibility(View.VISIBLE);
                        }
                        tv_status_delay.setText(String.format(getString(R.string.will_arm), delay));
                        delay--;
                        handler.sendEmptyMessageDelayed(handler_key.COUNTDOWN.ordinal(), 1000);
                    } else {
                        handler.removeMessages(handler_key.COUNTDOWN.ordinal());
                        tv_status_delay.setVisibility(View.INVISIBLE);
                        isCounting = false;
                    }
                    // Status is requested on every tick, including the final one, so the screen
                    // catches the device's state after the delay.
                    if (currentDevice != null) {
                        mCenter.cGetStatus(currentDevice);
                    }

                    break;
                case RECEIVED:
                    // The spinner is closed even when the map is empty; in that case polls and the
                    // timeout stay queued.
                    DialogUtils.dismissDialog(pDialog);
                    if (statuMap != null && statuMap.size() > 0) {
                        handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
                        handler.removeMessages(handler_key.GET_STATUE.ordinal());
                        try {
                            // The password is checked before the other fields. Any exception in
                            // this block skips every field after the failing line.
                            netAdminPwd = CmdCenter.decodeArray2String((byte[]) statuMap.get("Password"));
                            checkAdminAndUserPwd();// 比较网络密码和本地密码

                            // Any value other than 0 or 1 checks rb_stay.
                            int aramEnum = (Integer) statuMap.get("Arm_Disarm");
                            if (aramEnum == 0) {
                                rb_arm.setChecked(true);
                            } else if (aramEnum == 1) {
                                rb_disarm.setChecked(true);
                            } else {
                                rb_stay.setChecked(true);
                            }
                            // Each single-value field is read as a hex string and parsed base 16.
                            // For example, "0c" becomes 12, shown as "12s".
                            delayArmtime = Integer.parseInt(ByteUtils.Bytes2HexString((byte[]) statuMap.get("DelayArm")).trim(), 16);
                            tv_delay.setText(delayArmtime + "s");
                            delayAlarmtime = Integer.parseInt(ByteUtils.Bytes2HexString((byte[]) statuMap.get("DelayAlarm")).trim(), 16);
                            tv_delayAlarm.setText(delayAlarmtime + "s");
                            alarmTime = Integer.parseInt(ByteUtils.Bytes2HexString((byte[]) statuMap.get("AlarmTime")).trim(), 16);
                            tv_alarmTime.setText(alarmTime + "m");
                            // Any value other than 0x80 is shown as a percentage, so a report of
                            // "5a" shows "90%".
                            int power = Integer.parseInt(ByteUtils.Bytes2HexString((byte[]) statuMap.get("Battery")).trim(), 16);
                            // 0x80 means powered by USB
                            if (power == 0x80) {
                                tv_power.setText(getString(R.string.usb_charge));
                            } else {
                                tv_power.setText(power + "%");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                case GET_STATUE:
                    if (currentDevice != null) {
                        mCenter.cGetStatus(currentDevice);
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    // Fires only if no non-empty report cancelled it within 10 seconds.
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(MainControlActivity_W17.this, R.string.no_data_response);
                    break;
            }
        }

        ;
    };

    private enum handler_key {
        RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT, COUNTDOWN
    }

    /**
     * Compares the first four characters of the locally stored password for this device's did with
     * the one reported by the device. A stored value shorter than four characters throws, and the
     * catch in RECEIVED absorbs it.
     */
    protected void checkAdminAndUserPwd() {
        if (StringUtils.isEmpty(netAdminPwd)) {
            return;
        }

        final String did = currentDevice.getDid();
        String localPwd = setmanager.getDevicePwd(did).substring(0, 4);
        LogUtils.i("TAG", "保存密码与设备实时管理员密码一致 = " + localPwd.equals(netAdminPwd));
        if (!localPwd.equals(netAdminPwd)) {
            // Builds a new dialog only when none is showing, so repeated reports during polling do
            // not stack dialogs.
            if (pwdDialog == null || !pwdDialog.isShowing()) {
                pwdDialog = DialogUtils.getCheckPwdDialog(this, netAdminPwd, new DidDialog() {
                    @Override
                    public void didConfirm(String str, DialogInterface dialog) {
                        // The confirmed entry replaces the stored password for this did, so the
                        // next report compares against it.
                        setmanager.setDevicePwd(did, str);
                    }
                }, 4);
                DialogUtils.showDialog(this, pwdDialog);

            }
        }
    }

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Reports that are empty or come from another device are ignored; dids are compared
        // without regard to case.
        if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(currentDevice.getDid())) {
            // Clearing first drops keys missing from the new report, so RECEIVED never mixes old
            // and new values.
            statuMap.clear();
            statuMap.putAll(dataMap);
            // The UI work is posted to the Handler, which runs on the thread that created the
            // activity, instead of being done in this callback.
            handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        }
    }
}
