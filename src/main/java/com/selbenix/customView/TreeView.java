package com.selbenix.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbenix.moudle.wm7.entity.ReportEntity;

import java.util.ArrayList;

/**
 * A trunk with one branch per report entry, in list order: the entry's date, then its count as
 * shown.
 */
public class TreeView extends LinearLayout {

	public TreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setBranchData(ArrayList<ReportEntity> data) {
		removeAllViews();
		for (ReportEntity entity : data) {
			TextView branch = new TextView(getContext());
			branch.setText("\u251C\u2500 " + entity.getDate() + " " + entity.getFormatValue());
			branch.setPadding(0, 8, 0, 8);
			addView(branch);
		}
	}
}
