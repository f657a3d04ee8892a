/*
 * Lists up to four timer slots held in a Gizwits device's AutoSwitch1 to AutoSwitch4 data points,
 * and lets the user add, edit, enable, disable or clear them. On each resume, refreshMainControl
 * asks the device for its status and arms a timeout. didReceiveData copies matching data into
 * statuMap and posts RECEIVED, and the handler then rebuilds the list by passing each slot through
 * setListBean. Every change is written back through mCenter.cWrite with the slot key and a byte
 * array. usedKeys runs index for index with timingSocketBeanlist, while noUseKeys collects the
 * keys of empty slots.
 */
package com.selbenix.moudle.w1.activity.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.activity.bean.TimingBean;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class TimingSocketActivity extends BaseActivity {

    private ListView timinglistview;
    /**
     * Static, so all instances share it, but initView replaces it with a fresh list on every
     * create.
     */
    private static ArrayList<TimingBean> timingSocketBeanlist;
    private Button timing_socket_bt;
    private ImageView timing_socket_ivBack;
    private SocketAdapter mSocketAdapter;
    private GizWifiDevice mXpgWifiDevice;
    private ProgressDialog progressDialogRefreshing;
    private Dialog confirmDialog;
    /**
     * Slot keys in the same order as timingSocketBeanlist, so a list position indexes both.
     */
    private ArrayList<String> usedKeys = new ArrayList<>();
    /**
     * Keys of slots whose first byte is 00, which are free for a new timer.
     */
    private ArrayList<String> noUseKeys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sport);
        // Every later status request and write targets this device, so the caller must supply it
        // under the "GizWifiDevice" extra.
        mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
        initView();
        initData();
    }

    protected void initView() {
        timinglistview = (ListView) findViewById(R.id.timingw2_list);
        timing_socket_bt = (Button) findViewById(R.id.timing_socket_bt);
        timing_socket_ivBack = (ImageView) findViewById(R.id.timing_socket_ivBack);
        timingSocketBeanlist = new ArrayList<>();
        mSocketAdapter = new SocketAdapter();
        timinglistview.setAdapter(mSocketAdapter);

        progressDialogRefreshing = new ProgressDialog(TimingSocketActivity.this);
        progressDialogRefreshing.setMessage(getResources().getString(R.string.loging));

    }

    protected void initData() {

        timing_socket_ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        timing_socket_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No free slot is left, so nothing opens.
                if (noUseKeys.isEmpty()) {
                    return;
                }
                Intent intent = new Intent(TimingSocketActivity.this, SetTimingActivity.class);
                // Removing the key, not just reading it, means a second tap before the next
                // refresh takes the following free slot.
                intent.putExtra("autoset", noUseKeys.remove(0));
                intent.putExtra("GizWifiDevice", mXpgWifiDevice);
                startActivity(intent);
            }
        });
        timinglistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(TimingSocketActivity.this, SetTimingActivity.class);
                intent.putExtra("autoset", usedKeys.get(position));
                intent.putExtra("GizWifiDevice", mXpgWifiDevice);
                // The bean and usedKeys.get(position) describe the same slot because setListBean
                // appends to both lists together.
                intent.putExtra("alarmnumbean", (Serializable) timingSocketBeanlist.get(position));
                startActivity(intent);
            }
        });
        timinglistview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                confirmDialog = DialogUtils.getNormalDialog(TimingSocketActivity.this, (String) null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the slot with seven zero bytes; on the next status read the
                        // leading 00 makes setListBean file the key under noUseKeys.
                        mCenter.cWrite(mXpgWifiDevice, usedKeys.get(position), ByteUtils.HexString2Bytes("00000000000000"));
                        dialog.dismiss();
                    }
                });
                confirmDialog.show();
                return true;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMainControl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending GET_STATUS and DISCONNECTED message so no delayed message runs
        // against the finished activity.
        handler.removeCallbacksAndMessages(null);
        DialogUtils.dismissDialog(progressDialogRefreshing, confirmDialog);
    }

    class SocketAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (timingSocketBeanlist != null) {
                return timingSocketBeanlist.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            if (timingSocketBeanlist != null) {
                return timingSocketBeanlist.get(i);
            }
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Rows are recycled, so the views below and the toggle listener are rebound on every
            // call to match this position's bean.
            final TimingBean bean = timingSocketBeanlist.get(position);
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = View.inflate(TimingSocketActivity.this, R.layout.item_timing_new_w1, null);
                vh.item_time = (TextView) convertView.findViewById(R.id.item_time);
                vh.item_status = (TextView) convertView.findViewById(R.id.item_status);
                vh.item_week = (TextView) convertView.findViewById(R.id.item_week);
                vh.timing_tbTimingFlag = (ToggleButton) convertView.findViewById(R.id.timing_tbTimingFlag);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.item_time.setText(bean.getHour() + ":" + bean.getMin());
            vh.item_status.setText(String.format(getString(R.string.socket_num), bean.getNum()) + bean.getOnoff());
            vh.item_week.setText(bean.getWeeks());
            vh.timing_tbTimingFlag.setChecked(bean.isEnable());
            vh.timing_tbTimingFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // beanHex is the slot's bytes joined as hex, so characters 2 to 3 are the
                    // second byte, the enable flag; for example "01010C1E7F0101" unchecked becomes
                    // "01000C1E7F0101", and the whole string is written back under the same key.
                    StringBuilder stringBuilder = new StringBuilder(bean.getBeanHex());
                    stringBuilder.replace(2, 4, ((ToggleButton) v).isChecked() ? "01" : "00");
                    byte[] bytes = ByteUtils.HexString2Bytes(stringBuilder.toString());
                    mCenter.cWrite(mXpgWifiDevice, bean.getBeanKey(), bytes);
                }
            });
            // Four is the number of AutoSwitch slots, so the add button hides once every slot
            // holds a timer.
            if (timingSocketBeanlist.size() >= 4) {
                timing_socket_bt.setVisibility(View.GONE);
            } else {
                timing_socket_bt.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            private TextView item_time;
            private TextView item_status;
            private TextView item_week;
            private ToggleButton timing_tbTimingFlag;
        }


    }

    public void setListBean(String key, String str) {
        TimingBean bean = new TimingBean();
        // Splits on single spaces, so str is expected to be space-separated byte pairs; index 0
        // marks the slot as used or not, 1 is the enable flag, 2 and 3 are hour and minute, 4 is
        // the weekday mask, 5 is on or off and 6 is the socket number.
        String[] split = str.split(" ");

        // An empty slot adds no bean and no used key, which keeps the two parallel lists aligned.
        if (split[0].equals("00")) {
            noUseKeys.add(key);
            return;
        }

        StringBuilder builder = new StringBuilder();
        for (String beanHex : split) {
            builder.append(beanHex);
        }
        bean.setBeanHex(builder.toString());
        bean.setBeanKey(key);
        // The first character of the binary form is dropped, and the rest is read by getWeek with
        // index 0 as Sunday.
        String xingqi = ByteUtils.hexString2binaryString(split[4]).substring(1);
        bean.setXingqi(xingqi);
        String onoff = split[5];
        bean.setEnable(split[1].equals("01"));
        // Hour and minute are stored as the raw hex pair text, not converted to numbers.
        bean.setHour(split[2]);
        bean.setMin(split[3]);
        if ("00".equals(onoff)) {
            bean.setOnoff(getResources().getString(R.string.off));
        } else {
            bean.setOnoff(getResources().getString(R.string.on));
        }
        bean.setWeeks(getWeek(xingqi));
        // Integer.valueOf reads the pair as decimal, so "03" becomes "3" and the leading zero is
        // lost.
        bean.setNum(String.valueOf(Integer.valueOf(split[6])));
        timingSocketBeanlist.add(bean);
        usedKeys.add(key);
    }

    public String getWeek(String zhouqi) {
        StringBuffer sb = new StringBuffer();
        // Walks from the last index down to 0, so with a 7-character mask "0000011" index 6 yields
        // Monday and then index 5 yields Tuesday, giving "Monday Tuesday " with a trailing space.
        for (int i = zhouqi.length() - 1; i >= 0; i--) {
            if ("1".equals("" + zhouqi.charAt(i))) {
                sb.append(getWeekString(i));
                sb.append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Maps a mask index to a day name, from 0 for Sunday up to 6 for Monday; any other index gives
     * an empty string, so getWeek then appends only a space.
     */
    public String getWeekString(int i) {
        switch (i) {
            case 0:
                return getResources().getString(R.string.sunday);
            case 1:
                return getResources().getString(R.string.saturday);
            case 2:
                return getResources().getString(R.string.friday);
            case 3:
                return getResources().getString(R.string.thirsday);
            case 4:
                return getResources().getString(R.string.wednesday);
            case 5:
                return getResources().getString(R.string.tuesday);
            case 6:
                return getResources().getString(R.string.monday);
        }
        return "";
    }

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Empty maps and reports from other devices are ignored, and the device ids are compared
        // without regard to case.
        if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
            // Replacing the whole contents means the handler always reads a single snapshot of the
            // latest report.
            statuMap.clear();
            statuMap.putAll(dataMap);
            // The map is only stored here, and parsing and UI work run when the handler takes the
            // message.
            handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        }
    }

    /**
     * msg.what carries a constant's ordinal and handleMessage decodes it with values(), so
     * reordering these constants changes the meaning of every message sent.
     */
    private enum handler_key {

        GET_STATUS,
        RECEIVED,
        DISCONNECTED

    }

    /**
     * Built with the no-argument constructor, so it handles messages on the thread that created
     * the activity.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler_key key = handler_key.values()[msg.what];
            switch (key) {

                case GET_STATUS:
                    mXpgWifiDevice.getDeviceStatus();
                    break;

                case RECEIVED:

                    DialogUtils.dismissDialog(progressDialogRefreshing);
                    if (statuMap != null && statuMap.size() > 0) {

                        // A report has arrived, so the retry and the timeout message are cancelled
                        // and the no-response toast will not show.
                        handler.removeMessages(handler_key.DISCONNECTED.ordinal());
                        handler.removeMessages(handler_key.GET_STATUS.ordinal());
                        String autoSwitch1 = ByteUtils.Bytes2HexString((byte[]) statuMap.get("AutoSwitch1"));
                        String autoSwitch2 = ByteUtils.Bytes2HexString((byte[]) statuMap.get("AutoSwitch2"));
                        String autoSwitch3 = ByteUtils.Bytes2HexString((byte[]) statuMap.get("AutoSwitch3"));
                        String autoSwitch4 = ByteUtils.Bytes2HexString((byte[]) statuMap.get("AutoSwitch4"));

                        // All three lists are cleared before the slots are parsed again, so the
                        // new report replaces the old state instead of adding to it.
                        timingSocketBeanlist.clear();
                        usedKeys.clear();
                        noUseKeys.clear();
                        // Slots are parsed in key order, so list positions follow slot numbers,
                        // leaving out the empty slots.
                        setListBean("AutoSwitch1", autoSwitch1);
                        setListBean("AutoSwitch2", autoSwitch2);
                        setListBean("AutoSwitch3", autoSwitch3);
                        setListBean("AutoSwitch4", autoSwitch4);

                        mSocketAdapter.notifyDataSetChanged();

                    }
                    break;

                case DISCONNECTED:

                    // Reached only when no report arrived within 10 seconds, because RECEIVED
                    // removes this message.
                    DialogUtils.dismissDialog(progressDialogRefreshing);
                    ToastUtils.showShort(TimingSocketActivity.this, R.string.no_data_response);
                    break;

            }

        }

    };

    /**
     * Runs on every resume, so coming back from SetTimingActivity reloads the slots the user may
     * have just changed.
     */
    private void refreshMainControl() {
        mXpgWifiDevice.setListener(deviceListener);
        DialogUtils.showDialog(this, progressDialogRefreshing);
        // One status request is sent now and another after 2 seconds, and DISCONNECTED is queued
        // for 10 seconds in case neither gets an answer.
        handler.sendEmptyMessage(handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUS.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(handler_key.DISCONNECTED.ordinal(), 10000);
    }

    /**
     * Maps a zero-based slot index to its data point key, so 2 gives "AutoSwitch3"; any index
     * outside 0 to 3 gives null.
     */
    String getDuiYingKey(int num) {
        switch (num) {
            case 0:
                return "AutoSwitch1";
            case 1:
                return "AutoSwitch2";
            case 2:
                return "AutoSwitch3";
            case 3:
                return "AutoSwitch4";
            default:
                return null;
        }
    }
}
