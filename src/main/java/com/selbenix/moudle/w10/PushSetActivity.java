/*
 * Shows ten push-notification switches for a device and keeps their state in a 16-character string
 * of '0' and '1' that mirrors the device's two-byte PushSwitch value. onCreate builds the list and
 * a progress dialog. initData then asks the device for its status at once and again after two
 * seconds, with a ten-second timeout, all through one message handler. A reply arrives in
 * didReceiveData and is copied to statuMap; the handler then cancels the pending retry and
 * timeout, rewrites sb_push and refreshes the list. Tapping a switch flips its character in
 * sb_push and writes the whole two-byte value back to the device.
 */
package com.selbenix.moudle.w10;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 描述：推送设置页
 */
public class PushSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read from the launching intent. When it is absent, initData returns early and no status is
     * requested.
     */
    private GizWifiDevice mXpgWifiDevice;//当前设备
    private ProgressDialog progressDialog;
    private PushAdapter pushAdapter;
    // 16开关的值(存入到sb_push)
    private StringBuilder sb_push = new StringBuilder("0000000000000000");
    /**
     * Entries are added in a fixed order. Entry i for i from 0 to 7 reads char 7−i of sb_push, and
     * entries 8 and 9 read chars 15 and 14. Chars 8 to 13 have no entry, so they keep what the
     * device last sent and go back unchanged on each write.
     */
    private ArrayList<PushEntity> dataList = new ArrayList<>(16);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_set_w10);
        //获取传入参数的XPGWifiDevice
        mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
        // initViews must run first, because initData shows the progress dialog that initViews
        // creates.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(progressDialog);
        // Drops the delayed GET_DATA and TIMEOUT messages so neither fires after the page is gone.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Each message carries a constant's ordinal as msg.what, and handleMessage maps it back
     * through values(), so a what outside 0 to 2 would throw.
     */
    private enum Handler_key {
        GET_DATA,
        RECEIVE_DATA,
        TIMEOUT
    }

    /**
     * Built while the activity is constructed on the main thread, so updates posted from
     * didReceiveData reach the list there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case GET_DATA:
                    // 获取设备数据
                    mCenter.cGetStatus(mXpgWifiDevice);
                    break;
                case RECEIVE_DATA:
                    DialogUtils.dismissDialog(progressDialog);
                    try {
                        // An empty statuMap still closes the dialog but leaves the retry and
                        // timeout pending. The request then repeats at two seconds and the
                        // no-response toast can still appear.
                        if (null != statuMap && statuMap.size() > 0) {
                            handler.removeMessages(Handler_key.TIMEOUT.ordinal());
                            handler.removeMessages(Handler_key.GET_DATA.ordinal());

                            // If PushSwitch is missing or shorter than two bytes, the cast, split
                            // or substring throws. The catch below then leaves every switch and
                            // sb_push as they were.
                            String pushSwitch = ByteUtils.Bytes2HexString((byte[]) statuMap.get("PushSwitch"));
                            // Bytes2HexString output can hold spaces between bytes; joining the
                            // pieces gives one unbroken hex string.
                            String[] split = pushSwitch.split(" ");
                            String data = "";
                            for (int len = 0; len < split.length; ++len) {
                                data += split[len];
                            }
                            // Only the first 16 binary digits are kept. For example, if the result
                            // starts with 0000000100000010, char 7 is '1' so entry 0 turns on, and
                            // char 14 is '1' so entry 9 turns on. Every other entry turns off.
                            String bits = ByteUtils.hexString2binaryString(data).substring(0, 16);
                            // Replacing the contents in place keeps sb_push at exactly 16
                            // characters, which the indexed reads below and the adapter's writes
                            // depend on.
                            sb_push.delete(0, sb_push.length());
                            sb_push.append(bits);

                            dataList.get(0).setChecked(sb_push.charAt(7) == '1' );
                            dataList.get(1).setChecked(sb_push.charAt(6) == '1' );
                            dataList.get(2).setChecked(sb_push.charAt(5) == '1' );
                            dataList.get(3).setChecked(sb_push.charAt(4) == '1' );

                            dataList.get(4).setChecked(sb_push.charAt(3) == '1' );
                            dataList.get(5).setChecked(sb_push.charAt(2) == '1' );
                            dataList.get(6).setChecked(sb_push.charAt(1) == '1' );
                            dataList.get(7).setChecked(sb_push.charAt(0) == '1' );

                            // The second group maps from its end: entry 8 takes char 15 and entry
                            // 9 takes char 14.
                            dataList.get(8).setChecked(sb_push.charAt(15) == '1' );
                            dataList.get(9).setChecked(sb_push.charAt(14) == '1' );

                            pushAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case TIMEOUT:
                    DialogUtils.dismissDialog(progressDialog);
                    // This runs only if no non-empty reply removed the message within ten seconds.
                    ToastUtils.showShort(PushSetActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };

    private void initData() {
        if (mXpgWifiDevice == null) return;
        mXpgWifiDevice.setListener(deviceListener);

        // Shown before the requests so it covers the wait. RECEIVE_DATA or TIMEOUT dismisses it.
        DialogUtils.showDialog(PushSetActivity.this, progressDialog);
        // 发送获取状态数据命令
        handler.sendEmptyMessage(Handler_key.GET_DATA.ordinal());
        // 设置定时操作(获取设备状态)
        handler.sendEmptyMessageDelayed(Handler_key.GET_DATA.ordinal(), 2000);
        // After ten seconds with no data, this closes the dialog and shows the no-response toast.
        // A non-empty reply removes it before then.
        handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 10000);
    }

    private void initViews() {
        ImageView ivBack = (ImageView) this.findViewById(R.id.setting_ivBack);
        ivBack.setOnClickListener(this);

        // sb_push is still all zeros here, so every switch starts off until the device answers.
        dataList.add(new PushEntity(getString(R.string.push_alarm), sb_push.charAt(7) == '1'));
        dataList.add(new PushEntity(getString(R.string.push_arm), sb_push.charAt(6) == '1'));
        dataList.add(new PushEntity(getString(R.string.push_disarm), sb_push.charAt(5) == '1'));
        dataList.add(new PushEntity(getString(R.string.push_stay), sb_push.charAt(4) == '1'));

        dataList.add(new PushEntity(getString(R.string.push_ac_off), sb_push.charAt(3) == '1'));
        dataList.add(new PushEntity(getString(R.string.push_ac_on), sb_push.charAt(2) == '1'));
        dataList.add(new PushEntity(getString(R.string.push_low_battery), sb_push.charAt(1) == '1'));
        dataList.add(new PushEntity(getString(R.string.push_tamper), sb_push.charAt(0) == '1'));

        dataList.add(new PushEntity(getString(R.string.push_system_on), sb_push.charAt(15) == '1'));
        dataList.add(new PushEntity(getString(R.string.push_system_off), sb_push.charAt(14) == '1'));

        ((ListView) findViewById(R.id.lv_push)).setAdapter(pushAdapter = new PushAdapter());

        /**
         * 向服务器获取数据的进度对话框
         */
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loging));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_ivBack:
                finish();
                break;
            default:
                // Turns the first and second 8-character groups into one hex pair each, so the
                // device receives two bytes in sb_push order.
                String push = ByteUtils.b2h(sb_push.substring(0, 8)) +
                        ByteUtils.b2h(sb_push.substring(8, 16));
                mCenter.cWrite(mXpgWifiDevice, "PushSwitch", ByteUtils.HexString2Bytes(push));
                break;
        }
    }

    /**
     * 接收到数据
     */
    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Empty replies and replies from other devices are ignored. statuMap is filled here, but
        // the list is changed only on the handler.
        if (!dataMap.isEmpty() &&
                device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
            statuMap.clear();
            statuMap.putAll(dataMap);
            handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
        }
    }


    /**
     * Holds a row's two child views so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        private TextView tv_push;
        private ToggleButton tb_push;
    }

    class PushAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Always ten rows, as filled by initViews.
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //条目view的布局
            PushEntity pushSwitch = dataList.get(position);
            ViewHolder holder;
            View v;
            // A recycled row still has its old listener, so a new one bound to this position is
            // set below on every call.
            if (convertView == null) {
                holder = new ViewHolder();
                v = View.inflate(PushSetActivity.this, R.layout.item_push, null);
                holder.tv_push = (TextView) v.findViewById(R.id.tv_push);
                holder.tb_push = (ToggleButton) v.findViewById(R.id.tb_push);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }
            holder.tv_push.setText(pushSwitch.getName());
            // Setting the state in code does not fire the click listener, so rebinding a row sends
            // nothing to the device.
            holder.tb_push.setChecked(pushSwitch.isChecked());

            //条目上点击ToggleButton的view处理
            holder.tb_push.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 16开关的值(存入到sb_push)
                    switch (position){
                        case 0:
                            // A ToggleButton flips its own state before the click listener runs,
                            // so isChecked here is the new value.
                            sb_push.replace(7, 8, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 1:
                            sb_push.replace(6, 7, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 2:
                            sb_push.replace(5, 6, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 3:
                            sb_push.replace(4, 5, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;

                        case 4:
                            sb_push.replace(3, 4, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 5:
                            sb_push.replace(2, 3, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 6:
                            sb_push.replace(1, 2, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 7:
                            sb_push.replace(0, 1, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;

                        case 8:
                            sb_push.replace(15, 16, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                        case 9:
                            sb_push.replace(14, 15, ((ToggleButton) v).isChecked() ? "1" : "0");
                            break;
                    }
                    // All 16 characters go out on every tap, so switches changed earlier and chars
                    // 8 to 13 are sent again too.
                    String push = ByteUtils.b2h(sb_push.substring(0, 8)) +
                            ByteUtils.b2h(sb_push.substring(8, 16));
                    mCenter.cWrite(mXpgWifiDevice, "PushSwitch", ByteUtils.HexString2Bytes(push));
                }
            });
            return v;
        }
    }
}
