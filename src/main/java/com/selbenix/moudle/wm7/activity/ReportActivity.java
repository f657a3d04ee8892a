/*
 * Shows a line chart of per-point counts read from a device report, with two radio groups choosing
 * the time span and the sensor. A selection sets pending values and schedules repeated
 * GetReportReq writes through the handler. didReceiveData copies each reply into statuMap and
 * posts UPDATE_UI, which commits the pending values and redraws through generateData only when the
 * echoed code matches the pending one. If no matching reply arrives, the timeout puts a user's
 * pending choice back to the committed one and re-checks the radio buttons. The settings icon
 * opens ReportDetailActivity with the committed choice.
 */
package com.selbenix.moudle.wm7.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.wm7.entity.ReportEntity;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.LogUtils;
import com.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class ReportActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private LineChartView chart;
    private LineChartData data;
    /**
     * Number of Line objects generateData builds; each one is filled from the same entityList.
     */
    private int numberOfLines = 1;
    private int maxNumberOfLines = 9;
    /**
     * Point count of the pending chart type: onCheckedChanged sets it along with tempChartType,
     * generateData reads it, and a timeout after a user choice restores it from chartPoints.
     */
    private int numberOfPoints = 7;
    private ProgressDialog pDialog;
    /**
     * Committed type, changed only when a matching reply arrives; generateData uses it to choose
     * hourly or daily labels.
     */
    private int chartType = 3;//1:month 2:2weeks 3:week 4:3days 5:24hours
    private int sensorNum = 9;// 1-8 and 9 for all
    // the point count of the committed chart type
    private int chartPoints = 7;
    /**
     * Pending type and sensor sent in each request as tempChartType * 10 + tempSensorNum, e.g.
     * week (3) with all sensors (9) gives 39, and 24 hours with sensor 2 gives 52.
     */
    private int tempChartType = 3;
    private int tempSensorNum = 9;
    /**
     * Largest value of the last report, then rounded up in generateData to become the top of the y
     * range.
     */
    private int maxTimes;
    /**
     * Rebuilt on every generateData call: one x label per point and six y ticks.
     */
    private List<AxisValue> mAxisXValues = new ArrayList<AxisValue>(30);
    private List<AxisValue> mAxisYValues = new ArrayList<AxisValue>(10);
    private ArrayList<ReportEntity> entityList = new ArrayList<ReportEntity>(30);
    /**
     * Formats the x labels of every point but the newest on daily charts.
     */
    private SimpleDateFormat sdf_day = new SimpleDateFormat("MM-dd", Locale.US);

    private GizWifiDevice mXpgWifiDevice;
    /**
     * isFirst makes onResume send requests only once per creation; isFromUser records whether the
     * last radio change came from a touch, which decides whether a timeout reverts the pending
     * choice.
     */
    private boolean isFirst;
    private boolean isFromUser;

    /**
     * Ordinals serve as Message.what and are mapped back with values()[msg.what]; a what value
     * outside this range would throw.
     */
    private enum Handler_key {
        UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
    }

    private RadioGroup rg_chart_type, rg_chart_num;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_wm7);
        // May be null; onResume then sends nothing and the chart keeps its all-zero placeholder.
        mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");

        initViews();
        // Set after initViews so the onResume that follows onCreate starts the request schedule.
        isFirst = true;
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
        ((ImageView) findViewById(R.id.iv_settings)).setOnClickListener(new View.OnClickListener() {
            // Passes the committed chart type and sensor, with that type's point count, so the
            // detail screen asks for the same report.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(ReportActivity.this, ReportDetailActivity.class);
                intent.putExtra("GizWifiDevice", mXpgWifiDevice);
                intent.putExtra("ChartType", chartType);
                intent.putExtra("SensorNum", sensorNum);
                intent.putExtra("DataCount", chartPoints);
                startActivity(intent);
            }
        });

        rg_chart_type = ((RadioGroup) findViewById(R.id.rg_chart_type));
        rg_chart_num = ((RadioGroup) findViewById(R.id.rg_chart_num));
        rg_chart_type.setOnCheckedChangeListener(this);
        rg_chart_num.setOnCheckedChangeListener(this);

        chart = (LineChartView) findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());

        // Horizontal zoom up to 1.5x; viewport calculation is off, so generateData sets the
        // visible range itself.
        chart.setMaxZoom((float) 1.5);
        chart.setZoomType(ZoomType.HORIZONTAL);

        chart.setValueSelectionEnabled(false);

        chart.setZoomEnabled(true);
        chart.setInteractive(true);
        chart.setViewportCalculationEnabled(false);
        // Placeholder report: generateData reads tokens 0 to 2 * numberOfPoints - 1, and 60 zero
        // tokens cover up to 30 points, giving an all-zero week chart with a y top of 100 until a
        // reply arrives.
        String[] defaultTimes = new String[60];
        for (int i = 0; i < 60; i++) {
            defaultTimes[i] = "0";
        }
        generateData(defaultTimes);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mXpgWifiDevice != null) {
            mXpgWifiDevice.setListener(deviceListener);
            // Requests go out only on the first resume, so coming back from the detail screen does
            // not ask again. They are sent at 0, 2, 4 and 7 s, and time out at 10 s unless a
            // matching reply cancels them.
            if (isFirst) {
                DialogUtils.showDialog(this, pDialog);
                handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
                handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
                handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
                handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
                handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
                // Flips isFirst to false; onCreate is the only place that sets it back to true.
                isFirst = !isFirst;
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(pDialog);
        // Removing all queued messages keeps pending sends, UPDATE_UI and the timeout from running
        // after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void didReceiveData(GizWifiDevice device, final ConcurrentHashMap<String, Object> dataMap) {
        // Empty maps are dropped; other replies are kept only when the device id matches ignoring
        // case, copied into statuMap, and processed by UPDATE_UI on the handler.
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
                    // Only a reply whose code matches below stops the retries and the timeout.
                    if (statuMap != null && statuMap.size() > 0) {
                        try {
                            // Concatenating with "" turns a missing key into "null", whose parse
                            // throws and is caught, so such replies are ignored.
                            int type = Integer.parseInt("" + statuMap.get("GetReportReq"));
                            LogUtils.w("Report", "back type = " + type + "; orignal type = "
                                    + (tempChartType * 10 + tempSensorNum));
                            if (type == tempChartType * 10 + tempSensorNum) {
                                DialogUtils.dismissDialog(pDialog);
                                handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                                handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                                // Pending values are committed before drawing because generateData
                                // reads chartType for its labels and numberOfPoints for its count;
                                // chartPoints then matches the drawn chart.
                                chartType = tempChartType;
                                sensorNum = tempSensorNum;
                                chartPoints = numberOfPoints;
                                // The report bytes become hex text split on spaces, and
                                // generateData takes two tokens per point, so a reply needs at
                                // least 2 * numberOfPoints bytes or the parse throws and is
                                // caught.
                                String str_temp = ByteUtils.Bytes2HexString((byte[]) statuMap.get("Report"));
                                String[] recArray = str_temp.split(" ");
                                generateData(recArray);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case GET_STATUE:
                    if (mXpgWifiDevice != null) {
                        // Each scheduled GET_STATUE sends the code built from the pending values
                        // as they stand when the message runs.
                        mCenter.cWrite(mXpgWifiDevice, "GetReportReq", tempChartType * 10 + tempSensorNum);
                    }
                    break;

                case GET_STATUE_TIMEOUT:
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(ReportActivity.this, R.string.no_data_response);
                    // After a user choice, the pending type, sensor and point count return to the
                    // committed ones and the buttons are re-checked: chart-type child chartType -
                    // 1, sensor child 0 for all (9) or child n for sensor n. These setChecked
                    // calls are not presses, so onCheckedChanged returns early and sets isFromUser
                    // to false.
                    if (isFromUser) {
                        tempChartType = chartType;
                        tempSensorNum = sensorNum;
                        numberOfPoints = chartPoints;
                        ((RadioButton) rg_chart_type.getChildAt(chartType - 1)).setChecked(true);
                        if (sensorNum == 9) {
                            ((RadioButton) rg_chart_num.getChildAt(0)).setChecked(true);
                        } else {
                            ((RadioButton) rg_chart_num.getChildAt(sensorNum)).setChecked(true);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only pressed buttons count as user choices; programmatic checks, as made on timeout,
        // just clear isFromUser and send nothing.
        if (!findViewById(checkedId).isPressed()) {
            isFromUser = false;
            return;
        }
        isFromUser = true;
        // Type buttons set tempChartType with its point count (24 hourly, or 3, 7, 14 or 30
        // daily); sensor buttons set tempSensorNum to 1-8, or 9 for all. Each change keeps the
        // other pending value.
        switch (checkedId) {
            case R.id.rb_24hours:
                tempChartType = 5;
                numberOfPoints = 24;
                break;
            case R.id.rb_3day:
                tempChartType = 4;
                numberOfPoints = 3;
                break;
            case R.id.rb_1week:
                tempChartType = 3;
                numberOfPoints = 7;
                break;
            case R.id.rb_2week:
                tempChartType = 2;
                numberOfPoints = 14;
                break;
            case R.id.rb_month:
                tempChartType = 1;
                numberOfPoints = 30;
                break;
            case R.id.rb_num1:
                tempSensorNum = 1;
                break;
            case R.id.rb_num2:
                tempSensorNum = 2;
                break;
            case R.id.rb_num3:
                tempSensorNum = 3;
                break;
            case R.id.rb_num4:
                tempSensorNum = 4;
                break;
            case R.id.rb_num5:
                tempSensorNum = 5;
                break;
            case R.id.rb_num6:
                tempSensorNum = 6;
                break;
            case R.id.rb_num7:
                tempSensorNum = 7;
                break;
            case R.id.rb_num8:
                tempSensorNum = 8;
                break;
            case R.id.rb_num_all:
                tempSensorNum = 9;
                break;
        }
        // Sends at 0, 2 and 4 s with a 7 s timeout; messages already queued by an earlier choice
        // or by onResume are not removed and still run.
        handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 7000);
    }

    /**
     * 折线的点选中后的响应，即弹出该点的数据
     */
    private class ValueTouchListener implements LineChartOnValueSelectListener {
        /**
         * Shows the date and value of the touched point; pointIndex indexes entityList directly
         * because generateData places each point at x equal to its index in the reversed list.
         */
        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            ToastUtils.showLong(getApplicationContext(), String.format(getString(R.string.frequency_unit_format),
                    entityList.get(pointIndex).getDate(), (int) value.getY()));
        }

        @Override
        public void onValueDeselected() {

        }
    }

    /**
     * Builds the chart from hex tokens: point i (0 = now) reads tokens 2i and 2i+1 as one
     * big-endian 16-bit number, e.g. "01" and "2C" give 0x012C = 300. Labels count back from now
     * by hours when chartType is 5, by days otherwise, and the list is then reversed so x = 0 is
     * the oldest point and the newest is at the right.
     */
    private void generateData(String[] times) {
        entityList.clear();
        mAxisXValues.clear();
        mAxisYValues.clear();
        int toBeDivided = 5;
        maxTimes = 0;
        for (int i = 0; i < numberOfPoints; ++i) {// 从当前时刻向前推移
            Calendar cal = Calendar.getInstance();
            ReportEntity entity = new ReportEntity();
            if (chartType == 5) {
                // Calendar is lenient, so an hour below zero rolls into the previous day, e.g. at
                // 02:00 with i = 5 the label hour is 21.
                cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) - i);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                if (i == 0) {
                    entity.setDate(getString(R.string.time_now));
                } else {
                    entity.setDate(String.format(getString(R.string.time_format), hour));
                }
            } else {
                if (i == 0) {
                    entity.setDate(getString(R.string.day_now));
                } else {
                    cal.set(Calendar.DATE, cal.get(Calendar.DATE) - i);
                    entity.setDate(sdf_day.format(cal.getTime()));
                }
            }
            int value = Integer.parseInt(times[i * 2] + times[i * 2 + 1], 16);
            entity.setValue(value);
            entityList.add(entity);
            if (value > maxTimes) {
                maxTimes = value;
            }
        }
        Collections.reverse(entityList);

        // The y top is rounded up to 100, 200, 1000, 5000 or 10000; above 10000 it becomes 60000,
        // with ticks labelled in thousands.
        String unit = "";
        if (maxTimes <= 100) {
            maxTimes = 100;
        } else if (maxTimes <= 200) {
            maxTimes = 200;
        } else if (maxTimes <= 1000) {
            maxTimes = 1000;
        } else if (maxTimes <= 5000) {
            maxTimes = 5000;
        } else if (maxTimes <= 10000) {
            maxTimes = 10000;
        } else {
            maxTimes = 60000;
            toBeDivided = 6000;
            unit = "K";
        }

        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < numberOfLines; ++i) {

            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < numberOfPoints; ++j) {
                values.add(new PointValue(j, entityList.get(j).getValue()));
                mAxisXValues.add(new AxisValue(j).setLabel(entityList.get(j).getDate()));
            }
            // Six ticks at maxTimes * k / toBeDivided, e.g. maxTimes 200 gives 0, 40, 80, 120, 160
            // and 200. In the 60000 case tick k sits at 10000 * k and is labelled 10K to 50K, with
            // the zero tick labelled plain 0.
            if (toBeDivided != 6000) {
                for (int k = 0; k < 6; k++) {
                    mAxisYValues.add(new AxisValue(maxTimes * k / toBeDivided).setLabel((maxTimes * k / toBeDivided) + ""));
                }
            } else {
                for (int k = 0; k < 6; k++) {
                    if (k == 0) {
                        mAxisYValues.add(new AxisValue(maxTimes * k / toBeDivided).setLabel((maxTimes * k / toBeDivided) + ""));
                    } else {
                        mAxisYValues.add(new AxisValue(maxTimes * k / toBeDivided * 1000).setLabel((maxTimes * k / toBeDivided)
                                + unit));
                    }
                }
            }
            Line line = new Line(values);
            line.setColor(getResources().getColor(R.color.new_style_w1));
            line.setShape(ValueShape.CIRCLE);
            line.setCubic(false);
            line.setFilled(true);
            line.setHasLabels(true);// 曲线的数据坐标是否加上备注
            line.setHasLines(true);
            line.setHasPoints(true);

            line.setStrokeWidth(1);
            line.setPointRadius(3);
            lines.add(line);
        }

        Axis axisX = new Axis();
        // 24 points means the hourly chart, so the x axis gets the hour name.
        if (numberOfPoints == 24) {
            axisX.setName(getString(R.string.report_time_hour));
        } else
            axisX.setName(getString(R.string.report_time_day));
        axisX.setHasLines(true);
        axisX.setLineColor(Color.BLACK);
        axisX.setTextColor(Color.BLACK);
        axisX.setTextSize(10);
        axisX.setValues(mAxisXValues);
        axisX.setMaxLabelChars(7);

        Axis axisY = new Axis();
        axisY.setHasLines(true);
        axisY.setLineColor(Color.BLACK);
        axisY.setTextColor(Color.RED);
        axisY.setTextSize(10);
        axisY.setName(getString(R.string.report_times));
        axisY.setValues(mAxisYValues);
        data = new LineChartData(lines);
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        data.setAxisXBottom(axisX);
        data.setAxisYLeft(axisY);

        data.setValueLabelTextSize(8);
        chart.setLineChartData(data);
        // Both the maximum and the current viewport are forced to 0..numberOfPoints by 0..maxTimes
        // because automatic viewport calculation is off; points sit at 0 to n - 1, so the right
        // edge leaves one empty slot after the last point.
        Viewport v = new Viewport(chart.getMaximumViewport());
        v.top = maxTimes;
        v.bottom = 0;
        v.left = 0;
        v.right = numberOfPoints;
        Viewport current = new Viewport(chart.getMaximumViewport());
        current.top = maxTimes;
        current.bottom = 0;
        current.left = 0;
        current.right = numberOfPoints;
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(current);// 这一句决定了一开始曲线显示的区域

        chart.startDataAnimation();
    }
}
