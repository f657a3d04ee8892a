/*
 * Edits one phone slot for a user: it reads the slot index, user name, host number and password
 * from the "bd" bundle and pre-fills the number field and four checkboxes from the database or
 * from defaults. On confirm it writes the slot and sends an SMS set command to the host number.
 * Click listeners keep the CID box and the other three boxes from being checked together. Confirm
 * always broadcasts action, so a registered list reloads, and then closes; the query button sends
 * a query SMS and closes.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.bean.TelephoneBean;
import com.selbenix.w183.R;
import com.utils.SendMess;

public class SetNumber extends Activity {

	private CheckBox CID, RFIDNotice;

	private CheckBox CallNum, CallMess;
	private EditText editNum;
	
	ArrayAdapter adapter = null;
	private int position;
	private String nameString;
	private String hostnumString = null,passwordString = null;
	DBUtil dbUtil = new DBUtil(this);;
	/**
	 * Intent action broadcast after confirm; SetNumList registers a receiver for it.
	 */
	public static String action = "setnumber.action";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_set_number);
		Bundle bd = getIntent().getBundleExtra("bd");
		nameString = bd.getString("name");
		hostnumString = bd.getString("hostnum");
		passwordString = bd.getString("password");
		// 0-based slot index used for database keys; the title and the commands use position + 1.
		position = bd.getInt("position");

		int setPosition = bd.getInt("position") + 1;
		TextView numtitle = (TextView) findViewById(R.id.numtitle);
		editNum = (EditText) findViewById(R.id.editNum);

		CallNum = (CheckBox) findViewById(R.id.CallNum);
		CallMess = (CheckBox) findViewById(R.id.CallMess);
		RFIDNotice = (CheckBox) findViewById(R.id.RFIDNotice);
		CID = (CheckBox) findViewById(R.id.CID);


		Button setnumSure = (Button) findViewById(R.id.setnumSure);
		Button setnumSearch = (Button) findViewById(R.id.setnumSearch);
		ImageButton imageButton = (ImageButton) findViewById(R.id.numberBack);

		numtitle.setText(String.format(getResources().getString(R.string.c),setPosition));
		TelephoneBean telephoneBean = dbUtil.selectnum(position,nameString);
		// Defaults for an empty slot: first six call, the rest use CID
		if (telephoneBean == null) {
			if ( position < 6)
				CallNum.setChecked(true);
			if (position > 5)
				CID.setChecked(true);
		}

		if (telephoneBean != null) {

			editNum.setText(telephoneBean.getTelephoneString());
			// Each flag is stored as "0" or "1"; any other value leaves its box at the layout
			// default.
			if (telephoneBean.getCallMessBoolean().equals("0"))
				CallMess.setChecked(false);

			if (telephoneBean.getCallMessBoolean().equals("1"))
				CallMess.setChecked(true);

			if (telephoneBean.getCallTelephonBoolean().equals("0"))
				CallNum.setChecked(false);

			if (telephoneBean.getCallTelephonBoolean().equals("1"))
				CallNum.setChecked(true);

			if (telephoneBean.getcIDBoolean().equals("0"))
				CID.setChecked(false);

			if (telephoneBean.getcIDBoolean().equals("1"))
				CID.setChecked(true);

			if (telephoneBean.getrFIDNoticeBoolean().equals("0"))
				RFIDNotice.setChecked(false);

			if (telephoneBean.getrFIDNoticeBoolean().equals("1"))
				RFIDNotice.setChecked(true);

		}

		// Puts the cursor after any pre-filled number.
		editNum.setSelection(editNum.getText().length());

		// onClick fires on both checking and unchecking, so any click on CID clears the other
		// three boxes, and any click on one of those clears CID.
		CID.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CallNum.setChecked(false);
				CallMess.setChecked(false);
				RFIDNotice.setChecked(false);
			}
		});

		CallNum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CID.setChecked(false);
			}
		});

		CallMess.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CID.setChecked(false);
			}
		});

		RFIDNotice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CID.setChecked(false);

			}
		});

		setnumSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int index = position + 1;
				SendMess.send(passwordString+"110"+index,hostnumString);
				finish();
			}
		});

		setnumSure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				String Cmd = "";
				String editNums = editNum.getText().toString();
				String CallNums = "";
				String CallMesss = "";
				String RFIDNotices = "";
				String CIDS = "";

				// Each box has two encodings: a "0"/"1" flag for the database and a function digit
				// from 1 to 4 for the SMS, left empty when unchecked.
				String CallNumboolean = "0";
				String CallMesboolean = "0";
				String RFIDboolean = "0";
				String CIDboolean = "0";

				if (CallNum.isChecked()) {
					CallNums = "1";
					CallNumboolean = "1";
				}

				if (CallMess.isChecked()) {
					CallMesss = "2";
					CallMesboolean = "1";
				}
				if (RFIDNotice.isChecked()) {
					RFIDNotices = "3";
					RFIDboolean = "1";
				}
				if (CID.isChecked()) {
					CIDS = "4";
					CIDboolean = "1";
				}

				if (!(editNums.equals("")) && editNums != null) {
					int index = position + 1;
					// Updates an existing slot, otherwise adds it; after an update the second
					// lookup finds the record, so only one of the two writes runs.
					if (dbUtil.selectnum(position,nameString) != null) {
						dbUtil.updatenum(editNums, CallNumboolean,RFIDboolean, CallMesboolean, CIDboolean,nameString,position);
					}

					if (dbUtil.selectnum(position,nameString) == null) {
						dbUtil.addnum(position, editNums, CallNumboolean,RFIDboolean, CallMesboolean, CIDboolean,nameString);
					}

					// SMS set command: password + "100" + slot + number + "," + selected function digits
					Cmd = passwordString+"100"+index+ editNums+ "," + CallNums + CallMesss + RFIDNotices + CIDS;
					// Example: for position 0 with call and message checked, the text is the
					// password, "1001", the number, "," and "12".
					SendMess.send(Cmd,hostnumString);
				}
				// An empty number only shows a toast; the broadcast and finish below still run, so
				// nothing is saved or sent.
				if ((editNums.equals("")) || editNums == null) {
					Toast.makeText(SetNumber.this,
							getResources().getString(R.string.number_can_not_be_empty), Toast.LENGTH_LONG).show();
				}
				Intent intent = new Intent(action);
				sendBroadcast(intent);
				finish();
			}
		});

		imageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
