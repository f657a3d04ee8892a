package com.selbenix.moudle.g19.g19;

import com.selbenix.moudle.g19.bean.DisarmTimingBean;
import com.selbenix.w183.R;

/**
 * Arm/disarm timers with their stored time and mode; a tap opens SetDisarmTiming. It sends the timer
 * number as one digit, so there are 8.
 */
public class SetDisarmingTimingList extends SlotList {
	public SetDisarmingTimingList() {
		super(8, R.string.timing_disarm, SetDisarmTiming.action);
	}

	@Override
	String rowTitle(int position) {
		return String.format(getResources().getString(R.string.b), position + 1);
	}

	@Override
	String rowText(int position) {
		DisarmTimingBean bean = dbUtil.selectdisarmTiming(position, nameString);
		// The mode flag is "1" for arming, as SetDisarmTiming stores it.
		return bean == null ? "" : bean.getDisarmTimingString() + " "
				+ getResources().getString(bean.getIsDisarmingBoolean().equals("1") ? R.string.arming : R.string.disarming);
	}

	@Override
	void open(int position) {
		openEditor(SetDisarmTiming.class, position);
	}
}
