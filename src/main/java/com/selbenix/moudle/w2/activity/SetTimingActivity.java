/*
 * Edits one timer slot of a device: its group number, start time, on/off flag and repeat weekdays,
 * then writes them as one encoded data-point value. onCreate reads the TimingBean, the data-point
 * key in "autoset" and the device from the Intent. initView sets up an eight-cell weekday grid
 * backed by mSelectList, and initData loads an existing slot into the views. Group and time are
 * picked in a DateTimePick_morenZero dialog, whose result goes to the view chosen by the style
 * field. Save checks each part, packs them into a hex string, encodes it with XPGWifiBinary and
 * sends it through mCenter.cWrite.
 */
package com.selbenix.moudle.w2.activity;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.selbenix.moudle.w1.activity.bean.TimingBean;
import com.selbenix.moudle.w1.adapter.WeekRepeatAdapter2;
import com.selbenix.moudle.w1.datapick.DateTimePick_morenZero;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.StringUtils;
import com.utils.ToastUtils;
import com.xtremeprog.xpgconnect.XPGWifiBinary;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetTimingActivity extends BaseActivity implements View.OnClickListener {

	private ImageView ivBack;
	private DateTimePick_morenZero dateTimePick;
	private WeekRepeatAdapter2 mWeekRepeatAdapter;
	/**
	 * Eight "0"/"1" flags, one per grid cell; index 7 is never copied into the weekday bits.
	 */
	private ArrayList<String> mSelectList;
	private ToggleButton tbTimingFlag;
	private RelativeLayout rlStartTimeSetting;
	private TextView tvTimingStart;
	private TimingBean timingbean;
	private TextView set_group_num;
	/**
	 * Which picker is open, 6 for start time and 8 for group; the dialog listener reads it when a
	 * value comes back.
	 */
	private int style;
	private String mAutoSet;
	private RelativeLayout set_group;
	private Button set_ib2;
	private GizWifiDevice mXpgWifiDevice;
	/**
	 * Seven weekday bits in stored order, grid index 6 first and index 0 last; it stays null until
	 * a cell is tapped or an existing slot is loaded.
	 */
	private StringBuffer mSb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settiming);
		timingbean = (TimingBean) getIntent().getSerializableExtra("alarmnumbean");
		mAutoSet = getIntent().getStringExtra("autoset");
		mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
		initView();// 初始化view界面
		initData();// 初始化界面数据
	}

	private void initView() {
		GridView gvDateSelect = (GridView) findViewById(R.id.set_gvDateSelect);
		ivBack = (ImageView) findViewById(R.id.set_ivBack);
		rlStartTimeSetting = (RelativeLayout) findViewById(R.id.set_rlStartTimeSetting);
		set_group = (RelativeLayout) findViewById(R.id.set_group);
		set_group_num = (TextView) findViewById(R.id.set_group_num);
		tvTimingStart = (TextView) findViewById(R.id.set_tvTimingStart);
		tbTimingFlag = (ToggleButton) findViewById(R.id.timing_tbTimingFlag);
		set_ib2 = (Button) findViewById(R.id.set_ib2);
		mSelectList = new ArrayList<String>();
		for (int i = 0; i < 8; i++) {
			mSelectList.add("0");
		}
		mWeekRepeatAdapter = new WeekRepeatAdapter2(SetTimingActivity.this, mSelectList);
		gvDateSelect.setAdapter(mWeekRepeatAdapter);
		gvDateSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String string1 = mSelectList.get(position);
				// Toggles the tapped cell between "0" and "1".
				mSelectList.set(position, "0".equals(string1) ? "1" : "0");
				mWeekRepeatAdapter.notifyDataSetInvalidated();

				StringBuffer stringBuffer = new StringBuffer();
				// Walks the list backwards and skips index 7, so cells 6 down to 0 become the
				// bits; with only cell 0 set the result is "0000001".
				for (int i = (mSelectList.size() - 1); i >= 0; i--) {
					if (i == mSelectList.size() - 1) {
						stringBuffer.append("");
					} else {
						stringBuffer.append(mSelectList.get(i));
					}

				}
				mSb = stringBuffer;

			}
		});
	}

	private void initData() {
		ivBack.setOnClickListener(this);
		rlStartTimeSetting.setOnClickListener(this);
		set_group.setOnClickListener(this);
		set_ib2.setOnClickListener(this);

		// A num of "0" marks an empty slot, which leaves the defaults: no group, no time and all
		// days off.
		if (!timingbean.getNum().equals("0")) {
			// 初始化之前的定时开关状态和时间
			set_group_num.setText(timingbean.getNum());
			tvTimingStart.setText(timingbean.getHour() + ":" + timingbean.getMin());
			if (getResources().getString(R.string.on).equals(timingbean.getOnoff())) {
				tbTimingFlag.setChecked(true);
			}
			// 初始化 重复日期
			String xingqi = timingbean.getXingqi();

			// xingqi needs at least seven characters. It is reversed into the list, so character 6
			// lands in cell 0 and character 0 in cell 6, matching how a grid click rebuilds mSb.
			char[] charArray = xingqi.toCharArray();
			if (charArray != null) {
				mSelectList.clear();
			}
			for (int i = 0; i < 8; i++) {

				if (i == 0) {
					mSelectList.add(charArray[6] + "");
				} else if (i == 1) {
					mSelectList.add(charArray[5] + "");
				} else if (i == 2) {
					mSelectList.add(charArray[4] + "");
				} else if (i == 3) {
					mSelectList.add(charArray[3] + "");
				} else if (i == 4) {
					mSelectList.add(charArray[2] + "");
				} else if (i == 5) {
					mSelectList.add(charArray[1] + "");
				} else if (i == 6) {
					mSelectList.add(charArray[0] + "");
				} else if (i == 7) {
					mSelectList.add("0");
				}

			}
			// The stored string is already in mSb order, so it is kept unchanged.
			mSb = new StringBuffer(xingqi);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_ivBack:
			finish();
			break;
		case R.id.set_rlStartTimeSetting:
			style = 6;
			String mdatetime = "";
			setDateTime(mdatetime, 6, 0);
			break;
		// 设置组别
		case R.id.set_group:
			style = 8;
			String snum = "";
			setDateTime(snum, 8, 0);
			break;
		// 保存数据
		case R.id.set_ib2:
			String gnum = set_group_num.getText().toString();
			if ("".equals(gnum)) {
				ToastUtils.showLong(getApplicationContext(), R.string.please_zubie);
				return;
			}
			// Group numbers from the picker run from 1 to 20; a single digit is padded, so "5"
			// becomes "05".
			int length = gnum.length();
			if (length == 1) {
				gnum = "0" + gnum;
			}

			String strMsg = tvTimingStart.getText().toString();
			// Any text that contains a digit counts as a chosen time, and that text is then split
			// on ':' into hour and minute.
			Pattern p = Pattern.compile(".*\\d+.*");
			Matcher m = p.matcher(strMsg);
			if (!m.matches()) {
				ToastUtils.showLong(getApplicationContext(), R.string.please_settime);
				return;
			}
			String[] data = strMsg.split(":");
			// Only the hour is padded to two characters: "7:30" gives "07" and "30".
			if (data[0].length() == 1) {
				data[0] = "0" + data[0];
			}
			String status = "0";
			if (tbTimingFlag.isChecked()) {
				status = "1";
			}

			// Rejects the case where no weekday is set.
			if (TextUtils.isEmpty(mSb) || "0000000".equals(mSb.toString())) {
				ToastUtils.showLong(getApplicationContext(), R.string.please_setweek);
				return;
			}

			// insert changes mSb in place, putting the status first and then the seven day bits,
			// so "1" + "0000001" gives "10000001", which then goes to ByteUtils.b2h.
			mSb.insert(0, status);
			String b2h = ByteUtils.b2h(mSb.toString());
			// Packed order is hour, minute, the b2h result, then group number.
			String finaladdnum = data[0] + data[1] + b2h + gnum;
			// 转成ascii码
			finaladdnum = XPGWifiBinary.encode(ByteUtils.HexString2Bytes(finaladdnum));

			// Without a data-point key nothing is sent and the screen stays open.
			if (StringUtils.isEmpty(mAutoSet)) {
				return;
			}

			mCenter.cWrite(mXpgWifiDevice, mAutoSet, finaladdnum);

			finish();

			break;
		default:
			break;
		}
	}

	/**
	 * 设置时间
	 * 
	 * @param mdatetime
	 */
	private void setDateTime(String mdatetime, int style, int style2) {
		// Each call builds a new picker. The style parameter shadows the field, so callers set the
		// field first for the listener to read.
		dateTimePick = new DateTimePick_morenZero(this, mdatetime, style);
		addDialogListener();
		if (style == 8) {
			dateTimePick.setmTitle(getResources().getString(R.string.group2));
			// The group picker limits its range to 1 through 20.
			dateTimePick.setEndNum(20);
			dateTimePick.setStartNum(1);
			dateTimePick.setNumbeLable(getResources().getString(R.string.group2));

		} else if (style == 6) {
			dateTimePick.setmTitle(getResources().getString(R.string.please_choose_time));
		}
		dateTimePick.show(mdatetime);
	}

	/**
	 * 时间选择监听
	 */
	private void addDialogListener() {
		dateTimePick.setOnDateSetListener(new DateTimePick_morenZero.OnDateSetListener() {
			@Override
			public void onDateSet(final String datetime) {
				// Posting through runOnUiThread keeps the view update on the UI thread, whichever
				// thread calls back.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (style == 8) {
							set_group_num.setText(datetime);
						} else if (style == 6) {
							tvTimingStart.setText(datetime);
						}
					}
				});
			}

			@Override
			public void onDataCanceled(String datetime) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the last picker created when the screen is destroyed.
		if (null != dateTimePick) {
			dateTimePick.dismiss();
		}
	}

}
