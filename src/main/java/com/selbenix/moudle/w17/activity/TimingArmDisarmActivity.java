/*
 * Shows and edits the device's two scheduled arm/disarm slots. On every resume, refreshMainControl
 * subscribes to the device and queues repeated status requests plus a timeout on the handler.
 * didReceiveData copies data for this device into statuMap and posts RECEIVED. The handler then
 * decodes the AutoArm1 and AutoArm2 values through setListBean into timingList, dp_list and
 * dp_list_no, and refreshes the adapter. Tapping a row opens SetTimingDisarmActivity for that
 * slot, long-pressing writes a clearing value to it, and the add button opens the editor for the
 * first free slot.
 */
package com.selbenix.moudle.w17.activity;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w18.activity.SetTimingDisarmActivity;
import com.selbenix.moudle.w18.bean.TimingDisarmBean;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 定时布撤防
 */
public class TimingArmDisarmActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Device passed in by the caller under "currentDevice"; each status request, write and
     * received-data check in this screen uses it.
     */
    private GizWifiDevice mXpgWifiDevice;
    private ListView lv_timing;
    /**
     * Data-point keys of the filled slots, kept index-aligned with timingList so that one list
     * position picks both the key and its bean.
     */
    private ArrayList<String> dp_list = new ArrayList<String>();
    private List<TimingDisarmBean> timingList = new ArrayList<TimingDisarmBean>();
    private ProgressDialog pDialog;
    private Dialog deleteDialog;
    private TimingDisarmAdapter timingDisarmAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_timing);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.timing_disarm));
        mXpgWifiDevice = getIntent().getParcelableExtra("currentDevice");
        initView();
    }

    /**
     * Keys of slots whose day byte is "00", filled by setListBean; the add button takes the first
     * entry.
     */
    private ArrayList<String> dp_list_no = new ArrayList<String>();

    private void initView() {
        ImageView ivBack = (ImageView) this.findViewById(R.id.ivBack);
        ImageView iv_add = (ImageView) this.findViewById(R.id.iv_add);
        lv_timing = (ListView) this.findViewById(R.id.lv_list);
        lv_timing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent setClock = new Intent(TimingArmDisarmActivity.this,
                        SetTimingDisarmActivity.class);
                // The same position indexes dp_list and timingList, because setListBean appends to
                // both in one step.
                setClock.putExtra("jsonkey", dp_list.get(position));
                setClock.putExtra("bean", (Serializable) timingList.get(position));
                setClock.putExtra("GizWifiDevice", mXpgWifiDevice);
                startActivity(setClock);
            }
        });
        lv_timing.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                deleteDialog = DialogUtils.getNormalDialog(
                        TimingArmDisarmActivity.this,
                        null,
                        getString(R.string.confirm_delete),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Writes the fixed clearing value under the slot's key; its last
                                // byte is 00, which setListBean reads as a free slot, so the next
                                // decoded status lists that key in dp_list_no instead of as a row.
                                mCenter.cWrite(mXpgWifiDevice, dp_list.get(position),
                                        ByteUtils.HexString2Bytes("FFFFFFFF00"));
                            }
                        });
                deleteDialog.show();
                // Returning true consumes the long press, so the item click does not also open the
                // editor.
                return true;
            }
        });
        ivBack.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Ignores empty updates and data from other devices; the payload is copied into the shared
        // statuMap and its processing is deferred to the handler.
        if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
            statuMap.clear();
            statuMap.putAll(dataMap);
            handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made in SetTimingDisarmActivity show when the user
        // comes back.
        refreshMainControl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the queued status requests and the timeout so none of them runs after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);
        DialogUtils.dismissDialog(deleteDialog, pDialog);
    }

    /**
     * Messages carry these ordinals in msg.what, and handleMessage maps them back with values(),
     * so the declaration order fixes the codes.
     */
    private enum handler_key {
        RECEIVED, GET_STATUE_TIMEOUT, GET_STATUE
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                    DialogUtils.dismissDialog(pDialog);
                    try {
                        if (statuMap == null || statuMap.size() <= 0)
                            return;
                        // Only the timeout is cancelled here; status requests already queued by
                        // refreshMainControl still run.
                        handler.removeMessages(handler_key.GET_STATUE_TIMEOUT
                                .ordinal());
                        // All three lists are rebuilt from scratch, so each status replaces the
                        // previous content instead of adding to it.
                        timingList.clear();
                        dp_list.clear();
                        dp_list_no.clear();
                        // Each slot value is turned into space-separated hex byte strings for
                        // setListBean; AutoArm1 is parsed first, so when both slots are free
                        // dp_list_no starts with AutoArm1.
                        setListBean("AutoArm1",ByteUtils.Bytes2HexString((byte[]) statuMap.get("AutoArm1")).split(" "));
                        setListBean("AutoArm2",ByteUtils.Bytes2HexString((byte[]) statuMap.get("AutoArm2")).split(" "));
                        // The adapter is created on the first decoded status and reused for later
                        // ones.
                        if (timingDisarmAdapter == null) {
                            timingDisarmAdapter = new TimingDisarmAdapter();
                            lv_timing.setAdapter(timingDisarmAdapter);
                        } else {
                            timingDisarmAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(TimingArmDisarmActivity.this, R.string.no_data_response);
                    break;
                case GET_STATUE:
                    if (mXpgWifiDevice != null)
                        mCenter.cGetStatus(mXpgWifiDevice);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.iv_add:
                // Only two slot keys exist, AutoArm1 and AutoArm2, so two listed schedules means
                // no slot is free.
                if (timingList.size() >= 2) {
                    Toast.makeText(
                            TimingArmDisarmActivity.this,
                            getResources().getString(R.string.two_group_limit),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // no free slot known yet (status not received)
                    if (dp_list_no.isEmpty())
                        return;
                    Intent clock = new Intent(TimingArmDisarmActivity.this,
                            SetTimingDisarmActivity.class);
                    // remove(0) takes the key out of the free list; the list is rebuilt from the
                    // next status, which onResume requests when the user returns from the editor.
                    clock.putExtra("jsonkey", dp_list_no.remove(0));
                    clock.putExtra("GizWifiDevice", mXpgWifiDevice);
                    startActivity(clock);
                }
                break;
        }

    }

    /**
     * Subscribes to the device, shows the progress dialog and queues status requests at 0, 2000,
     * 4000 and 7000 ms with a timeout at 10000 ms; a RECEIVED message before then dismisses the
     * dialog and cancels only the timeout.
     */
    private void refreshMainControl() {
        if (handler == null)
            return;
        if (mXpgWifiDevice == null)
            return;
        if (deviceListener != null) {
            mXpgWifiDevice.setListener(deviceListener);
            mXpgWifiDevice.setSubscribe(true);
        }
        DialogUtils.showDialog(this, pDialog);
        handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
    }

    /**
     * Decodes one slot from at least five hex byte strings: start hour, start minute, end hour,
     * end minute, then the day byte. A day byte of "00" marks the slot free. Otherwise the
     * converted binary string loses its first character, and the rest is scanned from the last
     * index down. getWeekString names each index holding 1, so "1000001" yields the label for
     * index 6 and then the one for index 0, each followed by a space. With no bit set, the
     * no_repeat text is used.
     */
    public void setListBean(String dp_name, String[] clockData) {
        if (clockData[4].equals("00")) {
            dp_list_no.add(dp_name);
            return;
        }
        TimingDisarmBean bean = new TimingDisarmBean();
        bean.setStartHour(clockData[0]);
        bean.setStartMinute(clockData[1]);
        bean.setEndtHour(clockData[2]);
        bean.setEndMinute(clockData[3]);
        String binary = ByteUtils.hexString2binaryString(clockData[4]);
        binary = binary.substring(1);
        bean.setXingqi(binary);
        StringBuilder strBuilder = new StringBuilder();
        for (int i = binary.length() - 1; i >= 0; i--) {
            if ("1".equals("" + binary.charAt(i))) {
                strBuilder.append(getWeekString(i));
                strBuilder.append(" ");
            }
        }
        if (StringUtils.isEmpty(strBuilder.toString().trim())) {
            strBuilder.append(getString(R.string.no_repeat));
        }
        bean.setRepeateDays(strBuilder.toString());
        timingList.add(bean);
        dp_list.add(dp_name);
    }

    /**
     * Maps a bit index to a day label in reverse order: 0 gives R.string.seven and 6 gives
     * R.string.one; any other index gives an empty string.
     */
    public String getWeekString(int num) {
        switch (num) {
            case 0:
                return getResources().getString(R.string.seven);
            case 1:
                return getResources().getString(R.string.six);
            case 2:
                return getResources().getString(R.string.five);
            case 3:
                return getResources().getString(R.string.four);
            case 4:
                return getResources().getString(R.string.three);
            case 5:
                return getResources().getString(R.string.two);
            case 6:
                return getResources().getString(R.string.one);
            default:
                return "";
        }
    }

    /**
     * Renders each timingList entry as start time, end time and repeat-day text.
     */
    class TimingDisarmAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (timingList != null) {
                return timingList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (timingList != null && timingList.size() > 0) {
                return timingList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows reuse the ViewHolder stored in the view tag, so findViewById runs only
            // when a row is first inflated.
            ViewHolder holder = null;
            TimingDisarmBean bean = timingList.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(TimingArmDisarmActivity.this, R.layout.activity_timingdisarm_lv_item, null);
                holder.arm_time = (TextView) convertView.findViewById(R.id.item_arm_Time);
                holder.disarm_time = (TextView) convertView.findViewById(R.id.item_disarm_Time);
                holder.weeks = (TextView) convertView.findViewById(R.id.item_repeat_weeks);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Hour and minute are shown exactly as received, so "08" and "30" display as 08:30.
            holder.arm_time.setText(String.format("%s:%s", bean.getStartHour(), bean.getStartMinute()));
            holder.disarm_time.setText(String.format("%s:%s", bean.getEndtHour(), bean.getEndMinute()));
            holder.weeks.setText(bean.getRepeateDays());
            return convertView;
        }

        class ViewHolder {
            public TextView arm_time;
            public TextView disarm_time;
            public TextView weeks;
        }
    }
}
