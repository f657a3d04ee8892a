/*
 * Edits the mute period passed as "muteTime" for the device in "currentDevice". onCreate loads the
 * start and end times and the day boxes from that string. Confirm rebuilds the string from the
 * pickers and boxes, writes it to "Mutetime" and closes at once, without waiting for a reply.
 */
package com.selbenix.moudle.wm522.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;
import com.utils.ByteUtils;

import java.util.Locale;

/**
 * Edits the mute period "HHMMHHMMff" passed in "muteTime": start, end and the days of the flag
 * byte (bit 0 the switch, kept as it is, then Sunday..Monday), and writes it to "Mutetime".
 */
public class SetMuteActivity extends BaseActivity {

    /**
     * The order follows flag bits 1 to 7: DAY_IDS[i] reads bit i+1 and is written back in the same
     * order.
     */
    private static final int[] DAY_IDS = {R.id.cb_sun, R.id.cb_sat, R.id.cb_fri, R.id.cb_thi, R.id.cb_wed, R.id.cb_tue, R.id.cb_mon};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_mute_wm522);
        final GizWifiDevice device = getIntent().getParcelableExtra("currentDevice");
        final String muteTime = getIntent().getStringExtra("muteTime");

        final TimePicker tp_start = (TimePicker) findViewById(R.id.tp_start);
        final TimePicker tp_end = (TimePicker) findViewById(R.id.tp_end);
        tp_start.setIs24HourView(true);
        tp_end.setIs24HourView(true);
        // Times are parsed as decimal, so "2230070081" starts at 22:30 and ends at 07:00. A string
        // shorter than ten characters throws here.
        tp_start.setCurrentHour(Integer.parseInt(muteTime.substring(0, 2)));
        tp_start.setCurrentMinute(Integer.parseInt(muteTime.substring(2, 4)));
        tp_end.setCurrentHour(Integer.parseInt(muteTime.substring(4, 6)));
        tp_end.setCurrentMinute(Integer.parseInt(muteTime.substring(6, 8)));
        // The flag byte becomes eight bit characters. For example, "81" gives "10000001": switch
        // on, Monday only.
        final String flags = ByteUtils.h2b(muteTime.substring(8));
        for (int i = 0; i < 7; i++) {
            ((CheckBox) findViewById(DAY_IDS[i])).setChecked(flags.charAt(i + 1) == '1');
        }

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch bit is written back as received; only the day bits change.
                StringBuilder bits = new StringBuilder(flags.substring(0, 1));
                for (int id : DAY_IDS) {
                    bits.append(((CheckBox) findViewById(id)).isChecked() ? "1" : "0");
                }
                // Times are written as decimal digits, as MuteActivity reads them back.
                String value = String.format(Locale.US, "%02d%02d%02d%02d", tp_start.getCurrentHour(), tp_start.getCurrentMinute(),
                        tp_end.getCurrentHour(), tp_end.getCurrentMinute()) + ByteUtils.b2h(bits.toString());
                // For example, 22:30 to 07:00 on Mondays with the switch on gives "2230070081",
                // which is five bytes.
                mCenter.cWrite(device, "Mutetime", ByteUtils.HexString2Bytes(value));
                finish();
            }
        });
    }
}
