/*
 * Lists and edits the automatic schedules held in the four device datapoints AutoArm1 to AutoArm4,
 * together with the AutoPush switch, for the device passed as "currentDevice". onResume polls the
 * device's status, and didReceiveData copies each non-empty report into the inherited statuMap and
 * posts RECEIVE_DATA. That message rebuilds three structures: list holds the decoded schedules,
 * dp_list holds each listed row's datapoint in the same order, and dp_list_no holds the slots
 * still free. Row taps and the add button open SetTimeActivity with a slot key, while toggling or
 * deleting a row writes that row's datapoint directly. Every report rebuilds all three structures
 * from scratch.
 */
package com.selbenix.moudle.wm522.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gyf.barlibrary.ImmersionBar;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.wp6.activity.device.SetTimeActivity;
import com.selbenix.moudle.wp6.activity.entity.TimeEntity;
import com.selbenix.moudle.wp6.adapter.TimingAdapter;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class TimingActivity extends BaseActivity implements View.OnClickListener {

    private ToggleButton tb_timing_switch;
    private GizWifiDevice mXpgWifiDevice;
    private ProgressDialog pDialog;
    private TimingAdapter timingAdapter;
    /**
     * Decoded schedules shown by the adapter; entry i belongs to the datapoint at dp_list index i.
     */
    private ArrayList<TimeEntity> list = new ArrayList<>();
    /**
     * Row that was long-pressed last, read later by the delete confirmation.
     */
    private int currentPosition;
    private RelativeLayout rl_push;
    /**
     * Datapoint name of each row in list; decodeTime appends to both together.
     */
    private ArrayList<String> dp_list = new ArrayList<>();
    /**
     * Slots that hold no schedule; the add button takes the first one.
     */
    private ArrayList<String> dp_list_no = new ArrayList<>();
    private Dialog confirmDialog;

    /**
     * Ordinals serve as Message.what and are turned back with values()[msg.what].
     */
    private enum Handler_key {
        GET_STATUS, RECEIVE_DATA, TIMEOUT
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (Handler_key.values()[msg.what]) {
                case GET_STATUS:
                    if (mXpgWifiDevice != null)
                        mCenter.cGetStatus(mXpgWifiDevice);
                    break;
                case RECEIVE_DATA:
                    DialogUtils.dismissDialog(pDialog);
                    try {
                        if (statuMap != null && statuMap.size() > 0) {
                            // A report has arrived, so the remaining polls and the timeout are
                            // cancelled.
                            handler.removeMessages(Handler_key.TIMEOUT.ordinal());
                            handler.removeMessages(Handler_key.GET_STATUS.ordinal());
                            list.clear();
                            dp_list.clear();
                            dp_list_no.clear();
                            // All four slots start out free, and decodeTime removes each slot it
                            // lists, so this order decides which free slot is offered first.
                            dp_list_no.add("AutoArm1");
                            dp_list_no.add("AutoArm2");
                            dp_list_no.add("AutoArm3");
                            dp_list_no.add("AutoArm4");
                            decodeTime(CmdCenter.decodeArray2String((byte[]) statuMap.get("AutoArm1")), "AutoArm1");
                            decodeTime(CmdCenter.decodeArray2String((byte[]) statuMap.get("AutoArm2")), "AutoArm2");
                            decodeTime(CmdCenter.decodeArray2String((byte[]) statuMap.get("AutoArm3")), "AutoArm3");
                            decodeTime(CmdCenter.decodeArray2String((byte[]) statuMap.get("AutoArm4")), "AutoArm4");
                            // The AutoPush row is shown only when at least one schedule exists.
                            if (list.size() > 0) {
                                rl_push.setVisibility(View.VISIBLE);
                                tb_timing_switch.setChecked((Boolean) statuMap.get("AutoPush"));
                            } else
                                rl_push.setVisibility(View.GONE);
                            // The adapter receives the rebuilt list even when it is empty.
                            timingAdapter.changeData(list);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case TIMEOUT:
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(TimingActivity.this, R.string.no_data_response);
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing_wm522);
        Intent intent = getIntent();
        if (intent == null)
            return;
        mXpgWifiDevice = (GizWifiDevice) intent.getParcelableExtra("currentDevice");
        ImmersionBar.with(this).statusBarColor(R.color.bg_wm522).fitsSystemWindows(true).init();
        initView();
    }

    private void initView() {
        ImageView iv_add = (ImageView) findViewById(R.id.iv_add);
        ImageView ivback = (ImageView) findViewById(R.id.ivBack);
        ivback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        rl_push = (RelativeLayout) findViewById(R.id.rl_push);
        tb_timing_switch = (ToggleButton) findViewById(R.id.tb_timing_switch);
        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        // Toggling a row writes the adapter's hex state to that row's datapoint; this depends on
        // dp_list lining up with list by position.
        timingAdapter = new TimingAdapter(this, list) {
            @Override
            public void onToggleButtonClick(int position, String buttonState) {
                mCenter.cWrite(mXpgWifiDevice, dp_list.get(position), ByteUtils.HexString2Bytes(buttonState));
            }
        };

        lv_list.setAdapter(timingAdapter);

        lv_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Saved so the confirmation callback acts on this row even though it runs later.
                currentPosition = i;
                if (confirmDialog != null && confirmDialog.isShowing())
                    confirmDialog.dismiss();
                confirmDialog = DialogUtils.getNormalDialog(TimingActivity.this, null, getString(R.string.confirm_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deleting clears the slot by writing three zero bytes. The list changes
                        // only when a later report is decoded.
                        mCenter.cWrite(mXpgWifiDevice, dp_list.get(currentPosition), ByteUtils.HexString2Bytes("000000"));
                        dialog.dismiss();
                    }
                });
                confirmDialog.show();
                return true;
            }
        });

        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Editing passes the row's current hour, minute and week, plus its datapoint key;
                // type 1 matches what the add button sends.
                TimeEntity timeEntity = list.get(position);
                Intent intent = new Intent(TimingActivity.this, SetTimeActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("hour", timeEntity.getHour());
                intent.putExtra("minute", timeEntity.getMinute());
                intent.putExtra("week", timeEntity.getWeek());
                intent.putExtra("currentDevice", mXpgWifiDevice);
                intent.putExtra("key", dp_list.get(position));
                startActivity(intent);
            }
        });

        // A click listener is used here, not a checked-change listener, so the setChecked call in
        // RECEIVE_DATA sends nothing to the device.
        tb_timing_switch.setOnClickListener(this);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loging));

        iv_add.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mXpgWifiDevice.setListener(deviceListener);
        DialogUtils.showDialog(this, pDialog);
        // Polls now and at 2 and 4 seconds; the timeout toast follows at 7 seconds unless a report
        // cancels it.
        handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 7000);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(pDialog, confirmDialog);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add:
                // An empty free list means all four slots already hold schedules.
                if (dp_list_no.size() <= 0) {
                    Toast.makeText(this, getString(R.string.group_limit_4), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this, SetTimeActivity.class);
                intent.putExtra("type", 1);
                // A new schedule starts with an empty hour and minute and the week string
                // "01111111".
                intent.putExtra("hour", "");
                intent.putExtra("minute", "");
                intent.putExtra("week", "01111111");
                intent.putExtra("currentDevice", mXpgWifiDevice);
                // The slot leaves the free list before the next screen saves anything. The next
                // RECEIVE_DATA rebuilds the free list from the device, so a slot that was never
                // saved becomes free again.
                intent.putExtra("key", dp_list_no.remove(0));
                startActivity(intent);
                break;
            case R.id.tb_timing_switch:
                // By the time the click is delivered, isChecked already shows the new state.
                mCenter.cWrite(mXpgWifiDevice, "AutoPush", tb_timing_switch.isChecked());
                break;
        }
    }


    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Empty maps and reports for other dids are ignored; the refresh itself runs in the
        // handler.
        if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
            statuMap.clear();
            statuMap.putAll(dataMap);
            handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
        }
    }

    // hex: two digits hour (+50 when disabled), two digits minute, one byte of week bits
    private void decodeTime(String hex, String dp) {
        // The week byte is checked first. The patterns 00000000 and 10000000 both mean an unused
        // slot, which is skipped and stays in dp_list_no.
        String weeks = ByteUtils.h2b(hex.substring(4, 6));
        if (weeks.equals("00000000")) {
            return;
        }
        if (weeks.equals("10000000")) {
            return;
        }

        TimeEntity entity = new TimeEntity();
        String h = hex.substring(0, 2);
        // The two hour characters are parsed as decimal. For example, "573001" yields 57, which is
        // at least 50, so the schedule is disabled with hour 7, shown as "07", and minute "30".
        int hour = Integer.parseInt(h);
        if (hour >= 50) {
            hour -= 50;
            entity.setEnable(false);
        } else
            entity.setEnable(true);
        String string = String.valueOf(hour);
        if (string.length() == 1)
            string = 0 + string;
        entity.setHour(string);
        entity.setMinute(hex.substring(2, 4));
        entity.setWeek(ByteUtils.h2b(hex.substring(4, 6)));
        // The raw hex is kept on the entity as well.
        entity.setCmdHex(hex);
        list.add(entity);
        // The slot name is appended at the same time as the entity so positions stay aligned, and
        // the slot then leaves the free list.
        dp_list.add(dp);
        dp_list_no.remove(dp);
    }
}
