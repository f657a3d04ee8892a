/*
 * Lists the 20 RFID message slots of one user with each slot's text and its notice and disarm
 * state, and opens SetRFIDMess for the tapped slot. onCreate finds the user's host number and
 * password in DBUtil by name and passes them, with the row index, to the editor. getData rebuilds
 * every row from the database. The receiver for SetRFIDMess.action reruns it after each save and
 * tells MyAdapter, which reads the mData field on every call, to redraw.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.bean.RFIDBean;
import com.selbenix.moudle.g19.bean.RFIDMessBean;
import com.selbenix.moudle.g19.bean.UserBean;
import com.selbenix.w183.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetRFIDMessList extends Activity {
	private String nameString;
	private String passwordString;
	private String hostnumString;
	UserBean userBean;
	/**
	 * One map per slot with keys title, messimage, content, notice and disarm; the list index
	 * equals the slot position.
	 */
	private List<Map<String, Object>> mData;
	MyAdapter adapter;
	DBUtil dbUtil = new DBUtil(this);
	/**
	 * Shared by all getView calls and reassigned in each, so it always refers to the row being
	 * bound.
	 */
	ViewHolder holder = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_rfidmesslist);
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("bd");
		nameString = bundle.getString("name");
		userBean = new UserBean(nameString);
		// The returned bean is used without a null check, so the name must belong to a stored
		// user.
		userBean = dbUtil.selectUser(userBean);
		hostnumString = userBean.getHostnumString();
		passwordString = userBean.getPasswordString();
		ImageButton back = (ImageButton)findViewById(R.id.numberBack);
		ListView rfidlv = (ListView)findViewById(R.id.rfidmesslist);
		mData =  getData();
		adapter = new MyAdapter(this);
		rfidlv.setCacheColorHint(0);
		rfidlv.setAdapter(adapter);
		rfidlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent2 = new Intent(SetRFIDMessList.this,SetRFIDMess.class);
				Bundle bundle = new Bundle();
				// The row index is the slot position that SetRFIDMess uses for its database
				// lookups and commands.
				bundle.putInt("position", position);
				bundle.putString("name", nameString);
				bundle.putString("hostnum", hostnumString);
				bundle.putString("password", passwordString);
				intent2.putExtra("bd", bundle);
				startActivity(intent2);
				
			}
		});
		// Registered so that saves in SetRFIDMess refresh this list while it waits underneath.
		IntentFilter intentFilter  =new IntentFilter(SetRFIDMess.action);
		registerReceiver(broadcastReceiver, intentFilter);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetRFIDMessList.this.finish();
			}
		});
	}
	
	/**
	 * 从数据库中获取数据
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map  = new HashMap<String, Object>();
		// The slot count is fixed at 20, and each slot costs two database queries, so one refresh
		// makes 40 lookups.
		for(int i=0;i<20;i++){
			RFIDMessBean rfidmess = dbUtil.selectrfidmess(i, nameString);
			RFIDBean rfid = dbUtil.selectrfid(i, nameString);
			// A new map per row; reusing one map would make every row show the last slot's values.
			map  = new HashMap<String, Object>();
			map.put("title", String.format(getResources().getString(R.string.h), (i+1)));
			map.put("messimage", R.drawable.g19_rfid_mess);
			if(rfidmess==null){
				map.put("content", String.format(getResources().getString(R.string.g), (i+1)));
			}
			if(rfidmess!=null){
				map.put("content", rfidmess.getMessString());
			}
			// Slots without stored flags show blank labels; a stored value other than "0" or "1"
			// leaves the key absent, and getView then passes null to setText.
			if(rfid==null){
				map.put("notice", "");
				map.put("disarm", "");
			}
			if(rfid!=null){
				if(rfid.getIsNoticeBoolean().equals("0")){
					map.put("notice",  getResources().getString(R.string.disnotice));
				}
				if(rfid.getIsNoticeBoolean().equals("1")){
					map.put("notice",  getResources().getString(R.string.noticed));
				}
				if(rfid.getIsDisarmingBoolean().equals("0")){
					map.put("disarm", getResources().getString(R.string.arm));
				}
				if(rfid.getIsDisarmingBoolean().equals("1")){
					map.put("disarm", getResources().getString(R.string.disarming));
				}
			}
			list.add(map);
		}
		return list;
	}
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Replaces the list rather than editing it, which works because the adapter reads the
			// mData field on each call instead of keeping its own reference.
			mData = getData();
			adapter.notifyDataSetChanged();
			
		}
	};
	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(broadcastReceiver);
		}catch (Exception e ){}
		super.onDestroy();
	}

	public class MyAdapter extends BaseAdapter{

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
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

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is given; recycled rows carry their ViewHolder as
			// the tag, so findViewById is not repeated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView =  mInflater.inflate(R.layout.g19_messgroup, null);
				holder.messImageView  = (ImageView)convertView.findViewById(R.id.messimage);
				holder.title = (TextView) convertView.findViewById(R.id.messnum);
				holder.number = (TextView) convertView.findViewById(R.id.messcontent);
				holder.noticeTextView = (TextView)convertView.findViewById(R.id.isnoticelist);
				holder.disarmTextView = (TextView) convertView.findViewById(R.id.isdiaarmlist);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				
			}
			// messimage holds a drawable resource id boxed as an Integer, so it is cast back here.
			holder.messImageView.setBackgroundResource((Integer)mData.get(position).get("messimage"));
			holder.title.setText((String)mData.get(position).get("title"));
			holder.number.setText((String)mData.get(position).get("content"));
			holder.noticeTextView.setText((String)mData.get(position).get("notice"));
			holder.disarmTextView.setText((String)mData.get(position).get("disarm"));
			return convertView;
		}
		@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
		
	}

	public class ViewHolder {
		public TextView title;
		public TextView number;
		public ImageView messImageView;
		public TextView noticeTextView;
		public TextView disarmTextView;
		
	}

	
}
