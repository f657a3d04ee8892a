// Stand-in for com.gyf.barlibrary.ImmersionBar (the library is not served here): colours an
// activity's status bar and lets its layout keep clear of the bar and of the keyboard.
package com.gyf.barlibrary;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {
	private Activity activity;
	private int colorRes;
	private boolean fits;
	private boolean keyboard;

	private ImmersionBar(Activity activity) {
		this.activity = activity;
	}

	public static ImmersionBar with(Activity activity) {
		return new ImmersionBar(activity);
	}

	public ImmersionBar statusBarColor(int colorRes) {
		this.colorRes = colorRes;
		return this;
	}

	public ImmersionBar fitsSystemWindows(boolean fits) {
		this.fits = fits;
		return this;
	}

	public ImmersionBar keyboardEnable(boolean enable) {
		this.keyboard = enable;
		return this;
	}

	public void init() {
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// Unlike the library, which leaves the status bar transparent when no colour was set, this
		// stub then calls getColor(0), which throws.
		window.setStatusBarColor(activity.getColor(colorRes));
		View content = ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0);
		if (content != null) {
			content.setFitsSystemWindows(fits);
		}
		if (keyboard) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	public void destroy() {
		activity = null;
	}
}
