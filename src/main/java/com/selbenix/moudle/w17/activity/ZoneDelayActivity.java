/*
 * Shows 99 zones as a multiple-choice list and keeps their checks in step with the device's bit
 * mask. Each resume sets the listener, subscribes and asks for status, and didReceiveData then
 * sets the checks from the reported mask. A tap lets ListView toggle the row first; onItemClick
 * then packs all checks into the mask and writes it.
 */
package com.selbenix.moudle.w17.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The zones whose alarm waits for the alarm delay. "ZoneDelay" holds one bit for each of the 99
 * zones, zone 1 in the top bit of the first byte (13 bytes). A tap on a zone flips its bit and
 * writes the whole mask; the checks follow what the device reports.
 */
public class ZoneDelayActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    protected GizWifiDevice device;
    /** The mask's data point. */
    protected String dataPoint = "ZoneDelay";
    protected TextView tvTitle;
    private ListView lv_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_w17);
        device = getIntent().getParcelableExtra("currentDevice");
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.zone_delay_w17);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String[] nums = new String[99];
        for (int i = 0; i < nums.length; i++) {
            // Each label fills the fangqu_num format with the 1-based zone number.
            nums[i] = String.format(getString(R.string.fangqu_num), i + 1);
        }
        lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        lv_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, nums));
        lv_list.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        device.setListener(deviceListener);
        device.setSubscribe(true);
        mCenter.cGetStatus(device);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StringBuilder bits = new StringBuilder();
        // 104 bits make the 13 bytes, and bits 99..103 are always 0. Zones 1 and 9 checked give a
        // first byte of 0x80 and a second byte of 0x80.
        for (int i = 0; i < 104; i++) {
            bits.append(i < 99 && lv_list.isItemChecked(i) ? '1' : '0');
        }
        // The checks are not changed here beyond the tap itself; the device's next report through
        // didReceiveData sets them again.
        mCenter.cWrite(device, dataPoint, ByteUtils.HexString2Bytes(ByteUtils.b2h(bits.toString())));
    }

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Reports from other devices are ignored by comparing Did.
        if (!dataMap.isEmpty() && this.device.getDid().equalsIgnoreCase(device.getDid())) {
            try {
                // Character i is zone i+1. A missing data point or a short string throws, and the
                // exception is printed, which stops the update part way.
                String bits = ByteUtils.h2b(CmdCenter.decodeArray2String((byte[]) dataMap.get(dataPoint)));
                for (int i = 0; i < 99; i++) {
                    lv_list.setItemChecked(i, bits.charAt(i) == '1');
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
