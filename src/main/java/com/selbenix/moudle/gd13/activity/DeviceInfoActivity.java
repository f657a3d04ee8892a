/*
 * Shows and edits the settings of one Gizwits Wi-Fi device: its name, a six-character password,
 * battery level, firmware version and a threshold from 1000 to 9999. onCreate reads the device
 * from the intent, binds the views and registers the listener, then asks for status, with retries
 * queued at 2, 4 and 7 seconds and a failure notice at 10 seconds. didReceiveData copies each
 * report into the shared statuMap and posts RECEIVED, which cancels the pending retries and lets
 * updateViews fill the screen. Edits go out through mCenter.cWrite or setCustomInfo, and name
 * results come back through didSetCustomInfo and the handler.
 */
package com.selbenix.moudle.gd13.activity;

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

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.LogUtils;
import com.utils.ScreenUtils;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private RelativeLayout rl_pwd, rl_deviceName;
    private ProgressDialog pDialog;
    private Button btn_maxDensity, btn_minus, btn_plus, btn_language;
    private TextView tv_deviceName, tv_pwd, tv_currentBattery, tv_version;
    private String remark;
    private Context context;
    private Dialog nameDialog, pwdDialog, threholdDialog;
    private GizWifiDevice mXpgWifiDevice;
    /**
     * Counts the delayed GET_STATU retries; it is only read by the log line in handleMessage.
     */
    private byte time;
    /**
     * True between onPause and onResume; while it is set, didReceiveData drops incoming reports.
     */
    private boolean isStop;
    private SeekBar seekBar;

    /**
     * Each message's what is the constant's ordinal, and handleMessage maps it back with values(),
     * so sender and receiver must both use ordinal().
     */
    private enum Handler_key {
        GET_STATU, GET_STATU_FAILED, RECEIVED, MODIFY_SUCCESS, MODIFY_FAILED
    }

    /**
     * Created while the activity is built on the main thread, so handleMessage runs on the UI
     * thread; the SDK callbacks post here instead of touching views directly.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // A what outside the enum range would throw here, but every message sent in this class
            // comes from a Handler_key ordinal.
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                    DialogUtils.dismissDialog(pDialog);
                    updateViews();
                    break;
                case GET_STATU:
                    // When the device is null, initParam returns before queuing any retry, so this
                    // check only guards direct sends.
                    if (mXpgWifiDevice != null) {
                        LogUtils.i("TAG_DeviceInfoActivity", "延时获取数据次数" + ++time);
                        mCenter.cGetStatus(mXpgWifiDevice);
                    }
                    break;
                case GET_STATU_FAILED:
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(DeviceInfoActivity.this, R.string.no_data_response);
                    break;
                case MODIFY_SUCCESS:
                    // remark was stored by the name dialog just before setCustomInfo, so it holds
                    // the name the device accepted.
                    tv_deviceName.setText(remark);
                    Toast.makeText(DeviceInfoActivity.this,
                            getResources().getString(R.string.device_name_modify_success), 0).show();
                    break;
                case MODIFY_FAILED:
                    Toast.makeText(DeviceInfoActivity.this, getResources().getString(R.string.device_name_modify_failed),
                            0).show();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        ScreenUtils.initTranslucentState(this);
        context = this;
        // May be null; initParam checks for this, shows a toast and skips the status requests.
        mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
        initView();
        initParam();
        initEvent();
    }

    /**
     * Fills every view from the last report in statuMap. A missing or non-numeric value throws
     * inside the try, so any views after it keep their old text. For example, Threhold 2500 gives
     * the label 2500 and seek bar progress 1500, and Version 12 gives V1.2.
     */
    protected void updateViews() {
        try {
            if (StringUtils.isEmpty(mXpgWifiDevice.getRemark())) {
                tv_deviceName.setText(MyApplication.getDefaultProductName(mXpgWifiDevice));
            } else {
                tv_deviceName.setText(mXpgWifiDevice.getRemark());
            }
            byte[] password = (byte[]) statuMap.get("Password");
            String pwd = CmdCenter.decodeArray2String(password);
            tv_pwd.setText(pwd);
            int battery = Integer.parseInt(statuMap.get("Battery") + "");
            // A raw battery value of 128 is shown as 100%; any other value is shown as is with a
            // percent sign.
            tv_currentBattery.setText(battery == 128 ? "100%" : battery + "%");
            int threhold = Integer.parseInt(statuMap.get("Threhold") + "");
            btn_maxDensity.setText(threhold + "");
            // The seek bar holds the threshold minus 1000, so progress 0 stands for 1000 and
            // progress 8999 stands for 9999.
            seekBar.setProgress(threhold - 1000);
            String version = statuMap.get("Version") + "";
            tv_version.setText("V" + version.substring(0, 1) + "." + version.substring(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        rl_pwd = (RelativeLayout) findViewById(R.id.rl_pwd);
        rl_deviceName = (RelativeLayout) findViewById(R.id.rl_deviceName);
        btn_maxDensity = (Button) findViewById(R.id.btn_max);
        btn_minus = (Button) findViewById(R.id.btn_minus);
        btn_plus = (Button) findViewById(R.id.btn_plus);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        tv_deviceName = (TextView) findViewById(R.id.tv_deviceName);
        tv_pwd = (TextView) findViewById(R.id.tv_password);
        tv_currentBattery = (TextView) findViewById(R.id.tv_power);
        tv_version = (TextView) findViewById(R.id.tv_version);
        btn_language = (Button) findViewById(R.id.btn_language);

        // Built here but only shown by initParam once the status requests are queued.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loging));
    }

    private void initParam() {
        if (mXpgWifiDevice == null) {
            Toast.makeText(this, getResources().getString(R.string.xpgDevice_is_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // The listener is set before the first cGetStatus so that the reply reaches
        // didReceiveData.
        mXpgWifiDevice.setListener(deviceListener);
        mCenter.cGetStatus(mXpgWifiDevice);
        // Retries at 2, 4 and 7 seconds, then GET_STATU_FAILED at 10 seconds; didReceiveData
        // removes whatever is still pending once data arrives.
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU_FAILED.ordinal(), 10000);
        DialogUtils.showDialog(this, pDialog);
    }

    private void initEvent() {
        iv_back.setOnClickListener(this);
        rl_pwd.setOnClickListener(this);
        rl_deviceName.setOnClickListener(this);
        btn_maxDensity.setOnClickListener(this);
        btn_minus.setOnClickListener(this);
        btn_plus.setOnClickListener(this);
        btn_language.setOnClickListener(this);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Converts progress back to a threshold, e.g. progress 250 becomes 1250, and
                // writes it only when the user lets go, not on every change.
                btn_maxDensity.setText(1000 + seekBar.getProgress() + "");
                mCenter.cWrite(mXpgWifiDevice, "Threhold", 1000 + seekBar.getProgress());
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
                threholdDialog = DialogUtils.getEditNumberDialog(this,
                        getResources().getString(R.string.Threhold),
                        "1000 - 9999", btn_maxDensity.getText().toString(), new DidDialog() {

                            @Override
                            public void didConfirm(String input, DialogInterface dialog) {
                                // Any input whose length is not four gives r = 0 and is rejected,
                                // so "0999" passes the length test but fails the range check as
                                // 999.
                                int r = input.length() == 4 ? Integer.parseInt(input) : 0;
                                if (input.length() == 4 && r >= 1000 && r <= 9999) {
                                    mCenter.cWrite(mXpgWifiDevice, "Threhold", Integer.parseInt(input));
                                } else {
                                    Toast.makeText(context, context.getResources().getString(R.string.Threhold_must_between_1000_9999), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 4);
                threholdDialog.show();
                break;
            case R.id.btn_minus:
                // Writes one less than the current threshold, e.g. progress 1500 (threshold 2500)
                // sends 2499. The seek bar and label are not changed here; they follow the next
                // updateViews.
                if (seekBar.getProgress() > 0) {
                    mCenter.cWrite(mXpgWifiDevice, "Threhold", seekBar.getProgress() - 1 + 1000);
                }
                break;
            case R.id.btn_plus:
                // 8999 is the progress for 9999, so plus stops at the top of the range.
                if (seekBar.getProgress() < 8999) {
                    mCenter.cWrite(mXpgWifiDevice, "Threhold", seekBar.getProgress() + 1 + 1000);
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_deviceName:
                nameDialog = DialogUtils.getStringDialog(DeviceInfoActivity.this,
                        getString(R.string.ple_device_name), getString(R.string.device_name), tv_deviceName.getText()
                                .toString(), new DidDialog() {

                            @Override
                            public void didConfirm(String name, DialogInterface dialog) {
                                // Kept so that MODIFY_SUCCESS can show the new name once
                                // didSetCustomInfo reports success.
                                remark = name;
                                mXpgWifiDevice.setCustomInfo(name, name);
                            }
                        });
                nameDialog.show();
                break;
            case R.id.rl_pwd:
                pwdDialog = DialogUtils.getEditDialog(this, getResources().getString(R.string.change_password),
                        new DidDialog() {

                            @Override
                            public void didConfirm(String pwd, DialogInterface dialog) {
                                // Only a password of exactly six characters is written; anything
                                // else shows a toast and leaves the dialog result unused.
                                if (pwd.length() != 6) {
                                    Toast.makeText(context, getString(R.string.pwd_nums), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The encoded password goes to the device, and the plain text is
                                // saved through setmanager under the device's did.
                                mCenter.cWrite(mXpgWifiDevice, "Password", mCenter.encodePassword(pwd));
                                setmanager.setDevicePwd(mXpgWifiDevice.getDid(), pwd);
                            }
                        }, 6);
                pwdDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isStop = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isStop = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any open dialogs and clears queued messages, so a delayed retry or failure
        // toast cannot run after the activity is gone.
        DialogUtils.dismissDialog(pDialog, nameDialog, pwdDialog, threholdDialog);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void didSetCustomInfo(GizWifiDevice device, GizWifiErrorCode result) {
        // Only a GIZ_SDK_SUCCESS result counts as success; every other error code goes to the
        // MODIFY_FAILED branch.
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            handler.sendEmptyMessage(Handler_key.MODIFY_SUCCESS.ordinal());
        } else {
            handler.sendEmptyMessage(Handler_key.MODIFY_FAILED.ordinal());
        }
    }

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Reports that arrive while the activity is paused are dropped, and the retry messages
        // stay queued.
        if (isStop) {
            return;
        }
        if (dataMap.isEmpty()) {
            return;
        }
        // Other devices can report through the same listener, so only data whose did matches,
        // ignoring case, is used.
        if (device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
            try {
                // Clearing first replaces the whole snapshot, so keys absent from the new report
                // do not linger from an older one.
                statuMap.clear();
                statuMap.putAll(dataMap);
                // Cancels the pending retries and the 10-second failure, so no-data toast appears
                // after a successful read.
                handler.removeMessages(Handler_key.GET_STATU_FAILED.ordinal());
                handler.removeMessages(Handler_key.GET_STATU.ordinal());
                handler.sendEmptyMessage(Handler_key.RECEIVED.ordinal());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
