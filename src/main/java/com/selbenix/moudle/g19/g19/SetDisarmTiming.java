/*
 * Edits one numbered disarm timing slot for an alarm host. It reads the slot's saved time, weekday
 * selection and arm/disarm flag through DBUtil, lets the user change them, and then stores and
 * sends them. The launching intent must carry a "bundle" holding the slot position, user name,
 * password and host number; these pick the database row and begin every outgoing message. The day
 * flags and status are the shared state: onCreate seeds them from the stored bean, the buttons
 * toggle them, and the save listener turns them into database strings and a text message. Save,
 * delete and query each send one message through SendMess and close the screen, and save and
 * delete also broadcast action.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.bean.DisarmTimingBean;
import com.selbenix.moudle.w1.datapick.DateTimePick;
import com.selbenix.w183.R;
import com.utils.SendMess;

public class SetDisarmTiming extends Activity {
	private TextView armtiming;
	private ImageButton timingButton;
	private Button  disarmFriday ,disarmSaturday ,disarmSunday;
	private Button  disarmsettiming;
	private Button  disarmMonday ,disarmTuesday ,disarmWednesday;
	private Button  disarmThursday ;
	/**
	 * True shows the g19_arming_set background and the arming label; false shows the disarming
	 * pair. All flags start true, so a slot with no saved row opens with every day selected.
	 */
	private boolean status = true;
	private boolean monday = true;
	private boolean tuesday = true;
	private boolean wednesday = true;
	private boolean thursday = true;
	private boolean friday = true;
	private boolean saturday = true;
	private boolean sunday = true;
	private DateTimePick dateTimePick = null;
	ArrayAdapter adapter;
	DBUtil dbUtil = new DBUtil(this);
	/**
	 * Zero-based slot index from the bundle; the title and every message use position+1.
	 */
	private int position;
	private String nameString;
	private String passwordString;
	private String hostnumString;
	/**
	 * Intent action broadcast after a successful save or a delete, just before the screen closes.
	 */
	public static String action = "setdisarmtiming.action";
	Drawable leftDrawable,left_pressDrawable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_set_disarmtiming);
		Resources res   = getResources();
		
	    
	    // Unselected-day icon. Bounds are set here because setCompoundDrawables draws nothing for
	    // a drawable without bounds.
	    leftDrawable = res.getDrawable(R.drawable.g19_dischoose_weedday);
	    leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
	    
	    left_pressDrawable = res.getDrawable(R.drawable.g19_choose_weekday);
	    left_pressDrawable.setBounds(0, 0, left_pressDrawable.getMinimumWidth(), left_pressDrawable.getMinimumHeight());
		
		// 控件的初始化
		timingButton = (ImageButton) findViewById(R.id.disarmtimingSwitch);
		disarmMonday = (Button) findViewById(R.id.disarmMonday);
		disarmTuesday = (Button) findViewById(R.id.disarmTuesday);
		disarmWednesday = (Button) findViewById(R.id.disarmWednesday);
		disarmThursday = (Button) findViewById(R.id.disarmThursday);
		disarmFriday = (Button) findViewById(R.id.disarmFriday);
		disarmSaturday = (Button) findViewById(R.id.disarmSaturday);
		disarmSunday = (Button) findViewById(R.id.disarmSunday);
		TextView title=(TextView)findViewById(R.id.disarmingtimingtitle);
		armtiming = (TextView) findViewById(R.id.armtiming);
		disarmsettiming = (Button) findViewById(R.id.disarmsettiming);
		
		ImageButton addSenser = (ImageButton) findViewById(R.id.numberBack);
		Button disarmtimingSearch=(Button) findViewById(R.id.disarmtimingSearch);
		Button disarmtimingSure=(Button) findViewById(R.id.disarmtimingSure);
		ImageButton disarmtimingDel=(ImageButton) findViewById(R.id.disarmtimingDel);
		Intent intent = getIntent();
		// A missing "bundle" extra makes b null and the next line throws, so callers must always
		// supply it.
		Bundle b = intent.getBundleExtra("bundle");
		position=b.getInt("position");
		nameString=b.getString("name");
		passwordString=b.getString("password");
		hostnumString=b.getString("hostnum");
		title.setText(String.format(getResources().getString(R.string.b), position+1));
		// Looks up the row by slot index and user name. When it returns null, the flags keep their
		// true defaults and the time button keeps its layout text.
		DisarmTimingBean bean=dbUtil.selectdisarmTiming(position, nameString);
		if(bean!=null){
			disarmsettiming.setText(bean.getDisarmTimingString());
			// Each stored day value is tested against "0" and "1" separately. Any other value
			// leaves that day's flag true and its layout drawable unchanged, and a null value
			// would throw on equals.
			if(bean.getMonBoolean().equals("0"))
			{
				disarmMonday.setCompoundDrawables(leftDrawable, null, null, null);
				monday =false;
			}
			if(bean.getMonBoolean().equals("1"))
			{
				disarmMonday.setCompoundDrawables(left_pressDrawable, null, null, null);
				monday = true;
			}
			if(bean.getTueBoolean().equals("0"))
			{
				disarmTuesday.setCompoundDrawables(leftDrawable, null, null, null);
				tuesday=false;
			}
			if(bean.getTueBoolean().equals("1"))
			{
				disarmTuesday.setCompoundDrawables(left_pressDrawable, null, null, null);
				tuesday=true;
			}
			if(bean.getThursBoolean().equals("0"))
			{
				disarmThursday.setCompoundDrawables(leftDrawable, null, null, null);
				thursday=false;
			}
			if(bean.getThursBoolean().equals("1"))
			{
				disarmThursday.setCompoundDrawables(left_pressDrawable, null, null, null);
				thursday=true;
			}
			if(bean.getWedBoolean().equals("0"))
			{
				disarmWednesday.setCompoundDrawables(leftDrawable, null, null, null);
				wednesday=false;
			}
			if(bean.getWedBoolean().equals("1"))
			{
				disarmWednesday.setCompoundDrawables(left_pressDrawable, null, null, null);
				wednesday=true;
			}
			
			if(bean.getFriBoolean().equals("0"))
			{
				disarmFriday.setCompoundDrawables(leftDrawable, null, null, null);
				friday=false;
			}
			if(bean.getFriBoolean().equals("1"))
			{
				disarmFriday.setCompoundDrawables(left_pressDrawable, null, null, null);
				friday=true;
			}
			if(bean.getSaturBoolean().equals("0"))
			{
				disarmSaturday.setCompoundDrawables(leftDrawable, null, null, null);
				saturday=false;
			}
			if(bean.getSaturBoolean().equals("1"))
			{
				disarmSaturday.setCompoundDrawables(left_pressDrawable, null, null, null);
				saturday=true;
			}
			if(bean.getSunBoolean().equals("0"))
			{
				disarmSunday.setCompoundDrawables(leftDrawable, null, null, null);
				sunday=false;
			}
			if(bean.getSunBoolean().equals("1"))
			{
				disarmSunday.setCompoundDrawables(left_pressDrawable, null, null, null);
				sunday=true;
			}
			
			// Same two-way test for the arm/disarm flag; an unrecognised value keeps status true
			// and the layout background.
			if(bean.getIsDisarmingBoolean().equals("0")){
				timingButton.setBackgroundResource(R.drawable.g19_disarming_set);
				armtiming.setText(getResources().getString(R.string.disarming));
				status = false;
			}	
			if(bean.getIsDisarmingBoolean().equals("1")){
				timingButton.setBackgroundResource(R.drawable.g19_arming_set);
				armtiming.setText(getResources().getString(R.string.arming));
				status = true;
			}	
		}
	
		//保存定时设置并发送到主机
		disarmtimingSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String monStatusString ="";
				String monDayString ="";
				String tueStatusString ="";
				String tueDayString ="";
				String wedStatusString ="";
				String wedDayString ="";
				String thuStatusString ="";
				String thuDayString ="";
				String friStatusString ="";
				String friDayString ="";
				String saturStatusString ="";
				String saturDayString ="";
				String sunStatusString ="";
				String sunDayString ="";
				
				// Each day yields a stored status ("1" or "0") and a message digit, 1 for Monday
				// through 7 for Sunday, which is appended only when the day is selected. With
				// Monday and Wednesday selected, the digits concatenate to "13"; with no day
				// selected they add nothing.
				if(monday)
				{
					monStatusString ="1";
					monDayString ="1";
				}else{
					monStatusString ="0";
					monDayString ="";
				}
				if(tuesday)
				{
					tueStatusString ="1";
					tueDayString ="2";
				}else{
					tueStatusString ="0";
					tueDayString ="";
				}
				if(wednesday)
				{
					wedStatusString ="1";
					wedDayString ="3";
				}else{
					wedStatusString ="0";
					wedDayString ="";
				}
				if(thursday)
				{
					thuStatusString ="1";
					thuDayString ="4";
				}else{
					thuStatusString ="0";
					thuDayString ="";
				}
				if(friday)
				{
					friStatusString ="1";
					friDayString ="5";
				}else{
					friStatusString ="0";
					friDayString ="";
				}
				if(saturday)
				{
					saturStatusString ="1";
					saturDayString ="6";
				}else{
					saturStatusString ="0";
					saturDayString ="";
				}
				if(sunday)
				{
					sunStatusString ="1";
					sunDayString ="7";
				}else{
					sunStatusString ="0";
					sunDayString ="";
				}
				
				
				// simpleA is "1" when status is true and "0" otherwise; it is stored and also
				// placed in the message.
				String simpleA = status ? "1" : "0";
				simpleA=!status?"0":simpleA;
				
				// The picked time is stored with its colons, but the message carries time2 with
				// them removed, e.g. "08:30" becomes "0830".
				String time = disarmsettiming.getText().toString();
				// num is appended in decimal without padding, so position 9 adds "10" and the
				// message grows by one character.
				int num=position+1;
				String time2 =time.replaceAll(":", "");
				// An empty time blocks the save; nothing is stored or sent, and the screen stays
				// open with a toast.
				if (!time.equals("")) {
					dbUtil.updatedisarmTiming (position,nameString, time,monStatusString,tueStatusString,
							wedStatusString,
					        thuStatusString,
					        friStatusString,
					        saturStatusString,
					        sunStatusString ,simpleA);
					// Message is password, "180", slot, status, time, then the selected day
					// digits. With password P, position 0, status true, "08:30" and Monday plus
					// Wednesday, this gives "P" + "180" + "1" + "1" + "0830" + "13".
					SendMess.send(passwordString+ "180"+num+simpleA+ time2+monDayString+tueDayString+wedDayString+thuDayString+friDayString+saturDayString+ sunDayString, hostnumString);
					Intent intent = new Intent(action);
					sendBroadcast(intent);
					finish();
				} else {
					Toast.makeText(SetDisarmTiming.this, getResources().getString(R.string.input_exit_null), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//查询定时设置
		disarmtimingSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int num=position+1;
                // Sends password + "190" + slot number and closes at once; nothing here waits for
                // or reads a reply.
                SendMess.send(passwordString+ "190"+num, hostnumString);
				finish();
			}
		});
		disarmtimingDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the stored row, then sends password + "180" + slot number with no
				// status, time or days appended.
				dbUtil.deletedisarmingtime( position,nameString);
				int num=position+1;
				SendMess.send(passwordString+ "180"+num, hostnumString);
				Intent intent = new Intent(action);
				sendBroadcast(intent);
				finish();
			}
		});
		// imagebutton的监听器
		timingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips status together with its background and label, so what is shown always
				// matches the value the save sends.
				if (status) {
					timingButton.setBackgroundResource(R.drawable.g19_disarming_set);
					
					armtiming.setText(getResources().getString(R.string.disarming));
					status = false;
				} else {
					timingButton.setBackgroundResource(R.drawable.g19_arming_set);
					armtiming.setText(getResources().getString(R.string.arming));
					status = true;
				}
			}
		});

		disarmsettiming.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the picker with an empty initial time; the chosen value arrives through
				// addDialogListener.
				setDateTime("", 6);
			}
		});
		
		disarmMonday.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every day button uses this toggle: the icon and the flag change together, and
				// only the flag is read when saving.
				if(monday)
				{
					disarmMonday.setCompoundDrawables(leftDrawable, null, null, null);
					monday=false;
				}else{
					disarmMonday.setCompoundDrawables(left_pressDrawable, null, null, null);
					monday=true;
				}
				
			}
		});
		
		disarmTuesday.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(tuesday)
				{
					disarmTuesday.setCompoundDrawables(leftDrawable, null, null, null);
					tuesday=false;
				}else{
					disarmTuesday.setCompoundDrawables(left_pressDrawable, null, null, null);
					tuesday=true;
				}
				
			}
		});
		
		disarmWednesday.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(wednesday)
				{
					disarmWednesday.setCompoundDrawables(leftDrawable, null, null, null);
					wednesday=false;
				}else{
					disarmWednesday.setCompoundDrawables(left_pressDrawable, null, null, null);
					wednesday=true;
				}
				
			}
		});
		
		disarmThursday.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(thursday)
				{
					disarmThursday.setCompoundDrawables(leftDrawable, null, null, null);
					thursday=false;
				}else{
					disarmThursday.setCompoundDrawables(left_pressDrawable, null, null, null);
					thursday=true;
				}
				
			}
		});
		
		disarmFriday.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(friday)
				{
					disarmFriday.setCompoundDrawables(leftDrawable, null, null, null);
					friday=false;
				}else{
					disarmFriday.setCompoundDrawables(left_pressDrawable, null, null, null);
					friday=true;
				}
				
			}
		});
		disarmSaturday.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(saturday)
				{
					disarmSaturday.setCompoundDrawables(leftDrawable, null, null, null);
					saturday=false;
				}else{
					disarmSaturday.setCompoundDrawables(left_pressDrawable, null, null, null);
					saturday=true;
				}
				
			}
		});
		disarmSunday.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(sunday)
				{
					disarmSunday.setCompoundDrawables(leftDrawable, null, null, null);
					sunday=false;
				}else{
					disarmSunday.setCompoundDrawables(left_pressDrawable, null, null, null);
					sunday=true;
				}
				
			}
		});
		
		addSenser.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Closes without saving, so toggles and a picked time are discarded.
				 SetDisarmTiming.this.finish();
			}
		});
		
	}
	private void setDateTime(String timeString, int i) {
		// A new picker is built on every click, passing the time string and i through unchanged;
		// addDialogListener must run before show so the result reaches this screen.
		dateTimePick = new DateTimePick(this, timeString, i);
		dateTimePick.setmTitle("");
		addDialogListener();
		dateTimePick.show(timeString);
	}

	private void addDialogListener() {

		// onDateSet writes the picked string straight into the time button, where the save reads
		// it. Cancelling does nothing, so the earlier time stays.
		dateTimePick.setOnDateSetListener(new DateTimePick.OnDateSetListener() {
			@Override
			public void onDateSet(String dateTime) {
				disarmsettiming.setText(dateTime);
			}

			@Override
			public void onDataCanceled(String dateTime) {

			}
		});
	}
}
