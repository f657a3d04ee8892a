/*
 * Shows a dialog for querying and setting a host's four-character CID number by text message.
 * dialogset loads the user from the database by name, fills the input with the stored CID and
 * wires close, query and confirm buttons. The query sends the password followed by "25". Confirm
 * checks the input, saves it to the database and then sends the same prefix followed by the CID.
 * Both send paths show a progress dialog for three seconds and close the input dialog.
 */
package com.selbenix.moudle.g19.opera;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.bean.UserBean;
import com.selbenix.w183.R;
import com.utils.SendMess;

/**
 * CID号码设置dialog
 *
 */
public class CIDDialog {
	
	/**
	 * Each dialogset call replaces these fields, so they always refer to the most recently opened
	 * dialog.
	 */
	private ProgressDialog pDialog;
	private EditText cidnum;
	private UserBean userBean;
	private DBUtil dbUtil;
	
	/**
	 * userBean is reassigned to the database result, so its password, host number and CID come
	 * from the stored row, not from the name-only bean.
	 */
	public void dialogset(final Context context, final String nameString){
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.g19_cid_dialout);
		dbUtil = new DBUtil(context);
		userBean = new UserBean(nameString);
		userBean = dbUtil.selectUser(userBean);
		cidnum = (EditText)dialog.findViewById(R.id.cidnum);
		Button cidSearch = (Button)dialog.findViewById(R.id.cidSearch);
		Button cidSure = (Button)dialog.findViewById(R.id.cidSure);
		ImageButton cid_close = (ImageButton)dialog.findViewById(R.id.cid_close);
		
		cidnum.setText(userBean.getcIDnumString());
		// Places the cursor after the prefilled CID so that typing appends to it.
		Editable ea = cidnum.getText();
		cidnum.setSelection(ea.length());
		
		cid_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		//cid号码查询
		cidSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SendMess.send(userBean.getPasswordString()+"25", userBean.getHostnumString());
				pDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.sending_mess));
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
				// The input dialog closes at once, while the progress dialog stays for its 3
				// seconds.
				dialog.dismiss();
			}
		});
		
		//cid号码设置
		cidSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String cid = cidnum.getText().toString();
				// An empty field and a wrong length show different messages. Only the length is
				// checked, so "123" is rejected and "0123" or any other four characters is
				// accepted.
				if(cid.equals("")){
					Toast.makeText(context, context.getResources().getString(R.string.cid_can_not_null), Toast.LENGTH_SHORT).show();
				}else{
					if(cid.length() == 4){
						String statusString = cid;
						// The database update uses a new bean holding only the name and the CID,
						// while the message uses the password and host number of the loaded bean,
						// reached through CIDDialog.this because of the local variable's name.
						// Example: "0123" sends the password followed by "250123".
						UserBean userBean = new UserBean(nameString);
						userBean.setcIDnumString(statusString);
						dbUtil.updateCid(userBean);
						SendMess.send(CIDDialog.this.userBean.getPasswordString()+"25"+statusString, CIDDialog.this.userBean.getHostnumString());
						pDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.sending_mess));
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
						dialog.dismiss();
					}else{
						Toast.makeText(context, context.getResources().getString(R.string.input_four_number), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		dialog.show();
	}
	
}
