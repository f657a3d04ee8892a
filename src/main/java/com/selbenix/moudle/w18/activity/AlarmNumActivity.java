/*
 * Lists the three alarm numbers held by the device and lets the user set or clear each one. Row
 * position i always maps to KEYS[i] and alarmNums[i]. Edits and clears only write the encoded
 * record; alarmNums changes only in didReceiveData, which decodes all three keys on each report
 * and refreshes the adapter. onResume sets the listener, subscribes and asks for status so that a
 * report follows.
 */
package com.selbenix.moudle.w18.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.DidDialog;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The three alarm numbers "AlarmNum1" to "AlarmNum3", one row each. A tap edits the number, a long
 * press clears it. Each record is laid out like the SMS numbers of AlarmSmsActivity: one length
 * byte, then the number in 32 nibbles ('+' as A, '*' as B) padded with 0.
 */
public class AlarmNumActivity extends BaseActivity {

	private static final String[] KEYS = { "AlarmNum1", "AlarmNum2", "AlarmNum3" };
	/**
	 * These stay empty until the first report, so the rows show no number yet.
	 */
	private String[] alarmNums = { "", "", "" };
	private GizWifiDevice mXpgWifiDevice;
	private AlarmNumAdapter adapter;
	private Dialog numDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alarmnum_w18);
		mXpgWifiDevice = (GizWifiDevice) getIntent().getParcelableExtra("GizWifiDevice");
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The three rows are always there, so nothing is added.
		findViewById(R.id.iv_add).setVisibility(View.GONE);
		ListView lv_alarmnum = (ListView) findViewById(R.id.lv_alarmnum);
		adapter = new AlarmNumAdapter();
		lv_alarmnum.setAdapter(adapter);
		lv_alarmnum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// W17 keypads offer no '+' key, as in AlarmSmsActivity.
				String strKey = mXpgWifiDevice.getProductName().equals("W17") ? "1234567890*" : "1234567890*+";
				// The dialog opens on the row's current number and accepts only the characters in
				// strKey.
				numDialog = DialogUtils.getStringEditDialog(AlarmNumActivity.this, getString(R.string.input_phone_number),
						"", alarmNums[position], strKey, new DidDialog() {
							@Override
							public void didConfirm(String num, DialogInterface dialog) {
								// The row keeps its old text until the device reports the new
								// value.
								mCenter.cWrite(mXpgWifiDevice, KEYS[position], ByteUtils.HexString2Bytes(encodeNum(num)));
							}
						}, 31);
				numDialog.show();
			}
		});
		lv_alarmnum.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				numDialog = DialogUtils.getNormalDialog(AlarmNumActivity.this, null, getString(R.string.confirm_delete),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// An empty number encodes to 17 zero bytes, which decodeNum reads
								// back as "".
								mCenter.cWrite(mXpgWifiDevice, KEYS[position], ByteUtils.HexString2Bytes(encodeNum("")));
							}
						});
				numDialog.show();
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		mXpgWifiDevice.setListener(deviceListener);
		mXpgWifiDevice.setSubscribe(true);
		mCenter.cGetStatus(mXpgWifiDevice);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// numDialog holds only the last dialog opened, and it is dismissed here so it does not
		// outlive the activity.
		DialogUtils.dismissDialog(numDialog);
	}

	@Override
	public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
			try {
				for (int i = 0; i < KEYS.length; i++) {
					// A missing key or a short record throws, which ends the loop early and skips
					// notifyDataSetChanged, so the rows keep their previous text.
					alarmNums[i] = decodeNum(CmdCenter.decodeArray2String((byte[]) dataMap.get(KEYS[i])));
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** "+86*1" gives "05" + "A86B1" + 27 zeros; "" gives 17 zero bytes, an empty slot. */
	private static String encodeNum(String num) {
		num = num.replace('+', 'A').replace('*', 'B');
		// The length comes first, as the doc example shows: 5 gives "05".
		StringBuilder record = new StringBuilder(ByteUtils.int2HaxString(num.length())).append(num);
		// Padding to 34 hex characters gives the 17-byte record: 2 characters for the length plus
		// 32 nibbles.
		while (record.length() < 34) {
			record.append('0');
		}
		return record.toString();
	}

	/** The number of a record in hex text; a zero length byte gives "". */
	private static String decodeNum(String hex) {
		// The first byte is the count of nibbles to keep: "05A86B1..." gives len 5 and "+86*1".
		int len = Integer.parseInt(hex.substring(0, 2), 16);
		return hex.substring(2, len + 2).replace('A', '+').replace('B', '*');
	}

	private class AlarmNumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// There are always three rows, one per key.
			return alarmNums.length;
		}

		@Override
		public Object getItem(int i) {
			return alarmNums[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				// A recycled row view is reused; both texts are set on every call, so neither is
				// left stale.
				view = View.inflate(AlarmNumActivity.this, R.layout.activity_alarmnum_item_w18, null);
			}
			((TextView) view.findViewById(R.id.item_alarm_nums)).setText(alarmNums[i]);
			((TextView) view.findViewById(R.id.item_alarmnum)).setText(String.format(Locale.CHINA, "%s %d",
					getResources().getString(R.string.number1), i + 1));
			return view;
		}
	}
}
