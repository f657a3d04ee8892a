/*
 * Shows a dialog for setting one user's system date and time. It starts from the phone's current
 * clock, formatted as MM/dd/yyyy and HH:mm:ss. Tapping either field opens a picker whose result
 * goes through a Handler back into the matching button, and the action field records which button
 * opened it. Confirm stores the date as yyyy-MM-dd plus the time through DBUtil, then sends the
 * password, "20" and the digits with the separators removed. Search sends the password and "20"
 * alone, and each send shows a progress dialog that a background thread dismisses after about
 * three seconds.
 */
package com.selbenix.moudle.g19.opera;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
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

import java.util.Calendar;

public class SystemTimeDialog {

	private DateTimePick dateTimePick;
	private DBUtil dbUtil;
	private UserBean userBean;
	private Button sysdate;
	private Button systime;
	private Context _context;
	private ProgressDialog pDialog;
	private Activity ac;
	/**
	 * Handler message codes: EDIT_BUFANG writes to the date button and EDIT_CHEFANG to the time
	 * button.
	 */
	private static final int EDIT_BUFANG = 1;
	private static final int EDIT_CHEFANG = 2;
	/**
	 * Set to "ymd" or "hms" just before a picker opens, so the shared listener knows which button
	 * receives the result.
	 */
	private String action = "";
	private int endNum = 0;
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs this object, and
	 * handleMessage updates the buttons on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EDIT_BUFANG:
				sysdate.setText(msg.obj + "");
				break;
			case EDIT_CHEFANG:
				systime.setText(msg.obj + "");
				break;
			}
		}
	};

	public void setSysTimeDialog(final Context context, final String nameString, final Activity ac) {
		dbUtil = new DBUtil(context);
		final Dialog systemDialog = new Dialog(context);
		systemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		systemDialog.setContentView(R.layout.g19_systime_dialout);
		_context = context;
		this.ac = ac;
		sysdate = (Button) systemDialog.findViewById(R.id.sysdate);
		systime = (Button) systemDialog.findViewById(R.id.systime);
		Button sureButton = (Button) systemDialog.findViewById(R.id.systimeSure);
		Button searchButton = (Button) systemDialog.findViewById(R.id.systimeSearch);
		ImageButton closeButton = (ImageButton) systemDialog.findViewById(R.id.systime_close);
		userBean = new UserBean(nameString);
		userBean = dbUtil.selectUser(userBean);
		// Calendar.MONTH is zero-based, hence the +1 below. Each part under 10 gets a leading
		// zero, so month index 2 becomes "03".
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);

		String month1 = (month + 1) + "";
		String day1 = day + "";
		String hour1 = hour + "";
		String minute1 = minute + "";
		String second1 = second + "";
		if ((month + 1) < 10) {
			month1 = "0" + month1;
		}
		if (day < 10) {
			day1 = "0" + day1;
		}
		if (hour < 10) {
			hour1 = "0" + hour1;
		}
		if (minute < 10) {
			minute1 = "0" + minute1;
		}
		if (second < 10) {
			second1 = "0" + second1;
		}

		sysdate.setText(month1 + "/" + day1 + "/" + year);
		systime.setText(hour1 + ":" + minute1 + ":" + second1);

		systemDialog.show();

		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				systemDialog.dismiss();
			}
		});
		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String mess = userBean.getPasswordString() + "20";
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
				systemDialog.dismiss();
			}
		});

		sureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String date = sysdate.getText().toString();
				String time = systime.getText().toString();
				// The date text is split on "/", so it must stay in three-part MM/dd/yyyy form;
				// the parts are reordered to yyyy-MM-dd for storage.
				String[] date1 = date.split("/");
				String systimeDateString = date1[2] + "-" + date1[0] + "-" + date1[1];
				UserBean systimeBean = new UserBean(nameString);
				systimeBean.setDateString(systimeDateString);
				systimeBean.setTimeString(time);
				dbUtil.updateSystime(systimeBean);
				// Separators are stripped only after saving. yyyy-MM-dd becomes yyyyMMdd and
				// "09:05:30" becomes "090530", giving password + "20" + yyyyMMdd + "090530".
				systimeDateString = systimeDateString.replaceAll("-", "");
				time = time.replaceAll(":", "");
				String mess = userBean.getPasswordString() + "20" + systimeDateString + time;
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
				systemDialog.dismiss();
			}
		});

		systime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The action must be set before the picker opens, because onDateSet reads it when
				// the selection arrives.
				action = "hms";
				setDateTime("", 7, endNum);
			}
		});

		sysdate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				action = "ymd";
				setDateTime("", 3, endNum);
			}
		});

	}

	private void setDateTime(String date, int style, int endnum) {
		String initDateTime = date;
		// A new picker is built on each tap, with an empty initial value.
		dateTimePick = new DateTimePick(_context, initDateTime, style);
		addDialogListener();
		dateTimePick.show(initDateTime);
	}

	private void addDialogListener() {
		dateTimePick.setOnDateSetListener(new DateTimePick.OnDateSetListener() {

			@Override
			public void onDateSet(String obj) {
				Message msg = new Message();
				if ("ymd".equals(action)) {
					msg.what = EDIT_BUFANG;
					// The picker's date is expected as three dash-separated parts, year first, and
					// is reordered to the MM/dd/yyyy shape that the confirm handler splits again.
					String[] date1 = obj.split("-");
					obj = date1[1] + "/" + date1[2] + "/" + date1[0];
				} else if ("hms".equals(action)) {
					msg.what = EDIT_CHEFANG;
				}
				msg.obj = obj;
				// Posting through the handler applies the text on the handler's thread rather than
				// inside the picker callback.
				handler.sendMessage(msg);
			}

			@Override
			public void onDataCanceled(String obj) {

			}
		});
	}
}
