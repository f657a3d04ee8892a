/*
 * Shows a dialog for viewing and changing the vibrate value stored for the user whose name is
 * passed in, loading the user through DBUtil when the dialog opens. Tapping the value opens a
 * DateTimePick number picker whose choice is written back into the value button. Confirm saves
 * that text to the database and sends it, padded to two digits after the password and "23", to the
 * user's host number through SendMess. Search sends the password and "23" alone. Both actions show
 * a progress dialog for three seconds and close the dialog.
 */
package com.selbenix.moudle.g19.opera;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.bean.UserBean;
import com.selbenix.moudle.w1.datapick.DateTimePick;
import com.selbenix.w183.R;
import com.utils.SendMess;

public class VibrateDialog {

	/**
	 * Upper bound of the picker range; SetVibrateDialog resets it on each call.
	 */
	private int fangquNums=20;
	 private UserBean userBean;
	  private DBUtil dbUtil;
	  private Button vibrateTime; 
	private ProgressDialog pDialog;
	private DateTimePick dateTimePick = null;
	private Context context1;
	public  void SetVibrateDialog(final Context context,final String nameString){
		context1=context;
		// Only the package com.selbenix.w21 gets a maximum of 15; every other package gets 20.
		if("com.selbenix.w21".equals(context.getPackageName())){
			fangquNums=15;
		}else{
			fangquNums=20;
		}
       final Dialog dialog=new Dialog(context);
       dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
       dialog.setContentView(R.layout.g19_vibrate_dialout);
        dbUtil=new DBUtil(context);
        userBean=new UserBean(nameString);
        // The bean looked up here replaces the name-only bean, and the search and confirm
        // listeners read the password and host number from it.
        userBean=dbUtil.selectUser(userBean);
        vibrateTime=(Button)dialog.findViewById(R.id.vibrateTime);
      
        Button vibrateSure=(Button)dialog.findViewById(R.id.vibrateSure);
    	Button vibrateSearch=(Button)dialog.findViewById(R.id.vibrateSearch);
    	ImageButton vibrate_close=(ImageButton) dialog.findViewById(R.id.vibrate_close);
    	vibrateTime.setText(userBean.getVibrateString());
    	vibrateTime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Style 8 turns the picker into a number chooser from 0 to fangquNums, with no
				// starting date text.
				setDateTime("",  8,fangquNums);
				
			}
		});
    	vibrate_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    	
    	vibrateSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The search message is the password followed by "23" with no value.
				SendMess.send(userBean.getPasswordString()+"23", userBean.getHostnumString());
				pDialog=ProgressDialog.show(context, null, context.getResources().getString(R.string.sending_mess));
				new Thread(){
					public void run(){  
						try {
							// The progress dialog stays up for three seconds whether or not a
							// reply arrives.
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						pDialog.dismiss();
					};
				}.start();
				
			
				dialog.dismiss();
				
			}
		});
    	//确定
    	vibrateSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String timeString=vibrateTime.getText().toString();
				UserBean userBean1=new UserBean(nameString);
				userBean1.setVibrateString(timeString);
				dbUtil.updatevibrate(userBean1);
				// This local int hides the vibrateTime button field. The button text must be a
				// decimal integer, because parseInt throws otherwise.
				int vibrateTime=Integer.parseInt(timeString);
				
				// Values below 10 get a leading zero. With password P, the value 12 sends "P2312"
				// and the value 5 sends "P2305".
				if(vibrateTime>9){
				SendMess.send(userBean.getPasswordString()+"23"+vibrateTime, userBean.getHostnumString());
				}
				if(vibrateTime<10){
					SendMess.send(userBean.getPasswordString()+"230"+vibrateTime, userBean.getHostnumString());
				}
				pDialog=ProgressDialog.show(context, null, context.getResources().getString(R.string.sending_mess));
				new Thread(){
					public void run(){  
						try {
							sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						pDialog.dismiss();
					};
				}.start();
			
				dialog.dismiss();
			}
		});
    	
      
        dialog.show();
	
	}
	  /**
	   * Each call builds a new picker and stores it in dateTimePick before addDialogListener runs,
	   * because that method attaches its listener to the field.
	   */
	  private void setDateTime(String dateString, int style,int Maxnums) {
			dateTimePick = new DateTimePick(context1, dateString, style);
			dateTimePick.setmTitle("");
			addDialogListener();
			if(style==8){
				dateTimePick.setEndNum(Maxnums);
				dateTimePick.setStartNum(0);
				dateTimePick.setNumbeLable(context1.getResources().getString(R.string.vibrate));
			}
			dateTimePick.show(dateString);
		}

		private void addDialogListener() {
			dateTimePick.setOnDateSetListener(new DateTimePick.OnDateSetListener() {

				@Override
				public void onDateSet(String str_date) {
					// The picked string becomes the button text that the confirm listener later
					// parses.
					vibrateTime.setText(str_date);

				}

				@Override
				public void onDataCanceled(String str_date) {

				}
			});
		}

}
