/*
 * Shows and edits the settings of one Wi‑Fi device passed in the intent: its display name, a
 * numeric password and a firmware version read from its status. onResume subscribes to the device,
 * makes this activity its listener and queues repeated status requests on the handler. The SDK
 * callbacks didReceiveData and didSetCustomInfo do no UI work themselves; they post handler_key
 * codes to the handler, which updates the views on the handler's thread. Renames go through
 * setCustomInfo and are shown only after success is reported. Password changes are written to the
 * device and saved locally under the device id.
 */
package com.selbenix.moudle.w2.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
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

import java.util.concurrent.ConcurrentHashMap;

public class DeviceManageDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private RelativeLayout rl_device_name, rl_device_pawd;
    private TextView etName, ed_device_pawd;
    private ProgressDialog pDialog;
    /**
     * Name confirmed in the rename dialog, held until didSetCustomInfo reports success so the
     * handler can put it in etName.
     */
    private String newDeviceName;
    private Dialog nameDialog;
    private Dialog pwdDialog;
    private GizWifiDevice mXpgWifiDevice;
    private TextView version;

    /**
     * Required length of a new password: 6 by default, set to 4 in initViews for W18 devices, and
     * also passed to the password dialog.
     */
    private int pwdLen = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_info);
        mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
        initViews();
        initEvents();
        // The progress dialog shown here is closed by the first message the handler processes,
        // which is the immediate GET_STATUE posted from onResume.
        DialogUtils.showDialog(this, pDialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing and setting the listener on every resume routes didReceiveData and
        // didSetCustomInfo to this activity before any status is requested.
        mXpgWifiDevice.setSubscribe(true);
        mXpgWifiDevice.setListener(deviceListener);
        refreshMainControl();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending status requests and the 10-second timeout so none fire after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        DialogUtils.dismissDialog(pDialog, nameDialog, pwdDialog);
    }

    private void initViews() {

        ivBack = (ImageView) findViewById(R.id.ivBack);
        version = (TextView) findViewById(R.id.version);

        ImageView ivDetails = (ImageView) findViewById(R.id.ivDetails);
        Intent intent = getIntent();
        if (intent != null) {
            switch (intent.getStringExtra("deviceType")) {
                case "W2":
                    ivDetails.setImageResource(R.drawable.icon_w2_1);
                    break;
                case "W18":
                    ivDetails.setImageResource(R.drawable.icon_w18_1);
                    // W18 devices take 4-digit passwords; the other listed types keep the default
                    // of 6.
                    pwdLen = 4;
                    break;
                case "W19":
                    ivDetails.setImageResource(R.drawable.icon_w19_1);
                    break;
                case "K7":
                    ivDetails.setImageResource(R.drawable.icon_k7_1);
                    break;
            }
        }

        rl_device_name = (RelativeLayout) findViewById(R.id.rl_device_name);
        etName = (TextView) findViewById(R.id.etName);

        rl_device_pawd = (RelativeLayout) findViewById(R.id.rl_device_pawd);
        ed_device_pawd = (TextView) findViewById(R.id.ed_device_pawd);

        RelativeLayout rl_rtc = (RelativeLayout) findViewById(R.id.rl_rtc);
        rl_rtc.setVisibility(View.GONE);

        if (mXpgWifiDevice != null) {

            // Shows the device's remark when it has one; otherwise shows a fixed string resource
            // for one particular app package, or the product default name for every other package.
            if (StringUtils.isEmpty(mXpgWifiDevice.getRemark())) {

                if (getPackageName().equals("com.energeeks.w18")) {
                    etName.setText(getString(R.string.device_w18_en));
                } else {
                    etName.setText(MyApplication.getDefaultProductName(mXpgWifiDevice));
                }
            } else {
                etName.setText(mXpgWifiDevice.getRemark());
            }
        }

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loging));

    }

    private void initEvents() {

        ivBack.setOnClickListener(this);

        rl_device_pawd.setOnClickListener(this);
        rl_device_name.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ivBack:
                this.finish();
                break;
            case R.id.rl_device_name:

                nameDialog = DialogUtils.getStringDialog(this,
                        getString(R.string.ple_device_name), getString(R.string.device_name),
                        etName.getText().toString(), new DidDialog() {
                            @Override
                            public void didConfirm(String string, DialogInterface dialog) {
                                // Kept so the handler can show it once the SDK confirms the
                                // change; the entered name is passed as both custom-info
                                // arguments.
                                newDeviceName = string;
                                mXpgWifiDevice.setCustomInfo(string, string);
                            }
                        });
                nameDialog.show();

                break;
            case R.id.rl_device_pawd:
                pwdDialog = DialogUtils.getEditDialog(this, getString(R.string.ple_device_pawd),
                        new DidDialog() {
                            @Override
                            public void didConfirm(String string, DialogInterface dialog) {

                                // Entries whose length differs from pwdLen, e.g. 5 digits when 6
                                // are required, get a toast and nothing is written.
                                if (!(string.length() == pwdLen)) {
                                    Toast.makeText(DeviceManageDetailActivity.this,
                                            getResources().getString(R.string.pwd_nums) , Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The digits are converted to bytes, encoded with XPGWifiBinary
                                // and written to the device's Password data point; the plain
                                // string is also stored locally under the device id.
                                byte[] s = ByteUtils.HexString2Bytes(string);

                                String encode = XPGWifiBinary.encode(s);
                                mCenter.cWrite(mXpgWifiDevice, "Password", encode);

                                String did = mXpgWifiDevice.getDid();
                                setmanager.setDevicePwd(did,string);
                            }
                        }, pwdLen);
                pwdDialog.show();

                break;
            default:
                break;
        }

    }

    /**
     * Message codes for the handler, sent as their ordinal in Message.what and mapped back through
     * values(), so only these ordinals may be posted.
     */
    private enum handler_key {
        CHANGE_SUCCESS,
        CHANGE_FAIL,
        RECEIVED,
        GET_STATUE_TIMEOUT,
        DISCONNECTED,
        GET_STATUE
    }

    @Override
    public void didSetCustomInfo(GizWifiDevice device, GizWifiErrorCode result) {
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            Message.obtain(handler, handler_key.CHANGE_SUCCESS.ordinal()).sendToTarget();
        } else {
            Message.obtain(handler, handler_key.CHANGE_FAIL.ordinal()).sendToTarget();
        }
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler_key key = handler_key.values()[msg.what];
            // Every message dismisses the progress dialog first, whatever its key.
            DialogUtils.dismissDialog(pDialog);
            switch (key) {
                case GET_STATUE_TIMEOUT:
                    ToastUtils.showShort(DeviceManageDetailActivity.this,R.string.no_data_response);
                    break;

                case GET_STATUE:

                    if (mXpgWifiDevice != null) {
                        mCenter.cGetStatus(mXpgWifiDevice);
                    }

                    break;

                case RECEIVED:

                    try {
                        // A non-empty status map cancels the remaining GET_STATUE retries and the
                        // timeout, so no more requests go out and the no-data toast does not
                        // appear.
                        if (statuMap != null && statuMap.size() > 0) {

                            handler.removeMessages(DeviceManageDetailActivity.handler_key.GET_STATUE_TIMEOUT.ordinal());
                            handler.removeMessages(DeviceManageDetailActivity.handler_key.GET_STATUE.ordinal());

                            String data = CmdCenter.decodeArray2String((byte[]) statuMap.get("Version"));

                            // The Version text is read as hex and shown by its decimal digits:
                            // "0C" gives 12 and displays V1.2, and a single digit such as 5
                            // displays V0.5; only the first two decimal digits are used.
                            int versionCode = Integer.parseInt(data, 16);

                            String ss = versionCode + "";

                            if (ss.length() == 1) {
                                version.setText("V0." + ss);
                            } else {
                                version.setText("V" + ss.charAt(0) + "." + ss.charAt(1));
                            }

                            String password = CmdCenter.decodeArray2String((byte[]) statuMap.get("Password"));
                            ed_device_pawd.setText(password);

                        }

                    } catch (Exception e) {
                        // A missing key or unparsable value only gets logged, leaving the shown
                        // version and password unchanged.
                        e.printStackTrace();
                    }

                    break;

                case CHANGE_SUCCESS:
                    ToastUtils.showShort(DeviceManageDetailActivity.this,getResources().getString(R.string.change_success));
                    etName.setText(newDeviceName);
                    break;
                case CHANGE_FAIL:
                    ToastUtils.showShort(DeviceManageDetailActivity.this,getResources().getString(R.string.change_fail));
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Empty updates and those from other devices are ignored; the data is copied into statuMap
        // and handled on the handler's thread through RECEIVED.
        if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
            statuMap.clear();
            statuMap.putAll(dataMap);
            handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        }
    }

    /**
     * Requests status now and again at 2, 5 and 8 seconds, and schedules the no-response toast at
     * 10 seconds; a received status cancels whatever is still pending.
     */
    private void refreshMainControl() {

        handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 5000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 8000);

        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);

    }

}
