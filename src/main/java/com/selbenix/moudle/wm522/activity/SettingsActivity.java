/*
 * Shows and edits the settings of one alarm host passed in as the "GizWifiDevice" extra: its name,
 * four-digit password, language, test-push switch, time zone, clock and firmware version. onResume
 * registers the inherited device listener, shows a progress dialog and queues status polls.
 * didReceiveData copies each non-empty report for this device into the inherited statuMap and
 * posts UPDATE_UI, which refreshes the views on the handler's thread and cancels the remaining
 * polls and the timeout. Edits go to the device as datapoint writes through mCenter, while a
 * rename goes through setCustomInfo, whose result returns in didSetCustomInfo. The alarm and mute
 * screens are opened with the same device extra.
 */
package com.selbenix.moudle.wm522.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gyf.barlibrary.ImmersionBar;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.StringUtils;
import com.utils.ToastUtils;
import com.xtremeprog.xpgconnect.XPGWifiBinary;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles its own row clicks and the test-push toggle, and overrides device callbacks declared by
 * BaseActivity.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView tv_deviceName;
    private TextView tv_pwd;
    private TextView tv_hostVersion;
    private TextView tv_hostTime;
    private TextView tv_timezone;
    private TextView tv_language;
    private ToggleButton tb_push_test;

    private ProgressDialog pDialog;
    /**
     * Name typed in the rename dialog, kept until didSetCustomInfo reports success so that
     * MODIFY_SUCCESS can show it.
     */
    private String remark = "";
    /**
     * Last Language value read from the device, where 0 means Chinese and anything else English;
     * it is also the picker's starting index, which stays 0 until data arrives.
     */
    private int language;
    private GizWifiDevice mXpgWifiDevice;
    private Dialog nameDialog;
    private Dialog pwdDialog;
    private Dialog languageDialog;
    /**
     * Picker labels in the same order as the codes getNumFromWheel returns: index 0 is Chinese,
     * index 1 is English.
     */
    private String[] languages;
    // Local offset from UTC in milliseconds
    private long diffTime = -new Date().getTimezoneOffset() * 60000L;

    /**
     * Each constant's ordinal is used as Message.what and turned back with values()[msg.what], so
     * only these ordinals may be sent to the handler.
     */
    private enum Handler_key {
        MODIFY_SUCCESS, MODIFY_FAILED, UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT;
    }

    /**
     * SDK callbacks post messages here instead of touching views, so all view updates run on the
     * thread that created the activity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (Handler_key.values()[msg.what]) {
                case MODIFY_SUCCESS:
                    tv_deviceName.setText(remark);
                    break;
                case MODIFY_FAILED:
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(SettingsActivity.this, R.string.no_data_response);
                    break;
                case UPDATE_UI:
                    DialogUtils.dismissDialog(pDialog);
                    try {
                        if (statuMap != null && statuMap.size() > 0) {
                            // A report has arrived, so the remaining polls and the timeout toast
                            // queued by onResume are dropped.
                            handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                            handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                            // An empty remark falls back to the application's default name for the
                            // product.
                            if (StringUtils.isEmpty(mXpgWifiDevice.getRemark())) {
                                tv_deviceName.setText(MyApplication.getDefaultProductName(mXpgWifiDevice));
                            } else {
                                tv_deviceName.setText(mXpgWifiDevice.getRemark());
                            }
                            String pwd = CmdCenter.decodeArray2String((byte[]) statuMap.get("Password"));
                            tv_pwd.setText(pwd);
                            // The value is parsed from its string form, so any numeric type in the
                            // map works; a non-numeric value throws, is caught below, and leaves
                            // the later views unchanged.
                            language = Integer.parseInt(statuMap.get("Language") + "");
                            if (language == 0)
                                tv_language.setText(getString(R.string.chinese));
                            else
                                tv_language.setText(getString(R.string.english));

                            // Setting the toggle from code sends no write, because
                            // onCheckedChanged ignores changes that were not pressed.
                            tb_push_test.setChecked((Boolean) statuMap.get("APPTestPush"));
                            int tempZone = Integer.parseInt(statuMap.get("TimeZone") + "");
                            String zone = getGMTFormat(tempZone);
                            tv_timezone.setText(zone);
                            // Device time zone is counted in quarter hours, offset by 48
                            long l = diffTime / (1000 * 60 * 15) + 48;
                            // When the device's zone differs from the phone's, the phone's value
                            // is written back. For example, a phone at UTC+8 gives 28800000 /
                            // 900000 + 48 = 80, so a device reporting 56 (GMT+02:00) is sent 80.
                            if (tempZone != l) {
                                mCenter.cWrite(mXpgWifiDevice, "TimeZone", l);
                            }

                            String hex = ByteUtils.Bytes2HexString((byte[]) statuMap.get("Realtime"));
                            String[] split = hex.split(" ");
                            // The first six bytes of Realtime are each converted with hex2int2.
                            // They are shown as year (with a "20" prefix), month and day, then
                            // hour, minute and second on a second line.
                            tv_hostTime.setText("20" + ByteUtils.hex2int2(split[0]) + "-" + ByteUtils.hex2int2(split[1]) + "-" + ByteUtils.hex2int2(split[2]) + "\n"
                                    + ByteUtils.hex2int2(split[3]) + ":" + ByteUtils.hex2int2(split[4]) + ":" + ByteUtils.hex2int2(split[5]));
                            String version = CmdCenter.decodeArray2String((byte[]) statuMap.get("Version"));
                            String temp = version;
                            // The version text is read as hexadecimal, and the decimal digits form
                            // the label: "1A" gives 26 and "V2.6", and "5" gives 5 and "V0.5".
                            // When there are three or more digits, only the first two are shown.
                            int version16 = Integer.parseInt(temp, 16);
                            String v = version16 + "";
                            if (v.length() == 1)
                                tv_hostVersion.setText("V0." + v);
                            else
                                tv_hostVersion.setText("V" + v.charAt(0) + "." + v.charAt(1));
                        }
                    } catch (Exception e) {
                        // A parse or cast error stops the refresh part way through; the progress
                        // dialog has already been dismissed by then.
                        e.printStackTrace();
                    }
                    break;
                case GET_STATUE:
                    // Each poll asks the device for a full status report, which comes back through
                    // didReceiveData.
                    if (mXpgWifiDevice != null)
                        mCenter.cGetStatus(mXpgWifiDevice);
                    break;
                // This runs only if no report arrived within the polling window, because UPDATE_UI
                // removes it once statuMap holds data.
                case GET_STATUE_TIMEOUT:
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(SettingsActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_wm522);
        ImmersionBar.with(this).statusBarColor(R.color.bg_wm522).fitsSystemWindows(true).keyboardEnable(true).init();
        // The device can be null if the extra is missing; onResume then skips listener setup and
        // polling.
        mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
        languages = new String[]{getString(R.string.chinese), getString(R.string.english)};

        initViews();
    }

    private void initViews() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        RelativeLayout rl_device_name = (RelativeLayout) findViewById(R.id.rl_device_name);
        RelativeLayout rl_device_pwd = (RelativeLayout) findViewById(R.id.rl_device_pwd);
        RelativeLayout rl_language = (RelativeLayout) findViewById(R.id.rl_language);
        RelativeLayout rl_alarm_settings = (RelativeLayout) findViewById(R.id.rl_alarm_settings);
        RelativeLayout rl_mute_settings = (RelativeLayout) findViewById(R.id.rl_mute_settings);

        tv_deviceName = (TextView) findViewById(R.id.tv_deviceName);
        tv_pwd = (TextView) findViewById(R.id.tv_pwd);
        tv_language = (TextView) findViewById(R.id.tv_language);
        tv_hostTime = (TextView) findViewById(R.id.tv_hostTime);
        tb_push_test = (ToggleButton) findViewById(R.id.tb_push_test);
        tv_timezone = (TextView) findViewById(R.id.tv_timezone);
        tv_hostVersion = (TextView) findViewById(R.id.tv_hostVersion);


        iv_back.setOnClickListener(this);
        rl_device_name.setOnClickListener(this);
        rl_device_pwd.setOnClickListener(this);
        rl_language.setOnClickListener(this);
        rl_alarm_settings.setOnClickListener(this);
        rl_mute_settings.setOnClickListener(this);
        tb_push_test.setOnCheckedChangeListener(this);

        // Shown by onResume and dismissed by the handler cases and onDestroy.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loging));

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_device_name:
                nameDialog = DialogUtils.getStringDialog(this, getString(R.string.ple_device_name), getString(R.string.device_name), tv_deviceName.getText().toString(), new DidDialog() {

                    @Override
                    public void didConfirm(String value, DialogInterface dialog) {
                        // The name is saved first so the success message can display it, because
                        // the SDK reports the outcome later in didSetCustomInfo.
                        remark = value;
                        // The same text is passed as both arguments.
                        mXpgWifiDevice.setCustomInfo(value, value);
                    }
                });
                nameDialog.show();
                break;
            case R.id.rl_device_pwd:
                pwdDialog = DialogUtils.getEditDialog(this, getString(R.string.ple_device_pawd), new DidDialog() {

                    @Override
                    public void didConfirm(String value, DialogInterface dialog) {
                        // The dialog is built with a limit of 4. Any other length is rejected with
                        // a toast and nothing is written.
                        if (value.length() != 4) {
                            Toast.makeText(SettingsActivity.this, getResources().getString(R.string.pwd_nums), Toast.LENGTH_SHORT).show();
                        } else {
                            // The four characters are converted with HexString2Bytes, encoded with
                            // XPGWifiBinary.encode and written as Password. The typed text is also
                            // stored locally under the device's did through setmanager.
                            byte[] b = ByteUtils.HexString2Bytes(value);
                            String pwd = XPGWifiBinary.encode(b);
                            mCenter.cWrite(mXpgWifiDevice, "Password", pwd);
                            setmanager.setDevicePwd(mXpgWifiDevice.getDid(), value);
                        }
                    }
                }, 4);
                pwdDialog.show();
                break;
            case R.id.rl_language:
                languageDialog = DialogUtils.getStringPickerDialog(this, getString(R.string.language), languages, language,
                        new DialogUtils.Did() {

                            @Override
                            public void didConfirm(String value) {
                                // The chosen label is mapped back to the device code, 0 or 1,
                                // before the write.
                                mCenter.cWrite(mXpgWifiDevice, "Language", getNumFromWheel(value));
                            }
                        });
                languageDialog.show();
                break;
            case R.id.rl_alarm_settings: {
                Intent intent = new Intent(this, AlarmSettingsActivity.class);
                // Both sub-screens receive the device under the same extra key that this activity
                // reads.
                intent.putExtra("GizWifiDevice", mXpgWifiDevice);
                startActivity(intent);
                break;
            }
            case R.id.rl_mute_settings: {
                Intent intent = new Intent(this, MuteActivity.class);
                intent.putExtra("GizWifiDevice", mXpgWifiDevice);
                startActivity(intent);
                break;
            }
            default:
                break;

        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only user presses are forwarded. Without this check, the setChecked call in UPDATE_UI
        // would write the value it just read back to the device.
        if (!buttonView.isPressed()) {
            return;
        }
        mCenter.cWrite(mXpgWifiDevice, "APPTestPush", isChecked);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mXpgWifiDevice != null) {
            // The listener is attached again each time the screen comes to the front.
            mXpgWifiDevice.setListener(deviceListener);
            DialogUtils.showDialog(this, pDialog);

            // Polls now and at 2, 4 and 7 seconds, with the timeout toast at 10 seconds; the first
            // report that fills statuMap cancels whatever is still pending.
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
        DialogUtils.dismissDialog(pDialog, nameDialog, pwdDialog, languageDialog);
        // Drops pending polls and the timeout so that no status request or toast runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void didReceiveData(GizWifiDevice device, final ConcurrentHashMap<String, Object> dataMap) {
        // Empty maps and reports for other dids are ignored. statuMap is replaced as a whole, then
        // the refresh is posted to the handler.
        if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
            statuMap.clear();
            statuMap.putAll(dataMap);
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }

    @Override
    public void didSetCustomInfo(GizWifiDevice device, GizWifiErrorCode result) {
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            // Message.obtain reuses a pooled message; the handler shows remark on success, or a
            // no-response toast on failure.
            Message.obtain(handler, Handler_key.MODIFY_SUCCESS.ordinal()).sendToTarget();
        } else {
            Message.obtain(handler, Handler_key.MODIFY_FAILED.ordinal()).sendToTarget();
        }
    }

    /**
     * Any label other than the Chinese string maps to 1.
     */
    private int getNumFromWheel(String value) {
        if (value.equals(getString(R.string.chinese))) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Turns a quarter-hour zone code into text: subtract 48, divide by 4 for whole hours, take the
     * sign from the hours, and take the minutes from the size of the remainder. For 26: 26 - 48 =
     * -22, and -22 / 4 = -5 gives "GMT-05:"; -22 % 4 = -2, whose absolute value 2 gives "30", so
     * the result is "GMT-05:30". For 80 the result is "GMT+08:00".
     */
    private String getGMTFormat(int value) {
        value = value - 48;
        String string = "GMT";
        int int2 = value / 4;
        if (int2 < 0) {
            string = "GMT-";
            int2 *= -1;
        } else {
            string = "GMT+";
        }
        // Hours below 10 are padded to two digits.
        if (Integer.toString(int2).length() == 1) {
            string += "0" + int2 + ":";
        } else {
            string += int2 + ":";
        }
        value = value % 4;
        value = Math.abs(value);
        if (value == 3) {
            string += "45";
        } else if (value == 2) {
            string += "30";
        } else if (value == 1) {
            string += "15";
        } else {
            string += "00";
        }
        return string;
    }
}
