/*
 * Shows the armed state of the device's zones as a list of toggles and writes changes back. On
 * resume it shows a progress dialog and polls the device several times through mCenter.cGetStatus.
 * When data arrives from the matching device, didReceiveData copies it into statuMap and posts
 * RECEIVE_DATA. That handler turns the "SingleZoneArm" bytes into a binary string held in
 * sb_zone_status and redraws the list. Toggling a row flips one character of that string and
 * writes the whole string back as "SingleZoneArm".
 */
package com.selbenix.moudle.k5.device;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

public class ZoneStatusActivity extends BaseActivity {
    private GizWifiDevice device;
    private Activity context;
    private MyAdapter adapter;

    /**
     * One character per zone bit, read from the right: row p uses index 15-p, so with
     * "0000000000000101" rows 0 and 2 show on and row 1 shows off. Rows use indexes 15 down to 6,
     * so the string must keep at least 16 characters.
     */
    private StringBuilder sb_zone_status = new StringBuilder("0000000000000000");

    private ProgressDialog pDialog;


    private enum Handler_key {
        GET_STATUS, RECEIVE_DATA, TIMEOUT
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message's what field holds the enum ordinal, so every message sent to this
            // handler must use a Handler_key ordinal.
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUS:
                    if (device != null) {
                        mCenter.cGetStatus(device);
                    }
                    break;
                case RECEIVE_DATA:
                    DialogUtils.dismissDialog(pDialog);
                    // An empty statuMap still closes the progress dialog but leaves the current
                    // states and the pending polls untouched.
                    if (statuMap == null || statuMap.size() <= 0) {
                        break;
                    }
                    try {
                        byte[] tmp = (byte[]) statuMap.get("SingleZoneArm");
                        String data = CmdCenter.decodeArray2String(tmp);
                        String bits = ByteUtils.hexString2binaryString(data);
                        // Once data arrives, the remaining scheduled polls and the timeout are
                        // cancelled.
                        handler.removeMessages(Handler_key.GET_STATUS.ordinal());
                        handler.removeMessages(Handler_key.TIMEOUT.ordinal());
                        sb_zone_status.delete(0, sb_zone_status.length());
                        sb_zone_status.append(bits);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case TIMEOUT:
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(ZoneStatusActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone_status);
        context = this;
        ImageView iv_back = (ImageView) findViewById(R.id.ivBack);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        if (intent == null)
            return;
        device = intent.getParcelableExtra("currentDevice");
        device.setListener(deviceListener);

        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setAdapter(adapter = new MyAdapter());

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onResume() {
        super.onResume();
        pDialog.show();
        // Polls at 0, 2, 4 and 7 seconds and reports no response at 10 seconds, unless
        // RECEIVE_DATA cancels the rest first.
        handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(pDialog);
        // Drops the pending polls and the timeout so none of them run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Nine rows for zones 1 to 9 plus one shared row for zones 10 to 99.
            return 10;
        }

        @Override
        public Object getItem(int position) {
        	return sb_zone_status.charAt(15-position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_zone, null);
                vh.name = (TextView) convertView.findViewById(R.id.item_name);
                vh.onoff = (ToggleButton) convertView.findViewById(R.id.item_tb_status);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            if (position < 9) {
                vh.name.setText(setmanager.getK5ZoneName(device.getMacAddress(), position+1));
            } else {
                vh.name.setText(String.format(context.getString(R.string.fangqu_num_str), "10-99"));
            }
            vh.onoff.setChecked((sb_zone_status.charAt(15-position) == '1'));
            vh.onoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A recycled row still holds the listener for its previous position when
                    // setChecked runs above. Reacting only to presses stops that programmatic
                    // change from sending a write.
                    if (!buttonView.isPressed()) {
                        return;
                    }
                    // Replaces only the character for this row, e.g. position 3 sets index 12.
                    sb_zone_status.replace(15-position, 16-position, isChecked ? "1" : "0");
                    mCenter.cWrite(device, "SingleZoneArm", ByteUtils.HexString2Bytes(ByteUtils.b2h(sb_zone_status.toString())));
                }
            });
            return convertView;
        }
    }

    class ViewHolder {
        private TextView name;
        private ToggleButton onoff;
    }

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        if (!dataMap.isEmpty()
                && this.device.getDid().equalsIgnoreCase(device.getDid())) {
            statuMap.clear();
            statuMap.putAll(dataMap);
            // The timeout is also dropped here, so it cannot fire between this call and the
            // handling of RECEIVE_DATA.
            handler.removeMessages(Handler_key.TIMEOUT.ordinal());
            handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
        }
    }
}
