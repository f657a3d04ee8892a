/*
 * Shows a two-option radio dialog that turns one user's message-reply setting on or off. The
 * starting choice comes from the stored row. On confirm, the new value is saved through DBUtil and
 * a matching command string goes to SendMess.send. A progress dialog then stays up for about three
 * seconds on a background timer.
 */
package com.selbenix.moudle.g19.opera;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.bean.UserBean;
import com.selbenix.w183.R;
import com.utils.SendMess;

public class ReplyMessDialog {

	private DBUtil dbUtil;
	private UserBean userBean;
	private RadioGroup replyMessRadio;
	private RadioButton radioButton;
	private RadioButton replyMess;
	private RadioButton unreplyMess;
	private ProgressDialog pDialog;

	public void SetReplyMessDialog(final Context context, final String nameString) {
		final Dialog replyDialog = new Dialog(context);
		replyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		replyDialog.setContentView(R.layout.g19_reply_message_dialout);
		dbUtil = new DBUtil(context);
		userBean = new UserBean(nameString);
		// The stored row replaces the bean and is dereferenced without a null check, so it must
		// exist.
		userBean = dbUtil.selectUser(userBean);
		replyMessRadio = (RadioGroup) replyDialog.findViewById(R.id.replyMessRadio);
		replyMess = (RadioButton) replyDialog.findViewById(R.id.replyMess);
		unreplyMess = (RadioButton) replyDialog.findViewById(R.id.unreplyMess);
		Button sureButton = (Button) replyDialog.findViewById(R.id.disarmReplySure);	
		ImageButton closeButton = (ImageButton) replyDialog.findViewById(R.id.reply_mess_close);
		// A stored value other than "1" or "0" leaves both buttons unchecked, so the user must
		// choose before confirming.
		if (userBean.getMessreplyBoolean().equals("1")) {
			replyMess.setChecked(true);
		}
		if (userBean.getMessreplyBoolean().equals("0")) {
			unreplyMess.setChecked(true);
		}
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				replyDialog.dismiss();
			}
		});
		sureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getCheckedRadioButtonId returns -1 when nothing is checked, and findViewById
				// then yields null, which leads to the toast branch.
				radioButton = (RadioButton) replyDialog.findViewById(replyMessRadio.getCheckedRadioButtonId());
				if (radioButton != null) {					
					// "On" saves "1" and sends password + "311"; "off" below saves "0" and sends
					// password + "310". Only the last digit differs.
					if (radioButton.getId() == replyMess.getId()) {
						UserBean repliesBean = new UserBean(nameString);
						repliesBean.setMessreplyBoolean("1");
						dbUtil.updatemessreply(repliesBean);
						String mess=userBean.getPasswordString() + "311";
						SendMess.send(mess, userBean.getHostnumString());
					}
					if (radioButton.getId() == unreplyMess.getId()) {
						UserBean repliesBean = new UserBean(nameString);
						repliesBean.setMessreplyBoolean("0");
						dbUtil.updatemessreply(repliesBean);
						String mess=userBean.getPasswordString() + "310";
						SendMess.send(mess, userBean.getHostnumString());
					}
					// The progress dialog and the dismissal run for any checked button, after
					// whichever branch matched.
					pDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.sending_mess));
					new Thread() {
						public void run() {
							try {
								sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							} finally {
								pDialog.dismiss();
							}
						}
					}.start();
					replyDialog.dismiss();
				} else {
					Toast.makeText(context, context.getResources().getString(R.string.please_choose_type), Toast.LENGTH_SHORT).show();
				}

			}
		});
		replyDialog.show();
	}
}
