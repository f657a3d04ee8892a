/*
 * Lists locally stored user accounts and lets the user open, add or delete one. getData turns
 * every stored UserBean into its user name string, and these strings are the list items. A tap
 * looks the name up in the database and starts MainPageActivity with a "bd" bundle holding the
 * name, password and host number. A long press asks for confirmation and then removes that user's
 * rows through a series of DBUtil delete calls. Back goes to one of two login screens, depending
 * on SDKUtils.decideLoginWay.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.selbenix.account.LoginActivity;
import com.selbenix.activity.MainActivity;
import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.adapter.ListAdapter;
import com.selbenix.moudle.g19.bean.UserBean;
import com.selbenix.w183.R;
import com.utils.SDKUtils;

import java.util.ArrayList;
import java.util.List;

public class loginActivity extends Activity {
	private DBUtil dbUtil;
	private Intent intent;
	private ListView loginlist;
	private ListAdapter adapter;
	private boolean isExit = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_login);
		dbUtil = new DBUtil(this);
		ImageButton chooseuser = (ImageButton)findViewById(R.id.chooseuser);
		loginlist = (ListView)findViewById(R.id.userloginlist);
		// The adapter is filled once here from getData; afterwards the list changes only through
		// the adapter's delete call after a removal.
		adapter = new ListAdapter(loginActivity.this, getData());
		loginlist.setAdapter(adapter);
		loginlist.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The list items are plain user name strings, so the item at the pressed position
				// can be cast straight to String.
				String nameString = (String) loginlist.getItemAtPosition(arg2);
				dialog(nameString);
				return true;
			}
		});
		loginlist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String nameString = (String) loginlist.getItemAtPosition(arg2);
				UserBean userBean = new UserBean(nameString);
				// The stored row supplies the password and host number that go into the bundle.
				// The screen finishes after starting the next activity, so Back there does not
				// come back to this list.
				UserBean user = dbUtil.selectUser(userBean);
				intent = new Intent(loginActivity.this, MainPageActivity.class);
				Bundle bd = new Bundle();
				bd.putString("name", nameString);
				bd.putString("password", user.getPasswordString());
				bd.putString("hostnum", user.getHostnumString());
				intent.putExtra("bd", bd);
				startActivity(intent);
				finish();
			}
		});
		chooseuser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens registration and closes this list; a newly added user only shows up once
				// the list is built again.
				intent = new Intent(loginActivity.this, RegisterActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	// 遍历数据库得到账户对象
	private List<String> getData() {
		// Returns one name per stored user, in the order getAllUser returns them, and an empty
		// list when no users are stored.
		List<String> data = new ArrayList<String>();
		List<UserBean> accountbeans = new ArrayList<UserBean>();
		accountbeans = dbUtil.getAllUser();
		for (UserBean userBean : accountbeans) {
			data.add(userBean.getUserString());
		}
		return data;
	}
	// 长按选项
	protected void dialog(final String nameString) {
			// Confirm deletes every local record kept for the name; cancel only closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getResources().getString(R.string.delete_ensure)+nameString+"?");
			builder.setTitle(getResources().getString(R.string.prompt));
			builder.setPositiveButton(getResources().getString(R.string.confirm_g19), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//删除本地数据
					UserBean tempaccount = new UserBean(nameString);
					// Nine calls take a bean built from the name, and deletealltiming and
					// deleteAdd take the name string itself. All of them run before the adapter is
					// told to delete.
					dbUtil.deleteUser(tempaccount);
					dbUtil.deleteSocket(tempaccount);
					dbUtil.deleteNum(tempaccount);
					dbUtil.deleteMess(tempaccount);
					dbUtil.deleterfidMess(tempaccount);
					dbUtil.deleterfid(tempaccount);
					dbUtil.deleteTelecontrol(tempaccount);
					dbUtil.deletedisarmTiming(tempaccount);
					dbUtil.deletealltiming(nameString);
					dbUtil.deleteDefence(tempaccount);
					dbUtil.deleteAdd(nameString);
					adapter.delete();
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.cancel_g19), new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
	}
	@Override
	public void onBackPressed() {
		// Whichever way is chosen, finish runs afterwards. A positive login type opens
		// MainActivity with NeedLogin set to true; zero or a negative value opens the account
		// LoginActivity.
		int type = SDKUtils.decideLoginWay(loginActivity.this);
		if(type > 0){
			Intent intent = new Intent(loginActivity.this,MainActivity.class);
			intent.putExtra("NeedLogin", true);
			startActivity(intent);
		}else{
			Intent intent = new Intent(loginActivity.this,com.selbenix.account.LoginActivity.class);
			startActivity(intent);
		}
		finish();
	}
}
