/*
 * Edits the user's network settings: access point, IP, port, account number and an on/off switch,
 * all loaded from the stored AddedBean. On confirm it checks the inputs, passes a comma-separated
 * command carrying them to SendMess.send and saves the bean. The screen stays open after a send;
 * only the back button closes it.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.bean.AddedBean;
import com.selbenix.moudle.g19.bean.UserBean;
import com.selbenix.w183.R;
import com.utils.SendMess;

public class NetworkActivity extends Activity {
	DBUtil dbUtil = new DBUtil(this);
	UserBean userBean;
	AddedBean add;
	private String passwordString;
	private String hostnumString;
	private EditText point, ip, port, accountnum;
	private CheckBox switch_network;
	private TextView switch_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_network);
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		userBean = new UserBean(name);
		userBean = dbUtil.selectUser(userBean);
		passwordString = userBean.getPasswordString();
		hostnumString = userBean.getHostnumString();
		add = dbUtil.selectAdd(name);
		point = (EditText) findViewById(R.id.access_point);
		ip = (EditText) findViewById(R.id.IP);
		port = (EditText) findViewById(R.id.port);
		accountnum = (EditText) findViewById(R.id.account_num);
		switch_network = (CheckBox) findViewById(R.id.illegal_check);
		switch_view = (TextView) findViewById(R.id.network_switch);
		point.setText(add.getNetwork_point());
		ip.setText(add.getNetwork_ip());
		port.setText(add.getNetwork_port());
		accountnum.setText(add.getNetwork_account());
		// The switch shows on only when the stored value is exactly "1"; any other value shows
		// closed.
		switch_network.setChecked(add.getNetwork_switch().equals("1"));
		switch_view.setText(add.getNetwork_switch().equals("1") ? getResources()
				.getString(R.string.open) : getResources().getString(
				R.string.close));

		ImageButton networksure = (ImageButton) findViewById(R.id.networksure);
		ImageButton networkback = (ImageButton) findViewById(R.id.networkBack);
		switch_network.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					switch_view.setText(getResources().getString(R.string.open));
				} else {
					switch_view.setText(getResources()
							.getString(R.string.close));
				}

			}
		});
		networksure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String getAccountnum = accountnum.getText().toString();
				String getport = port.getText().toString();
				String getip = ip.getText().toString();
				String getpoint = point.getText().toString();
				// The fields are copied into the bean before the checks, but updateAdd runs only
				// after they pass, so a rejected entry is not saved.
				add.setNetwork_account(getAccountnum);
				add.setNetwork_ip(getip);
				add.setNetwork_point(getpoint);
				add.setNetwork_port(getport);
				// Checked in order: any empty field stops first, then an account number not
				// exactly six characters long.
				if (getAccountnum.length() == 0 || getport.length() == 0 || getip.length() == 0 || getpoint.length() == 0) {
					Toast.makeText(
							getApplication(),
							getResources().getString(
									R.string.input_exit_null),
							Toast.LENGTH_SHORT).show();
					return;
				} else if (getAccountnum.length() != 6) {
					Toast.makeText(
							getApplication(),
							getResources().getString(
									R.string.accountnum_length_error),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (switch_network.isChecked()) {
						SendMess.send(
								passwordString + "321," + getpoint + ",,,"
										+ getip + "," + getport + ","
										+ getAccountnum, hostnumString);
						add.setNetwork_switch("1");
					} else {
						SendMess.send(
								passwordString + "320," + getpoint + ",,,"
										+ getip + "," + getport + ","
										+ getAccountnum, hostnumString);
						add.setNetwork_switch("0");
					}
					// The screen stays open after saving so further edits can be sent.
					dbUtil.updateAdd(add);
					Toast.makeText(getApplication(),
							getResources().getString(R.string.sending_mess),
							Toast.LENGTH_SHORT).show();
				}

			}

		});
		networkback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
