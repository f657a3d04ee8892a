package com.selbenix.moudle.g19.g19;

import com.selbenix.moudle.g19.bean.DefenceBean;
import com.selbenix.w183.R;

/**
 * Zones 1-52 with their stored type and sound; a tap opens SetDefence, which gives zones 51 and 52
 * the NO/NC option.
 */
public class SetDefenceList extends SlotList {
	private static final int[] TYPES = {R.string.ordinary, R.string.left_behind, R.string.intelligence,
			R.string.emergency, R.string.close, R.string.doorbell, R.string.usher, R.string.old_man};

	public SetDefenceList() {
		super(52, R.string.area_attribute, SetDefence.action);
	}

	@Override
	String rowTitle(int position) {
		return (position + 1) + getResources().getString(R.string.area_attribute);
	}

	@Override
	String rowText(int position) {
		DefenceBean bean = dbUtil.selectDefence(position, nameString);
		if (bean == null) {
			return "";
		}
		// Type codes "1"-"8" follow SetDefence's type list; a type never picked is stored as "".
		String type = bean.getDefenceTypeString();
		return (type.equals("") ? "" : getResources().getString(TYPES[Integer.parseInt(type) - 1]) + " | ")
				+ getResources().getString(bean.getIsCallBoolean().equals("1") ? R.string.defencesound : R.string.disdefencesound);
	}

	@Override
	void open(int position) {
		openEditor(SetDefence.class, position);
	}
}
