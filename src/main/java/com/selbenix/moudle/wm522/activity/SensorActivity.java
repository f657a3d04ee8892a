/*
 * Shows the remote and sensor slots of the device passed in "GizWifiDevice" and sends the writes
 * that SensorAdapter requests. onResume shows a progress dialog, queues status requests at 0, 2, 4
 * and 7 seconds, and queues a timeout at 10 seconds. A matching report is copied into statuMap and
 * posts UPDATE_UI, which cancels the pending messages and rebuilds the rows through decode.
 * SensorAdapter calls the public methods to add, delete or scan a slot and to convert tone and
 * model bit strings to and from labels in the string arrays. A QR add keeps the row code in qrCode
 * until onActivityResult.
 */
package com.selbenix.moudle.wm522.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.wm522.adapter.SensorAdapter;
import com.selbenix.moudle.wm522.entity.SensorEntity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import zxing.activity.CaptureActivity;

/**
 * Remotes, PIRs, doors and other sensors of the device in the "GizWifiDevice" extra, in the rows
 * SensorAdapter lays out: a label at 0, 5, 10 and 15, then the slots of each kind.
 */
public class SensorActivity extends BaseActivity {

    /**
     * Key prefixes of the attribute data points, in row order. Each kind adds one label row and
     * then its slots, read from keys such as "Remote1Attr".
     */
    private static final String[] KINDS = {"Remote", "PIR", "Door", "Sensor"};
    /**
     * Other sensors; their codes "5n" stay two hex digits.
     */
    private static final int SENSOR_COUNT = 8;

    private GizWifiDevice mXpgWifiDevice;
    private ProgressDialog pDialog;
    private SensorAdapter adapter;
    /**
     * Kind digit and slot of the row whose QR scan is pending, e.g. "23".
     */
    private String qrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remore_w1);
        mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");

        ((TextView) findViewById(R.id.tvTitle_name)).setText(getString(R.string.sensor_settings_wm522));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // decode runs before any report here, so the list starts with every slot shown as not
        // added.
        adapter = new SensorAdapter(this, decode(), setmanager, mXpgWifiDevice.getMacAddress());
        ((ListView) findViewById(R.id.lv_remote)).setAdapter(adapter);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onResume() {
        super.onResume();
        mXpgWifiDevice.setListener(deviceListener);
        DialogUtils.showDialog(this, pDialog);
        // Requests are repeated in case a single request gets no report. The first report to
        // arrive ends the polling, and the timeout toast appears only if no report has arrived by
        // 10 seconds.
        handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.dismissDialog();
        DialogUtils.dismissDialog(pDialog);
        // Drops pending polls and the timeout so none of them runs after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    private enum Handler_key {
        UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only this class posts to the handler, and it always puts a Handler_key ordinal in
            // what.
            switch (Handler_key.values()[msg.what]) {
                case UPDATE_UI:
                    DialogUtils.dismissDialog(pDialog);
                    // Once data arrives, the remaining polls and the timeout are cancelled; later
                    // reports still rebuild the list through UPDATE_UI.
                    handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                    handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                    try {
                        adapter.changeData(decode());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_STATUE:
                    mCenter.cGetStatus(mXpgWifiDevice);
                    break;
                case GET_STATUE_TIMEOUT:
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(SensorActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> map) {
        if (!map.isEmpty() && device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
            // Replaced rather than merged, so decode sees only the keys of this report.
            statuMap.clear();
            statuMap.putAll(map);
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }

    /**
     * One entry per row. Remote, PIR and door attributes are one byte: added, enable, push, type
     * (1 = emergency), tone (2 bits), 00. Sensor attributes are two bytes: 0000, model (4 bits),
     * then the same byte. Before the first report every slot reads as not added.
     */
    private ArrayList<SensorEntity> decode() {
        ArrayList<SensorEntity> entities = new ArrayList<>();
        for (String kind : KINDS) {
            entities.add(new SensorEntity());
            // Four remotes, four PIRs, four doors and eight sensors, plus four label rows, make 24
            // rows, with the labels at 0, 5, 10 and 15.
            int count = kind.equals("Sensor") ? SENSOR_COUNT : 4;
            for (int i = 1; i <= count; i++) {
                SensorEntity entity = new SensorEntity();
                byte[] attr = (byte[]) statuMap.get(String.format(Locale.US, "%s%dAttr", kind, i));
                if (attr != null) {
                    // For example, an attribute that decodes to "D4" gives the bits "11010100":
                    // added, enabled, no push, type 1 (so not normal), tone "01".
                    String bits = ByteUtils.h2b(CmdCenter.decodeArray2String(attr));
                    if (kind.equals("Sensor")) {
                        // For sensors, the first four bits are skipped, the next four are the
                        // model, and the flag byte that follows is read like the other kinds.
                        entity.setSensorModel(bits.substring(4, 8));
                        bits = bits.substring(8);
                    }
                    entity.setAdded(bits.charAt(0) == '1');
                    entity.setEnable(bits.charAt(1) == '1');
                    entity.setPush(bits.charAt(2) == '1');
                    // normal is the inverse of the type bit, so an emergency slot (bit 1) reads as
                    // not normal.
                    entity.setNormal(bits.charAt(3) == '0');
                    entity.setAlarmTone(bits.substring(4, 6));
                }
                entities.add(entity);
            }
        }
        return entities;
    }

    /**
     * The code is kept for onActivityResult, because the scanner returns only the scanned text.
     * Request code 100 is the one checked there.
     */
    public void qrCodeAdd(String code) {
        qrCode = code;
        startActivityForResult(new Intent(this, CaptureActivity.class), 100);
    }

    /**
     * Deletes an added slot or adds a free one by hand; the payload is the row's code.
     */
    public void manualAddOrDel(boolean isAdded, String code) {
        // The code is hex text turned into bytes, so "23" becomes the single byte 0x23.
        mCenter.cWrite(mXpgWifiDevice, isAdded ? "DelSensor" : "AddSensor", ByteUtils.HexString2Bytes(code));
    }

    public void sendCMD(String key, byte[] value) {
        mCenter.cWrite(mXpgWifiDevice, key, value);
    }

    public CharSequence getToneFromIndex(String tone) {
        // The two tone bits index the alarm_tone array, so "10" picks entry 2.
        return getResources().getStringArray(R.array.alarm_tone)[getTonePosFromTone(tone)];
    }

    public int getTonePosFromTone(String tone) {
        return Integer.parseInt(tone, 2);
    }

    public String getIndexFromTone(String label) {
        // Reverse of the lookup above: the label's position in alarm_tone becomes two bits, so
        // position 1 gives "01".
        return toBits(Arrays.asList(getResources().getStringArray(R.array.alarm_tone)).indexOf(label), 2);
    }

    public CharSequence getModelFromIndex(String model) {
        return getResources().getStringArray(R.array.sensor_model)[getModelPosFromModel(model)];
    }

    public int getModelPosFromModel(String model) {
        return Integer.parseInt(model, 2);
    }

    public String getIndexFromModel(String label) {
        // Same as the tone case, but over sensor_model with four bits, so position 3 gives "0011".
        return toBits(Arrays.asList(getResources().getStringArray(R.array.sensor_model)).indexOf(label), 4);
    }

    // 3, 4 -> "0011"
    private String toBits(int value, int length) {
        // Four leading zeros make the string at least five characters long, so cutting the last
        // four stays in range. For example, 2 with length 2 gives "000010", then "10".
        String bits = "0000" + Integer.toBinaryString(value);
        return bits.substring(bits.length() - length);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // Only a successful scan reaches here, and the scanner's text is read from the
            // "result" extra.
            String scanResult = data.getExtras().getString("result");
            // Payload as on the door bell screen: the row's code, then the 6-digit scanned code.
            if (scanResult.length() == 6 && ByteUtils.isstring(scanResult)) {
                mCenter.cWrite(mXpgWifiDevice, "QCodeAdd", ByteUtils.HexString2Bytes(qrCode + scanResult));
                Toast.makeText(this, getResources().getString(R.string.code_success), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getResources().getString(R.string.code_error), Toast.LENGTH_LONG).show();
            }
        }
    }
}
