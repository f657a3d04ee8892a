/*
 * Sends a delayed switch command to a Gizwits device. onCreate reads the write key from the
 * "DELAYSWITCH" extra and the device from "GizWifiDevice". The delay text comes from a
 * DateTimePick_morenZero dialog and reaches tvTimingStart through handler as a CHANGETIME message.
 * Saving converts the HH:MM:SS text to total seconds, packs them with the toggle state into a hex
 * string, writes it with mCenter.cWrite, then closes the screen.
 */
package com.selbenix.moudle.s72;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.datapick.DateTimePick_morenZero;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.ToastUtils;

import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * 关闭延时
 */

public class SetYanshiActivity extends BaseActivity implements View.OnClickListener {

    // 时间：
    private TextView tvTimingStart;

    private RelativeLayout rlStartTimeSetting;

    private ToggleButton tbTimingFlag;


    private ImageView ivBack;

    // 选择
    private DateTimePick_morenZero dateTimePick;

    private String mOnOff;

    /**
     * Passed to the picker as its end value; it stays 0 in this class.
     */
    private int endNum = 0;

    private Button set_ib2;
    private GizWifiDevice mXpgWifiDevice;
    private String mExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setyanshi);

        initView();
        mExtra = getIntent().getStringExtra("DELAYSWITCH");
        mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
        initData();
    }

    /**
     * Message codes for handler. Each message's what is a constant's ordinal, and it is mapped
     * back with values().
     */
    private enum handler_key {
        CHANGETIME
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is used as an index into values(), so only ordinals of handler_key may be
            // sent; addDialogListener sends CHANGETIME.ordinal().
            switch (handler_key.values()[msg.what]) {
                case CHANGETIME:
                    final String datetime = (String) msg.obj;
                    tvTimingStart.setText(datetime);
                    break;

                default:
                    break;
            }
        }
    };

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.set_ivBack);
        rlStartTimeSetting = (RelativeLayout) findViewById(R.id.set_rlStartTimeSetting);
        tvTimingStart = (TextView) findViewById(R.id.set_tvTimingStart);
        tbTimingFlag = (ToggleButton) findViewById(R.id.timing_tbTimingFlag);
        set_ib2 = (Button) findViewById(R.id.set_ib2);
        final TextView setyanshi_onoff = (TextView) findViewById(R.id.setyanshi_onoff);
        // The label follows the toggle's initial state, and the listener below keeps it in step
        // after each tap.
        if (tbTimingFlag.isChecked()) {
            setyanshi_onoff.setText(R.string.on);
        } else {
            setyanshi_onoff.setText(R.string.off);
        }
        tbTimingFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tbTimingFlag.isChecked()) {
                    setyanshi_onoff.setText(R.string.on);
                } else {
                    setyanshi_onoff.setText(R.string.off);
                }
            }
        });
    }

    private void initData() {
        // With no device in the intent, no device listener is set and none of the click listeners
        // are attached, so the buttons do nothing.
        if (mXpgWifiDevice == null) {
            return;
        }
        mXpgWifiDevice.setListener(deviceListener);
        ivBack.setOnClickListener(this);
        rlStartTimeSetting.setOnClickListener(this);
        set_ib2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_ib2:
                if (tbTimingFlag.isChecked()) {
                    mOnOff = "01";
                } else {
                    mOnOff = "00";
                }

                String string = tvTimingStart.getText().toString();
                // Only checks for a digit. The text must then split into hour, minute and second
                // parts that parse as integers.
                Pattern pattern = Pattern.compile(".*\\d+.*");
                Matcher matcher = pattern.matcher(string);
                if (!matcher.matches()) {
                    ToastUtils.showLong(getApplicationContext(), R.string.please_settime);
                    return;
                } else {
                    String[] split = string.split(":");
                    // For example, "01:02:05" gives 3600 + 120 + 5 = 3725 seconds.
                    int hous = Integer.parseInt(split[0]) * 3600;
                    int minute = Integer.parseInt(split[1]) * 60;
                    int sec = Integer.parseInt(split[2]);
                    int totalsec = hous + minute + sec;
                    // A zero delay is refused with the same prompt as a missing time.
                    if (totalsec <= 0) {
                        ToastUtils.showLong(getApplicationContext(), R.string.please_settime);
                        return;
                    }
                    //格式化为6位整数。默认0补齐
                    NumberFormat f = NumberFormat.getInstance();
                    f.setGroupingUsed(false);
                    f.setMaximumIntegerDigits(6);
                    f.setMinimumIntegerDigits(6);
                    // 01 + 秒数（6位） + 开关（00关 01开）
                    StringBuilder builder1 = new StringBuilder();
                    // The decimal seconds go in as hex digits: 3725 seconds with the toggle on
                    // gives "0100372501".
                    builder1.append("01").append(f.format(totalsec)).append(mOnOff);
                    byte[] bytes = ByteUtils.HexString2Bytes(builder1.toString());
                    mCenter.cWrite(mXpgWifiDevice, mExtra, bytes);
                }
                // Reached only after a write; the early returns above keep the screen open so the
                // user can correct the time.
                finish();
                break;
            case R.id.set_ivBack:
                // Back reopens the delay list instead of only closing; the list below is replaced, not stacked.
                startActivity(new Intent(this, ListDelayActivity.class).putExtra("GizWifiDevice", mXpgWifiDevice)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                break;

            case R.id.set_rlStartTimeSetting:
                // Opens the picker with no preset text; the chosen value comes back through
                // addDialogListener.
                setDateTime("", 7, endNum);
                break;

            default:
                break;
        }
    }

    // 开始/结束时间
    private void setDateTime(String datetime, int num, int endNum) {
        dateTimePick = new DateTimePick_morenZero(this, datetime, num);
        addDialogListener();
        // Only num 8 sets the range and the seconds label; this screen passes 7.
        if (num == 8) {
            dateTimePick.setEndNum(endNum);
            dateTimePick.setStartNum(0);
            dateTimePick.setNumbeLable(getResources().getString(R.string.second));
        }
        dateTimePick.show(datetime);
    }

    private void addDialogListener() {
        dateTimePick.setOnDateSetListener(new DateTimePick_morenZero.OnDateSetListener() {

            @Override
            public void onDateSet(final String datetime) {
                // Posts the result to handler, so tvTimingStart is set on the main thread where
                // handler was created.
                Message.obtain(handler, handler_key.CHANGETIME.ordinal(), datetime).sendToTarget();
            }

            @Override
            public void onDataCanceled(String time) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the picker if one was created, so its dialog does not outlive the activity.
        if (dateTimePick != null) {
            dateTimePick.dismiss();
        }
    }

}
