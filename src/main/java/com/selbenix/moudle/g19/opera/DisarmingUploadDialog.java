/*
 * Shows a dialog of four check boxes for one user's upload options, loads their starting state
 * from the user's stored row, and keeps the "disupload" box exclusive of the other three. On
 * confirm it saves the chosen flags through DBUtil and passes a command string to SendMess.send.
 * The search button sends the same prefix with no option digits. After each send, a progress
 * dialog is shown, a background thread dismisses it about three seconds later, and the options
 * dialog closes at once.
 */
package com.selbenix.moudle.g19.opera;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.Toast;

import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.bean.UserBean;
import com.selbenix.w183.R;
import com.utils.SendMess;

public class DisarmingUploadDialog {

	/**
	 * Shared by the search and confirm handlers and reassigned on each send; each timer thread
	 * dismisses whatever instance the field holds when it wakes.
	 */
	private ProgressDialog pDialog;
	private DBUtil dbUtil;
	private UserBean userBean;
	private CheckBox disupload;
	private CheckBox stay_behindupload;
	private CheckBox armingupload;
	private CheckBox disarmingupload;

	public void SetDisarmingUploadDialog(final Context context,final String nameString) {
		final Dialog disarmDialog = new Dialog(context);
		disarmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		disarmDialog.setContentView(R.layout.g19_disarm_upload_dialout);
		dbUtil = new DBUtil(context);
		userBean = new UserBean(nameString);
		// The bean is replaced by the stored row, and its getters are called below with no null
		// check, so a row for nameString must exist.
		userBean = dbUtil.selectUser(userBean);
		stay_behindupload = (CheckBox) disarmDialog.findViewById(R.id.stay_behindupload);
		armingupload = (CheckBox) disarmDialog.findViewById(R.id.armingupload);
		disarmingupload = (CheckBox) disarmDialog.findViewById(R.id.disarmingupload);
		disupload = (CheckBox) disarmDialog.findViewById(R.id.disupload);
		
		Button disarmSearchButton = (Button) disarmDialog.findViewById(R.id.disarmSearch);
		Button sureButton = (Button) disarmDialog.findViewById(R.id.disarmSure);
		ImageButton closeButton = (ImageButton) disarmDialog.findViewById(R.id.disarm_upload_close);

		// When "disupload" is stored as "1", the other three boxes keep their layout defaults; any
		// flag other than "0" or "1" leaves its box untouched.
		if (userBean.getUnupdownloadBoolean().equals("1")) {
			disupload.setChecked(true);
		} else {

			if (userBean.getDisarmingBoolean().equals("0")) {
				disarmingupload.setChecked(false);
			}
			if (userBean.getDisarmingBoolean().equals("1")) {
				disarmingupload.setChecked(true);
			}
			if (userBean.getStayBoolean().equals("0")) {
				stay_behindupload.setChecked(false);
			}
			if (userBean.getStayBoolean().equals("1")) {
				stay_behindupload.setChecked(true);
			}
			if (userBean.getArmingBoolean().equals("0")) {
				armingupload.setChecked(false);
			}
			if (userBean.getArmingBoolean().equals("1")) {
				armingupload.setChecked(true);
			}
		}
		
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				disarmDialog.dismiss();
			}
		});

		disarmSearchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Query form: the password followed by "26" with no option digits.
				String mess = userBean.getPasswordString() + "26";
				SendMess.send(mess, userBean.getHostnumString());
				pDialog = ProgressDialog.show(context, null, context.getResources().getString(R.string.sending_mess));
				// Keeps the progress dialog up for about three seconds without blocking the click
				// handler; the finally block dismisses it even if the sleep is interrupted.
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
				disarmDialog.dismiss();
			}
		});

		// Checking "disupload" clears the three specific options, and checking any of those clears
		// "disupload" (below), so the two groups are never saved together.
		disupload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				stay_behindupload.setChecked(false);
				armingupload.setChecked(false);
				disarmingupload.setChecked(false);
			}
		});
		
		stay_behindupload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				disupload.setChecked(false);
				
			}
		});
		
		armingupload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				disupload.setChecked(false);
				
			}
		});
		
		disarmingupload.setOnClickListener(new OnClickListener() { 

			@Override
			public void onClick(View v) {
				disupload.setChecked(false);
				
			}
		});
		
		
		sureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing checked, nothing is saved or sent and the dialog stays open.
				if (!disupload.isChecked() && !armingupload.isChecked() && !disarmingupload.isChecked()
						&& !stay_behindupload.isChecked()) {
					Toast.makeText(context, context.getResources().getString(R.string.choose_disarming_option), Toast.LENGTH_SHORT).show();
				} else {

					// Every flag starts at "0", so a cleared box is saved as "0" without a
					// separate else branch.
					String disupload1 = "0";
					String armingupload1 = "0";
					String disarmingupload1 = "0";
					String stay_behindupload1 = "0";
					String mess = "";
					String mess2 = "";
					String mess3 = "";
					String mess4 = "";
					String mess5 = "";
					// "disupload" sends the single digit "0", giving password + "26" + "0".
					if (disupload.isChecked() == true) {
						disupload1 = "1";
						mess = "0";
						mess5 = userBean.getPasswordString() + "26" + mess;
					}
					if (disupload.isChecked() == false) {
						if (disarmingupload.isChecked() == true) {
							mess2 = "1";
							disarmingupload1 = "1";
						} else {
							disarmingupload1 = "0";
						}
						if (armingupload.isChecked() == true) {
							mess3 = "2";
							armingupload1 = "1";
						} else {
							armingupload1 = "0";
						}
						if (stay_behindupload.isChecked() == true) {
							mess4 = "3";
							stay_behindupload1 = "1";
						} else {
							stay_behindupload1 = "0";
						}
						// Digits are joined in a fixed order: disarming "1", arming "2", stay "3".
						// Example: disarming and stay checked gives "13", so the text is password
						// + "26" + "13".
						mess = mess2 + mess3 + mess4;
						mess5 = userBean.getPasswordString() + "26" + mess;
					}

					UserBean disarmingBean = new UserBean(nameString);
					disarmingBean.setUnupdownloadBoolean(disupload1);
					disarmingBean.setDisarmingBoolean(disarmingupload1);
					disarmingBean.setArmingBoolean(armingupload1);
					disarmingBean.setStayBoolean(stay_behindupload1);
					// The flags are written to the database before sending, so they are stored
					// even if the send later fails.
					dbUtil.updatedisarmingupload(disarmingBean);
					SendMess.send(mess5, userBean.getHostnumString());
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
					disarmDialog.dismiss();

				}
				

			}
		});
		disarmDialog.show();
	}

}
