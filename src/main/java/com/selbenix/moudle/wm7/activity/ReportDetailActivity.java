/*
 * Lists one report's values as dated rows for the chart type, sensor and point count passed in the
 * intent. onCreate schedules repeated GetReportReq writes with code type * 10 + sensor. The reply
 * arrives through didReceiveData, is copied into statuMap and handled by UPDATE_UI, which on a
 * matching code builds the rows newest first and gives them to the TreeView. A timeout only hides
 * the progress dialog and shows a toast. When MyApplication.isGooglePlay() is false, a share
 * button takes a screenshot and passes its path to WXBiz.
 */
package com.selbenix.moudle.wm7.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.customView.TreeView;
import com.selbenix.moudle.wm7.entity.ReportEntity;
import com.selbenix.w183.R;
import com.selbenix.wechatbiz.WXBiz;
import com.utils.BitmapUtils;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class ReportDetailActivity extends BaseActivity {

    private ArrayList<ReportEntity> data;
    private GizWifiDevice mXpgWifiDevice;
    private ProgressDialog pDialog;
    private TreeView treeView;
    /**
     * Number of rows to build; UPDATE_UI reads 2 * count hex tokens from the report.
     */
    private int count;
    private Dialog shareDialog;
    /**
     * Label of daily rows: month and day, ending in a colon.
     */
    private SimpleDateFormat sdf_day = new SimpleDateFormat("MM - dd:", Locale.US);
    /**
     * Initial values are always overwritten in onCreate from the intent extras, which fall back to
     * the same 1 and 9.
     */
    private int tempChartType = 1;
    private int tempSensorNum = 9;

    private enum Handler_key {
        UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_detail_wm7);
        mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
        tempChartType = getIntent().getIntExtra("ChartType", 1);
        tempSensorNum = getIntent().getIntExtra("SensorNum", 9);
        // A missing DataCount falls back to 30, the month's point count.
        count = getIntent().getIntExtra("DataCount", 30);
        data = new ArrayList<ReportEntity>(30);

        initViews();
        // The request schedule runs once per creation: sends at 0, 2, 4 and 7 s, and a timeout at
        // 10 s unless the matching reply comes first.
        if (mXpgWifiDevice != null) {
            // Without a device no listener is set, no request goes out and no dialog shows, so the
            // list stays empty.
            mXpgWifiDevice.setListener(deviceListener);
            DialogUtils.showDialog(this, pDialog);
            handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
        }
    }

    private void initViews() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loging));

        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        treeView = (TreeView) findViewById(R.id.treeView);
        // When isGooglePlay() is true the share button is left as the layout has it and gets no
        // click handler.
        if (MyApplication.isGooglePlay())
            return;
        TextView tvShare = (TextView) findViewById(R.id.tv_share);
        tvShare.setVisibility(View.VISIBLE);
        tvShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog = DialogUtils.getShareBottomDialog(ReportDetailActivity.this, new DialogUtils.Did() {

                    @Override
                    public void didConfirm(String button) {
                        // The screenshot comes first and a null path cancels sharing; button "1"
                        // or "2" passes 1 or 2 as the last WXBiz argument, and any other value
                        // does nothing.
                        String path = BitmapUtils.screenshot(ReportDetailActivity.this);
                        if (path != null) {
                            if (button.equals("1")) {
                                WXBiz.getInstance(ReportDetailActivity.this).shareImageToWX(1, path, 1);
                            } else if (button.equals("2")) {
                                WXBiz.getInstance(ReportDetailActivity.this).shareImageToWX(1, path, 2);
                            }
                        }
                    }
                });
                shareDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued messages are removed first, so no send, UPDATE_UI or timeout runs after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        DialogUtils.dismissDialog(pDialog, shareDialog);
    }

    @Override
    public void didReceiveData(GizWifiDevice device, final ConcurrentHashMap<String, Object> dataMap) {
        // Empty maps are dropped; replies from the same device id, compared ignoring case, replace
        // statuMap and are processed by UPDATE_UI.
        if (dataMap.isEmpty()) {
            return;
        }
        if (device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
            statuMap.clear();
            statuMap.putAll(dataMap);
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (Handler_key.values()[msg.what]) {
                case UPDATE_UI:
                    if (statuMap != null && statuMap.size() > 0) {
                        try {
                            // A missing GetReportReq becomes the text "null", whose parse throws
                            // and is caught.
                            int type = Integer.parseInt("" + statuMap.get("GetReportReq"));
                            // Replies for any other code are ignored: the list keeps its old
                            // rows, and the retries and the timeout go on.
                            if (type == tempChartType * 10 + tempSensorNum) {
                                DialogUtils.dismissDialog(pDialog);
                                handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                                handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                                String str_temp = ByteUtils.Bytes2HexString((byte[]) statuMap.get("Report"));
                                String[] recArray = str_temp.split(" ");
                                // Rows are rebuilt from scratch with no reversal, so row 0 is now
                                // and the newest comes first. Each row reads tokens 2i and 2i+1 as
                                // one 16-bit value, e.g. "00" and "64" give 100.
                                data.clear();
                                for (int i = 0; i < count; i++) {
                                    ReportEntity entity = new ReportEntity();
                                    entity.setType(tempChartType);
                                    entity.setSensorNum(tempSensorNum);
                                    entity.setFormatValue(String.format(Locale.US, getString(R.string.format_unit_times),
                                            Integer.parseInt(recArray[i * 2] + recArray[i * 2 + 1], 16)));
                                    Calendar cal = Calendar.getInstance();
                                    if (tempChartType == 5) {
                                        // Lenient Calendar rolls negative hours into the previous
                                        // day; the label gets hour and hour + 1, so the row for
                                        // hour 23 passes 23 and 24.
                                        cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) - i);
                                        int hour = cal.get(Calendar.HOUR_OF_DAY);
                                        entity.setDate(String.format(getString(R.string.format_unit_time),
                                                hour, hour + 1));
                                    } else {
                                        cal.set(Calendar.DATE, cal.get(Calendar.DATE) - i);
                                        entity.setDate(sdf_day.format(cal.getTime()));
                                    }
                                    data.add(entity);
                                }
                                // Only a fully built list reaches the view; an exception in the
                                // loop skips this call after data has already been cleared and
                                // partly refilled.
                                treeView.setBranchData(data);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case GET_STATUE:
                    if (mXpgWifiDevice != null) {
                        mCenter.cWrite(mXpgWifiDevice, "GetReportReq", tempChartType * 10 + tempSensorNum);
                    }
                    break;

                case GET_STATUE_TIMEOUT:
                    // Only hides the dialog and shows a toast; no retry follows and the list keeps
                    // what it had.
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(ReportDetailActivity.this, R.string.no_data_response);
                    break;

                default:
                    break;
            }
        }
    };
}
