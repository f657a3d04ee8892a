/*
 * Lists the bound WM7 devices in an online section and an offline section, with a count on each
 * online row that the device reports for a chosen time range. A load starts on creation, on a
 * pull-to-refresh at most once per 5 seconds, or on a range tap; each runs StatisticsTask, which
 * rebuilds the lists on the UI thread and then sends GetReportReq to every online device. Replies
 * arrive in didReceiveData, which stores each count, ticks the device off the pending list and
 * updates a progress dialog until none is pending. isLoadComplete links the two: the lists are
 * rebuilt only once the previous round has finished.
 */
package com.selbenix.moudle.wm7.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.wm7.entity.StatisticsEntity;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/*************************
 * 功能说明: 统计分析
 */
public class ReportTotalActivity extends BaseActivity implements
        RadioGroup.OnCheckedChangeListener {
    private RecyclerView lv_user;
    private RadioGroup rg_chart_type;
    private ProgressDialog pDialog;

    /**
     * Online devices, in the order set by StatisticsEntity's compareTo; rows 1 to size() of the
     * list read from here.
     */
    private ArrayList<StatisticsEntity> onlineDevices = new ArrayList<>();
    /**
     * Online devices still waiting for a reply; it starts as a copy of onlineDevices, and the
     * round is complete when it is empty.
     */
    private ArrayList<StatisticsEntity> onlineTempDevices = new ArrayList<>();
    private ArrayList<StatisticsEntity> offlineDevices = new ArrayList<>();
    /**
     * Backs getItemCount: a placeholder entity, the online devices, another placeholder, then the
     * offline devices, so it holds two more items than there are devices.
     */
    private ArrayList<StatisticsEntity> devices = new ArrayList<>();

    private StatisticsTask mStatisticsTask;
    /**
     * Starts true so the first StatisticsTask builds the lists; false from the moment requests go
     * out until every online device has replied or none was online.
     */
    private boolean isLoadComplete = true;
    /**
     * 已成功返回统计数据的在线设备数
     */
    private int successCount;
    /**
     * Device count without the two header placeholders, e.g. 7 items in devices gives 5.
     */
    private int totalCount;

    /**
     * tempChartType is the range being requested and chartType the range of the last accepted
     * reply; sensorNum is the ones digit of the request code, so the weekly default 3 asks with 3
     * * 10 + 9 = 39.
     */
    private int chartType = 3, sensorNum = 9, tempChartType = 3;
    private boolean isFromUser;

    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAdapter myAdapter;
    /**
     * Starts at 0, so the first pull always passes the 5-second check in onRefresh.
     */
    private long lastRefreshTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_total_wm7);

        initViews();

        pDialog = new ProgressDialog(this);
        // However the progress dialog closes, the list redraws with whatever counts have arrived.
        pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }
            }
        });

        // Queued on the view so the spinner is set after layout; it marks the initial load started
        // just below.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        initDeviceLists();
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ReportTotalActivity.this.finish();
            }
        });

        TextView tv_top = findViewById(R.id.tvTitle_name);
        tv_top.setText(getString(R.string.report) + "(周)");

        rg_chart_type = findViewById(R.id.rg_chart_type);
        rg_chart_type.setOnCheckedChangeListener(this);

        swipeRefreshLayout = findViewById(R.id.refreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(android.R.color.holo_red_light),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_blue_light));

        lv_user = findViewById(R.id.lv_recycle);
        // Pull-to-refresh is allowed only while the first visible row's top is at or below the
        // list top, so pulling down inside a scrolled list does not trigger a reload; an empty
        // list gives 0 and stays enabled.
        lv_user.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                int firstItemTop = 0;
                if (lv_user != null && lv_user.getChildCount() != 0) {
                    firstItemTop = lv_user.getChildAt(0).getTop();
                }
                swipeRefreshLayout.setEnabled(firstItemTop >= 0);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Throttle: a pull at 0 s loads, a pull at 3 s only hides the spinner, and a pull
                // at 6 s loads again.
                if ((System.currentTimeMillis() - lastRefreshTime) >= 5000) {
                    initDeviceLists();
                    lastRefreshTime = System.currentTimeMillis();
                } else {
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });

        myAdapter = new MyAdapter();
        lv_user.setLayoutManager(new LinearLayoutManager(this));
        lv_user.setItemAnimator(new DefaultItemAnimator());
        lv_user.setAdapter(myAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(pDialog);
        // Never null here, because onCreate always runs initDeviceLists, which assigns it.
        mStatisticsTask.cancel(true);
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup arg0, int checkedId) {
        // Only a check change from a pressed button reloads; a change made in code leaves the
        // range alone and returns.
        if (!findViewById(checkedId).isPressed()) {
            isFromUser = false;
            return;
        }
        isFromUser = true;
        switch (checkedId) {
            case R.id.rb_24hours:
                tempChartType = 5;
                break;
            case R.id.rb_3day:
                tempChartType = 4;
                break;
            case R.id.rb_1week:
                tempChartType = 3;
                break;
            case R.id.rb_2week:
                tempChartType = 2;
                break;
            case R.id.rb_month:
                tempChartType = 1;
                break;
            default:
                break;
        }

        initDeviceLists();
    }

    /**
     * Each call creates a new task, since an AsyncTask instance can run only once.
     */
    private void initDeviceLists() {
        mStatisticsTask = new StatisticsTask();
        mStatisticsTask.execute();
    }

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Replies with no data or no device carry nothing to match against onlineDevices.
        if (dataMap.isEmpty() || device == null) {
            return;
        }
        for (int index = 0; index < onlineDevices.size(); index++) {
            StatisticsEntity statisticsEntity = onlineDevices.get(index);
            // Devices are matched by did, so a reply updates only the entity of the device that
            // sent it.
            if (statisticsEntity.getDevice().getDid().equals(device.getDid())) {
                int flag = Integer.parseInt(dataMap.get("GetReportReq") + "");
                // The echoed request code must match the range currently asked for, so late
                // replies to an earlier range (e.g. 59 after switching from 24 hours to month,
                // which asks 19) are ignored.
                if (flag == (tempChartType * 10 + sensorNum)) {
                    chartType = tempChartType;
                    String msg = ByteUtils.Bytes2HexString((byte[]) dataMap.get("Report"));
                    String[] hexs = msg.split(" ");
                    // The device's own value is its first two bytes, read big-endian: the
                    // current hour or day. For example, "01 2C" gives 0x012C = 300.
                    int dat = Integer.parseInt(hexs[0] + hexs[1], 16);
                    statisticsEntity.setCount(dat);

                    // remove returns true only the first time, so a duplicate reply updates the
                    // count without raising successCount.
                    if (onlineTempDevices.remove(statisticsEntity)) {
                        successCount++;
                    }
                    Log.w("HUYU", "didReceiveData:  (" + successCount + "/" + onlineDevices.size() + ") " + dat);
                    // The pull spinner gives way to the progress dialog once the first matching
                    // reply is in.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    if (onlineTempDevices.size() == 0) {//加载完成
                        isLoadComplete = true;
                        myAdapter.notifyDataSetChanged();
                        DialogUtils.dismissDialog(pDialog);
                        return;
                    } else {
                        // Shows progress as replies over online devices, e.g. "Load (1/3)" after
                        // one of three replies.
                        pDialog.setMessage("Load (" + successCount + "/" + onlineDevices.size() + ")");
                        if (!pDialog.isShowing()) {
                            pDialog.show();
                        }
                    }
                }

            }
        }

    }

    private class StatisticsTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {

            // While a round is still in flight the lists are kept as they are, and this task only
            // re-sends requests with the current tempChartType.
            if (isLoadComplete) {
                onlineDevices.clear();
                offlineDevices.clear();
                onlineTempDevices.clear();
                devices.clear();
                // Devices are taken from deviceslist each time, so bind or online changes appear
                // on the next load.
                for (GizWifiDevice device : deviceslist) {
                    // Only WM7 devices answer GetReportReq and carry the counts this screen shows.
                    if (!device.isBind() || !"WM7".equals(device.getProductName())) {
                        continue;
                    }
                    if (device.isOnline()) {
                        onlineDevices.add(new StatisticsEntity(device, 0));
                    } else {
                        offlineDevices.add(new StatisticsEntity(device, 0));
                    }
                }
                successCount = 0;
                Collections.sort(onlineDevices);

                // The placeholder entities hold the header positions in devices; the headers' text
                // comes from the list sizes in onBindViewHolder.
                devices.add(new StatisticsEntity());
                devices.addAll(onlineDevices);
                devices.add(new StatisticsEntity());
                devices.addAll(offlineDevices);
                totalCount = devices.size() - 2;

                onlineTempDevices.addAll(onlineDevices);
                // Posts the adapter refresh through onProgressUpdate on the UI thread. The value 50
                // is not read.
                publishProgress(50);
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            // Cleared before the requests go out, so a second task started before all replies
            // arrive skips the rebuild in onPreExecute.
            isLoadComplete = false;
            for (int index = 0; index < onlineDevices.size(); index++) {
                GizWifiDevice device = onlineDevices.get(index).getDevice();
                device.setSubscribe(true);
                // Replies to the write below reach deviceListener; matching them to devices
                // happens in didReceiveData.
                device.setListener(deviceListener);
                //发送区间查询请求
                mCenter.cWrite(device, "GetReportReq", tempChartType * 10 + sensorNum);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            myAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Void result) {
            // With no online device no reply will come to end the round, so it is closed here;
            // otherwise didReceiveData closes it.
            if (onlineDevices.isEmpty()) {
                isLoadComplete = true;
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    private class MyAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 0 from getItemViewType is a section header; every other position is a device
            // row.
            if (viewType == 0) {
                return new HeadViewHolder(View.inflate(ReportTotalActivity.this, R.layout.device_list_item_header, null));
            }
            return new ContentViewHolder(View.inflate(ReportTotalActivity.this, R.layout.device_list_item, null));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Positions follow devices: with 2 online and 3 offline, 0 is a header, 1 and 2 map to
            // online indexes 0 and 1, 3 is a header, and 4 to 6 map to offline indexes 4-2-2 = 0
            // through 6-2-2 = 2.
            if (position == (0)) {
                HeadViewHolder h = (HeadViewHolder) holder;
                h.label.setText(String.format(Locale.CHINA,
                        "%s(%d)", getString(R.string.device_online), onlineDevices.size()));
            } else if (position > 0 && position <= (onlineDevices.size())) {
                StatisticsEntity device = onlineDevices.get(position - 1);
                ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                contentViewHolder.icon.setImageResource(R.drawable.device_wm7_on);
                // The remark, when set, takes the place of the product name on the first line; the
                // MAC address is always on the second.
                String email = StringUtils.isEmpty(device.getDevice().getRemark())
                        ? String.format("%s\n%s", device.getDevice().getProductName(), device.getDevice().getMacAddress())
                        : String.format("%s\n%s", device.getDevice().getRemark(), device.getDevice().getMacAddress());
                contentViewHolder.name.setText(email);
                contentViewHolder.name.setTextColor(getResources().getColor(R.color.text_black_w1));
                contentViewHolder.statue.setText(String.valueOf(device.getCount()));
                contentViewHolder.statue.setTextColor(getResources().getColor(R.color.text_black_w1));
            } else if (position == (onlineDevices.size() + 1)) {
                HeadViewHolder h = (HeadViewHolder) holder;
                h.label.setText(String.format(Locale.CHINA,
                        "%s(%d)", getString(R.string.device_no_online), offlineDevices.size()));
            } else {
                StatisticsEntity device = offlineDevices.get((position - onlineDevices.size()) - 2);
                ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                contentViewHolder.icon.setImageResource(R.drawable.device_wm7_off);
                String email = StringUtils.isEmpty(device.getDevice().getRemark())
                        ? String.format("%s\n%s", device.getDevice().getProductName(), device.getDevice().getMacAddress())
                        : String.format("%s\n%s", device.getDevice().getRemark(), device.getDevice().getMacAddress());
                contentViewHolder.name.setText(email);
                contentViewHolder.name.setTextColor(getResources().getColor(R.color.text_gray_w1));
                // Offline devices are not queried, so their count column stays blank.
                contentViewHolder.statue.setText("");
            }
        }

        @Override
        public int getItemCount() {
            // Uses devices, not the two section lists, so the count includes both header
            // placeholders; onPreExecute rebuilds all of them together.
            return devices.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The same two header positions that onBindViewHolder treats as headers.
            if (position == 0 || position == (onlineDevices.size() + 1)) {
                return 0;
            }
            return 1;
        }

        class HeadViewHolder extends RecyclerView.ViewHolder {
            TextView label;

            HeadViewHolder(@NonNull View itemView) {
                super(itemView);
                label = itemView.findViewById(R.id.label);
            }
        }

        class ContentViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView name;
            TextView statue;

            ContentViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.icon);
                name = itemView.findViewById(R.id.name);
                statue = itemView.findViewById(R.id.statue);
            }
        }

    }

}
