/*
 * Provides a screen for querying and setting a host's system volume and call volume by text
 * message. onCreate reads the user name from the launching intent and loads that user's password
 * and host number from the local database. It shows the stored volumes on two buttons and wires
 * every handler. Tapping a volume button opens a number picker, and the shared index field decides
 * which button takes the picked value. The set buttons save the value to the database first and
 * then send it, while the query buttons only send a request; all four show a progress dialog for
 * three seconds.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.bean.UserBean;
import com.selbenix.moudle.w1.datapick.DateTimePick;
import com.selbenix.moudle.w1.datapick.DateTimePick.OnDateSetListener;
import com.selbenix.w183.R;
import com.utils.SendMess;

public class SysVolumeActivity extends Activity{
	
	/**
	 * Shared by all four send handlers: each click stores a new progress dialog here, and a
	 * background thread dismisses the dialog held in this field after sleeping 3000 ms.
	 */
	private ProgressDialog pDialog;
	private Button volumeButton;
	private Button volumeButton1;
	/**
	 * Passed as the end value of the number picker, whose start is 0, so volumes are picked in the
	 * range 0 to 7.
	 */
	private int fangquNums = 7;
	private DateTimePick dateTimePick = null;
	/**
	 * Set by a volume button's click just before the picker opens, and read back in onDateSet: 0
	 * routes the picked value to the system volume button, 1 to the call volume button.
	 */
	private int index = 0;
	DBUtil dbUtil = new DBUtil(this);
	private String hostnumString = null;
	private String passwordString = null;
	private String nameString;
	/**
	 * Expects the intent to carry a bundle "bd" with key "name". Only the name comes from the
	 * intent; the password and host number used in every message come from the database row for
	 * that name.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_systemvolume);
		Bundle bd = getIntent().getBundleExtra("bd");
		nameString = bd.getString("name");
		UserBean tempBean = new UserBean(nameString);
		UserBean userBean = dbUtil.selectUser(tempBean);
		hostnumString = userBean.getHostnumString();
		passwordString = userBean.getPasswordString();
		ImageButton numberBack = (ImageButton)findViewById(R.id.numberBack);
		volumeButton = (Button)findViewById(R.id.volumeSpinner);
		volumeButton1 = (Button)findViewById(R.id.volumeButton1);
		ImageButton sysvolumeset = (ImageButton)findViewById(R.id.sysvolumeset);
		ImageButton callvolumeset = (ImageButton)findViewById(R.id.callvolumeset);
		ImageButton sysvolumesearch = (ImageButton)findViewById(R.id.sysvolumesearch);
		ImageButton callvolumesearch = (ImageButton)findViewById(R.id.callvolumesearch);
		
		// The buttons start out showing the stored volume strings, so the set handlers resend the
		// stored value unless the user picks a new one.
		if(userBean != null){
			volumeButton.setText(userBean.getSoundvolumeString());
			volumeButton1.setText(userBean.getCallvolumeString());
		}
		
		// 查询系统音量
		sysvolumesearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A query is the password followed by "211", with no value appended; the matching
				// set handler appends the volume to the same prefix.
				SendMess.send(passwordString+"211",  hostnumString);
				// No reply is awaited: the dialog only stays up for a fixed 3 seconds and is then
				// dismissed from the worker thread.
				pDialog = ProgressDialog.show(SysVolumeActivity.this, null, getResources().getString(R.string.sending_mess));
				new Thread(){
					@Override
					public void run() {
						try {
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						pDialog.dismiss();
					}
				}.start();
			}
		});
		
		// 查询通话音量
		callvolumesearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SendMess.send(passwordString+"212",  hostnumString);
				pDialog = ProgressDialog.show(SysVolumeActivity.this, null, getResources().getString(R.string.sending_mess));
				new Thread(){
					@Override
					public void run() {
						try {
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						pDialog.dismiss();
					}
				}.start();
			}
		});
		
		// 系统音量设置
		sysvolumeset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The value to send is read from the button text, so it is whatever onDateSet last
				// wrote there or the stored value shown at start.
				String volume = volumeButton.getText().toString();
				//更新音量
				UserBean userBean = new UserBean(nameString);
				// The database is updated before the message is sent, so the stored volume changes
				// even though the host's answer is not checked. Example: picking 5 sends the
				// password followed by "2115".
				userBean.setSoundvolumeString(volume);
				dbUtil.addsoundvolume(userBean);
				SendMess.send(passwordString+"211"+volume,  hostnumString);
				pDialog = ProgressDialog.show(SysVolumeActivity.this, null, getResources().getString(R.string.sending_mess));
				new Thread(){
					@Override
					public void run() {
						try {
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						pDialog.dismiss();
					}
				}.start();
				
			}
		});
		
		// 通话音量设置
		callvolumeset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Mirrors the system volume setter but uses the call volume column and prefix
				// "212"; picking 3 sends the password followed by "2123".
				String volume = volumeButton1.getText().toString();
				//更新音量
				UserBean userBean = new UserBean(nameString);
				userBean.setCallvolumeString(volume);
				dbUtil.addcallvolume(userBean);
				SendMess.send(passwordString+"212"+volume,  hostnumString);
				pDialog = ProgressDialog.show(SysVolumeActivity.this, null, getResources().getString(R.string.sending_mess));
				new Thread(){
					@Override
					public void run() {
						try {
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						pDialog.dismiss();
					}
				}.start();
				
			}
		});
		
		// 系统音量
		volumeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// index must be set before setDateTime, because the picker's callback uses it to
				// choose the target button.
				index = 0;
				setDateTime("", 8, fangquNums);
			}
		});
		
		
		// 通话音量
		volumeButton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				index = 1;
				setDateTime("", 8, fangquNums);
			}
		});
		
		//返回
		numberBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * Each call builds a fresh picker and attaches the listener before showing it. Only typePick 8
	 * gets a numeric range (0 to TypeNum) and the zone label; the callers here always pass 8 and
	 * an empty today string.
	 */
	private void setDateTime(String today, int typePick, int TypeNum) {

		dateTimePick = new DateTimePick(this, today, typePick);
		dateTimePick.setmTitle("");
		addDialogListener();

			// 数字选择
			if (typePick == 8) {
				dateTimePick.setEndNum(TypeNum);
				dateTimePick.setStartNum(0);
				dateTimePick.setNumbeLable(getResources().getString(R.string.zone_1));
			}

			dateTimePick.show(today);
	}

	private void addDialogListener() {
		dateTimePick.setOnDateSetListener(new OnDateSetListener() {

			@Override
			public void onDateSet(String data) {
				// Picking a value only changes the button text; nothing is saved or sent until the
				// matching set button is pressed.
				if(index == 0)
					volumeButton.setText(data);
				if(index == 1)
					volumeButton1.setText(data);
			}

			// Cancelling leaves both buttons as they were.
			@Override
			public void onDataCanceled(String data) {
			}
		});
	}
    
}
