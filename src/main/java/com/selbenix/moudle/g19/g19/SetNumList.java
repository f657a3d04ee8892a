/*
 * Shows eight phone-number slots stored in the local database for one named user, and sends SMS
 * commands to that user's host number when slots are queried, cleared one by one or cleared all at
 * once. onCreate loads the user record to get the host number and password, builds the row data
 * with getData and binds it through MyAdapter. Each row click and each row's set button open
 * SetNumber with the slot index, name, host number and password in a bundle under "bd". Every
 * database change is followed by a fresh getData and notifyDataSetChanged, and a broadcast
 * carrying SetNumber.action triggers the same reload. Each SMS send shows a progress dialog that a
 * background thread closes after three seconds.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.bean.TelephoneBean;
import com.selbenix.moudle.g19.bean.UserBean;
import com.selbenix.w183.R;
import com.utils.SendMess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetNumList extends Activity{
	
	MyAdapter adapter;
	/**
	 * Row maps built by getData, one per slot; the list is replaced as a whole on each reload, and
	 * the adapter reads it on every call.
	 */
	private List<Map<String, Object>> mData;
	/**
	 * Shared by all getView calls, so it only refers to the row currently being bound.
	 */
	ViewHolder holder = null;
	private String nameString;
	private String hostnumString = null;
	private String passwordString = null;

	DBUtil dbUtil = new DBUtil(this);
	private ProgressDialog pDialog;
	UserBean userBean ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_phonelist);
		Intent intent = getIntent();
		// The launching intent must carry a bundle under "bd" with a "name" entry; without it bd
		// is null and getString throws.
		Bundle bd = intent.getBundleExtra("bd");
		nameString = bd.getString("name");
		userBean = new UserBean(nameString);
		// selectUser returns the stored record for the placeholder bean; the host number and
		// password read from it are reused in every SMS and passed on to SetNumber.
		userBean = dbUtil.selectUser(userBean);
		hostnumString = userBean.getHostnumString();
		passwordString = userBean.getPasswordString();
		ImageButton imageButton = (ImageButton) findViewById(R.id.numberBack);
		ImageButton delectall = (ImageButton) findViewById(R.id.all_numberdelete);
		ListView list = (ListView) findViewById(R.id.phonelist);
		// mData must be filled before the adapter is attached, because getCount reads its size.
		mData = getData();
		adapter = new MyAdapter(SetNumList.this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent=new Intent(SetNumList.this,SetNumber.class);
				Bundle b=new Bundle();
				b.putInt("position", position);
				b.putString("name", nameString);
				b.putString("hostnum", hostnumString);
				b.putString("password", passwordString);
				intent.putExtra("bd", b);
				startActivity(intent);		
			}

		});
		imageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		delectall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears every slot for this user, then rebuilds the rows so all eight show empty
				// text before the command is sent.
				dbUtil.delete_allphone(nameString);
				mData = getData();
				adapter.notifyDataSetChanged();
				// The command text is the password followed by "1000", sent to the host number.
				SendMess.send(passwordString+"1000",hostnumString);						
				pDialog = ProgressDialog.show(SetNumList.this, null, getResources().getString(R.string.sending_mess));
				// Sleeps 3000 ms and then closes the dialog; an interrupt only skips the rest of
				// the wait.
				new Thread() {
					public void run() {
						try {
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						pDialog.dismiss();
					};
				}.start();

			}
		});
		// Registered here and unregistered in onDestroy, where any exception from
		// unregisterReceiver is swallowed.
		IntentFilter filter = new IntentFilter(SetNumber.action);
		this.registerReceiver(broadcastReceiver, filter);
	}
	@Override
	protected void onDestroy() {
		try {
			this.unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	// Reloads the list when SetNumber reports a change
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		public void onReceive(android.content.Context context,android.content.Intent intent) {
			mData = getData();
			adapter.notifyDataSetChanged();
		};
	};



	/**
	 * Always builds exactly eight maps, for slots 0 to 7, with one database query per slot; the
	 * title formats R.string.a with the 1-based slot number, so slot 0 shows 1.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < 8; i++) {
			TelephoneBean telephoneBean = dbUtil.selectnum(i,nameString);
			map = new HashMap<String, Object>();
			map.put("title", String.format(getResources().getString(R.string.a),i + 1));

			// An empty slot gets empty strings for both status lines and the number, but still
			// receives the title and the three icons below.
			if (telephoneBean == null) {
				map.put("onerow", "");
				map.put("tworow", "");
				map.put("number", "");
			} else {
				String statuOnes = "";
				String statuTwos = "";
				// The first status line shows the message label only when CallMessBoolean is "1",
				// followed by " | " and the call label when CallTelephonBoolean is also "1"; with
				// message "0" and call "1" it shows the call label alone, and with both "0" it
				// stays empty.
				if (telephoneBean.getCallMessBoolean().equals("0")&& telephoneBean.getCallTelephonBoolean().equals("1")) {
					statuOnes = getResources().getString(R.string.call_phone);
				}
				if (telephoneBean.getCallMessBoolean().equals("1")) {
					statuOnes = getResources().getString(R.string.call_mess);
					if (telephoneBean.getCallTelephonBoolean().equals("1"))
						statuOnes += " | " + getResources().getString(R.string.call_phone);
				}

				// The second status line follows the same pattern, with "CID" in front and the
				// RFID notice label after it.
				if (telephoneBean.getcIDBoolean().equals("0") && telephoneBean.getrFIDNoticeBoolean().equals("1")) {
					statuTwos = getResources().getString(R.string.RFID_notice);
				}
				if (telephoneBean.getcIDBoolean().equals("1")) {
					statuTwos = "CID";
					if (telephoneBean.getrFIDNoticeBoolean().equals("1"))
						statuTwos += " | "+ getResources().getString(R.string.RFID_notice);
				}
				map.put("onerow",statuOnes);
				map.put("tworow", statuTwos);
				map.put("number",telephoneBean.getTelephoneString());
			}

			// Every row gets the same three drawable resource ids, which getView applies as button
			// backgrounds.
			map.put("set", R.drawable.g19_set_select);
			map.put("delect", R.drawable.g19_delect_select);
			map.put("search", R.drawable.g19_select_select);
			list.add(map);

		}
		return list;
	}

	/**
	 * Caches the child views of one inflated row; it is stored as the row view's tag so recycled
	 * rows skip findViewById.
	 */
	public class ViewHolder {

		public TextView title, number, onerow, tworow;
		public ImageButton search, delect, set;
	}

	/**
	 * Reads mData at call time, so assigning a new list to mData and calling notifyDataSetChanged
	 * is enough to refresh the rows.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		/**
		 * Inflates a row only when no recycled view is given; the listeners are recreated on every
		 * bind so each one captures the position the view currently shows.
		 */
		public View getView(final int position, View convertView,ViewGroup parent) {
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.g19_phonegroup, null);
				holder.title = (TextView) convertView.findViewById(R.id.phonnum);
				holder.number = (TextView) convertView.findViewById(R.id.phonenumber);
				holder.onerow = (TextView) convertView.findViewById(R.id.onerow);
				holder.tworow = (TextView) convertView.findViewById(R.id.tworow);
				holder.search = (ImageButton) convertView.findViewById(R.id.phonesearch);
				holder.delect = (ImageButton) convertView.findViewById(R.id.phonedelect);
				holder.set = (ImageButton) convertView.findViewById(R.id.phoneset);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText((String) mData.get(position).get("title"));
			holder.number.setText((String) mData.get(position).get("number"));
			holder.onerow.setText((String) mData.get(position).get("onerow"));
			holder.tworow.setText((String) mData.get(position).get("tworow"));
			holder.search.setBackgroundResource((Integer) mData.get(position).get("search"));
			holder.delect.setBackgroundResource((Integer) mData.get(position).get("delect"));
			holder.set.setBackgroundResource((Integer) mData.get(position).get("set"));
			holder.search.setTag(position);
			holder.delect.setTag(position);
			holder.set.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(SetNumList.this,SetNumber.class);
					Bundle b=new Bundle();
					b.putInt("position", position);
					b.putString("name", nameString);
					b.putString("password", passwordString);
					b.putString("hostnum", hostnumString);
					intent.putExtra("bd", b);
					startActivity(intent);
				}
			});
			
			holder.search.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Slot numbers in commands are 1-based: position 2 sends the password followed
					// by "110" and then "3".
					int index = position + 1;
					String sendPhone = String.format(getResources().getString(R.string.d),position + 1);
					// SMS query command: password + "110" + slot
					SendMess.send(passwordString+"110"+index,hostnumString);
					pDialog = ProgressDialog.show(SetNumList.this, null, getResources().getString(R.string.sending_mess));
					new Thread() {
						public void run() {
							try {
								sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							pDialog.dismiss();
						};
					}.start();
				}
			});
			holder.delect.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletes the slot from the database and reloads first, so the row shows empty
					// at once, then sends the delete command for the 1-based slot.
					dbUtil.deletephone(position,nameString);
					mData = getData();
					adapter.notifyDataSetChanged();
					int index = position + 1;
					String phoneSms = String.format(getResources().getString(R.string.e), index);
					// SMS delete command: password + "100" + slot
					SendMess.send(passwordString+"100"+index,hostnumString);
					pDialog = ProgressDialog.show(SetNumList.this, null, getResources().getString(R.string.sending_mess));
					new Thread() {
						public void run() {
							try {
								sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							pDialog.dismiss();
						};
					}.start();
				}
			});


			return convertView;
		}

	}
}
