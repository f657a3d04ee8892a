package com.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.selbenix.w183.R;

// keypad for a phone number field (digits, '*' and delete) at the bottom of the activity;
// keys append to the field's end and delete its last character
public class KeyboardUtil {
	private static final String KEYS = "123456789*0";
	private Activity activity;
	private EditText edit;

	public KeyboardUtil(Activity activity, EditText edit) {
		this.activity = activity;
		this.edit = edit;
	}

	public void showKeyboard() {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		// one keypad per screen, bound to the latest field
		View old = content.findViewWithTag(KeyboardUtil.class);
		if (old != null) {
			content.removeView(old);
		}
		GridLayout keyboard = new GridLayout(activity);
		keyboard.setTag(KeyboardUtil.class);
		keyboard.setColumnCount(3);
		for (int i = 0; i <= KEYS.length(); i++) {
			final Button key = new Button(activity);
			final boolean delete = i == KEYS.length();
			key.setText(delete ? activity.getString(R.string.key_delete) : KEYS.substring(i, i + 1));
			key.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int len = edit.getText().length();
					if (!delete) {
						edit.append(key.getText());
					} else if (len > 0) {
						edit.getText().delete(len - 1, len);
					}
				}
			});
			keyboard.addView(key);
		}
		content.addView(keyboard, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}
}
