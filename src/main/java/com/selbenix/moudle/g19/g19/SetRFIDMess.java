/*
 * Edits one RFID slot of a named user: either its message text or its notice and disarm flags,
 * with a CustomButton toggle choosing which. onCreate reads the slot index and credentials from
 * the launching Bundle, preloads stored values through DBUtil and wires the buttons. The receiver
 * for CustomButton.action swaps the two panels and sets chooseBoolean, which decides what the
 * confirm and query buttons send. Confirming saves to the database, passes a command to
 * SendMess.send, then broadcasts action so the list screen can reload before this screen closes.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.Utils.CustomButton;
import com.selbenix.moudle.g19.bean.RFIDBean;
import com.selbenix.moudle.g19.bean.RFIDMessBean;
import com.selbenix.w183.R;
import com.utils.SendMess;

public class SetRFIDMess extends Activity {
	RelativeLayout rfidcontentLayout;
	RelativeLayout rfidoptionLayout;
	private String nameString;
	private String passwordString;
	private String hostnumString;
	private int position;
	private TextView rfiddisarming,notice;
	private CustomButton customButton;
	private ImageButton isnoticeButton;
	private ImageButton isdisarmButton;
	private EditText RFIDContent;
	/**
	 * Notice and disarm flags start true and are written as "1" or "0" on save; only stored values
	 * or the two toggle buttons change them.
	 */
	private Boolean noticeBoolean=true;
	private Boolean disarmBoolean=true;
	/**
	 * True while the message panel is shown and false while the option panel is shown; only the
	 * broadcast receiver changes it.
	 */
	private Boolean chooseBoolean=true;
	/**
	 * Broadcast after every confirm; SetRFIDMessList registers for it to reload its rows.
	 */
	public static String action  = "setrfidmess.action";
	DBUtil dbUtil = new DBUtil(SetRFIDMess.this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_set_rfid_mess);
		
		Intent intent = getIntent();
		// The caller must put a Bundle under "bd", because it is dereferenced without a null
		// check.
		Bundle bundle = intent.getBundleExtra("bd");
		nameString = bundle.getString("name");
		position = bundle.getInt("position");
		passwordString = bundle.getString("password");
		hostnumString = bundle.getString("hostnum");
		
		ImageButton back = (ImageButton)findViewById(R.id.numberBack);
		TextView rfidtitle = (TextView)findViewById(R.id.rfidmesstitle);
		RFIDContent = (EditText)findViewById(R.id.RFIDContent);
		Button RFIDsure = (Button)findViewById(R.id.RFIDSure);
		Button RFIDsearch = (Button)findViewById(R.id.RFIDSearch);
		isnoticeButton = (ImageButton)findViewById(R.id.isNotice);
		isdisarmButton = (ImageButton)findViewById(R.id.isdisarm);
		rfidcontentLayout = (RelativeLayout)findViewById(R.id.rfidcontent);
		rfidoptionLayout = (RelativeLayout)findViewById(R.id.rfidoption);
		customButton = (CustomButton)findViewById(R.id.chooserfid);
		rfiddisarming = (TextView)findViewById(R.id.rfiddisarming);
		notice = (TextView)findViewById(R.id.notice);
		// The screen starts in message mode: the option panel is hidden, matching the initial true
		// of chooseBoolean.
		rfidoptionLayout.setVisibility(View.GONE);
		// Titles show one-based slot numbers, so position 0 appears as 1.
		rfidtitle.setText(String.format(getResources().getString(R.string.f), position+1));
		RFIDMessBean rfidmess = dbUtil.selectrfidmess(position, nameString);
		RFIDBean rfid = dbUtil.selectrfid(position, nameString);
		if(rfidmess!=null){
			RFIDContent.setText( rfidmess.getMessString());
		}
		if(rfidmess==null){
			RFIDContent.setText(String.format(getResources().getString(R.string.g),  position+1));
		}
		// Moves the cursor to the end of the loaded text.
		RFIDContent.setSelection(RFIDContent.getText().length());
		if(rfid!=null){
			// Only the exact strings "0" and "1" change a flag; any other stored value keeps the
			// default true with the layout's own images and labels.
			if(rfid.getIsDisarmingBoolean().equals("0")){
				isdisarmButton.setBackgroundResource(R.drawable.g19_arming_set);
				disarmBoolean=false;
				rfiddisarming.setText(getResources().getString(R.string.arm));
			}
			if(rfid.getIsDisarmingBoolean().equals("1")){
				isdisarmButton.setBackgroundResource(R.drawable.g19_disarming_set);
				disarmBoolean=true;
				rfiddisarming.setText(getResources().getString(R.string.disarm));
			}
			if(rfid.getIsNoticeBoolean().equals("0")){
				isnoticeButton.setBackgroundResource(R.drawable.g19_smartsocket_close);
				noticeBoolean=false;
				notice.setText(getResources().getString(R.string.disnotice));
			}
			if(rfid.getIsNoticeBoolean().equals("1")){
				isnoticeButton.setBackgroundResource(R.drawable.g19_smartsocket_open);
				notice.setText(getResources().getString(R.string.noticed));
				noticeBoolean=true;
			}
		}
		
		RFIDsure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Message mode saves the text; option mode saves the two flags.
				if(chooseBoolean){
					String content  = RFIDContent.getText().toString();
					// Queried again at click time so the first save inserts and later saves update
					// the same row.
					RFIDMessBean rfidmess = dbUtil.selectrfidmess(position, nameString);
					if(rfidmess==null){
						dbUtil.addrfidmess(position, content, nameString);
					}
					if(rfidmess!=null){
						dbUtil.updaterfidmess(position, content, nameString);
					}
					int number = position+1;
					// The slot number is padded to two digits after "30": position 0 gives number
					// 1 and password+"3001"+content, position 10 gives 11 and
					// password+"3011"+content.
					if(number<10){
						//指令:密码+300+次数+内容
						String order = passwordString+"300"+ number+content;
						SendMess.send(order, hostnumString);
					}
					if(number>9){
						//指令:密码+30+次数+内容
						String order = passwordString+"30"+ number+content;
						SendMess.send(order, hostnumString);
					}
				} else {
					
					// The flags go into the order notice first, then disarm.
					String isNoticeString = noticeBoolean?"1":"0";
					String isDisarmingString = disarmBoolean?"1":"0";
					RFIDBean rfid = dbUtil.selectrfid(position, nameString);
					if(rfid==null){
						dbUtil.addrfid(position, isDisarmingString, isNoticeString, nameString);
					}
					if(rfid!=null){
						dbUtil.updaterfid(position, isDisarmingString, isNoticeString, nameString);
					}
					int number = position+1;
					// Same padding after "29": position 2 with notice on and disarm off gives
					// number 3 and password+"2903"+"1"+"0".
					if(number>9){
						//指令:密码+29+次数+是否通知+是否撤防
						String order = passwordString+"29"+ number+isNoticeString+isDisarmingString;
						SendMess.send(order, hostnumString);
					}
					if(number<10){
						//指令:密码+290+次数+是否通知+是否撤防
						String order = passwordString+"290"+ number+isNoticeString+isDisarmingString;
						SendMess.send(order, hostnumString);
					}
					
				}
				// Sent after either branch, so the list refreshes whichever setting was saved.
				Intent intent  =new Intent(action);
				sendBroadcast(intent);
				finish();
			}

			
		});
		RFIDsearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Query sends the same prefix as confirm but with no payload, and neither touches
				// the database nor broadcasts.
				int number = position+1;
				if(chooseBoolean){
					if(number<10){
						//指令:密码+300+次数
						String order = passwordString+"300"+ number;
						SendMess.send(order, hostnumString);
					}
					if(number>9){
						//指令:密码+30+次数
						String order = passwordString+"30"+ number;
						SendMess.send(order, hostnumString);
					}
				}else{
					if(number<10){
						//指令:密码+290+次数
						String order = passwordString+"290"+ number;
						SendMess.send(order, hostnumString);
					}
					if(number>9){
						//指令:密码+29+次数
						String order = passwordString+"29"+ number;
						SendMess.send(order, hostnumString);
					}
				}
				finish();
			}
		});
		isnoticeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggling changes only the screen and the flag; nothing is stored until confirm.
				if(noticeBoolean){
					isnoticeButton.setBackgroundResource(R.drawable.g19_smartsocket_close);
					noticeBoolean=false;
					notice.setText(getResources().getString(R.string.disnotice));
					
				} else {
					isnoticeButton.setBackgroundResource(R.drawable.g19_smartsocket_open);
					noticeBoolean=true;
					notice.setText(getResources().getString(R.string.noticed));
				}
			}
		});
		isdisarmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(disarmBoolean){
					isdisarmButton.setBackgroundResource(R.drawable.g19_arming_set);
					disarmBoolean=false;
					rfiddisarming.setText(getResources().getString(R.string.arm));
					
				} else {
					isdisarmButton.setBackgroundResource(R.drawable.g19_disarming_set);
					disarmBoolean=true;
					rfiddisarming.setText(getResources().getString(R.string.disarm));
				}
				
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SetRFIDMess.this.finish();
			}
		});
		// Registered at the end of onCreate, so customButton and both layouts are already bound
		// when the first toggle broadcast arrives.
		IntentFilter intentFilter  =new IntentFilter(CustomButton.action);
		registerReceiver(broadcastReceiver, intentFilter);
	}
	/**
	 * 广播接收者接收按钮消息
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// A released button selects the notice and disarm panel; a pressed one selects the
			// message panel.
			if(!customButton.getPressBoolean()){
				rfidoptionLayout.setVisibility(View.VISIBLE);
				rfidcontentLayout.setVisibility(View.GONE);
				chooseBoolean=false;
			} else {
				rfidoptionLayout.setVisibility(View.GONE);
				rfidcontentLayout.setVisibility(View.VISIBLE);
				chooseBoolean=true;
			}
		}
	};
	@Override
	protected void onDestroy() {
		// Any exception from unregistering is swallowed so super.onDestroy still runs.
		try {
			unregisterReceiver(broadcastReceiver);
		}catch (Exception e ){}
		super.onDestroy();
	}

	
	
	

}
