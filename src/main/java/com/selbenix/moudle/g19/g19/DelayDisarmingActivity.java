/*
 * Sets and queries two delay values, a delay call and a delay arming, for one user. The screen
 * loads the user named in the "bd" extra and prefills both fields from the stored record. A set
 * button checks its field, stores the value, and sends a text command built from the user's
 * password, a code and the value. A search button sends the same command without a value. Both
 * show a progress dialog for a fixed three seconds. Codes 171 and 172 belong to the delay call and
 * the delay arming.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.bean.UserBean;
import com.selbenix.w183.R;
import com.utils.SendMess;

public class DelayDisarmingActivity extends Activity{
	DBUtil dbUtil=new DBUtil(DelayDisarmingActivity.this);
	private EditText delaycalledit;
	private EditText delayarmingedit;
	private String nameString;
	private ProgressDialog pDialog;
	UserBean userBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_delaydisarming);
		// The name is read from the bundle extra "bd" under the key "name".
		nameString = this.getIntent().getBundleExtra("bd").getString("name");
		userBean=new UserBean(nameString);
		userBean=dbUtil.selectUser(userBean);
		ImageButton back=(ImageButton)findViewById(R.id.numberBack);
		ImageButton delaycallset=(ImageButton)findViewById(R.id.delaycallset);
		ImageButton delaycallsearch=(ImageButton)findViewById(R.id.delaycallsearch);
		ImageButton delayarmingset=(ImageButton)findViewById(R.id.delayarmingset);
		ImageButton delayarmingsearch=(ImageButton)findViewById(R.id.delayarmingsearch);
		delaycalledit=(EditText)findViewById(R.id.delaycalledit);
		delayarmingedit=(EditText)findViewById(R.id.delayarmingedit);
		// The fields are filled only when a stored user was returned; otherwise they stay empty.
		if(userBean!=null){
			delaycalledit.setText(userBean.getDelaycallString());
			delayarmingedit.setText(userBean.getDelayarmString());
		}
		// Puts the cursor at the end of each prefilled value.
		delaycalledit.setSelection(delaycalledit.getText().length());
		delayarmingedit.setSelection(delayarmingedit.getText().length());
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		
		delaycallset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A value passes only if it parses as an int no greater than 255. For example,
				// "200" passes, "300" fails, and "" or "abc" fail through the catch.
				final String delaycallString=delaycalledit.getText().toString();
				// empty or non-numeric input is rejected like an out-of-range value
				boolean invalid;
				try {
					invalid = Integer.parseInt(delaycallString)>255;
				} catch (NumberFormatException e) {
					invalid = true;
				}
				if(invalid){
					Toast.makeText(DelayDisarmingActivity.this, DelayDisarmingActivity.this.getResources().getString(R.string.input_length_error), Toast.LENGTH_SHORT).show();
				}		
				else {
				    // The dialog is shown on the UI thread, then a background thread does the
				    // storing and sending and closes the dialog when it is done.
				    pDialog = ProgressDialog.show(DelayDisarmingActivity.this, null, DelayDisarmingActivity.this.getResources().getString(R.string.sending_mess));
					new Thread(){
							public void run() {
							try {
								UserBean bean=new UserBean(nameString);
								bean.setDelaycallString(delaycallString);
								// The value is stored even when no user record was loaded; only
								// the text command needs userBean.
								dbUtil.adddelaycall(bean);
								if(userBean!=null){
									// The command is the password followed by "171" and then the
									// value, so a delay of "30" adds "17130" after the password.
									SendMess.send(userBean.getPasswordString()  + "171" +delaycallString, userBean.getHostnumString());
								}
								// The fixed three-second pause keeps the dialog visible. If the
								// thread is interrupted the rest of the pause is skipped, but the
								// dialog is still dismissed.
								sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							pDialog.dismiss();
							}
						}.start(); 
				}
			}
		});
		
		delaycallsearch.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// The query is the same command without a value. Unlike the set path, it is sent
				// on the UI thread before the dialog appears.
				SendMess.send(userBean.getPasswordString()  + "171", userBean.getHostnumString());
			    pDialog = ProgressDialog.show(DelayDisarmingActivity.this, null, DelayDisarmingActivity.this.getResources().getString(R.string.sending_mess));
				new Thread() {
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
		
		delayarmingset.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Same validation as the delay call field: it must parse as an int no greater than
				// 255.
				final String delayarmingString=delayarmingedit.getText().toString();
				// empty or non-numeric input is rejected like an out-of-range value
				boolean invalid;
				try {
					invalid = Integer.parseInt(delayarmingString)>255;
				} catch (NumberFormatException e) {
					invalid = true;
				}
				if(invalid){
					Toast.makeText(DelayDisarmingActivity.this, DelayDisarmingActivity.this.getResources().getString(R.string.input_length_error), Toast.LENGTH_SHORT).show();
				}		
				else {
				    pDialog = ProgressDialog.show(DelayDisarmingActivity.this, null, DelayDisarmingActivity.this.getResources().getString(R.string.sending_mess));
					new Thread(){
							public void run() {
							try {
								UserBean bean=new UserBean(nameString);
								bean.setDelayarmString(delayarmingString);
								dbUtil.adddelayarming(bean);
								if(userBean!=null){
									// Arming command: the password, then "172", then the value, so
									// "15" adds "17215".
									SendMess.send(userBean.getPasswordString()  + "172" +delayarmingString, userBean.getHostnumString());
								}
								sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							pDialog.dismiss();
							}
						}.start(); 
				}
			}
		});
		
		delayarmingsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Arming query: the password followed by "172" with no value.
				SendMess.send(userBean.getPasswordString()  + "172", userBean.getHostnumString());
			    pDialog = ProgressDialog.show(DelayDisarmingActivity.this, null, DelayDisarmingActivity.this.getResources().getString(R.string.sending_mess));
				new Thread() {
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
	}
}
