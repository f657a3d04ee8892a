/*
 * Lets the user build a weekly on/off timer and send it to a Gizwits device. The week grid keeps
 * eight "0"/"1" flags in mSelectList, and each tap rebuilds mStrWeek, a two-digit hex mask. When
 * the intent carries flag=true, an existing TimingBean fills in the time, the toggle and the grid
 * first. The save button joins a fixed prefix, the picked time, mStrWeek and an on/off code into a
 * hex string, writes it through mCenter.cWrite under key, then closes the screen. The time text
 * comes from a DateTimePick_morenZero dialog opened from the start-time row.
 */
package com.selbenix.moudle.s72;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.adapter.WeekRepeatAdapter2;
import com.selbenix.moudle.w1.datapick.DateTimePick_morenZero;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * 开关设定，定时器
 */

public class SetTimingActivity extends BaseActivity implements View.OnClickListener {

    // 时间：
    private TextView tvTimingStart;

    private RelativeLayout rlOnOffSetting, rlStartTimeSetting;

    private ToggleButton tbTimingFlag;

    // 星期重复
    private WeekRepeatAdapter2 mWeekRepeatAdapter;
    private GridView gvDateSelect;
    /**
     * Grid state: index i holds "1" when cell i is selected. It always has eight entries, and they
     * are read in reverse when packed into mStrWeek.
     */
    private ArrayList<String> mSelectList;

    private ImageView ivBack;
    private ImageView set_ivOK;

    // 选择
    private DateTimePick_morenZero dateTimePick;
    private GizWifiDevice mXpgWifiDevice;
    /**
     * Two hex digits for the week mask, or null until a cell is tapped or a saved weeknum is
     * loaded. Save refuses both null and "00".
     */
    private String mStrWeek;
    private String mOnOff;
    private String key;
    private TimingBean bean;
    private Button set_ib2;

    /**
     * Maps a 4-bit value from 0 to 15 to its hex digit, for use by b2h.
     */
    public String[] hexStr = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settiming);

        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.set_group).setVisibility(View.GONE);
        gvDateSelect = (GridView) findViewById(R.id.set_gvDateSelect);
        ivBack = (ImageView) findViewById(R.id.set_ivBack);
        set_ivOK = (ImageView) findViewById(R.id.set_ivOK);
        rlStartTimeSetting = (RelativeLayout) findViewById(R.id.set_rlStartTimeSetting);
        rlOnOffSetting = (RelativeLayout) findViewById(R.id.set_rlOnOffSetting);
        tvTimingStart = (TextView) findViewById(R.id.set_tvTimingStart);
        tbTimingFlag = (ToggleButton) findViewById(R.id.timing_tbTimingFlag);
        set_ib2 = (Button) findViewById(R.id.set_ib2);
        mSelectList = new ArrayList<String>();

        // Starts with all eight cells unselected.
        for (int i = 0; i < 8; i++) {
            mSelectList.add("0");
        }
        mWeekRepeatAdapter = new WeekRepeatAdapter2(this, mSelectList);
        gvDateSelect.setAdapter(mWeekRepeatAdapter);
        gvDateSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String strTmp = mSelectList.get(position);
                mSelectList.set(position, "0".equals(strTmp) ? "1" : "0");
                mWeekRepeatAdapter.notifyDataSetInvalidated();
                StringBuffer buffer = new StringBuffer();
                // Packs the flags from high to low: position 7 is forced to "0" and positions 6
                // down to 0 follow. Selecting cells 0 and 2 gives "00000101", which b2h turns into
                // "05".
                for (int i = mSelectList.size() - 1; i >= 0; i--) {
                    if (i == mSelectList.size() - 1) {
                        buffer.append(0);
                    } else {
                        buffer.append(mSelectList.get(i));
                    }
                }
                mStrWeek = b2h(buffer.toString());
            }
        });

    }

    private void initData() {
        ivBack.setOnClickListener(this);
        rlStartTimeSetting.setOnClickListener(this);
        rlOnOffSetting.setOnClickListener(this);
        set_ivOK.setOnClickListener(this);
        set_ib2.setOnClickListener(this);
        // 判断有值取传的值。没有值取获取的值
        if (getIntent().getBooleanExtra("flag", false)) {
            // Edit mode: the existing timer's key is reused, so the write goes to that same entry.
            bean = getIntent().getParcelableExtra("timings");
            key = bean.getKey();
            tvTimingStart.setText(bean.getTime());
            // The toggle is off only when the stored on/off text equals the stop string; any other
            // value counts as on.
            if (bean.getOnoff().equals(getResources().getString(R.string.stop))) {
                tbTimingFlag.setChecked(false);
            } else {
                tbTimingFlag.setChecked(true);
            }
            String weeknum = bean.getWeeknum();

            // With no saved weeknum, the grid stays all "0" and mStrWeek stays null, so saving
            // asks for a week until a cell is tapped.
            if (weeknum == null) {
                mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
                return;
            }

            // Rebuilds the grid in reverse order of weeknum: character 7 goes to cell 0 and
            // character 0 goes to cell 7, mirroring the packing in the click listener. weeknum
            // must have at least eight characters.
            mSelectList.removeAll(mSelectList);
            for (int i = 0; i < 8; i++) {
                if (i == 0) {
                    mSelectList.add(weeknum.charAt(7) + "");
                } else if (i == 1) {
                    mSelectList.add(weeknum.charAt(6) + "");
                } else if (i == 2) {
                    mSelectList.add(weeknum.charAt(5) + "");
                } else if (i == 3) {
                    mSelectList.add(weeknum.charAt(4) + "");
                } else if (i == 4) {
                    mSelectList.add(weeknum.charAt(3) + "");
                } else if (i == 5) {
                    mSelectList.add(weeknum.charAt(2) + "");
                } else if (i == 6) {
                    mSelectList.add(weeknum.charAt(1) + "");
                } else if (i == 7) {
                    mSelectList.add(weeknum.charAt(0) + "");
                }
            }
            // The saved binary string is converted as it is; for example, "00000101" becomes "05".
            mStrWeek = b2h(weeknum);
        } else {
            // New timer: the key to write under comes straight from the "keys" extra.
            key = getIntent().getStringExtra("keys");
        }
        mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
    }

    /**
     * 二进制转十六进制
     *
     * @param binary
     * @return
     */
    public String b2h(String binary) {
        // Left-pads with "0" to a multiple of four, so "101" becomes "0101". Each group of four
        // characters is then read as a binary number and mapped through hexStr, so "00000101"
        // yields "0" and then "5".
        int len = binary.length() % 4;
        if (len != 0) {
            for (int i = 0; i < 4 - len; i++) {
                binary = "0" + binary;
            }
        }
        int binaryLenth = binary.length();
        int hex1 = binaryLenth / 4;
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < hex1; k++) {
            int binaryArray = 0;
            int n = k * 4;
            for (int _n = n; _n < (n + 4); _n++) {
                // Turns the character into its digit value and shifts it in as the next lower bit.
                int charToInt = binary.charAt(_n) - '0';
                binaryArray = (binaryArray << 1) | charToInt;
            }
            sb.append(hexStr[binaryArray]);
        }
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_ib2:
                // Toggle off sends "00"; toggle on sends "01".
                if (!tbTimingFlag.isChecked()) {
                    mOnOff = "00";
                } else {
                    mOnOff = "01";
                }

                String string = tvTimingStart.getText().toString();
                // Only checks that the text contains a digit somewhere. The text is then split on
                // ':' and needs at least an hour part and a minute part.
                Pattern pattern = Pattern.compile(".*\\d+.*");
                Matcher matcher = pattern.matcher(string);

                String[] split;
                if (!matcher.matches()) {
                    ToastUtils.showLong(getApplicationContext(), R.string.please_settime);
                    return;
                } else {
                    split = string.split(":");
                    // One-digit hours are padded to two, so "7:30" gives "07" and "30"; minutes
                    // are used as they are.
                    if (split[0].length() == 1) {
                        split[0] = "0" + split[0];
                    }
                }
                // Rejects a week mask of "00", meaning no day is selected, as well as a mask that
                // was never set.
                if ("00".equals(mStrWeek) || mStrWeek == null) {
                    ToastUtils.showLong(getApplicationContext(), R.string.please_setweek);
                    return;
                }
                // 0101 + 时间 + 星期 + 开关（00关 01开）
                StringBuilder builder = new StringBuilder();
                // The decimal time digits go straight in as hex digits. Time 07:30, week "05" and
                // toggle on give "010107300501".
                builder.append("0").append("1").append("0").append("1").append(split[0]).append(split[1]).append(mStrWeek).append(mOnOff);
                byte[] bytes = ByteUtils.HexString2Bytes(builder.toString());
                // Without a key nothing is written, and the screen stays open.
                if (StringUtils.isEmpty(key)) {
                    return;
                }
                mCenter.cWrite(mXpgWifiDevice, key, bytes);

                finish();
                break;

            case R.id.set_ivBack:
                finish();
                break;

            case R.id.set_rlStartTimeSetting:
                // Opens the picker; its result lands in tvTimingStart through addDialogListener.
                setDateTime(6);
                break;

            default:
                break;
        }
    }

    // 开始/结束时间
    private void setDateTime(int num) {
        dateTimePick = new DateTimePick_morenZero(this, "", num);
        addDialogListener();
        // Only num 8 also sets a zero range and a seconds label; this screen passes 6.
        if (num == 8) {
            dateTimePick.setEndNum(0);
            dateTimePick.setStartNum(0);
            dateTimePick.setNumbeLable(getResources().getString(R.string.second));
        }
        dateTimePick.show("");
    }

    private void addDialogListener() {
        dateTimePick.setOnDateSetListener(new DateTimePick_morenZero.OnDateSetListener() {

            @Override
            public void onDateSet(final String datetime) {
                // runOnUiThread makes the TextView update happen on the main thread, whichever
                // thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvTimingStart.setText(datetime);
                    }
                });
            }

            @Override
            public void onDataCanceled(String time) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the picker if one was created, so its dialog does not outlive the activity.
        if (dateTimePick != null) {
            dateTimePick.dismiss();
        }
    }

}
