/*
 * Manages remote or sensor accessories on one device. It shows a count of enrolled accessories,
 * lets the user pick a zone number from 1 to 99, and writes add, delete and delete-all commands.
 * The type extra chooses the branch: 0 reads RemoteNum and offsets zones by 1, and any other value
 * reads SensorNum and offsets by 129. Device reports arrive through didReceiveData, are copied
 * into statuMap and are posted to the handler, which updates the displayed count. onResume
 * registers the listener again each time the screen returns to the front.
 */
package com.selbenix.moudle.w20.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

public class ZoneAccessoriesActivity extends BaseActivity implements View.OnClickListener {

    private enum handler_key {
        RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT
    }

    /**
     * type 0 means remotes and any other value means sensors. number is the count shown first.
     * pos_zone is the picker's zero-based index, so it starts at zone 1.
     */
    private int type, number,pos_zone;
    private TextView tv_num;
    private Button btn_zone;
    /**
     * Holds the 99 picker labels; label i shows zone number i + 1.
     */
    private String[] nums;
    private ProgressDialog pDialog;
    private Dialog pickerDialog;
    private GizWifiDevice device;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                    // The progress dialog is dismissed on every report, even one that holds no
                    // data.
                    DialogUtils.dismissDialog(pDialog);
                    if (statuMap != null && statuMap.size() > 0) {
                        handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
                        handler.removeMessages(handler_key.GET_STATUE.ordinal());
                        try {
                            String data;
                            if(type==0){
                                // Which data point holds the count depends on type.
                                data=CmdCenter.decodeArray2String((byte[]) statuMap.get("RemoteNum")).trim();
                            }else{
                                data=CmdCenter.decodeArray2String((byte[]) statuMap.get("SensorNum")).trim();
                            }
                            // The count arrives as hex text, e.g. "0C" is shown as 12.
                            tv_num.setText("" + Integer.parseInt(data, 16));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case GET_STATUE:
                    if (device != null) {
                        mCenter.cGetStatus(device);
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(ZoneAccessoriesActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_accessories_w20);
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        device = intent.getParcelableExtra("currentDevice");
        // When the extra is missing the default of 0 gives the remote branch.
        type = intent.getIntExtra("type", 0);
        number = intent.getIntExtra("number", 0);
        initViews();
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loging));
        nums = new String[99];
        for (int i = 0; i < 99; i++) {
            nums[i] = String.format(getString(R.string.fangqu_num), (i + 1));
        }
    }

    private void initViews() {
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        TextView tv_type = (TextView) findViewById(R.id.tv_type);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_num.setText(String.valueOf(number));
        btn_zone = (Button) findViewById(R.id.btn_zone);
        // This matches pos_zone's starting value of 0, i.e. the first label.
        btn_zone.setText(String.format(getString(R.string.fangqu_num), 1));
        Button btn_add = (Button) findViewById(R.id.btn_add);
        Button btn_delete = (Button) findViewById(R.id.btn_delete);
        Button btn_delete_all = (Button) findViewById(R.id.btn_delete_all);
        if (type == 0) {
            tv_type.setText(getString(R.string.remoteNum));
        } else {
            tv_type.setText(getString(R.string.sensorNum));
        }
        btn_zone.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        btn_delete_all.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering the listener here means a return from another screen restores report
        // delivery.
        if (handler == null) { return; }
        if (device == null) { return; }
        if (deviceListener != null) {
            device.setListener(deviceListener);
            device.setSubscribe(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.btn_zone:
                // The picker opens at the current pos_zone; confirming stores the chosen index and
                // shows its label on the button.
                pickerDialog = DialogUtils.getStringPickerDialog(this, getString(R.string.zone_attr_tip1_w20), nums, pos_zone, new DialogUtils.Did() {

                    @Override
                    public void didConfirm(int pos, String result) {
                        pos_zone = pos;
                        btn_zone.setText(result);
                    }

                    @Override
                    public void didConfirm(String result) {

                    }
                });
                pickerDialog.show();
                break;
            case R.id.btn_add:
                if(type==0){
                    // Both branches write to AddSensor. For a remote, pos_zone 0 sends 1. For a
                    // sensor, pos_zone 0 sends 129 and pos_zone 98 sends 227. The number is turned
                    // into hex text and then into bytes.
                    mCenter.cWrite(device,"AddSensor",ByteUtils.HexString2Bytes(ByteUtils.int2HaxString(pos_zone+1)));
                }else{
                    mCenter.cWrite(device,"AddSensor",ByteUtils.HexString2Bytes(ByteUtils.int2HaxString(pos_zone+129)));
                }
                break;
            case R.id.btn_delete:
                if(type==0){
                    // Uses the same per-type offsets as adding.
                    mCenter.cWrite(device,"DelZone",ByteUtils.HexString2Bytes(ByteUtils.int2HaxString(pos_zone+1)));
                }else{
                    mCenter.cWrite(device,"DelZone",ByteUtils.HexString2Bytes(ByteUtils.int2HaxString(pos_zone+129)));
                }
                break;
            case R.id.btn_delete_all:
                if(type==0){
                    // Delete-all sends a fixed value for each type and ignores pos_zone.
                    mCenter.cWrite(device,"DelZone",ByteUtils.HexString2Bytes("64"));
                }else{
                    mCenter.cWrite(device,"DelZone",ByteUtils.HexString2Bytes("E4"));
                }
                break;
        }
    }

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Works like the ringtone screen's filter, but does not call the superclass first.
        if (!dataMap.isEmpty() && this.device.getDid().equalsIgnoreCase(device.getDid())) {
            statuMap.clear();
            statuMap.putAll(dataMap);
            handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed so they do not outlive the activity.
        DialogUtils.dismissDialog(pickerDialog, pDialog);
    }
}
