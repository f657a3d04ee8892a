package com.selbenix.moudle.wp6.activity.device;

import com.selbenix.w183.R;

/**
 * 闹钟: the timer list of TimingActivity over slots Clock1..4, with no arm/disarm choice.
 */
public class ClockActivity extends TimingActivity {

	public ClockActivity() {
		type = 0;
		title = R.string.clock_wp6;
		keys = new String[]{"Clock1", "Clock2", "Clock3", "Clock4"};
	}
}
