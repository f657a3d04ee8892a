/*
 * Lets the user view and change two passwords kept for a host: a four-character user password and
 * a six-character admin password. onCreate loads the user named in the "bd" bundle through DBUtil
 * and fills both fields with the stored values. Each set button checks the length, stores the new
 * value locally and sends the current admin password, a code and the new value to the host number
 * through SendMess. Each search button sends the password and code alone. Every send shows a
 * progress dialog that a background thread dismisses after three seconds. Leaving by the back
 * button or by system back broadcasts action before finishing.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.bean.UserBean;
import com.selbenix.w183.R;
import com.utils.SendMess;

public class SysPasswordActivity extends Activity {
	/**
	 * Broadcast when leaving the screen so listeners can reload.
	 */
	public static String action = "syspassword.action";
	private ProgressDialog pDialog;
	DBUtil dbUtil = new DBUtil(this);
	UserBean userBean;
	private EditText userpasswordedit;
	private EditText adminpasswordedit;
	private String nameString;
	private String hostnumString;
	/**
	 * Prefix of every outgoing message. It starts as the stored admin password.
	 */
	private String passwordString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_syspassword);
		Bundle bundle = getIntent().getBundleExtra("bd");
		nameString = bundle.getString("name");
		userBean = new UserBean(nameString);
		userBean = dbUtil.selectUser(userBean);
		hostnumString = userBean.getHostnumString();
		passwordString = userBean.getPasswordString();
		ImageButton usernumberset = (ImageButton) findViewById(R.id.userpasswordset);
		ImageButton adminnumberset = (ImageButton) findViewById(R.id.adminpasswordset);
		userpasswordedit = (EditText) findViewById(R.id.userpasswordedit);
		adminpasswordedit = (EditText) findViewById(R.id.adminpasswordedit);
		ImageButton usernumbersearch = (ImageButton) findViewById(R.id.userpasswordsearch);
		ImageButton adminnumbersearch = (ImageButton) findViewById(R.id.adminpasswordsearch);
		ImageButton back = (ImageButton) findViewById(R.id.numberBack);

		if (userBean != null) {
			userpasswordedit.setText(userBean.getUserpassworString());
			adminpasswordedit.setText(userBean.getPasswordString());
		}

		// Places the cursor after the prefilled text in each field.
		userpasswordedit
				.setSelection(userpasswordedit.getText().toString().length());
		adminpasswordedit
				.setSelection(adminpasswordedit.getText().toString().length());

		usernumberset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the length is checked, and it must be exactly 4. For example, "123" or
				// "12345" shows the length-error toast and sends nothing.
				if (userpasswordedit.getText().toString().length() == 4) {
					// A fresh bean holding only the name and the new user password is what
					// adduserpassword receives.
					UserBean userBean = new UserBean(nameString);
					userBean.setUserpassworString(userpasswordedit.getText()
							.toString());
					dbUtil.adduserpassword(userBean);
					// Built as admin password + "241" + new user password. For example, admin
					// "123456" and user "0000" give "1234562410000".
					SendMess.send(passwordString + "241"
							+ userpasswordedit.getText().toString(),
							hostnumString);
					pDialog = ProgressDialog.show(SysPasswordActivity.this,
							null,
							getResources().getString(R.string.sending_mess));
					// The thread does not wait for any reply; it only keeps the dialog up for
					// three seconds.
					Thread th = new Thread() {
						@Override
						public void run() {
							try {
								sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							pDialog.dismiss();
						}
					};
					th.start();
				} else {
					Toast.makeText(
							SysPasswordActivity.this,
							getResources()
									.getString(R.string.input_length_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		adminnumberset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The admin password must be exactly 6 characters long.
				if (adminpasswordedit.getText().toString().length() == 6) {
					UserBean userBean = new UserBean(nameString);
					userBean.setPasswordString(adminpasswordedit.getText()
							.toString());
					dbUtil.addadminpassword(userBean);
					// The prefix is still the old admin password here, because passwordString is
					// updated only after the send.
					SendMess.send(passwordString + "242"
							+ adminpasswordedit.getText().toString(),
							hostnumString);
					// Later messages from this screen start with the new admin password.
					passwordString = userBean.getPasswordString();
					pDialog = ProgressDialog.show(SysPasswordActivity.this,
							null,
							getResources().getString(R.string.sending_mess));
					Thread th = new Thread() {
						@Override
						public void run() {
							try {
								sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							pDialog.dismiss();
						}
					};
					th.start();
				} else {
					Toast.makeText(
							SysPasswordActivity.this,
							getResources()
									.getString(R.string.input_length_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		usernumbersearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Sends the code with no value after it; this screen does not handle any reply.
				SendMess.send(passwordString + "241", hostnumString);
				pDialog = ProgressDialog.show(SysPasswordActivity.this, null,
						getResources().getString(R.string.sending_mess));
				Thread th = new Thread() {
					@Override
					public void run() {
						try {
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						pDialog.dismiss();
					}
				};
				th.start();
			}
		});

		adminnumbersearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SendMess.send(passwordString + "242", hostnumString);
				pDialog = ProgressDialog.show(SysPasswordActivity.this, null,
						getResources().getString(R.string.sending_mess));
				Thread th = new Thread() {
					@Override
					public void run() {
						try {
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						pDialog.dismiss();
					}
				};
				th.start();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Goes through onBackPressed, so the button and the system back key both send the
				// broadcast.
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The broadcast goes out before finish, so listeners for "syspassword.action" are notified
		// as the screen closes.
		Intent intent = new Intent(action);
		sendBroadcast(intent);
		finish();
	}
}
