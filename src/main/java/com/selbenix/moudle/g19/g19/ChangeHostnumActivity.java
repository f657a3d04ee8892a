/*
 * Lets the user edit the host number stored for a named user. The name and current number arrive
 * in a bundle extra "bd" and the number fills the edit box. On confirm, non-empty text is saved
 * through DBUtil.updatehostnum, an intent with this screen's action is broadcast so listeners can
 * reload, and the screen closes; back closes it without saving.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.bean.UserBean;
import com.selbenix.w183.R;

public class ChangeHostnumActivity extends Activity
{
	DBUtil dbUtil;
	String hostnumString=null;
	String nameString=null;
	public static String action= "changehostnum.action";
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_set_hostnum);	
		dbUtil=new DBUtil(this);
		ImageButton sure=(ImageButton)findViewById(R.id.hostnusure);
		ImageButton back=(ImageButton)findViewById(R.id.numberBack);
		final EditText hostnum=(EditText)findViewById(R.id.changehostnumber);
		// The caller must supply the bundle extra "bd" with the keys "hostnum" and "name".
		Bundle bundle1=this.getIntent().getBundleExtra("bd");
		hostnumString=bundle1.getString("hostnum");
		nameString=bundle1.getString("name");
		hostnum.setText(hostnumString);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String Number = hostnum.getText().toString();
				// Only an exactly empty string is rejected; text made only of spaces is accepted
				// and saved.
				if (Number.equals("")) {
					Toast.makeText(ChangeHostnumActivity.this, ChangeHostnumActivity.this.getResources().getString(R.string.number_can_not_be_empty),
							Toast.LENGTH_SHORT).show();
				} else {
					// The bean holds just the name and the new number, and the name is used to
					// pick which user to update.
					UserBean userBean= new UserBean(nameString);
					userBean.setHostnumString(Number);
			        dbUtil.updatehostnum(userBean);
			        // The broadcast carries no data, so a receiver has to read the new number from
			        // the database.
			        Intent mintent = new Intent(action);
					ChangeHostnumActivity.this.sendBroadcast(mintent);
			        finish();
				}
			}
		});
		
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
}
}
