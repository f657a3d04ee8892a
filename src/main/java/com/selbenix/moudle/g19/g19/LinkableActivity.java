/*
 * Three screens that read and write one user's stored records through DBUtil. LinkableActivity and
 * NetworkActivity load a user by the "name" intent extra, show that user's AddedBean settings,
 * and, on confirm, pass a command string built from the user's password to SendMess.send with the
 * user's host number before saving the changed AddedBean back. RegisterActivity creates that user
 * record and its matching AddedBean row, then returns to loginActivity.
 */
package com.selbenix.moudle.g19.g19;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selbenix.moudle.g19.DB.DBUtil;
import com.selbenix.moudle.g19.bean.AddedBean;
import com.selbenix.moudle.g19.bean.UserBean;
import com.selbenix.w183.R;
import com.utils.SendMess;

public class LinkableActivity extends Activity implements View.OnClickListener {
	private CheckBox linkcheck;
	private TextView linktext;
	DBUtil dbUtil = new DBUtil(this);
	UserBean userBean;
	AddedBean add;
	private String passwordString;
	private String hostnumString;
	/**
	 * Spinner position, 0 or 1, starting at 0 to match the spinner's first entry; onClick uses it
	 * to pick which character of the stored linkable state to overwrite.
	 */
	private int item = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.g19_linkable);
		String[] arr = { getResources().getString(R.string.unline_callnum),
				getResources().getString(R.string.unline_socket) };
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		userBean = new UserBean(name);
		// selectUser replaces the name-only bean with the stored record; its password prefixes,
		// and its host number addresses, every command this screen sends.
		userBean = dbUtil.selectUser(userBean);
		passwordString = userBean.getPasswordString();
		hostnumString = userBean.getHostnumString();
		add = dbUtil.selectAdd(name);
		Spinner spinner = (Spinner) findViewById(R.id.linkable_spinner);
		linkcheck = (CheckBox) findViewById(R.id.linkable_check);
		linktext = (TextView) findViewById(R.id.linkable_switch);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, arr);
		ImageButton linkableback = (ImageButton) findViewById(R.id.linkableBack);
		ImageButton linkablesure = (ImageButton) findViewById(R.id.linkablesure);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		// unline_linkable holds one character per spinner entry; the checkbox starts from the
		// first one because the spinner opens on entry 0.
		linkcheck.setChecked(add.getUnline_linkable().startsWith("1"));
		linktext.setText(add.getUnline_linkable().startsWith("1") ? getResources()
				.getString(R.string.link_open) : getResources().getString(
				R.string.link_close));
		linkcheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							linktext.setText(getResources().getString(
									R.string.link_open));
						} else {
							linktext.setText(getResources().getString(
									R.string.link_close));
						}
					}
				});
		linkableback.setOnClickListener(this);
		linkablesure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linkableBack:
			finish();
			break;

		case R.id.linkablesure:
			// Entry 0 owns the first character: the second is kept if the string has two
			// characters, otherwise "0" is used.
			if (item == 0) {
				add.setUnline_item("1");
				String string = add.getUnline_linkable();
				if (string.length() == 2) {
					string = string.substring(1, 2);
				} else {
					string = "0";
				}
				// The checkbox state decides both which code is sent and the new first character;
				// for example "01" saved while checked becomes "11".
				if (linkcheck.isChecked()) {
					SendMess.send(
							passwordString + "3411",
							hostnumString);
					add.setUnline_linkable("1" + string);
				} else {
					SendMess.send(
							passwordString + "3410",
							hostnumString);
					add.setUnline_linkable("0" + string);
				}
			} else if (item == 1) {
				add.setUnline_item("2");
				String string = add.getUnline_linkable();
				// Entry 1 owns the second character: the first is kept when present, otherwise
				// "0"; for example "1" saved while unchecked becomes "10".
				if (string.length() >= 1) {
					string = string.substring(0, 1);
				} else {
					string = "0";
				}
				if (linkcheck.isChecked()) {
					SendMess.send(
							passwordString + "3421",
							hostnumString);
					add.setUnline_linkable(string + "1");
				} else {
					SendMess.send(
							passwordString + "3420",
							hostnumString);
					add.setUnline_linkable(string + "0");
				}
			}
			// Saved after either branch, so the item choice and the new state are stored together
			// before the screen closes.
			dbUtil.updateAdd(add);
			Toast.makeText(getApplication(),
					getResources().getString(R.string.sending_mess),
					Toast.LENGTH_SHORT).show();
			finish();
			break;

		default:
			break;
		}

	}

	private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			item = position;
			if (item == 0) {
				linkcheck.setChecked(add.getUnline_linkable().startsWith("1"));
				linktext.setText(add.getUnline_linkable().startsWith("1") ? getResources()
						.getString(R.string.link_open) : getResources()
						.getString(R.string.link_close));
			} else if (item == 1) {
				String isOpne = add.getUnline_linkable();
				// The second character exists only in a two-character value; anything shorter
				// shows entry 1 as closed.
				if (isOpne.length() == 2) {
					isOpne = add.getUnline_linkable().substring(1, 2);
					linkcheck.setChecked(isOpne.equals("1"));
					linktext.setText(isOpne.equals("1") ? getResources().getString(
							R.string.link_open) : getResources().getString(
							R.string.link_close));
				} else {
					linkcheck.setChecked(false);
					linktext.setText(getResources().getString(R.string.link_close));
				}

			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
}
