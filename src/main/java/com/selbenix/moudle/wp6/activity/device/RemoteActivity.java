/*
 * Shows and edits a device's remote-control settings as three bit strings: push switches, sensor
 * switches and sensor states. onResume shows a progress dialog and queues status requests at 0, 2
 * and 4 seconds, plus a timeout at 7 seconds. didReceiveData copies a matching report into the
 * inherited statuMap and posts RECEIVE_DATA. Its handler then cancels the pending requests,
 * rebuilds the bit strings and refreshes the adapter. onActivityResult sends a returned
 * 6-character code to the device under "QCodeAdd", with a two-digit prefix derived from the
 * request code.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.wp6.adapter.RemoteAdapter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Description :遥控器设置
 */
public class RemoteActivity extends BaseActivity {
    private GizWifiDevice device;
    private RemoteAdapter remoteAdapter;
    private ListView lv_list;
    /**
     * The three builders are handed to RemoteAdapter in onCreate and are only edited in place,
     * never reassigned, so the adapter and this activity share the same objects; the zero strings
     * stand until the first report.
     */
    private StringBuilder sb_push = new StringBuilder("000000000000000000000000");
    private StringBuilder sb_sensor = new StringBuilder("0000000000000000");
    private StringBuilder sb_status = new StringBuilder("0000000000000000");
    private ProgressDialog pDialog;
    /**
     * Bound to the thread that created the activity, so didReceiveData hands work here by message
     * instead of touching views itself; msg.what is a Handler_key ordinal.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUS:
                    if (device != null)
                        mCenter.cGetStatus(device);
                    break;
                case RECEIVE_DATA:
                    DialogUtils.dismissDialog(pDialog);
                    try {
                        // Only a non-empty report cancels the remaining polls and the timeout, but
                        // the dialog is dismissed for any report.
                        if (statuMap != null && statuMap.size() > 0) {
                            handler.removeMessages(Handler_key.GET_STATUS.ordinal());
                            handler.removeMessages(Handler_key.TIMEOUT.ordinal());

                            //解析推送开关
                            String str = ByteUtils.Bytes2HexString((byte[]) statuMap.get("PushSwitch"));
                            // Each byte appears as a space-separated hex pair; h2b turns each pair
                            // into its bits, and appending them in order keeps byte 0 first in the
                            // bit string.
                            String[] bs = str.split(" ");
                            StringBuilder pushBits = new StringBuilder();
                            for (int i = 0; i < bs.length; i++) {
                                pushBits.append(ByteUtils.h2b(bs[i]));
                            }
                            // The whole buffer is replaced, so it holds only this payload instead
                            // of growing with each report. A value shorter than 24 bits throws
                            // here, before sb_push is touched.
                            sb_push.replace(0, sb_push.length(), pushBits.substring(0, 24));

                            //解析传感器开关
                            str = ByteUtils.Bytes2HexString((byte[]) statuMap.get("SensorSwitch"));
                            bs = str.split(" ");
                            // Cleared first so the buffer holds only the latest report rather than
                            // adding to the previous one.
                            sb_sensor.delete(0, sb_sensor.length());
                            for (int i = 0; i < bs.length; i++) {
                                sb_sensor.append(ByteUtils.h2b(bs[i]));
                            }

                            //解析传感器状态
                            str = ByteUtils.Bytes2HexString((byte[]) statuMap.get("SensorFlag"));
                            bs = str.split(" ");
                            sb_status.delete(0, sb_status.length());
                            for (int i = 0; i < bs.length; i++) {
                                sb_status.append(ByteUtils.h2b(bs[i]));
                            }
                            // Reached only if all three fields parsed; any exception above is
                            // printed and the adapter keeps its previous contents.
                            remoteAdapter.changeData(sb_sensor, sb_push, sb_status);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case TIMEOUT:
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(RemoteActivity.this, R.string.no_data_response);
                    break;
            }


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sensor_wp6);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.remote));
        ((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent it = getIntent();
        // With no intent or no device, onCreate stops before pDialog is built, and onResume then
        // skips polling because pDialog is null.
        if (it == null)
            return;
        device = (GizWifiDevice) it.getParcelableExtra("currentDevice");
        if (device == null) {
            return;
        }
        device.setListener(deviceListener);
        //初始化界面控件
        lv_list = (ListView) findViewById(R.id.lv_list);
        remoteAdapter = new RemoteAdapter(this, mCenter, device, sb_sensor, sb_push, sb_status, device.getMacAddress());
        lv_list.setAdapter(remoteAdapter);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loging));
    }

    public void onResume() {
        super.onResume();
        if (pDialog == null) {
            return;
        }
        pDialog.show();
        // One request now and retries at 2 and 4 seconds; the first non-empty report removes
        // whichever are still queued, otherwise the timeout at 7 seconds ends the wait with a
        // toast.
        handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2 * 1000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 4 * 1000);
        handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 7 * 1000);
    }

    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(pDialog);
        // Drops queued polls and the timeout so no message runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        if (!dataMap.isEmpty()) {
            // Reports from other devices reaching the listener are ignored; the device id match
            // ignores case.
            if (device.getDid().equalsIgnoreCase(this.device.getDid())) {
                // statuMap is replaced wholesale, so keys from an older report never linger.
                statuMap.clear();
                statuMap.putAll(dataMap);
                handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            if (result != null && !"".equals(result) && result.length() == 6 && ByteUtils.isstring(result)) {
                String num = "";
                // Request codes 100–107 give prefixes 4–11 and 200–203 give 0–3; e.g. code 103
                // gives 103 - 100 + 4 = 7, padded to "07", so result "123456" is sent as the hex
                // string "07123456".
                if (requestCode >= 100 && requestCode < 108) {
                    int tag = requestCode - 100 + 4;
                    num += tag;
                } else if (requestCode >= 200 && requestCode < 204) {
                    num += (requestCode - 200);
                }
                if (num.length() < 2) {
                    num = "0" + num;
                }
                mCenter.cWrite(device, "QCodeAdd", ByteUtils.HexString2Bytes(num + result));
            } else {
                Toast.makeText(RemoteActivity.this,
                        getResources().getString(R.string.operator_error),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Ordinals are sent as Message.what and mapped back with values() in handleMessage, so every
     * message must be sent through this enum.
     */
    private enum Handler_key {
        GET_STATUS, RECEIVE_DATA, TIMEOUT
    }
}
