/*
 * Shows a device's do-not-disturb schedule and lets the user switch it on or off. The schedule
 * arrives as the Mutetime data point and is decoded into the ten-character hex string muteTime.
 * That string holds the start hour and minute, the end hour and minute, and one flag byte whose
 * top bit is the on switch and whose lower seven bits select weekdays. onResume shows a loading
 * dialog and polls status, and didReceiveData copies a matching report into statuMap for the
 * handler to redraw from. Editing happens in SetMuteActivity, which receives the current string,
 * and the next onResume reloads the result.
 */
package com.selbenix.moudle.wm522.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gyf.barlibrary.ImmersionBar;
import com.selbenix.activity.BaseActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

public class MuteActivity extends BaseActivity {

    private GizWifiDevice device;
    /**
     * Default until a report arrives. The toggle and the edit screen use whatever value is held
     * here, so before data arrives they work on all zeros.
     */
    private String muteTime = "0000000000";
    private ProgressDialog pDialog;
    private TextView tv_startTime, tv_endTime, tv_week;
    private ToggleButton tb_timing_switch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mute_wm522);
        Intent intent = getIntent();
        if (intent == null) return;
        device = intent.getParcelableExtra("GizWifiDevice");
        device.setListener(deviceListener);
        String stringExtra = intent.getStringExtra("APPType");
        // APPType "N9" switches to another status-bar colour and header background and hides
        // tv_info. Any other or missing value keeps the default colour.
        if (!StringUtils.isEmpty(stringExtra) && stringExtra.equals("N9")) {
            ImmersionBar.with(this).statusBarColor(R.color.new_style_w1).fitsSystemWindows(true).init();
            findViewById(R.id.tv_info).setVisibility(View.GONE);
            findViewById(R.id.rlTop).setBackgroundColor(getResources().getColor(R.color.new_style_w1));
        } else {
            ImmersionBar.with(this).statusBarColor(R.color.bg_wm522).fitsSystemWindows(true).init();
        }
        ImageView iv_back = (ImageView) findViewById(R.id.ivBack);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout ll_disturb = (LinearLayout) findViewById(R.id.ll_disturb);
        ll_disturb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MuteActivity.this, SetMuteActivity.class);
                intent.putExtra("muteTime", muteTime);
                intent.putExtra("currentDevice", device);
                startActivity(intent);
            }
        });
        tv_startTime = (TextView) findViewById(R.id.tv_startTime);
        tv_endTime = (TextView) findViewById(R.id.tv_endTime);
        tv_week = (TextView) findViewById(R.id.tv_week);
        tb_timing_switch = (ToggleButton) findViewById(R.id.tb_timing_switch);
        tb_timing_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed is true only for a user tap, so setChecked from incoming data does not
                // echo a write back to the device.
                if (buttonView.isPressed()) {
                    // Rewrites only the top bit of the flag byte and keeps the times and weekday
                    // bits. For example, with "2200070001" and the switch turned on, "01" becomes
                    // the bits 00000001, then 10000001, then "81", and "2200070081" is written as
                    // bytes.
                    StringBuilder stringBuilder = new StringBuilder(ByteUtils.hexString2binaryString(muteTime.substring(8)));
                    stringBuilder.replace(0, 1, isChecked ? "1" : "0");
                    muteTime = muteTime.substring(0, 8) + ByteUtils.b2h(stringBuilder.toString());
                    mCenter.cWrite(device, "Mutetime", ByteUtils.HexString2Bytes(muteTime));
                }
            }
        });

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polls at 0 and 2 seconds with a timeout at 7. Because this runs on every resume,
        // returning from SetMuteActivity reloads the saved schedule.
        pDialog.show();
        handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 7000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(pDialog);
        // Drops pending polls and the timeout so none fires after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    private enum Handler_key {
        GET_STATUS, RECEIVE_DATA, TIMEOUT
    }

    @Override
    public void didReceiveData(GizWifiDevice device,
                               ConcurrentHashMap<String, Object> dataMap) {
        if (dataMap.isEmpty()) {
            return;
        }
        // Only reports for this activity's device id, compared case-insensitively, replace
        // statuMap. The redraw then runs on the handler.
        if (device.getDid().equalsIgnoreCase(this.device.getDid())) {
            statuMap.clear();
            statuMap.putAll(dataMap);
            handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];

            switch (key) {
                case GET_STATUS:
                    if (device != null) mCenter.cGetStatus(device);
                    break;
                case RECEIVE_DATA:
                    DialogUtils.dismissDialog(pDialog);
                    try {
                        // An empty map still dismisses the dialog but leaves the polls and timeout
                        // pending.
                        if (statuMap != null && statuMap.size() > 0) {
                            handler.removeMessages(Handler_key.TIMEOUT.ordinal());
                            handler.removeMessages(Handler_key.GET_STATUS.ordinal());
                            muteTime = CmdCenter.decodeArray2String((byte[]) statuMap.get("Mutetime"));
                            // Characters 0-3 give the start time and 4-7 the end time as HHMM. For
                            // example, "2200070081" shows 22:00 and 07:00.
                            tv_startTime.setText(muteTime.substring(0, 2) + ":" + muteTime.substring(2, 4));
                            tv_endTime.setText(muteTime.substring(4, 6) + ":" + muteTime.substring(6, 8));
                            String binaryStr = ByteUtils.hexString2binaryString(muteTime.substring(8));
                            // In the bit string, index 0 is the switch and indices 7 down to 1 are
                            // Monday through Sunday.
                            tb_timing_switch.setChecked(binaryStr.charAt(0) == '1');
                            String week = "";
                            // When all seven day bits are set, the label reads every day, whether
                            // the switch bit is 0 or 1. Otherwise the selected day names are
                            // joined Monday first with trailing spaces, and no selected days gives
                            // an empty label.
                            if (binaryStr.equals("01111111") || binaryStr.equals("11111111")) {
                                week = getString(R.string.week_all);
                            } else {
                                if (binaryStr.charAt(7) == '1') week = getString(R.string.monday) + " ";
                                if (binaryStr.charAt(6) == '1') week += getString(R.string.tuesday) + " ";
                                if (binaryStr.charAt(5) == '1') week += getString(R.string.wednesday) + " ";
                                if (binaryStr.charAt(4) == '1') week += getString(R.string.thirsday) + " ";
                                if (binaryStr.charAt(3) == '1') week += getString(R.string.friday) + " ";
                                if (binaryStr.charAt(2) == '1') week += getString(R.string.saturday) + " ";
                                if (binaryStr.charAt(1) == '1') week += getString(R.string.sunday) + " ";
                            }
                            tv_week.setText(week);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Reached only if no report with data arrives within 7 seconds.
                case TIMEOUT:
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(MuteActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };

}
