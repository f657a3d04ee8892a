/*
 * Shows eight outlets as a list, lets the user switch each one and gives each a name stored on the
 * phone. onResume calls cGetStatus at once and again after two seconds, and arms a ten second
 * timeout. Data for this device that arrives in didReceiveData replaces statuMap and posts
 * UPDATE_UI, which cancels the pending polls and the timeout, copies Outlet1..Outlet8 into outlets
 * and redraws the list. The adapter draws only from outlets, so a row changes after a status
 * update, not when its toggle is tapped.
 */
package com.selbenix.moudle.w1.activity.control;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The outlets Outlet1..Outlet8: switch each one and rename it. Names are kept on the phone per MAC
 * and outlet number, as in the W10 socket tab.
 */
public class SocketActivity extends BaseActivity implements View.OnClickListener {

	private GizWifiDevice mXpgWifiDevice;
	/**
	 * Index i holds the last reported state of Outlet(i+1); every entry is false until the first
	 * status update.
	 */
	private final boolean[] outlets = new boolean[8];
	private SocketAdapter adapter;
	private ProgressDialog pDialog;
	private Dialog nameDialog;

	/**
	 * Each message carries an ordinal as msg.what, and handleMessage maps it back with values(),
	 * so posting and removing must both use ordinal().
	 */
	private enum Handler_key {
		UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (Handler_key.values()[msg.what]) {
			case GET_STATUE:
				mCenter.cGetStatus(mXpgWifiDevice);
				break;
			case GET_STATUE_TIMEOUT:
				DialogUtils.dismissDialog(pDialog);
				ToastUtils.showShort(SocketActivity.this, R.string.no_data_response);
				break;
			case UPDATE_UI:
				DialogUtils.dismissDialog(pDialog);
				// Removing both pending messages stops the delayed second poll and keeps the
				// timeout toast from showing once data has arrived.
				handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
				handler.removeMessages(Handler_key.GET_STATUE.ordinal());
				try {
					for (int i = 0; i < outlets.length; i++) {
						// A missing or non-Boolean value throws here; the catch leaves that outlet
						// and every later one at its previous state, and the list is still redrawn
						// below.
						outlets[i] = (Boolean) statuMap.get("Outlet" + (i + 1));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_socket_w1);
		mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
		findViewById(R.id.iv_back).setOnClickListener(this);
		ListView socket_lv = (ListView) findViewById(R.id.socket_lv);
		adapter = new SocketAdapter();
		socket_lv.setAdapter(adapter);
		socket_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				nameDialog = DialogUtils.getStringDialog(SocketActivity.this, getString(R.string.ple_socket_name),
						getString(R.string.socket_name), getName(position), new DidDialog() {
							@Override
							public void didConfirm(String name, DialogInterface dialog) {
								// The name is saved under the MAC and the 1-based outlet number,
								// so row 0 is stored as outlet 1; the redraw picks it up through
								// getName.
								setmanager.setW1SocketName(mXpgWifiDevice.getMacAddress(), position + 1, name);
								adapter.notifyDataSetChanged();
							}
						});
				nameDialog.show();
			}
		});
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.loging));
	}

	/**
	 * The stored name, or "Socket n" when none is stored.
	 */
	private String getName(int position) {
		// Row 2 reads the name of outlet 3, and when none is stored it formats socket_format with
		// 3.
		String name = setmanager.getW1SocketName(mXpgWifiDevice.getMacAddress(), position + 1);
		return StringUtils.isEmpty(name) ? String.format(getString(R.string.socket_format), position + 1) : name;
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is given this listener, so any click here closes the screen.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		mXpgWifiDevice.setListener(deviceListener);
		DialogUtils.showDialog(this, pDialog);
		handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
		handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissDialog(pDialog, nameDialog);
		// Dropping every queued message keeps a late poll or timeout from running after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
		// Empty maps and data for other devices are ignored, and the DID match ignores case.
		if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
			statuMap.clear();
			statuMap.putAll(dataMap);
			handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
		}
	}

	class SocketAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return outlets.length;
		}

		@Override
		public Object getItem(int position) {
			return outlets[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(SocketActivity.this, R.layout.item_socket, null);
			}
			((TextView) convertView.findViewById(R.id.item_repeat_name)).setText(getName(position));
			((ImageView) convertView.findViewById(R.id.socket_icon))
					.setImageResource(outlets[position] ? R.drawable.socket_on : R.drawable.socket_off);
			final ToggleButton toggle = (ToggleButton) convertView.findViewById(R.id.item_timing_tbTimingFlag);
			toggle.setChecked(outlets[position]);
			toggle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The ToggleButton has already flipped when onClick runs, so isChecked() is
					// the requested new state; outlets and the icon keep the old state until the
					// next status update.
					mCenter.cWrite(mXpgWifiDevice, "Outlet" + (position + 1), toggle.isChecked());
				}
			});
			return convertView;
		}
	}
}
