/*
 * Edits an on/off switch stored in the user's AddedBean record as "1" or "0". The user and record
 * are loaded by the name in the "name" extra, and the checkbox and its label start from the stored
 * value. Toggling the checkbox only changes the label. Confirm sends a text command ending in
 * "331" (on) or "330" (off) to the user's host number, stores the new value, shows a toast and
 * closes the screen.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.bean.AddedBean;
import com.selbenix.moudle.g19.bean.UserBean;
import com.selbenix.w183.R;
import com.utils.SendMess;

public class IllegalActivity  extends Activity  implements View.OnClickListener{
	private TextView illegaltitle;
	private CheckBox switch_illegal;
	private String passwordString;
	private String hostnumString;
	DBUtil dbUtil=new DBUtil(IllegalActivity.this);
	UserBean userBean;
	AddedBean add;
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.g19_illegal);
		// Unlike the other screens here, the name comes from a plain string extra and not from the
		// "bd" bundle.
		String nameString=getIntent().getStringExtra("name");
		userBean=new UserBean(nameString);
		userBean=dbUtil.selectUser(userBean);
		// The password and host number are read once here and reused when the command is sent.
		passwordString=userBean.getPasswordString();
		hostnumString=userBean.getHostnumString();
		add=dbUtil.selectAdd(nameString);
		illegaltitle=(TextView) findViewById(R.id.illegal_switch);
		switch_illegal=(CheckBox)findViewById(R.id.illegal_switch_check);
		ImageButton sure=(ImageButton)findViewById(R.id.illegalsure);	
		ImageButton back=(ImageButton)findViewById(R.id.illegalBack);
		// Only the exact string "1" counts as on; any other stored value shows as off.
		if(add.getIllegal_switch().equals("1")){
			switch_illegal.setChecked(true);
		}
		else {
			switch_illegal.setChecked(false);
		}
		illegaltitle.setText(add.getIllegal_switch().equals("1") ? getResources().getString(R.string.open): getResources().getString(R.string.close));
		// Toggling changes only the label; nothing is sent or saved until confirm is pressed.
		switch_illegal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					illegaltitle.setText( getResources().getString(R.string.open));
				}
				else {
					illegaltitle.setText( getResources().getString(R.string.close));
				}
			}
		});
				
		sure.setOnClickListener(this);
		back.setOnClickListener(this);	
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.illegalBack:
			finish();
			break;
		case R.id.illegalsure:
			// The command is the password plus "331" when checked, or plus "330" when not, and the
			// stored flag is set to match.
			if(switch_illegal.isChecked()){			
				SendMess.send(passwordString  + "331", hostnumString);
				add.setIllegal_switch("1");
			}
			else {
				SendMess.send(passwordString  + "330", hostnumString);
				add.setIllegal_switch("0");
			}
			// Updates the same record that was loaded in onCreate, now holding the new flag.
			dbUtil.updateAdd(add);
			// Uses the application context because the activity finishes right after.
			Toast.makeText(getApplication(), getResources().getString(R.string.sending_mess), Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			break;
		}
	}
}
