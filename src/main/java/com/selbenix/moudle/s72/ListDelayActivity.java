/*
 * Shows two delay switches and four timers, one row each, and opens their editors. onCreate builds
 * the six rows; each onResume registers the listener, shows the dialog and queues status requests
 * at 0 and 2 s and a timeout at 10 s. didReceiveData copies a matching report into statuMap and
 * posts RECEIVED, which redraws each record through showDelay or showTimer. Both skip a record
 * whose hex has not changed since it was last drawn, so a running countdown is not restarted by
 * every report.
 */
package com.selbenix.moudle.s72;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * S72 delay switches and timers, one row each. A delay record is [01][seconds as 6 decimal
 * digits][on/off at the end]; a running one counts down in a TimeTextView. A timer record is
 * [01][01][HH][MM][week][on/off]. A first byte "00" means not set. Tapping a row opens its editor.
 */
public class ListDelayActivity extends BaseActivity {

    private static final String[] DELAY_KEYS = {"DelaySwitch1", "DelaySwitch2"};
    private static final String[] TIMER_KEYS = {"Timer1", "Timer2", "Timer3", "Timer4"};
    private static final int[] DAYS = {R.string.monday, R.string.tuesday, R.string.wednesday,
            R.string.thirsday, R.string.friday, R.string.saturday, R.string.sunday};
    private GizWifiDevice mXpgWifiDevice;
    private ProgressDialog pDialog;
    /**
     * rows, records, countdowns and timings are all keyed by data point name; records holds the
     * hex last drawn for each key.
     */
    private final HashMap<String, LinearLayout> rows = new HashMap<>();
    private final HashMap<String, String> records = new HashMap<>();
    private final HashMap<String, TimeTextView> countdowns = new HashMap<>();
    private final HashMap<String, TimingBean> timings = new HashMap<>();

    private enum handler_key {
        GET_STATUS, RECEIVED, DISCONNECTED
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (handler_key.values()[msg.what]) {
                case GET_STATUS:
                    mCenter.cGetStatus(mXpgWifiDevice);
                    break;
                case RECEIVED:
                    DialogUtils.dismissDialog(pDialog);
                    // Cancels the pending request and the timeout so no toast follows a successful
                    // read.
                    handler.removeMessages(handler_key.DISCONNECTED.ordinal());
                    handler.removeMessages(handler_key.GET_STATUS.ordinal());
                    // One try covers all six records, so an exception on one key leaves the keys
                    // after it undrawn for this report.
                    try {
                        for (int i = 0; i < DELAY_KEYS.length; i++) {
                            showDelay(DELAY_KEYS[i], i + 1);
                        }
                        for (int i = 0; i < TIMER_KEYS.length; i++) {
                            showTimer(TIMER_KEYS[i], i + 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case DISCONNECTED:
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(ListDelayActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_delay_s72);
        mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
        findViewById(R.id.set_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout list = (LinearLayout) findViewById(R.id.ll_delay_list);
        for (String key : DELAY_KEYS) {
            list.addView(newRow(key, true));
        }
        for (String key : TIMER_KEYS) {
            list.addView(newRow(key, false));
        }
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.loging));
    }

    private LinearLayout newRow(final String key, final boolean delay) {
        LinearLayout row = new LinearLayout(this);
        // Child 0 is the label taking all spare width; showDelay adds a countdown after it as the
        // second child.
        row.setPadding(24, 32, 24, 32);
        row.addView(new TextView(this), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ListDelayActivity.this, delay ? SetYanshiActivity.class : SetTimingActivity.class);
                intent.putExtra("GizWifiDevice", mXpgWifiDevice);
                // Delay rows pass their key as DELAYSWITCH; a timer row passes its bean with flag
                // true when the last report had it set, otherwise just its key as "keys".
                if (delay) {
                    intent.putExtra("DELAYSWITCH", key);
                } else if (timings.containsKey(key)) {
                    intent.putExtra("flag", true);
                    intent.putExtra("timings", timings.get(key));
                } else {
                    intent.putExtra("keys", key);
                }
                startActivity(intent);
            }
        });
        rows.put(key, row);
        return row;
    }

    /**
     * The hex text of a key's record, or null when it did not change since it was last shown.
     */
    private String changedRecord(String key) {
        // Spaces are stripped so the substring positions below index the hex characters directly.
        String hex = ByteUtils.Bytes2HexString((byte[]) statuMap.get(key)).replace(" ", "");
        // The first call for a key always returns the hex, since records starts empty.
        if (hex.equals(records.get(key))) {
            return null;
        }
        records.put(key, hex);
        return hex;
    }

    private void showDelay(String key, int num) {
        String hex = changedRecord(key);
        if (hex == null) {
            return;
        }
        LinearLayout row = rows.get(key);
        // Any older countdown is stopped and removed before anything is drawn, so a row never
        // holds two ticking views.
        TimeTextView old = countdowns.remove(key);
        if (old != null) {
            old.timer.cancel();
            row.removeView(old);
        }
        String name = String.format(getString(R.string.delay_num_s72), num);
        // A first byte of 00 means the delay is not set: the label says so and no countdown is
        // added.
        if (hex.startsWith("00")) {
            ((TextView) row.getChildAt(0)).setText(name + "    " + getString(R.string.not_set_w1));
            return;
        }
        ((TextView) row.getChildAt(0)).setText(name);
        TimeTextView countdown = new TimeTextView(this);
        // For "0100009001", characters 2..8 "000090" read as decimal give 90 seconds, and "01" at
        // 8..10 gives the on text; any other value there gives off.
        countdown.setTimes(Integer.parseInt(hex.substring(2, 8)),
                getString("01".equals(hex.substring(8, 10)) ? R.string.on : R.string.off));
        row.addView(countdown);
        countdowns.put(key, countdown);
        countdown.start();
    }

    private void showTimer(String key, int num) {
        String hex = changedRecord(key);
        if (hex == null) {
            return;
        }
        TextView text = (TextView) rows.get(key).getChildAt(0);
        String name = String.format(getString(R.string.timer_num_s72), num);
        if (hex.startsWith("00")) {
            // Removed from timings so tapping the row opens the editor with just the key.
            timings.remove(key);
            text.setText(name + "    " + getString(R.string.not_set_w1));
            return;
        }
        // For "010107304101": hour "07" read as decimal gives 7 and minute text "30" is kept as
        // is, so the time is "7:30"; week "41" becomes binary characters; "01" at 10..12 gives on,
        // anything else stop.
        TimingBean bean = new TimingBean(key, Integer.parseInt(hex.substring(4, 6)) + ":" + hex.substring(6, 8),
                getString("01".equals(hex.substring(10, 12)) ? R.string.on : R.string.stop),
                ByteUtils.hexString2binaryString(hex.substring(8, 10)));
        timings.put(key, bean);
        // Cell i of the week grid (Monday first) is character 7 - i.
        StringBuilder days = new StringBuilder();
        for (int i = 0; i < DAYS.length; i++) {
            // With week "01000001", i = 0 reads character 7 (Monday) and i = 6 reads character 1
            // (Sunday), so both are listed; character 0 is never read.
            if (bean.getWeeknum().charAt(7 - i) == '1') {
                days.append(getString(DAYS[i])).append(" ");
            }
        }
        text.setText(name + "    " + bean.getTime() + "  " + bean.getOnoff() + "\n" + days);
    }

    @Override
    public void onResume() {
        super.onResume();
        mXpgWifiDevice.setListener(deviceListener);
        DialogUtils.showDialog(this, pDialog);
        handler.sendEmptyMessage(handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUS.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(handler_key.DISCONNECTED.ordinal(), 10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(pDialog);
        handler.removeCallbacksAndMessages(null);
        // Countdowns are cancelled so none keeps running after the activity is gone.
        for (TimeTextView countdown : countdowns.values()) {
            countdown.timer.cancel();
        }
    }

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
            statuMap.clear();
            statuMap.putAll(dataMap);
            handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        }
    }
}
