/*
 * Shows a dialog for setting the device clock. setSysTimeDialog fills two buttons with the phone's
 * current date and time, and each button can be edited in a DateTimePick. The search button sends
 * the shown value to the device's "RTC" data point. A finished pick reaches onDateSet, which uses
 * the action field to tag a Message, and the handler puts the text into the matching button. The
 * buttons are static, so all instances share them.
 */
package com.selbenix.moudle.w1.activity.device;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.datapick.DateTimePick;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.LogUtils;
import com.xtremeprog.xpgconnect.XPGWifiBinary;

import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;

public class SystemTimeDialog extends BaseActivity{

	/**
	 * Message code the handler uses to update the date button.
	 */
	private static final int EDIT_BUFANG = 1;
	/**
	 * Message code the handler uses to update the time button.
	 */
	private static final int EDIT_CHEFANG = 2;
	private DateTimePick dateTimePick;
	private Context _context;
	/**
	 * "ymd" or "hms", set by the button that opened the picker and read in onDateSet to pick the
	 * message code.
	 */
	private String action = "";
	/**
	 * Upper bound passed to setDateTime; nothing in this class changes it from 0.
	 */
	private int endNum = 0;
	/**
	 * Static, so a later call to setSysTimeDialog replaces the buttons that the handler updates.
	 */
	private static Button sysdate;
	private static  Button systime;
	private static Button systimeSearch;
	private static Button systimeSure;
	
	@SuppressWarnings("deprecation")
	public void setSysTimeDialog(final GizWifiDevice mXpgWifiDevice, Context context) {
		final Dialog d = new Dialog(context,R.style.noBackgroundDialog);
		d.setContentView(R.layout.systime_dialout);
		_context = context;
		sysdate = (Button) d.findViewById(R.id.sysdate);
		systime = (Button) d.findViewById(R.id.systime);
		systimeSure = (Button) d.findViewById(R.id.systimeSure);
		systimeSearch = (Button) d.findViewById(R.id.systimeSearch);
		Calendar c = Calendar.getInstance();  
	    int year = c.get(Calendar.YEAR);  
	    int mothy = c.get(Calendar.MONTH);  
	    int date = c.get(Calendar.DATE);  
	    int hours = c.get(Calendar.HOUR_OF_DAY);  
	    int minuts = c.get(Calendar.MINUTE);  
	    int second = c.get(Calendar.SECOND);  
	    // Calendar.MONTH counts from 0, hence the +1. Each field below 10 then gets a leading zero
	    // so the texts have fixed width.
	    String mothys = String.valueOf(mothy+1);
	    String dates = String.valueOf(date);
	    String hourss = String.valueOf(hours);
	    String minutss = String.valueOf(minuts);
	    String seconds = String.valueOf(second);
	    if ((mothy+1)<10) {
	    	mothys = "0"+mothys;
		}
	    if (date<10) {
	    	dates = "0"+dates;
		}
	    if (hours<10) {
	    	hourss = "0"+hourss;
		}
	    if (minuts<10) {
	    	minutss = "0"+minutss;
		}
	    if (second<10) {
	    	seconds = "0"+seconds;
		}
	    sysdate.setText(year+"-"+mothys+"-"+dates);
	    systime.setText(hourss+":"+minutss+":"+seconds);
		d.show();
		systimeSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String datestr = sysdate.getText().toString();
				String timestr = systime.getText().toString();
				
				// Dropping the separators and the first two year digits turns yyyy-MM-dd into
				// yyMMdd. Together with HHmmss this gives 12 digits, which HexString2Bytes reads
				// as a hex string.
				String datestring = datestr.replaceAll("-", "").substring(2); 
				String timestring = timestr.replaceAll(":", "");
				String Str = XPGWifiBinary.encode(ByteUtils.HexString2Bytes(datestring+timestring));
				ConcurrentHashMap<String, Object> hashMap = new ConcurrentHashMap<String, Object>();
            	hashMap.put("RTC", Str);
            	// Written directly on the device object with sn 1, not through mCenter.
            	mXpgWifiDevice.write(hashMap, 1);
            	d.dismiss();
			}
		});
		
		systimeSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses without sending.
				d.dismiss();
			}
		});
		
		systime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				action = "hms";								   
				// 7: hour/minute picker mode
				setDateTime("", 7, endNum);
				
			}
		});
		
		sysdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				action = "ymd";								   
				// 3: year/month/day picker mode
				setDateTime("", 3, endNum);
				
			}
		});
	}

	private void setDateTime(String dateTime, int mode, int num) {
		dateTimePick = new DateTimePick(_context, dateTime, mode);
		// The listener must be attached after construction because each call creates a new picker.
		addDialogListener();
		// Only mode 8 gets a number range of 0..num and the seconds label; modes 3 and 7, used
		// here, skip this step.
		if (mode == 8){
			dateTimePick.setEndNum(num);
			dateTimePick.setStartNum(0);
			dateTimePick.setNumbeLable(_context.getResources().getString(R.string.second));
		}
		dateTimePick.show(dateTime);
	}
	
	private void addDialogListener(){
		dateTimePick.setOnDateSetListener(new DateTimePick.OnDateSetListener() {
			
			@Override
			public void onDateSet(String number) {
                LogUtils.d("Result", "number:" + number);
                int l =String.valueOf(endNum).length();	
                Message m = new Message();
                
                // If action is neither value, what stays 0 and the handler's default case ignores
                // the message.
                if("ymd".equals(action))
                m.what = EDIT_BUFANG;
                else if("hms".equals(action))
                m.what = EDIT_CHEFANG;
                m.obj = number;
                handler.sendMessage(m);
			}
			
			@Override
			public void onDataCanceled(String number) {
			}
		});
	}

	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this object, so the
	 * button texts are changed on that thread.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message m) {
			switch (m.what) {
			case EDIT_CHEFANG:
				// m.obj is the picker's result string, shown as it is.
				systime.setText(m.obj+"");
				break;
			case EDIT_BUFANG:
				sysdate.setText(m.obj+"");
				break;
			default:
				break;
			}
		};
	};
	
}
