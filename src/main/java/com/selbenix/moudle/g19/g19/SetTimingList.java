/*
 * Shows one user's stored timing slots as a list and keeps that list in step with the database.
 * onCreate reads the user name from the "bd" bundle, loads that user's password and host number
 * through DBUtil, and fills mData with getData; MyAdapter reads mData for every row. Tapping a row
 * opens SetTiming for that slot, and when SetTiming broadcasts its action the receiver rebuilds
 * mData and refreshes the list. The delete-all button clears the user's timings on a worker
 * thread, rebuilds mData, sends the password followed by "1500" to the host number through
 * SendMess, and posts to mhandler to refresh. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.bean.TimingBean;
import com.selbenix.moudle.g19.bean.UserBean;
import com.selbenix.w183.R;
import com.utils.SendMess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetTimingList extends Activity {
	DBUtil dbUtil = new DBUtil(this);
	/**
	 * Rows shared by the adapter, the receiver and the delete worker. Each reload replaces the
	 * whole list, and getCount and getView read the field on every call, so the adapter sees the
	 * new list after the next notifyDataSetChanged.
	 */
	private List<Map<String, Object>> mData;
	MyAdapter adapter;
	/**
	 * One holder is shared by every getView call and reassigned for each row, so it is only
	 * meaningful while a single getView call runs.
	 */
	ViewHolder holder = null;
	UserBean userBean;
	private String nameString;
	private String passwordString;
	private String hostnumString;
	private ProgressDialog pDialog;

	/**
	 * Created while the activity is being constructed, so handleMessage runs on the main thread.
	 * The message's obj is never read; any message simply triggers a list refresh from a
	 * background thread.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_set_timing_list);
		Intent intent = getIntent();
		// The launching intent must carry a "bd" bundle holding the user's name, or the next line
		// throws.
		Bundle bundle = intent.getBundleExtra("bd");
		nameString = bundle.getString("name");
		userBean = new UserBean(nameString);
		// selectUser returns the stored row, which replaces the bean that held only the name; the
		// password and host number used below come from it.
		userBean = dbUtil.selectUser(userBean);
		passwordString = userBean.getPasswordString();
		hostnumString = userBean.getHostnumString();

		ImageButton back = (ImageButton) findViewById(R.id.numberBack);
		ImageButton deleteall = (ImageButton) findViewById(R.id.all_timingdelete);
		ListView listView = (ListView) findViewById(R.id.jiadiandingshilist);
		// mData has to be filled before the adapter is set, because the ListView calls getCount,
		// which reads mData.size().
		mData = getData();
		adapter = new MyAdapter(SetTimingList.this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is the 0-based row index, which is also the slot index getData
				// passes to selectTiming. For example, the row titled "03" opens SetTiming with
				// position 2.
				Intent intent = new Intent(SetTimingList.this, SetTiming.class);
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				bundle.putString("name", nameString);
				bundle.putString("hostnum", hostnumString);
				bundle.putString("password", passwordString);
				// SetTiming receives its extras under the key "bundle", not "bd" as this screen
				// does.
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});
		IntentFilter filter = new IntentFilter(SetTiming.action);
		registerReceiver(broadcastReceiver, filter);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		deleteall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is shown on the main thread before the worker starts, and the worker
				// dismisses it about one second after sending.
				pDialog = ProgressDialog.show(SetTimingList.this, null,
						getResources().getString(R.string.sending_mess));
				Thread th = new Thread() {
					@Override
					public void run() {
						// getData runs after the delete, so any slot left with no stored row is
						// recreated with the default values.
						dbUtil.deletealltiming(nameString);
						mData = getData();
						// The message is the admin password followed by "1500", sent to the host
						// number. It is sent only after the local rows have been cleared and
						// rebuilt.
						SendMess.send(passwordString + "1500", hostnumString);
						Message m = new Message();
						m.obj = mData;
						mhandler.sendMessage(m);
						try {
							// Keeps the dialog on screen for about one second after the message is
							// sent.
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						pDialog.dismiss();
					}
				};
				th.start();
			}
		});
	}

	/**
	 * Runs on the main thread, so it can rebuild mData and notify the adapter directly.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mData = getData();
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Builds one display map per slot. There are 8 slots when the package is "com.selbenix.w21" and
	 * 40 otherwise. A missing slot is inserted with an empty socket and time and every flag set to
	 * "1". It is then shown as shut on all seven days.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		int num;
		// The slot count depends on the installed package: "com.selbenix.w21" gets 8 slots and any
		// other package gets 40.
		if ("com.selbenix.w21".equals(getPackageName())) {
			num = 8;
		} else {
			num = 40;
		}
		for (int i = 0; i < num; i++) {
			TimingBean timingBean = dbUtil.selectTiming(i, nameString);
			Map<String, Object> map = new HashMap<String, Object>();
			// Titles are zero-padded to two digits: i = 0 gives "01", i = 9 gives "10", and i = 39
			// gives "40".
			if (i + 1 < 10) {
				map.put("title", "0" + (i + 1));
			}
			if (i + 1 > 9) {
				map.put("title", "" + (i + 1));
			}
			if (timingBean == null) {
				dbUtil.addTiming(i, nameString, "", "", "1", "1", "1", "1", "1",
						"1", "1", "1");
				map.put("socket", "");
				map.put("status", getResources().getString(R.string.shut));
				map.put("clock", "");
				map.put("one", getResources().getString(R.string.monday));
				map.put("two", getResources().getString(R.string.tuesday));
				map.put("three", getResources().getString(R.string.wednesday));
				map.put("four", getResources().getString(R.string.thirsday));
				map.put("five", getResources().getString(R.string.friday));
				map.put("six", getResources().getString(R.string.saturday));
				map.put("seven", getResources().getString(R.string.sunday));
			} else {
				map.put("socket", timingBean.getSocketNumString());
				// Only "0" and "1" are mapped. Any other stored value leaves the "status" key
				// absent, and getView then shows empty text.
				if (timingBean.getIsOpenBoolean().equals("0")) {
					map.put("status", getResources().getString(R.string.cut));
				}
				if (timingBean.getIsOpenBoolean().equals("1")) {
					map.put("status", getResources().getString(R.string.shut));
				}
				map.put("clock", timingBean.getTimeString());
				// Each day flag works the same way: "0" shows an empty string, "1" shows the day's
				// name, and any other value leaves the key absent.
				if (timingBean.getMonBoolean().equals("0")) {
					map.put("one", "");
				}
				if (timingBean.getMonBoolean().equals("1")) {
					map.put("one", getResources().getString(R.string.monday));
				}
				if (timingBean.getTueBoolean().equals("0")) {
					map.put("two", "");
				}
				if (timingBean.getTueBoolean().equals("1")) {
					map.put("two", getResources().getString(R.string.tuesday));
				}
				if (timingBean.getWedBoolean().equals("0")) {
					map.put("three", "");
				}
				if (timingBean.getWedBoolean().equals("1")) {
					map.put("three",
							getResources().getString(R.string.wednesday));
				}
				if (timingBean.getThursBoolean().equals("0")) {
					map.put("four", "");
				}
				if (timingBean.getThursBoolean().equals("1")) {
					map.put("four", getResources().getString(R.string.thirsday));
				}
				if (timingBean.getFriBoolean().equals("0")) {
					map.put("five", "");
				}
				if (timingBean.getFriBoolean().equals("1")) {
					map.put("five", getResources().getString(R.string.friday));
				}
				if (timingBean.getSaturBoolean().equals("0")) {
					map.put("six", "");
				}
				if (timingBean.getSaturBoolean().equals("1")) {
					map.put("six", getResources().getString(R.string.saturday));
				}
				if (timingBean.getSunBoolean().equals("0")) {
					map.put("seven", "");
				}
				if (timingBean.getSunBoolean().equals("1")) {
					map.put("seven", getResources().getString(R.string.sunday));
				}
			}
			list.add(map);
		}
		return list;
	}

	/**
	 * Exposes mData one map per row, with the row position used as the item id.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view looks up its TextViews once and caches them in the view's tag.
			// Recycled views get them back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.g19_set_timing_group,
						null);
				holder.title = (TextView) convertView
						.findViewById(R.id.settiminggroupnum);
				holder.number = (TextView) convertView
						.findViewById(R.id.settimingsocketnum);
				holder.status = (TextView) convertView
						.findViewById(R.id.settimingstatus);
				holder.clock = (TextView) convertView
						.findViewById(R.id.settimingclock);
				holder.oneTextView = (TextView) convertView
						.findViewById(R.id.settimeone);
				holder.twoTextView = (TextView) convertView
						.findViewById(R.id.setimetwo);
				holder.threeTextView = (TextView) convertView
						.findViewById(R.id.setimethree);
				holder.fourTextView = (TextView) convertView
						.findViewById(R.id.setimefour);
				holder.fiveTextView = (TextView) convertView
						.findViewById(R.id.setimefive);
				holder.sixTextView = (TextView) convertView
						.findViewById(R.id.setimesix);
				holder.sevenTextView = (TextView) convertView
						.findViewById(R.id.setimeseven);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			// Each value is cast to String. A key that getData left unset yields null, which shows
			// as empty text.
			holder.title.setText((String) mData.get(position).get("title"));
			holder.number
					.setText((String) mData.get(position).get("socket"));
			holder.status
					.setText((String) mData.get(position).get("status"));
			holder.clock.setText((String) mData.get(position).get("clock"));
			holder.oneTextView
					.setText((String) mData.get(position).get("one"));
			holder.twoTextView
					.setText((String) mData.get(position).get("two"));
			holder.threeTextView.setText((String) mData.get(position).get(
					"three"));
			holder.fourTextView.setText((String) mData.get(position)
					.get("four"));
			holder.fiveTextView
					.setText((String) mData.get(position).get("five"));
			holder.sixTextView.setText((String) mData.get(position).get("six"));
			holder.sevenTextView.setText((String) mData.get(position).get(
					"seven"));
			return convertView;
		}

		/**
		 * Only delegates to BaseAdapter.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			// receiver was not registered
		}
		super.onDestroy();
	}

	/**
	 * Caches the TextViews of one row: the slot title, socket, status, clock and the seven day
	 * labels, with one through seven running from Monday to Sunday.
	 */
	public class ViewHolder {
		public TextView title;
		public TextView number;
		public TextView status;
		public TextView clock;
		public TextView oneTextView;
		public TextView twoTextView;
		public TextView threeTextView;
		public TextView fourTextView;
		public TextView fiveTextView;
		public TextView sixTextView;
		public TextView sevenTextView;
	}
}
