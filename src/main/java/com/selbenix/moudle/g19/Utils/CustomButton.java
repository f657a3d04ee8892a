/*
 * Builds a two-part toggle control from two side-by-side text views that share one on/off flag. A
 * click on either half flips the flag and swaps both halves' backgrounds together: left1/right1
 * while the flag is true, left2/right2 while it is false. Each toggle broadcasts an intent with
 * the shared action string, so other components learn about the change and can read the new state
 * through getPressBoolean.
 */
package com.selbenix.moudle.g19.Utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbenix.w183.R;

public class CustomButton extends LinearLayout {
	private TextView contentTextView;
	private TextView seTextView;
	/**
	 * Action of the broadcast sent on every toggle; receivers must register for this exact string.
	 */
	public static String action = "custombutton.action";
	/**
	 * True means the first pair of backgrounds is shown, which matches what the constructor sets,
	 * and each click inverts it.
	 */
	private Boolean pressBoolean = true;

	public Boolean getPressBoolean() {
		return pressBoolean;
	}

	/**
	 * Changes only the flag and not the backgrounds, so the next click decides which pair to show
	 * from the value set here.
	 */
	public void setPressBoolean(Boolean pressBoolean) {
		this.pressBoolean = pressBoolean;
	}

	public CustomButton(final Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both halves are built with the container's own attribute set, so attributes from the
		// layout XML also reach each text view.
		contentTextView = new TextView(context, attrs);
		contentTextView.setGravity(Gravity.CENTER);
		contentTextView.setPadding(0, 0, 1, 0);
		contentTextView.setText(getResources().getString(R.string.content_rfid));
		contentTextView.setTextSize(20);
		contentTextView.setTextColor(Color.BLACK);
		contentTextView.setBackgroundResource(R.drawable.g19_left1);
		contentTextView.setClickable(true);
		contentTextView.setFocusable(true);
		contentTextView.setWidth(60);
		contentTextView.setHeight(20);
		// Both listeners have the same body, so a click on either half toggles the whole control.
		contentTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pressBoolean) {
					seTextView.setBackgroundResource(R.drawable.g19_right2);
					contentTextView.setBackgroundResource(R.drawable.g19_left2);
					pressBoolean = false;
					// The intent carries no extras, so a receiver has to ask the button for its
					// state; it is sent in both branches.
					Intent mintent = new Intent(action);
					context.sendBroadcast(mintent);
				} else {
					seTextView.setBackgroundResource(R.drawable.g19_right1);
					contentTextView.setBackgroundResource(R.drawable.g19_left1);
					pressBoolean = true;
					Intent mintent = new Intent(action);
					context.sendBroadcast(mintent);

				}

			}
		});
		// The first listener refers to seTextView before this assignment, which works because
		// clicks can only arrive after the constructor has finished.
		seTextView = new TextView(context, attrs);
		seTextView.setGravity(Gravity.CENTER);
		seTextView.setPadding(1, 0, 0, 0);
		seTextView.setText(getResources().getString(R.string.option_rfid));
		seTextView.setTextSize(20);
		seTextView.setTextColor(Color.BLACK);
		seTextView.setBackgroundResource(R.drawable.g19_right1);
		seTextView.setClickable(true);
		seTextView.setFocusable(true);
		seTextView.setWidth(110);
		seTextView.setHeight(20);
		seTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pressBoolean) {
					seTextView.setBackgroundResource(R.drawable.g19_right2);
					contentTextView.setBackgroundResource(R.drawable.g19_left2);
					pressBoolean = false;
					Intent mintent = new Intent(action);
					context.sendBroadcast(mintent);
				} else {
					seTextView.setBackgroundResource(R.drawable.g19_right1);
					contentTextView.setBackgroundResource(R.drawable.g19_left1);
					pressBoolean = true;
					Intent mintent = new Intent(action);
					context.sendBroadcast(mintent);

				}

			}
		});

		this.setBackgroundResource(android.R.drawable.btn_default);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setBackgroundColor(Color.WHITE);
		// Added in this order, so in the horizontal layout the content half sits on the left and
		// the option half on the right.
		this.addView(contentTextView);
		this.addView(seTextView);

	}

}
