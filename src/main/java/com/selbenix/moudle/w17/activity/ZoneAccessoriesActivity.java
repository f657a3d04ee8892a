/*
 * Lets the user pick a zone number from 1 to 99 and sends an add or delete request for that zone's
 * accessory to the device passed in. The "type" extra chooses the numbering: 0 sends the zone
 * number itself, and any other value sends it offset by 128. Device data for this device is copied
 * into statuMap and posted to the handler. The handler then dismisses the progress dialog and
 * cancels pending status and timeout messages.
 */
package com.selbenix.moudle.w17.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

public class ZoneAccessoriesActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_zone;
    private GizWifiDevice device;
    private int type;// 0 防区，1 防区分区
    /**
     * Zero-based index chosen in the picker; it starts at 0, which matches the button's initial
     * zone 1 label.
     */
    private int pos_zone;
    private String[] nums;
    private ProgressDialog pDialog;
    private Dialog pickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_accessories_w17);
        // With no intent, the method returns before views, the progress dialog and the picker
        // labels are set up.
        Intent i = getIntent();
        if (i == null)
            return;
        device = i.getParcelableExtra("currentDevice");
        type = i.getIntExtra("type", 0);
        initViews();
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loging));
        // Builds 99 picker labels; index j shows number j + 1 through the fangqu_num format.
        nums = new String[99];
        for (int j = 0; j < nums.length; j++) {
            nums[j] = String.format(getString(R.string.fangqu_num), j + 1);
        }
    }

    private void initViews() {
        ImageView iv_back = (ImageView) this.findViewById(R.id.ivBack);
        btn_zone = (Button) this.findViewById(R.id.btn_zone);
        btn_zone.setText(String.format(getString(R.string.fangqu_num), 1));
        Button btn_add = (Button) this.findViewById(R.id.btn_add);
        Button btn_delete = (Button) this.findViewById(R.id.btn_delete);

        btn_zone.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-attaches the listener and subscribes on every resume, so didReceiveData keeps getting
        // this device's data.
        if (handler == null)
            return;
        if (device == null)
            return;
        if (deviceListener != null) {
            device.setListener(deviceListener);
            device.setSubscribe(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                // 删除防区配件
                if (type == 0) {
                    mCenter.cWrite(device, "DelDevice",
                            ByteUtils.HexString2Bytes(ByteUtils.int2HaxString(pos_zone + 1)));
                } else {
                    mCenter.cWrite(device, "DelDevice",
                            ByteUtils.HexString2Bytes(ByteUtils.int2HaxString(pos_zone + 129)));
                }
                break;
            // Uses the same numbering as delete, but under the AddDevice key.
            case R.id.btn_add:
                // 添加防区配件
                if (type == 0) {
                    // 防区
                    mCenter.cWrite(device, "AddDevice",
                            ByteUtils.HexString2Bytes(ByteUtils.int2HaxString(pos_zone + 1)));
                } else {
                    // 防区分区
                    mCenter.cWrite(device, "AddDevice",
                            ByteUtils.HexString2Bytes(ByteUtils.int2HaxString(pos_zone + 129)));
                }
                break;
            case R.id.ivBack:
                finish();
                break;
            case R.id.btn_zone:
                pickerDialog = DialogUtils.getStringPickerDialog(this, getString(R.string.zone_attr_tip1_w20),
                        nums, pos_zone, new DialogUtils.Did() {
                            @Override
                            public void didConfirm(int selectIndex, String selectValue) {
                                pos_zone = selectIndex;
                                btn_zone.setText(selectValue);
                            }

                            @Override
                            public void didConfirm(String selectValue) {

                            }
                        });
                pickerDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Only non-empty data whose did matches this screen's device, ignoring case, reaches
        // statuMap.
        if (!dataMap.isEmpty() && this.device.getDid().equalsIgnoreCase(device.getDid())) {
            statuMap.clear();
            statuMap.putAll(dataMap);
            handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        }
    }

    private enum handler_key {
        RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what carries an ordinal of handler_key, so the enum's declaration order fixes
            // the message codes.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                    DialogUtils.dismissDialog(pDialog);
                    if (statuMap == null || statuMap.size() <= 0)
                        return;
                    // A received status cancels both the timeout and any queued status requests.
                    handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
                    handler.removeMessages(handler_key.GET_STATUE.ordinal());
                    break;
                case GET_STATUE:
                    if (device != null)
                        mCenter.cGetStatus(device);
                    break;
                case GET_STATUE_TIMEOUT:
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(ZoneAccessoriesActivity.this, R.string.no_data_response);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the picker and progress dialogs so that neither outlives the activity.
        DialogUtils.dismissDialog(pickerDialog, pDialog);
    }

}
