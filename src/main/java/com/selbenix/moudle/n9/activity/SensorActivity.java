/*
 * Shows one row per zone 1 to 4 with its learned state, alarm tune and alarm and push switches,
 * and writes a changed row back. Each onResume registers the listener, shows the progress dialog
 * and queues status requests at 0, 2 and 4 s and a timeout at 7 s. didReceiveData copies a
 * matching report into statuMap and posts RECEIVE_DATA, which cancels what is still queued,
 * decodes Sensor1Attr..Sensor4Attr through parse and refreshes the list. Edits act on the object
 * the row entity's clone() returns and go out through send.
 */
package com.selbenix.moudle.n9.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.n9.entity.SensorEntity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 传感器设置: one row per zone, read from and written to Sensor1Attr..Sensor4Attr (3 bytes, the
 * bits of SensorEntity.toCMDString).
 */
public class SensorActivity extends BaseActivity {

	/**
	 * key(1)..key(ZONES) are the data points decoded on each report.
	 */
	private static final int ZONES = 4;

	private GizWifiDevice device;
	private ProgressDialog pDialog;
	private Dialog pickerDialog;
	private ArrayList<SensorEntity> list = new ArrayList<>();
	private BaseAdapter adapter;
	/**
	 * Tune names from resources; a music index is a position in this array.
	 */
	private String[] musicList;

	private enum Handler_key {
		GET_STATUS, RECEIVE_DATA, TIMEOUT
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (Handler_key.values()[msg.what]) {
			case GET_STATUS:
				mCenter.cGetStatus(device);
				break;
			case RECEIVE_DATA:
				DialogUtils.dismissDialog(pDialog);
				// Cancels the remaining requests and the timeout so no timeout toast follows a
				// successful read.
				handler.removeMessages(Handler_key.GET_STATUS.ordinal());
				handler.removeMessages(Handler_key.TIMEOUT.ordinal());
				try {
					// All zones are parsed into a new list first, so if any zone throws, the swap
					// is skipped and the old rows stay as they were.
					ArrayList<SensorEntity> parsed = new ArrayList<>();
					for (int i = 1; i <= ZONES; i++) {
						// The zone's raw bytes become hex text, and h2b turns that into the string
						// of '0' and '1' characters parse reads by position.
						String hex = CmdCenter.decodeArray2String((byte[]) statuMap.get(key(i)));
						parsed.add(parse(i, ByteUtils.h2b(hex)));
					}
					list.clear();
					list.addAll(parsed);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TIMEOUT:
				DialogUtils.dismissDialog(pDialog);
				ToastUtils.showShort(SensorActivity.this, R.string.no_data_response);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensor_wp6);
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		device = getIntent().getParcelableExtra("GizWifiDevice");
		musicList = getResources().getStringArray(R.array.music_list_n9);
		adapter = new SensorListAdapter();
		((ListView) findViewById(R.id.lv_list)).setAdapter(adapter);
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.loging));
	}

	@Override
	public void onResume() {
		super.onResume();
		device.setListener(deviceListener);
		DialogUtils.showDialog(this, pDialog);
		handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 4000);
		// Three tries 2 s apart; if no matching report has arrived by 7 s, TIMEOUT hides the
		// dialog and shows a toast.
		handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 7000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(pDialog, pickerDialog);
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(this.device.getDid())) {
			statuMap.clear();
			statuMap.putAll(dataMap);
			handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
		}
	}

	private static String key(int pos) {
		// Zone 3 gives "Sensor3Attr"; Locale.US keeps the digit ASCII whatever the phone's locale.
		return String.format(Locale.US, "Sensor%dAttr", pos);
	}

	/**
	 * Reads the 24 bits toCMDString writes; music codes from 17 on are the silent tunes.
	 */
	static SensorEntity parse(int pos, String bits) {
		SensorEntity entity = new SensorEntity();
		entity.setSensorPos(pos);
		// Characters 0 to 5 are not read. For the two entry flags a '0' means true, unlike the
		// other flags where '1' does.
		entity.setIscomein2(bits.charAt(6) == '0');
		entity.setIscomein1(bits.charAt(7) == '0');
		// Two-bit counts stored minus one: "10" is 2, so remind times is 3; the range is 1 to 4,
		// and the interval at 14..15 works the same way.
		entity.setRemindTimes(Integer.parseInt(bits.substring(8, 10), 2) + 1);
		entity.setOnline2(bits.charAt(10) == '1');
		entity.setAdded2(bits.charAt(11) == '1');
		entity.setOnline1(bits.charAt(12) == '1');
		entity.setAdded1(bits.charAt(13) == '1');
		entity.setIntervalTime(Integer.parseInt(bits.substring(14, 16), 2) + 1);
		entity.setPushSwitch(bits.charAt(16) == '1');
		entity.setAlarmSwitch(bits.charAt(17) == '1');
		// The last 6 characters, so 0 to 63. Below 17 the tune sounds and the index is the code
		// itself; from 17 on sound is off and the index is code - 17, so code 20 gives silent tune
		// 3.
		int music = Integer.parseInt(bits.substring(18), 2);
		entity.setSound(music < 17);
		entity.setMusicIdx(music < 17 ? music : music - 17);
		return entity;
	}

	/**
	 * Turns the entity's bit string back into hex, then bytes, and writes it to the zone's data
	 * point; the row shown stays as it is until the next report.
	 */
	private void send(SensorEntity entity) {
		mCenter.cWrite(device, key(entity.getSensorPos()),
				ByteUtils.HexString2Bytes(ByteUtils.b2h(entity.toCMDString())));
	}

	private class SensorListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = View.inflate(SensorActivity.this, R.layout.item_sensor_n9, null);
			final SensorEntity entity = list.get(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(
					String.format(getString(R.string.sensor_num), entity.getSensorPos()));
			((TextView) convertView.findViewById(R.id.tv_state)).setText(
					entity.isAdded1() || entity.isAdded2() ? R.string.wp6_sensor_learned : R.string.wp6_sensor_empty);
			TextView tv_music = (TextView) convertView.findViewById(R.id.tv_music);
			// An index past the end of the tune list shows empty text rather than throwing.
			tv_music.setText(entity.getMusicIdx() < musicList.length ? musicList[entity.getMusicIdx()] : "");
			tv_music.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pickerDialog = DialogUtils.getStringPickerDialog(SensorActivity.this, getString(R.string.music_list),
							musicList, entity.getMusicIdx(), new DialogUtils.Did() {
								@Override
								public void didConfirm(String result) {
									SensorEntity edit = entity.clone();
									// indexOf gives the chosen name's position in musicList, the
									// same kind of index parse produces.
									edit.setMusicIdx(Arrays.asList(musicList).indexOf(result));
									send(edit);
								}
							});
					pickerDialog.show();
				}
			});
			ToggleButton tb_alarm = (ToggleButton) convertView.findViewById(R.id.tb_alarm);
			tb_alarm.setChecked(entity.isAlarmSwitch());
			tb_alarm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SensorEntity edit = entity.clone();
					// The toggle has already flipped when the click fires, so isChecked() is the
					// requested state.
					edit.setAlarmSwitch(((ToggleButton) v).isChecked());
					send(edit);
				}
			});
			ToggleButton tb_push = (ToggleButton) convertView.findViewById(R.id.tb_push);
			tb_push.setChecked(entity.isPushSwitch());
			tb_push.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SensorEntity edit = entity.clone();
					edit.setPushSwitch(((ToggleButton) v).isChecked());
					send(edit);
				}
			});
			return convertView;
		}
	}
}
