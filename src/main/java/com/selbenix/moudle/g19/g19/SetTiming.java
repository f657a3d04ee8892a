/*
 * Edits one numbered timer entry for a named device. It loads any saved row from DBUtil into the
 * socket, time, weekday and on/off controls, and lets the user change them. Confirm writes the row
 * back and sends a command string through SendMess to hostnumString; query and delete send shorter
 * commands. The weekday flags, the status flag and the selector i are shared between the click
 * listeners and the picker callback. Every path that saves, deletes or queries calls finish();
 * save and delete also broadcast the action intent first.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.bean.TimingBean;
import com.selbenix.moudle.w1.datapick.DateTimePick;
import com.selbenix.w183.R;
import com.utils.SendMess;

public class SetTiming extends Activity {

	private ImageButton timingButton;
	private Button settiming;
	private Button Monday;
	private Button Tuesday;
	private Button Thursday;
	private Button Friday;
	private Button Saturday;
	private Button Sunday;
	private Button Wednesday;
	private String passwordString;
	private String nameString;
	private String hostnumString;
	/**
	 * Tells the picker callback which button gets the picked value: 0 means socketSpinner and 1
	 * means settiming. Each listener sets it just before it opens the picker.
	 */
	private int i = 0;
	/**
	 * Zero-based timer index read from the intent; the title and every outgoing command use
	 * position + 1.
	 */
	private int position;
	/**
	 * Upper bound for the socket-number picker, which starts at 1, so it offers 1..20.
	 */
	private int fangquNums = 20;
	private Button socketSpinner;
	private DateTimePick dateTimePick = null;
	DBUtil dbUtil = new DBUtil(SetTiming.this);
	/**
	 * True means the timer switches the socket open; the confirm listener sends it as "1" or "0".
	 */
	private boolean status = true;
	/**
	 * All seven day flags start true, so a timer with no saved row begins with every day selected
	 * and sends all seven digits.
	 */
	private boolean monday =true;
	private boolean tuesday =true;
	private boolean wednesday =true;
	private boolean thursday =true;
	private boolean friday =true;
	private boolean saturday =true;
	private boolean sunday =true;
	Drawable leftDrawable;
	Drawable left_pressDrawable;
	private TextView switchtitleTextView;
	ArrayAdapter adapter;
	/**
	 * Intent action broadcast after a save or delete, just before this screen finishes.
	 */
	public static String action = "settiming.action";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_set_timing);
		Resources res = getResources();
		// setCompoundDrawables draws a drawable at the bounds it already has, so each drawable
		// gets its intrinsic size here before any button uses it.
		leftDrawable = res.getDrawable(R.drawable.g19_dischoose_weedday);// 未选中时的背景
		leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(),
				leftDrawable.getMinimumHeight());
		left_pressDrawable = res.getDrawable(R.drawable.g19_choose_weekday);// 选中时的背景
		left_pressDrawable.setBounds(0, 0, left_pressDrawable.getMinimumWidth(),
				left_pressDrawable.getMinimumHeight());
		Intent intent = getIntent();
		// The caller must supply this bundle; getBundleExtra returns null without it, and the
		// getInt call below would then throw.
		Bundle bundle = intent.getBundleExtra("bundle");
		position = bundle.getInt("position");
		nameString = bundle.getString("name");
		passwordString = bundle.getString("password");
		hostnumString = bundle.getString("hostnum");
		// One-based timer number filled into the title's format string; position 0 shows as 1.
		final int numb = position+1;
		ImageButton delTimingButton = (ImageButton) findViewById(R.id.timingDel);
		timingButton = (ImageButton) findViewById(R.id.myswitch);
		ImageButton backButton = (ImageButton) findViewById(R.id.numberBack);
		Button timingSure = (Button) findViewById(R.id.timingSure);
		Button timingSearch = (Button) findViewById(R.id.timingSearch);
		settiming = (Button) findViewById(R.id.settiming);
		Monday = (Button) findViewById(R.id.Monday);
		Tuesday = (Button) findViewById(R.id.Tuesday);
		Thursday = (Button) findViewById(R.id.Thursday);
		Friday = (Button) findViewById(R.id.Friday);
		Saturday = (Button) findViewById(R.id.Saturday);
		Sunday = (Button) findViewById(R.id.Sunday);
		Wednesday = (Button) findViewById(R.id.Wednesday);
		TextView settimingtitle = (TextView) findViewById(R.id.settimingtitle);
		switchtitleTextView = (TextView) findViewById(R.id.switchtitle);
		settimingtitle.setText(String.format(
				getResources().getString(R.string.k), numb));

		socketSpinner = (Button) findViewById(R.id.socketSpinner);

		// When no row is found, the defaults stay as they are: all days selected, status open, and
		// the button texts from the layout.
		TimingBean timingBean = dbUtil.selectTiming(position,
				nameString);
		if (timingBean != null) {
			socketSpinner.setText(timingBean
					.getSocketNumString());
			settiming.setText(timingBean.getTimeString());
			// Saved flags are "0" or "1". Any other value matches neither branch, so the default
			// true flag and the layout's drawable stay.
			if (timingBean.getMonBoolean().equals("0")) {
				Monday.setCompoundDrawables(leftDrawable, null, null, null);
				monday = false;
			}
			if (timingBean.getMonBoolean().equals("1")) {
				Monday.setCompoundDrawables(left_pressDrawable, null, null, null);
				monday = true;
			}
			if (timingBean.getTueBoolean().equals("0")) {
				Tuesday.setCompoundDrawables(leftDrawable, null, null, null);
				tuesday = false;
			}
			if (timingBean.getTueBoolean().equals("1")) {
				Tuesday.setCompoundDrawables(left_pressDrawable, null, null, null);
				tuesday = true;
			}
			if (timingBean.getWedBoolean().equals("0")) {
				Wednesday.setCompoundDrawables(leftDrawable, null, null, null);
				wednesday = false;
			}
			if (timingBean.getWedBoolean().equals("1")) {
				Wednesday.setCompoundDrawables(left_pressDrawable, null, null, null);
				wednesday = true;
			}
			if (timingBean.getThursBoolean().equals("0")) {
				Thursday.setCompoundDrawables(leftDrawable, null, null, null);
				thursday = false;
			}
			if (timingBean.getThursBoolean().equals("1")) {
				Thursday.setCompoundDrawables(left_pressDrawable, null, null, null);
				thursday = true;
			}
			if (timingBean.getFriBoolean().equals("0")) {
				Friday.setCompoundDrawables(leftDrawable, null, null, null);
				friday = false;
			}
			if (timingBean.getFriBoolean().equals("1")) {
				Friday.setCompoundDrawables(left_pressDrawable, null, null, null);
				friday = true;
			}
			if (timingBean.getSaturBoolean().equals("0")) {
				Saturday.setCompoundDrawables(leftDrawable, null, null, null);
				saturday = false;
			}
			if (timingBean.getSaturBoolean().equals("1")) {
				Saturday.setCompoundDrawables(left_pressDrawable, null, null, null);
				saturday = true;
			}
			if (timingBean.getSunBoolean().equals("0")) {
				Sunday.setCompoundDrawables(leftDrawable, null, null, null);
				sunday = false;
			}
			if (timingBean.getSunBoolean().equals("1")) {
				Sunday.setCompoundDrawables(left_pressDrawable, null, null, null);
				sunday = true;
			}
			// Restores the switch picture, its caption and status in one step, so all three agree
			// before the first toggle.
			if (timingBean.getIsOpenBoolean().equals("0")) {
				timingButton.setBackgroundResource(R.drawable.g19_socket_close_press);
				switchtitleTextView.setText(getResources().getString(R.string.cut));
				status = false;
			}
			if (timingBean.getIsOpenBoolean().equals("1")) {
				timingButton.setBackgroundResource(R.drawable.g19_socket_open);
				switchtitleTextView.setText(getResources().getString(R.string.shut));
				status = true;
			}
		}
		timingSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each day yields two strings: the OrNot value "0"/"1" goes to the database, and
				// the day digit 1..7 (or "") goes into the command. Example: Monday and Friday
				// selected gives day digits "15".
				String mondayString = "";
				String tuesdayString = "";
				String wednesdayString = "";
				String thursdayString = "";
				String fridayString = "";
				String saturdayString = "";
				String sundayString = "";
				String monOrNotString = "";
				String tueOrNotString = "";
				String wedOrNotString = "";
				String thursOrNotString = "";
				String friOrNotString = "";
				String saturOrNotString = "";
				String sunOrNotString = "";
				if (monday) {
					monOrNotString = "1";
					mondayString = "1";
				}
				if (!monday) {
					monOrNotString = "0";
					mondayString = "";
				}
				if (tuesday) {
					tueOrNotString = "1";
					tuesdayString = "2";
				}
				if (!tuesday) {
					tueOrNotString = "0";
					tuesdayString = "";
				}
				if (wednesday) {
					wedOrNotString = "1";
					wednesdayString = "3";
				}
				if (!wednesday) {
					wedOrNotString = "0";
					wednesdayString = "";
				}
				if (thursday) {
					thursOrNotString = "1";
					thursdayString = "4";
				}
				if (!thursday) {
					thursOrNotString = "0";
					thursdayString = "";
				}
				if (friday) {
					friOrNotString = "1";
					fridayString = "5";
				}
				if (!friday) {
					friOrNotString = "0";
					fridayString = "";
				}
				if (saturday) {
					saturOrNotString = "1";
					saturdayString = "6";
				}
				if (!saturday) {
					saturOrNotString = "0";
					saturdayString = "";
				}
				if (sunday) {
					sunOrNotString = "1";
					sundayString = "7";
				}
				if (!sunday) {
					sunOrNotString = "0";
					sundayString = "";
				}
				// The command and the database both store the switch state as "1" for open and "0"
				// otherwise.
				String startOrEndString = "1";
				if (!status) {
					startOrEndString = "0";
				}
				if (!status) {
					startOrEndString = "0";
				}
				String timString = settiming.getText().toString();
				String socketNumeString = socketSpinner.getText().toString();
				// The row is written before the inputs are checked, so it is stored even when a
				// toast below rejects an empty field.
				dbUtil.updateTiming(position, nameString,
						socketNumeString, timString, monOrNotString,
						tueOrNotString, wedOrNotString, thursOrNotString,
						friOrNotString, saturOrNotString, sunOrNotString,
						startOrEndString);
				// Strips colons from the picked time, e.g. "08:30" becomes "0830".
				String sening = timString.replaceAll(":", "");
				if (!socketNumeString.equals("") && socketNumeString != null) {
					if (timString.equals("") || timString == null) {
						Toast.makeText(SetTiming.this, getResources()
								.getString(R.string.input_exit_null),
								Toast.LENGTH_SHORT).show();
					}
					if (!timString.equals("") && timString != null) {
						// The socket text comes from the numeric picker (1..20) or the saved row;
						// text that is not a number makes parseInt throw.
						int socketNum = Integer.parseInt(socketNumeString);
						int numswitchb = position + 1;
						String numswitchString = "";
						// Pads to two digits: position 4 gives 5, which becomes "05", and position
						// 11 gives "12". Between them the two tests cover every int, so exactly
						// one branch runs.
						if (numswitchb > 9) {
							numswitchString += numswitchb;
						}
						if (numswitchb < 10) {
							numswitchString = "0" + numswitchb;
						}
						String socketNums = "";
						if (socketNum > 9) {
							socketNums += socketNum;
						}
						if (socketNum < 10) {
							socketNums = "0" + socketNum;
						}
						// Layout: password, "15", two-digit timer, two-digit socket, switch flag,
						// time without colons, then the selected day digits. Example: password P,
						// timer 5, socket 3, open, 08:30, Monday and Friday gives
						// "P1505031083015".
						SendMess.send(passwordString + "15" + numswitchString
								+ socketNums + startOrEndString + sening
								+ mondayString + tuesdayString + wednesdayString
								+ thursdayString + fridayString + saturdayString
								+ sundayString, hostnumString);
						// The broadcast and finish run only after a command was sent; the
						// empty-input paths keep the screen open.
						Intent intent = new Intent(action);
						sendBroadcast(intent);
						finish();
					}
				} else {
					Toast.makeText(SetTiming.this, getResources()
							.getString(R.string.input_exit_null),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		timingSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Query command: password, "16", then the timer number padded to two digits, e.g.
				// timer 7 sends password + "1607".
				final int numb = position+1;
				if (numb > 9) {
					SendMess
							.send(passwordString + "16" + numb, hostnumString);
				}
				if (numb < 10) {
					SendMess.send(passwordString + "160" + numb,
							hostnumString);
				}
				finish();
			}
		});

		socketSpinner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				i = 0;
				// Mode 8 makes the picker numeric over 1..fangquNums, and i = 0 routes the result
				// to socketSpinner.
				setDateTime("", 8, fangquNums);
				// 设置最大最小插座数
			}
		});
		// Flips status and keeps the background and caption matched to it; the value only leaves
		// this screen on confirm.
		timingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status) {
					timingButton
							.setBackgroundResource(R.drawable.g19_socket_close_press);
					switchtitleTextView.setText(getResources().getString(R.string.cut));
					status = false;
				} else {
					timingButton.setBackgroundResource(R.drawable.g19_socket_open);
					switchtitleTextView.setText(getResources().getString(R.string.shut));
					status = true;
				}
			}
		});
		settiming.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				i = 1;
				// Mode 6 picks the time; setDateTime uses fangquNums only in mode 8, so here it
				// has no effect.
				setDateTime("", 6, fangquNums);
			}
		});
		delTimingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the local row, then sends password, "15" and the two-digit timer number
				// with nothing after it, the same prefix as the save command.
				dbUtil.deletetiming(position, nameString);
				int i1 = position + 1;
				if (i1 < 10) {
					SendMess.send(passwordString + "150" + i1,
							hostnumString);
				}
				if (i1 > 9) {
					String numbString = "" + i1;
					SendMess.send(passwordString + "15" + numbString,
							hostnumString);
				}
				Intent intent = new Intent(action);
				sendBroadcast(intent);
				finish();
				// finish() only schedules the close, so this toast still shows after the screen
				// starts to leave.
				Toast.makeText(SetTiming.this,
						getResources().getString(R.string.delete_succ),
						Toast.LENGTH_SHORT).show();
			}
		});
		// Each day button flips its own flag and picture; the flags are read again only when
		// confirm is pressed.
		Monday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (monday) {
					Monday.setCompoundDrawables(leftDrawable, null, null, null);
					monday = false;
				}else {
					Monday.setCompoundDrawables(left_pressDrawable, null, null, null);
					monday = true;
				}
			}
		});
		Tuesday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tuesday) {
					Tuesday.setCompoundDrawables(leftDrawable, null, null, null);
					tuesday = false;
				}else {
					Tuesday.setCompoundDrawables(left_pressDrawable, null, null, null);
					tuesday = true;
				}
			}
		});
		Wednesday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wednesday) {
					Wednesday.setCompoundDrawables(leftDrawable, null, null, null);
					wednesday = false;
				}else {
					Wednesday.setCompoundDrawables(left_pressDrawable, null, null, null);
					wednesday = true;
				}
			}
		});
		Thursday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (thursday) {
					Thursday.setCompoundDrawables(leftDrawable, null, null, null);
					thursday = false;
				}else {
					Thursday.setCompoundDrawables(left_pressDrawable, null, null, null);
					thursday = true;
				}
			}
		});
		Friday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (friday) {
					Friday.setCompoundDrawables(leftDrawable, null, null, null);
					friday = false;
				}else {
					Friday.setCompoundDrawables(left_pressDrawable, null, null, null);
					friday = true;
				}
			}
		});
		Saturday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (saturday) {
					Saturday.setCompoundDrawables(leftDrawable, null, null, null);
					saturday = false;
				}else {
					Saturday.setCompoundDrawables(left_pressDrawable, null, null, null);
					saturday = true;
				}
			}
		});
		Sunday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sunday) {
					Sunday.setCompoundDrawables(leftDrawable, null, null, null);
					sunday = false;
				}else {
					Sunday.setCompoundDrawables(left_pressDrawable, null, null, null);
					sunday = true;
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Builds a new picker on each call and attaches the callback again, so the most recent i
	 * decides where the result goes. Both callers pass an empty time.
	 */
	private void setDateTime(String time, int mode, int endNum) {
		dateTimePick = new DateTimePick(SetTiming.this, time, mode);
		dateTimePick.setmTitle("");
		addDialogListener();

		// Only the numeric mode gets a range and label; other modes use the picker's own defaults.
		if (mode == 8) {
			dateTimePick.setEndNum(endNum);
			dateTimePick.setStartNum(1);
			dateTimePick.setNumbeLable(getResources().getString(R.string.number));
		}

		dateTimePick.show(time);

	}

	private void addDialogListener() {
		dateTimePick
				.setOnDateSetListener(new DateTimePick.OnDateSetListener() {

					@Override
					public void onDateSet(String dateString) {
						// A value of i other than 0 or 1 drops the picked value; canceling leaves
						// both button texts unchanged.
						if (i == 0) {
							socketSpinner.setText(dateString);
						} else if (i == 1) {
							settiming.setText(dateString);

						}
					}

					@Override
					public void onDataCanceled(String dateString) {

					}

				});
	}

}
