/*
 * Registers a new user from a phone number, username, password and its confirmation. After the
 * inputs pass their checks, it adds the user and a default AddedBean row under the same name,
 * marks "newrun" in the "userConfig" preferences and opens loginActivity. The back button and the
 * hardware back key also lead to loginActivity rather than just closing.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.bean.AddedBean;
import com.selbenix.moudle.g19.bean.UserBean;
import com.selbenix.w183.R;

public class RegisterActivity extends Activity {
	private EditText telephoneNum, username, password, ensurepassword;
	private DBUtil dbUtil;
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_regist);
		preferences = getSharedPreferences("userConfig", MODE_PRIVATE);
		dbUtil = new DBUtil(this);
		telephoneNum = (EditText) findViewById(R.id.telephoneNum);
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		ensurepassword = (EditText) findViewById(R.id.ensurepassword);
		ImageButton back = (ImageButton) findViewById(R.id.registback);
		ImageButton sure = (ImageButton) findViewById(R.id.registsure);

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked in order: all four fields must be non-empty, the password must be
				// exactly six characters, and it must equal the confirmation.
				if (username.getText().toString().equals("")|| telephoneNum.getText().toString().equals("")|| password.getText().toString().equals("")|| ensurepassword.getText().toString().equals("")) {
					Toast.makeText(RegisterActivity.this,getResources().getString(R.string.input_exit_null) , Toast.LENGTH_SHORT).show();
					return;
				} else if (password.getText().toString().length() != 6) {
					Toast.makeText(RegisterActivity.this,getResources().getString(R.string.password_length_error), Toast.LENGTH_SHORT).show();
					return;
				} else if (!password.getText().toString().equals(ensurepassword.getText().toString())) {
					Toast.makeText(RegisterActivity.this,getResources().getString(R.string.password_not_match) , Toast.LENGTH_SHORT).show();
					return;
				} else {
					String isUsername = username.getText().toString();
					String isTelephoneNum = telephoneNum.getText().toString();
					String isPassword = password.getText().toString();
					UserBean bean = new UserBean(isUsername, isTelephoneNum,isPassword);
					// Any record returned for this bean counts as the name being taken, and
					// registration stops.
					UserBean bean1 = dbUtil.selectUser(bean);
					if (bean1 != null) {
						Toast.makeText(RegisterActivity.this,getResources().getString(R.string.name_occupation), Toast.LENGTH_SHORT).show();
						return;
					} else {
						long result = dbUtil.addUser(bean);
						String temp = username.getText().toString();
						// A settings row for the new name with starting values, which the other
						// screens load by this same name.
						AddedBean add = new AddedBean(temp, "0", "", "", "", "","0", "1", "1");
						dbUtil.addAdded(add);
						if (result > 0) {
							Toast.makeText(RegisterActivity.this,getResources().getString(R.string.regist_succ) , Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(RegisterActivity.this,getResources().getString(R.string.regist_fail) , Toast.LENGTH_SHORT).show();
						}
						// "newrun" is set to "1" after both the success and the failure toast,
						// just before leaving for the login screen.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("newrun", "1");
						editor.commit();
						Intent intent = new Intent(RegisterActivity.this,loginActivity.class);
						startActivity(intent);
						finish();
					}
				}

			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegisterActivity.this,loginActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to loginActivity, and returning true consumes the key so the default back
		// handling does not also run.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Intent intent2 = new Intent(this, loginActivity.class);
			startActivity(intent2);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
