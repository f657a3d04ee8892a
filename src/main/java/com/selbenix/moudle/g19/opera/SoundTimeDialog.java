/*
 * Shows a dialog for reading and setting one user's stored time-length value. A button shows the
 * current value and opens a number picker that writes the chosen number back into it. Confirm
 * saves the number through DBUtil and sends it zero-padded to two digits after the password and
 * "22". The search button sends the password and "22" alone. Each send shows a progress dialog
 * that a background thread dismisses after about three seconds.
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

import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.bean.UserBean;
import com.selbenix.moudle.w1.datapick.DateTimePick;
import com.selbenix.w183.R;
import com.utils.SendMess;

public class SoundTimeDialog {

	/**
	 * Recreated on every tap of the value button; addDialogListener works on whichever instance is
	 * current.
	 */
	private DateTimePick dateTimePick = null;

	private DBUtil dbUtil;
	private UserBean userBean;
	private ProgressDialog pDialog;
	private Button soundTime;

	/**
	 * Kept so the click listener can build the picker from the same Context passed to
	 * SetSoundTimeDialog.
	 */
	private Context context1;

	public void SetSoundTimeDialog(final Context context,final String nameString) {
		final Dialog soundDialog = new Dialog(context);
		soundDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		soundDialog.setContentView(R.layout.g19_soundtime_dialout);
		dbUtil = new DBUtil(context);
		userBean = new UserBean(nameString);
		// If no row is found the bean is null, and the search and confirm handlers would
		// dereference it.
		userBean = dbUtil.selectUser(userBean);
		soundTime = (Button) soundDialog.findViewById(R.id.soundTime);
		Button sureButton = (Button) soundDialog.findViewById(R.id.soundSure);
		Button searchButton = (Button) soundDialog.findViewById(R.id.soundSearch);
		ImageButton closeButton = (ImageButton) soundDialog.findViewById(R.id.soundtime_close);
		context1 = context;
		// When the user row is found, the button starts at the stored length, or at "5" if none
		// is stored.
		if (userBean != null) {
			String storedTime = userBean.getCalltimelengthString();
			if (storedTime != null && storedTime.length() > 0) {
				soundTime.setText(storedTime);
			} else {
				soundTime.setText("5");
			}
		}
		
		closeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					soundDialog.dismiss();
					
				}
			});
		soundTime.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
				// The picker is limited to the range 0 to 20 with the label "M"; style 8 is passed
				// through as given.
				dateTimePick = new DateTimePick(context1, "", 8);
				dateTimePick.setmTitle("");
				dateTimePick.setStartNum(0);
				dateTimePick.setEndNum(20);
				dateTimePick.setNumbeLable("M");
				// The listener must be attached before show so a selection reaches the button.
				addDialogListener();
				dateTimePick.show("");
				}
			});
		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String mess = userBean.getPasswordString() + "22";
				SendMess.send(mess, userBean.getHostnumString());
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
				soundDialog.dismiss();
			}
		});
		
		sureButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The button text is the only source of the value, so confirm sends
						// whatever the picker or the initial setup last wrote there.
						String time = soundTime.getText().toString();
						UserBean timeBean = new UserBean(nameString);
						timeBean.setCalltimelengthString(time);
						dbUtil.updatesoundvolume(timeBean);
						String mess = "";
						// parseInt throws on non-numeric text. Values under 10 get a leading zero:
						// "5" becomes password + "22" + "05", while "15" stays password + "22" +
						// "15".
						if (Integer.parseInt(time) < 10) {
							mess = userBean.getPasswordString() + "22" + "0" + time;

						} else {
							mess = userBean.getPasswordString() + "22" + time;
						}
						
						SendMess.send(mess, userBean.getHostnumString());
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
						soundDialog.dismiss();
					}
				});
		soundDialog.show();

	}

	/**
	 * A chosen value replaces the button text; cancelling leaves the previous value in place.
	 */
	private void addDialogListener() {
		dateTimePick.setOnDateSetListener(new DateTimePick.OnDateSetListener() {

			@Override
			public void onDateSet(String obj) {
				soundTime.setText(obj);
			}

			@Override
			public void onDataCanceled(String obj) {

			}
		});
	}
}
