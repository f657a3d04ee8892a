/*
 * Lists the device's timed arm/disarm records from the four AutoArm keys and lets the user add,
 * edit, enable or delete them. onResume calls cGetStatus at once and again after two seconds, and
 * arms a ten second timeout. A reply for this device refills statuMap and posts RECEIVED, which
 * rebuilds the lists through setListBean and redraws. Adding and editing happen in
 * SetTimingBuCheFangActivity; writes made here show only after the next RECEIVED rebuilds the
 * lists.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.activity.bean.TimingBuCheFangBean;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Timed arm/disarm entries AutoArm1..AutoArm4, each the record SetTimingBuCheFangActivity writes:
 * [01][enable][HH][MM][week][status], status "00" arm, "01" disarm, "02" stay. A first byte "00"
 * is a free slot. Tap edits, the toggle enables, a long press deletes.
 */
public class TimingBuCheFangActivity extends BaseActivity {

    private static final String[] KEYS = {"AutoArm1", "AutoArm2", "AutoArm3", "AutoArm4"};
    /**
     * Indexed like the xingqi flags, with Sunday at 0 and Monday at 6, so index i names flag
     * character i.
     */
    private static final int[] WEEK = {R.string.sunday, R.string.saturday, R.string.friday, R.string.thirsday,
            R.string.wednesday, R.string.tuesday, R.string.monday};
    private GizWifiDevice mXpgWifiDevice;
    /**
     * beans, hexes and usedKeys are parallel: position i of each describes the same slot, and list
     * taps index all three by row position.
     */
    private ArrayList<TimingBuCheFangBean> beans = new ArrayList<>();
    /**
     * Each used record is kept as unspaced hex so the toggle can rewrite just the enable byte and
     * send the rest unchanged.
     */
    private ArrayList<String> hexes = new ArrayList<>();
    private ArrayList<String> usedKeys = new ArrayList<>();
    /**
     * Keys whose record starts with 00, in KEYS order; the add button always takes the first.
     */
    private ArrayList<String> noUseKeys = new ArrayList<>();
    private Button timing_socket_bt;
    private BcfAdapter mAdapter;
    private ProgressDialog progressDialogRefreshing;
    private Dialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sport);
        mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
        ListView listView = (ListView) findViewById(R.id.timingw2_list);
        timing_socket_bt = (Button) findViewById(R.id.timing_socket_bt);
        mAdapter = new BcfAdapter();
        listView.setAdapter(mAdapter);
        progressDialogRefreshing = new ProgressDialog(this);
        progressDialogRefreshing.setMessage(getResources().getString(R.string.loging));

        findViewById(R.id.timing_socket_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        timing_socket_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add button is hidden while no slot is free, and this check also guards
                // get(0).
                if (!noUseKeys.isEmpty()) {
                    startEdit(noUseKeys.get(0), null);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passing the row's bean makes the editor change that slot; the add button passes
                // null for a new entry.
                startEdit(usedKeys.get(position), beans.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                confirmDialog = DialogUtils.getNormalDialog(TimingBuCheFangActivity.this, (String) null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Six zero bytes overwrite the whole record; a slot whose first byte reads
                        // back as 00 is listed as free and offered to the add button.
                        mCenter.cWrite(mXpgWifiDevice, usedKeys.get(position), ByteUtils.HexString2Bytes("000000000000"));
                        dialog.dismiss();
                    }
                });
                confirmDialog.show();
                // Returning true consumes the long press, so the tap handler does not also open
                // the editor.
                return true;
            }
        });
    }

    private void startEdit(String key, TimingBuCheFangBean bean) {
        Intent intent = new Intent(this, SetTimingBuCheFangActivity.class);
        intent.putExtra("jsonkey", key);
        // bean may be null; TimingBuCheFangBean is Serializable, which lets it travel as an extra.
        intent.putExtra("timingbcfbean", bean);
        intent.putExtra("GizWifiDevice", mXpgWifiDevice);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        mXpgWifiDevice.setListener(deviceListener);
        // Each resume, including the return from the editor, shows the progress dialog and polls
        // again, so edits made there are reloaded.
        DialogUtils.showDialog(this, progressDialogRefreshing);
        handler.sendEmptyMessage(handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUS.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(handler_key.DISCONNECTED.ordinal(), 10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(progressDialogRefreshing, confirmDialog);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Reads one record; a free slot only goes to noUseKeys.
     */
    private void setListBean(String key, String str) {
        // Tokens are the record's bytes: "01 01 07 30 41 00" gives enable 01, hour 07, minute 30,
        // week 41 and status 00 (arm).
        String[] split = str.split(" ");
        // A free slot records only its key; it gets no bean and no row.
        if (split[0].equals("00")) {
            noUseKeys.add(key);
            return;
        }
        // The three lists are appended only after every token is read, so a short record throws
        // before any of them changes and they stay aligned.
        TimingBuCheFangBean bean = new TimingBuCheFangBean();
        bean.setHour(split[2]);
        bean.setMin(split[3]);
        // Drops the unused top bit: 7 flags, Sunday first.
        bean.setXingqi(ByteUtils.hexString2binaryString(split[4]).substring(1));
        bean.setZhuangtai(split[5]);
        beans.add(bean);
        hexes.add(str.replace(" ", ""));
        usedKeys.add(key);
    }

    class BcfAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public Object getItem(int i) {
            return beans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            TimingBuCheFangBean bean = beans.get(position);
            if (convertView == null) {
                convertView = View.inflate(TimingBuCheFangActivity.this, R.layout.item_timing_new_w1, null);
            }
            ((TextView) convertView.findViewById(R.id.item_time)).setText(bean.getHour() + ":" + bean.getMin());
            String status = bean.getZhuangtai();
            ((TextView) convertView.findViewById(R.id.item_status)).setText("00".equals(status) ? R.string.arm
                    : "01".equals(status) ? R.string.disarm : R.string.stay_w1);
            // Monday first, as in the socket timer list.
            StringBuilder week = new StringBuilder();
            // Counting down from 6 lists Monday first: flags "1000001" give "Monday Sunday ".
            for (int i = 6; i >= 0; i--) {
                if (bean.getXingqi().charAt(i) == '1') {
                    week.append(getString(WEEK[i])).append(" ");
                }
            }
            ((TextView) convertView.findViewById(R.id.item_week)).setText(week.toString());
            ToggleButton toggle = (ToggleButton) convertView.findViewById(R.id.timing_tbTimingFlag);
            // startsWith at offset 2 tests the second byte, the enable flag, so "010107304100"
            // shows as on.
            toggle.setChecked(hexes.get(position).startsWith("01", 2));
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the second byte, the enable flag, changes.
                    StringBuilder record = new StringBuilder(hexes.get(position));
                    // The ToggleButton has already flipped when onClick runs, so isChecked() is
                    // the wanted state; turning off "010107304100" sends "010007304100".
                    record.replace(2, 4, ((ToggleButton) v).isChecked() ? "01" : "00");
                    mCenter.cWrite(mXpgWifiDevice, usedKeys.get(position), ByteUtils.HexString2Bytes(record.toString()));
                }
            });
            return convertView;
        }
    }

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Empty maps and replies for other devices are ignored.
        if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
            statuMap.clear();
            statuMap.putAll(dataMap);
            handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        }
    }

    /**
     * The ordinal is sent as msg.what and mapped back with values().
     */
    private enum handler_key {
        GET_STATUS, RECEIVED, DISCONNECTED
    }

    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (handler_key.values()[msg.what]) {
                case GET_STATUS:
                    mCenter.cGetStatus(mXpgWifiDevice);
                    break;
                case RECEIVED:
                    DialogUtils.dismissDialog(progressDialogRefreshing);
                    // Removing the timeout and the pending poll stops the second request and the
                    // no-response toast once data has arrived.
                    handler.removeMessages(handler_key.DISCONNECTED.ordinal());
                    handler.removeMessages(handler_key.GET_STATUS.ordinal());
                    // All four lists are emptied first, so no slot appears twice after the
                    // rebuild.
                    beans.clear();
                    hexes.clear();
                    usedKeys.clear();
                    noUseKeys.clear();
                    try {
                        for (String key : KEYS) {
                            // A record that throws ends the loop, so later keys are neither listed
                            // nor offered as free for this reply.
                            setListBean(key, ByteUtils.Bytes2HexString((byte[]) statuMap.get(key)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    timing_socket_bt.setVisibility(noUseKeys.isEmpty() ? View.GONE : View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                    break;
                case DISCONNECTED:
                    // On timeout the dialog closes and the lists keep whatever they last held.
                    DialogUtils.dismissDialog(progressDialogRefreshing);
                    ToastUtils.showShort(TimingBuCheFangActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };
}
