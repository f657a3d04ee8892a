/*
 * Reuses the W20 main control screen and only swaps the header icon for the W21 image after the
 * parent's onCreate has set up its views.
 */
package com.selbenix.moudle.w21;

import android.os.Bundle;

import com.selbenix.moudle.w20.device.MainControlActivity_W20;
import com.selbenix.w183.R;

/**
 * W21 主控类
 */
public class MainControlActivity_W21 extends MainControlActivity_W20 {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		icon.setImageResource(R.drawable.icon_w21);
	}
}
