/*
 * Base screen for the numbered slot lists. onCreate reads the profile name, looks up that
 * profile's host number and password, and fills the list by calling rowTitle and rowText for each
 * index from 0 to count - 1. A tap passes the row index to open; subclasses that edit in a
 * separate screen forward the slot and credentials through openEditor. When an action is given, a
 * receiver registered in onCreate and unregistered in onDestroy rebuilds the list on that
 * broadcast.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.bean.UserBean;
import com.selbenix.w183.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list of the numbered slots of the user named in the "bd" bundle. Each subclass says what a row
 * shows and what a tap does; the list reloads when the given action, if any, is broadcast.
 */
public abstract class SlotList extends Activity {
	/**
	 * Created with the activity as its context while fields are initialised, before onCreate runs.
	 */
	DBUtil dbUtil = new DBUtil(this);
	String nameString;
	String hostnumString;
	String passwordString;
	private final int count;
	private final int titleId;
	private final String action;
	private ListView listView;

	SlotList(int count, int titleId, String action) {
		this.count = count;
		this.titleId = titleId;
		this.action = action;
	}

	abstract String rowTitle(int position);

	abstract String rowText(int position);

	abstract void open(int position);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_setlist);
		nameString = getIntent().getBundleExtra("bd").getString("name");
		// The named profile is expected to exist, since the returned bean is read without a null
		// check.
		UserBean userBean = dbUtil.selectUser(new UserBean(nameString));
		hostnumString = userBean.getHostnumString();
		passwordString = userBean.getPasswordString();
		((TextView) findViewById(R.id.settitle)).setText(getResources().getString(titleId));
		listView = (ListView) findViewById(R.id.setlist);
		// Must run after listView is assigned, because showList sets the adapter on it.
		showList();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(position);
			}
		});
		// Screens that pass a null action, such as SetMessList, register no receiver. onDestroy
		// checks the same condition, so unregisterReceiver is only called for a receiver that was
		// registered.
		if (action != null) {
			registerReceiver(broadcastReceiver, new IntentFilter(action));
		}
		((ImageButton) findViewById(R.id.numberBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Rebuilds the whole adapter each time and re-reads every row; with 52 zones, one refresh
	 * makes 52 rowText calls.
	 */
	void showList() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < count; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", rowTitle(i));
			map.put("text", rowText(i));
			list.add(map);
		}
		listView.setAdapter(new SimpleAdapter(this, list, android.R.layout.simple_list_item_2,
				new String[]{"title", "text"}, new int[]{android.R.id.text1, android.R.id.text2}));
	}

	/**
	 * Opens an edit screen with the slot in a "bundle" extra, as SetDefence and SetDisarmTiming
	 * read it.
	 */
	void openEditor(Class<?> editor, int position) {
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putString("name", nameString);
		bundle.putString("hostnum", hostnumString);
		bundle.putString("password", passwordString);
		startActivity(new Intent(this, editor).putExtra("bundle", bundle));
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showList();
		}
	};

	@Override
	protected void onDestroy() {
		if (action != null) {
			unregisterReceiver(broadcastReceiver);
		}
		super.onDestroy();
	}
}
