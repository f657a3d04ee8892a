/*
 * Shows a dialog for choosing which arm, disarm and stay events the host reports by text message,
 * with a separate no-notice option. The checkboxes start from the user's stored flags. Click
 * handlers keep the no-notice box apart from the three event boxes. Confirm turns the choice into
 * digits, saves four "0"/"1" flags to the database and sends the password, "28" and the digits.
 * The query button sends only the password and "28".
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

/**
 * 布撤防短信通知设置dialog
 *
 */
public class DisarmMessDialog {
	
	/**
	 * Each call of SetDisarmMessDialog replaces these fields, so the handlers always work on the
	 * dialog most recently built.
	 */
	private ProgressDialog pDialog;
	private CheckBox disarmingnoMess;
	private CheckBox disarmingMess;
	private CheckBox armingMess;
	private UserBean userBean;
	private DBUtil dbUtil;
 	private CheckBox stay_behindMess;
	
	public void SetDisarmMessDialog(final Context context, final String nameString){
		//短信通知
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.g19_disarm_message_dialout);
		dbUtil = new DBUtil(context);
		userBean = new UserBean(nameString);
		userBean = dbUtil.selectUser(userBean);
		disarmingMess = (CheckBox)dialog.findViewById(R.id.disarmingMess);
		armingMess = (CheckBox)dialog.findViewById(R.id.armingMess);
		stay_behindMess = (CheckBox)dialog.findViewById(R.id.stay_behindMess);
		Button disarmMessSearch = (Button)dialog.findViewById(R.id.disarmMessSearch);
		Button disarmMessSure = (Button)dialog.findViewById(R.id.disarmMessSure);
		disarmingnoMess = (CheckBox)dialog.findViewById(R.id.disarmingnoMess);
		ImageButton disarm_mess_close = (ImageButton)dialog.findViewById(R.id.disarm_mess_close);
		
		// When no-notice is stored as "1", the three event boxes keep their layout state. Only a
		// stored "0" reads the arm, disarm and stay flags, and each box is checked only for an
		// exact "1" or cleared for an exact "0".
		if(userBean.getNonoticeString().equals("1")){
			disarmingnoMess.setChecked(true);;
			
		}
		if(userBean.getNonoticeString().equals("0")){
			disarmingnoMess.setChecked(false);
			if(userBean.getArmnoticeBoolean().equals("0")){
				armingMess.setChecked(false);
			}
			if(userBean.getArmnoticeBoolean().equals("1")){
				armingMess.setChecked(true);
			}
			if(userBean.getDisarmimgnoticeBoolean().equals("0")){
				disarmingMess.setChecked(false);
			}
			if(userBean.getDisarmimgnoticeBoolean().equals("1")){
				disarmingMess.setChecked(true);
			}
			if(userBean.getStaynoticeBoolean().equals("0")){
				stay_behindMess.setChecked(false);
			}
			if(userBean.getStaynoticeBoolean().equals("1")){
				stay_behindMess.setChecked(true);
			}
		}
		
		disarm_mess_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// Clicking no-notice clears all three event boxes, whether that click checks or unchecks
		// it; clicking any event box clears no-notice. Together they keep both kinds from being
		// checked at once.
		disarmingnoMess.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				disarmingMess.setChecked(false);
				armingMess.setChecked(false);
				stay_behindMess.setChecked(false);
			}
		});
		disarmingMess.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				disarmingnoMess.setChecked(false);
			}
		});
		
		armingMess.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				disarmingnoMess.setChecked(false);
			}
		});
		
		stay_behindMess.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				disarmingnoMess.setChecked(false);
			}
		});
		disarmMessSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SendMess.send(userBean.getPasswordString()+"28", userBean.getHostnumString());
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
				
				// As with confirm, the settings dialog closes right away while the progress dialog
				// keeps showing for 3 seconds.
				dialog.dismiss();
			}
		});
		disarmMessSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// At least one box must be checked; with none checked only a toast is shown, and
				// nothing is saved or sent.
				if(disarmingMess.isChecked() || armingMess.isChecked() || stay_behindMess.isChecked() || disarmingnoMess.isChecked()){
					String mess = "";
					int status = disarmingnoMess.isChecked() ? 1 : 0;
					int disarmingMessstatus = 0;
					int armingMessstatus = 0;
					int stay_behindstatus = 0;
					// Digits are appended in the fixed order arm "1", disarm "2", stay "3",
					// whatever order the boxes were clicked in. Example: arm and stay checked
					// gives "13"; all three give "123".
					if(!disarmingnoMess.isChecked()){
						if(armingMess.isChecked()){
							armingMessstatus = 1; 
							mess += "1";
						}
						if(disarmingMess.isChecked()){
							disarmingMessstatus = 1;
							mess += "2";
						}
						if(stay_behindMess.isChecked()){
							stay_behindstatus = 1;
							mess += "3";
						}
					}else{
						// With no-notice checked the message body is "0" and all three event flags
						// are stored as 0.
						mess = "0";
						disarmingMessstatus = 0;  // 撤防
						stay_behindstatus = 0;    // 留守
						armingMessstatus = 0;    //  布防
					}
					// Values are saved as "0"/"1" strings, the same form read back when the dialog
					// opens. The database is updated before the message is sent.
					UserBean userBean = new UserBean(nameString);
					userBean.setNonoticeString(status+"");
					userBean.setDisarmimgnoticeBoolean(disarmingMessstatus+"");
					userBean.setArmnoticeBoolean(armingMessstatus+"");
					userBean.setStaynoticeBoolean(stay_behindstatus+"");
					dbUtil.updatedisarmingmess(userBean);
					// Password and host number come from the bean loaded at open time. Example:
					// disarm checked alone sends the password followed by "282".
					SendMess.send(DisarmMessDialog.this.userBean.getPasswordString()+"28"+mess, DisarmMessDialog.this.userBean.getHostnumString());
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
					Toast.makeText(context, context.getResources().getString(R.string.choose_option), Toast.LENGTH_SHORT).show();
				}
			}
		});
		dialog.show();
	}
	
}
