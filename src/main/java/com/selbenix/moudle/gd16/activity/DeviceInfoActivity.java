/*
 * Shows and edits the settings of one Gizwits device that arrives as a parcelable extra: its name,
 * its password, an alarm threshold, push-notification switches, alarm links and the firmware
 * version. onCreate binds the views, registers the device listener, requests status, schedules
 * status retries at 2, 4 and 7 seconds and a no-data notice at 10 seconds. didReceiveData copies
 * each accepted report into statuMap and cancels the pending retries, then the handler's RECEIVED
 * case calls updateViews to fill the views. User edits are sent straight to the device through
 * mCenter.cWrite or setCustomInfo. The 16-character bit string sb_push is shared by updateViews,
 * refreshPushStatus and genPushString.
 */
package com.selbenix.moudle.gd16.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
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

/**
 * statuMap, mCenter and setmanager are not declared here, so they are inherited from BaseActivity,
 * as are the didSetCustomInfo and didReceiveData callbacks that this class overrides.
 */
public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private RelativeLayout rl_pwd, rl_deviceName, rl_link;
    private Button btn_maxDensity, btn_minus, btn_plus, btn_language;
    private ToggleButton tb_push_alarm, tb_push_fault, tb_push_power_on, tb_push_power_off, tb_push_gas_on,
            tb_push_gas_off, tb_push_fun_on, tb_push_fun_off, tb_push_test;
    private SeekBar seekBar;
    private TextView tv_version, tv_deviceName, tv_pwd, tv_link;
    private Dialog pwdDialog, nameDialog, threholdDialog, linkDialog;
    private ProgressDialog pDialog;
    private Context context;
    private GizWifiDevice mXpgWifiDevice;
    /**
     * Counts delayed status requests for the log line in the GET_STATU case.
     */
    private byte time;
    /**
     * Holds the name last confirmed in the name dialog, so the MODIFY_SUCCESS case can show it
     * once the device accepts it.
     */
    private String remark;
    /**
     * Push switches as '0'/'1' characters, with index 15 for alarm down to index 7 for test. It
     * starts as all ones, so every toggle shows on until device data replaces it.
     */
    private StringBuilder sb_push = new StringBuilder("1111111111111111");
    /**
     * Alarm-link bits as characters: index 7 controls the valve line and index 6 the fan line. The
     * whole string is handed to the link dialog as its starting state.
     */
    private StringBuilder sb_link = new StringBuilder("00000000");
    /**
     * Text built from sb_link for tv_link, reused on every refresh.
     */
    private StringBuilder sb_link_text = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_gd16);
        ScreenUtils.initTranslucentState(this);
        context = this;
        // Can be null. initParam checks for that, but the click handlers and callbacks use the
        // device without a check.
        mXpgWifiDevice = getIntent().getParcelableExtra(GizWifiDevice.class.getSimpleName());
        // initView must run before initParam, because initParam shows pDialog and initView creates
        // it.
        initView();
        initParam();
        initEvent();
    }

    /**
     * Reads the latest statuMap into the views. Everything runs in one try, so a missing or
     * malformed key stops the refresh at that point: fields handled earlier are updated and later
     * ones keep their old values.
     */
    protected void updateViews() {
        try {
            if (StringUtils.isEmpty(mXpgWifiDevice.getRemark())) {
                tv_deviceName.setText(MyApplication.getDefaultProductName(mXpgWifiDevice));
            } else {
                tv_deviceName.setText(mXpgWifiDevice.getRemark());
            }

            // Password bytes are turned back into text by CmdCenter, the reverse of encodePassword
            // in the password dialog.
            String password = CmdCenter.decodeArray2String((byte[]) statuMap.get("Password"));
            tv_pwd.setText(password);

            // Goes through string concatenation, so a missing key becomes "null" and throws
            // NumberFormatException, which ends the refresh here.
            int threshold = Integer.parseInt(statuMap.get("Threshold") + "");
            // The button shows the raw value before clamping. A threshold of 25 reads "25%" while
            // the seek bar sits at its maximum of 15.
            btn_maxDensity.setText(threshold + "%");
            if (threshold < 5) {
                threshold = 5;
            } else if (threshold > 20) {
                threshold = 20;
            }
            // seek bar progress 0..15 maps to threshold 5..20
            seekBar.setProgress(threshold-5);

            // A value shorter than 16 bits throws here, before sb_push is touched.
            String push = ByteUtils.h2b(CmdCenter.decodeArray2String((byte[]) statuMap.get("PushSwitch"))).substring(0, 16);
            // Clears and refills the same builder instead of replacing it, so genPushString later
            // edits the device's current bits.
            sb_push.delete(0, sb_push.length());
            sb_push.append(push);
            refreshPushStatus();

            // The value goes from bytes to hex text to a binary string. Fewer than 8 characters
            // would make charAt(7) throw, and the catch would skip the link and version fields.
            String link = CmdCenter.decodeArray2String((byte[]) statuMap.get("AlarmLink"));
            sb_link.delete(0, sb_link.length());
            sb_link.append(ByteUtils.h2b(link));
            sb_link_text.delete(0, sb_link_text.length());
            // Valve is listed first with a newline after it, and fan second.
            if (sb_link.charAt(7) == '1') {
                sb_link_text.append(getString(R.string.alarm_link_valve) + "\n");
            }

            if (sb_link.charAt(6) == '1') {
                sb_link_text.append(getString(R.string.alarm_link_fan));
            }
            // Drops the newline left when only the valve bit is set: "valve\n" becomes "valve",
            // while both bits give "valve\nfan".
            if (sb_link_text.toString().endsWith("\n")) {
                sb_link_text.delete(sb_link_text.length() - 1, sb_link_text.length());
            }

            tv_link.setText(sb_link_text.toString());

            // A single digit gets a leading zero. Traced: 12 gives "V1.2", 3 gives "03" and then
            // "V0.3", and 105 gives "V1.05".
            String version = statuMap.get("Version") + "";
            if (version.length() == 1) {
                version = "0" + version;
            }
            tv_version.setText("V" + version.substring(0, 1) + "." + version.substring(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps characters 15 down to 7 of sb_push onto the nine toggles. Characters 0 to 6 have no
     * toggle but are kept and sent back on every push write.
     */
    private void refreshPushStatus() {
        tb_push_alarm.setChecked(sb_push.charAt(15) == '1');
        tb_push_fault.setChecked(sb_push.charAt(14) == '1');
        tb_push_power_on.setChecked(sb_push.charAt(13) == '1');
        tb_push_power_off.setChecked(sb_push.charAt(12) == '1');
        tb_push_gas_on.setChecked(sb_push.charAt(11) == '1');
        tb_push_gas_off.setChecked(sb_push.charAt(10) == '1');
        tb_push_fun_on.setChecked(sb_push.charAt(9) == '1');
        tb_push_fun_off.setChecked(sb_push.charAt(8) == '1');
        tb_push_test.setChecked(sb_push.charAt(7) == '1');
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rl_pwd = (RelativeLayout) findViewById(R.id.rl_pwd);
        rl_deviceName = (RelativeLayout) findViewById(R.id.rl_deviceName);
        rl_link = (RelativeLayout) findViewById(R.id.rl_link);

        btn_maxDensity = (Button) findViewById(R.id.btn_max);
        btn_minus = (Button) findViewById(R.id.btn_minus);
        btn_plus = (Button) findViewById(R.id.btn_plus);

        seekBar = (SeekBar) findViewById(R.id.seekBar);

        tv_deviceName = (TextView) findViewById(R.id.tv_deviceName);
        tv_pwd = (TextView) findViewById(R.id.tv_password);
        tv_link = (TextView) findViewById(R.id.tv_link);
        tv_version = (TextView) findViewById(R.id.tv_version);
        btn_language = (Button) findViewById(R.id.btn_language);

        tb_push_alarm = (ToggleButton) findViewById(R.id.tb_push_alarm);
        tb_push_fault = (ToggleButton) findViewById(R.id.tb_push_fault);
        tb_push_power_on = (ToggleButton) findViewById(R.id.tb_push_power_on);
        tb_push_power_off = (ToggleButton) findViewById(R.id.tb_push_power_off);
        tb_push_fun_on = (ToggleButton) findViewById(R.id.tb_push_fun_on);
        tb_push_fun_off = (ToggleButton) findViewById(R.id.tb_push_fun_off);
        tb_push_gas_on = (ToggleButton) findViewById(R.id.tb_push_gas_on);
        tb_push_gas_off = (ToggleButton) findViewById(R.id.tb_push_gas_off);
        tb_push_test = (ToggleButton) findViewById(R.id.tb_push_test);

        // Shows the initial all-ones defaults before any device data arrives.
        refreshPushStatus();

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loging));
    }

    /**
     * With no device it shows a toast and returns, so no status request is made and the progress
     * dialog is never shown.
     */
    private void initParam() {
        if (mXpgWifiDevice == null) {
            Toast.makeText(this, getResources().getString(R.string.xpgDevice_is_null), Toast.LENGTH_SHORT).show();
            return;
        } else {
            mXpgWifiDevice.setListener(deviceListener);
            mCenter.cGetStatus(mXpgWifiDevice);
            // Three retries are spaced 2, 4 and 7 seconds after the first request. If no report
            // cancels them, GET_STATU_FAILED at 10 seconds closes the dialog and shows a
            // no-response toast.
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 2000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 4000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 7000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATU_FAILED.ordinal(), 10 * 1000);
            DialogUtils.showDialog(this, pDialog);
        }
    }

    private void initEvent() {
        iv_back.setOnClickListener(this);
        rl_pwd.setOnClickListener(this);
        rl_deviceName.setOnClickListener(this);
        rl_link.setOnClickListener(this);
        btn_maxDensity.setOnClickListener(this);
        btn_minus.setOnClickListener(this);
        btn_plus.setOnClickListener(this);
        btn_language.setOnClickListener(this);

        tb_push_alarm.setOnClickListener(this);
        tb_push_fault.setOnClickListener(this);
        tb_push_power_on.setOnClickListener(this);
        tb_push_power_off.setOnClickListener(this);
        tb_push_gas_on.setOnClickListener(this);
        tb_push_gas_off.setOnClickListener(this);
        tb_push_fun_on.setOnClickListener(this);
        tb_push_fun_off.setOnClickListener(this);
        tb_push_test.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int pro = seekBar.getProgress();
                // Progress 0 to 15 maps back to a threshold of 5 to 20, so progress 3 writes 8.
                // Nothing is written while dragging, only when the touch ends.
                mCenter.cWrite(mXpgWifiDevice, "Threshold", pro+5);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_max:
            threholdDialog = DialogUtils.getEditNumberDialog(this, getResources().getString(R.string.Threhold), "5 - 20",
                    btn_maxDensity.getText().toString(), new DidDialog() {
                        @Override
                        public void didConfirm(String content, DialogInterface dialog) {
                            // Input that is not a number becomes 0, so it falls into the range
                            // check and shows the 5 to 20 toast instead of throwing.
                            int value;
                            try {
                                value = Integer.parseInt(content);
                            } catch (NumberFormatException e) {
                                value = 0;
                            }
                            if (value < 5 || value > 20) {
                                Toast.makeText(context,
                                        context.getResources().getString(R.string.Threhold_must_between_5_20),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // This second parse cannot fail, because the same content already
                            // parsed to a value between 5 and 20.
                            mCenter.cWrite(mXpgWifiDevice, "Threshold", Integer.parseInt(content));
                        }
                    }, 2);
            threholdDialog.show();
            break;
        // Minus writes one below the current threshold: progress 3 (threshold 8) gives 3 + 4 = 7.
        // It does nothing at progress 0 (threshold 5).
        case R.id.btn_minus:
            if (seekBar.getProgress() > 0) {
                mCenter.cWrite(mXpgWifiDevice, "Threshold", seekBar.getProgress() + 4);
            }
            break;
        case R.id.btn_plus:
            // Plus writes progress + 6, one above the current threshold, and stops at progress 15
            // (threshold 20).
            if (seekBar.getProgress() < 15) {
                mCenter.cWrite(mXpgWifiDevice, "Threshold", seekBar.getProgress() + 6);
            }
            break;
        case R.id.iv_back:
            finish();
            break;
        case R.id.rl_deviceName:
            nameDialog = DialogUtils.getStringDialog(this, getString(R.string.ple_device_name),
                    getString(R.string.device_name), tv_deviceName.getText().toString(), new DidDialog() {
                        @Override
                        public void didConfirm(String content, DialogInterface dialog) {
                            // The name is kept in remark and sent as both fields of setCustomInfo.
                            // tv_deviceName changes only when didSetCustomInfo reports success.
                            remark = content;
                            mXpgWifiDevice.setCustomInfo(content, content);
                        }
                    });
            nameDialog.show();
            break;
        case R.id.rl_link:
            linkDialog = DialogUtils.getCheckBoxsLinkDialog(this, sb_link.toString(), new DidDialog() {
                @Override
                public void didConfirm(String content, DialogInterface dialog) {
                    // The dialog returns a new link string, which is encoded with the same
                    // encodePassword routine used for the password before writing AlarmLink.
                    mCenter.cWrite(mXpgWifiDevice, "AlarmLink", mCenter.encodePassword(content));
                }
            });
            linkDialog.show();
            break;
        case R.id.rl_pwd:
            pwdDialog = DialogUtils.getEditDialog(this,
                    getResources().getString(R.string.change_password), new DidDialog() {
                        @Override
                        public void didConfirm(String content, DialogInterface dialog) {
                            // Only exactly four characters are accepted. On success the password
                            // is written to the device and also saved through setmanager under the
                            // device id.
                            if (!(content.length() == 4)) {
                                Toast.makeText(context, getString(R.string.pwd_nums), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            mCenter.cWrite(mXpgWifiDevice, "Password", mCenter.encodePassword(content));
                            setmanager.setDevicePwd(mXpgWifiDevice.getDid(), content);
                        }
                    }, 4);
            pwdDialog.show();
            break;
        case R.id.tb_push_alarm:
            // isChecked already holds the state after the click. genPushString flips that one
            // character and the whole 16-bit string is written, so the other switches are re-sent
            // unchanged.
            mCenter.cWrite(mXpgWifiDevice, "PushSwitch", genPushString(15, tb_push_alarm.isChecked()));
            break;
        case R.id.tb_push_fault:
            mCenter.cWrite(mXpgWifiDevice, "PushSwitch", genPushString(14, tb_push_fault.isChecked()));
            break;
        case R.id.tb_push_fun_off:
            mCenter.cWrite(mXpgWifiDevice, "PushSwitch", genPushString(8, tb_push_fun_off.isChecked()));
            break;
        case R.id.tb_push_fun_on:
            mCenter.cWrite(mXpgWifiDevice, "PushSwitch", genPushString(9, tb_push_fun_on.isChecked()));
            break;
        case R.id.tb_push_gas_off:
            mCenter.cWrite(mXpgWifiDevice, "PushSwitch", genPushString(10, tb_push_gas_off.isChecked()));
            break;
        case R.id.tb_push_gas_on:
            mCenter.cWrite(mXpgWifiDevice, "PushSwitch", genPushString(11, tb_push_gas_on.isChecked()));
            break;
        case R.id.tb_push_power_off:
            mCenter.cWrite(mXpgWifiDevice, "PushSwitch", genPushString(12, tb_push_power_off.isChecked()));
            break;
        case R.id.tb_push_power_on:
            mCenter.cWrite(mXpgWifiDevice, "PushSwitch", genPushString(13, tb_push_power_on.isChecked()));
            break;
        case R.id.tb_push_test:
            mCenter.cWrite(mXpgWifiDevice, "PushSwitch", genPushString(7, tb_push_test.isChecked()));
            break;
        default:
            break;
        }
    }

    /**
     * Set in onPause and cleared in onResume. didReceiveData ignores reports while it is true.
     */
    private boolean isStop = false;

    public void onResume() {
        super.onResume();
        isStop = false;
    }

    protected void onPause() {
        super.onPause();
        isStop = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(pDialog, nameDialog, pwdDialog, threholdDialog, linkDialog);
        // Removes pending retry and failure messages so they do not run against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // msg.what is always a Handler_key ordinal, because every send in this class uses
            // ordinal(). Any other value would index outside values() and throw.
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
            case GET_STATU:
                if (mXpgWifiDevice != null) {
                    // Each delayed retry raises the counter and asks for status again, unless no
                    // device was passed in.
                    LogUtils.i("TAG_DeviceInfoActivity", "延时获取数据次数" + (int) ++time);
                    mCenter.cGetStatus(mXpgWifiDevice);
                }
                break;
            case GET_STATU_FAILED:
                DialogUtils.dismissDialog(pDialog);
                ToastUtils.showShort(DeviceInfoActivity.this, R.string.no_data_response);
                break;
            case RECEIVED:
                DialogUtils.dismissDialog(pDialog);
                // Runs updateViews here, on the handler's thread, instead of in the data callback.
                updateViews();
                break;
            case MODIFY_SUCCESS:
                tv_deviceName.setText(remark);
                Toast.makeText(DeviceInfoActivity.this,
                        DeviceInfoActivity.this.getResources().getString(R.string.device_name_modify_success),
                        Toast.LENGTH_SHORT).show();
                break;
            case MODIFY_FAILED:
                Toast.makeText(DeviceInfoActivity.this,
                        DeviceInfoActivity.this.getResources().getString(R.string.device_name_modify_failed),
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        };
    };

    @Override
    public void didSetCustomInfo(GizWifiDevice device, GizWifiErrorCode result) {
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            handler.sendEmptyMessage(Handler_key.MODIFY_SUCCESS.ordinal());
        } else {
            handler.sendEmptyMessage(Handler_key.MODIFY_FAILED.ordinal());
        }
    };

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Accepts only non-empty reports for this activity's device id, and only while the
        // activity is not paused.
        if (!isStop && !dataMap.isEmpty() && device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
            try {
                statuMap.clear();
                statuMap.putAll(dataMap);
                // A report cancels both the remaining retries and the pending failure notice, then
                // posts RECEIVED so updateViews runs.
                handler.removeMessages(Handler_key.GET_STATU_FAILED.ordinal());
                handler.removeMessages(Handler_key.GET_STATU.ordinal());
                handler.sendEmptyMessage(Handler_key.RECEIVED.ordinal());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Sets one bit of the push switch bit string and returns it as bytes
    private byte[] genPushString(int index, boolean isCheck) {
        // For example, index 15 with false turns "1111111111111111" into "1111111111111110". The
        // bits are then converted to hex text and to bytes for cWrite.
        sb_push.replace(index, index + 1, isCheck ? "1" : "0");
        return ByteUtils.HexString2Bytes(ByteUtils.b2h(sb_push.toString()));
    }

    /**
     * Each constant's ordinal is used as Message.what when posting to and reading from the
     * handler.
     */
    private enum Handler_key {
        GET_STATU, GET_STATU_FAILED, RECEIVED, MODIFY_SUCCESS, MODIFY_FAILED
    }
}
