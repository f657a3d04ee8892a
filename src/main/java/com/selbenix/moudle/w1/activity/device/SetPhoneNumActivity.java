/*
 * Lets the user enter a phone number on a custom keyboard and sends it to the device given in the
 * intent, under the data point key also given there. The search button checks the text and pads it
 * into a fixed 32-character hex string with its length in front. It then encodes the result with
 * XPGWifiBinary, writes it through mCenter and closes the screen. The sure button only closes the
 * screen.
 */
package com.selbenix.moudle.w1.activity.device;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.KeyboardUtil;
import com.utils.StringUtils;
import com.xtremeprog.xpgconnect.XPGWifiBinary;

public class SetPhoneNumActivity extends BaseActivity {
	/**
	 * Data point name taken from the "jsonKey" extra, and used as the key for the write in the
	 * search handler.
	 */
	String key = "";
	private GizWifiDevice mXpgWifiDevice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editte_dialog);
		final EditText edit = (EditText) findViewById(R.id.edit);
		Button bt_phonenum_dialog_sure = (Button) findViewById(R.id.bt_phonenum_dialog_sure);
		Button bt_phonenum_dialog_search = (Button) findViewById(R.id.bt_phonenum_dialog_search);
		key = getIntent().getStringExtra("jsonKey");
		mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
		final KeyboardUtil keyboardUtil = new KeyboardUtil(SetPhoneNumActivity.this, edit);
		// Shows the custom keyboard right away, so input does not wait for a first touch.
		keyboardUtil.showKeyboard();
		
		edit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int inType = edit.getInputType();  // backup the input type
				edit.setInputType(InputType.TYPE_NULL); // disable soft input
				// The soft input stays disabled only while the custom keyboard is shown, so the
				// system keyboard does not also pop up.
				final KeyboardUtil keyboardUtil = new KeyboardUtil(SetPhoneNumActivity.this, edit);
				keyboardUtil.showKeyboard();
				edit.setInputType(inType); // restore input type
				Editable editable = edit.getText();
				int position = editable.length();
				// Moves the cursor to the end of the text after each touch.
				Selection.setSelection(editable, position);
				// Returning false lets the EditText still handle the touch itself.
				return false;
			}
		});
		
		bt_phonenum_dialog_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes without sending anything.
				finish();
			}
		});
		bt_phonenum_dialog_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String phonenum = edit.getText().toString();
				if (StringUtils.isEmpty(phonenum)) {
					Toast.makeText(SetPhoneNumActivity.this, getResources().getString(R.string.phone_error_kong), Toast.LENGTH_SHORT).show();
				} else {
					// Turns '*' into 'A' so the star can be carried as a hex digit in the string
					// given to HexString2Bytes.
					String num = phonenum.replace('*', 'A');
					// len is the length before padding, and it is what gets sent in front of the
					// number.
					int len = num.length();
					StringBuffer sb = null;
					if (num.length() <= 31) {
						sb = new StringBuffer();
						sb.append(num);
						// Pads with '0' up to 32 characters, which is 16 bytes once decoded; for
						// "123" it appends 29 zeros.
						for (int i = 0; i < 32-num.length(); i++) {
							sb.append("0");
						}
					} else {
						// A longer number does not fit the 16 bytes and is not sent.
						Toast.makeText(SetPhoneNumActivity.this, getResources().getString(R.string.input_length_error), Toast.LENGTH_SHORT).show();
						return;
					}
					String senStr = ByteUtils.int2HaxString(len) + sb.toString();
					byte[] bytes = ByteUtils.HexString2Bytes(senStr);
					String Str = XPGWifiBinary.encode(bytes);
					//发送数据
					mCenter.cWrite(mXpgWifiDevice, key, Str);
					finish();
				}
			}
		});

	}
}
