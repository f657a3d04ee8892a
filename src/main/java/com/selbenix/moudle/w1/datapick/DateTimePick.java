/*
 * Builds an AlertDialog whose content depends on mode and hands the picked value to the listener
 * as text. The setters store the title, number range, label, item list and listener, and show
 * reads them once to build the widgets. The OK button or an item tap then formats the result from
 * those widgets. Cancel returns the string that was passed to show, unchanged.
 */
package com.selbenix.moudle.w1.datapick;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

/**
 * Picker dialog. The mode sets what is picked and the text handed to onDateSet:
 * 3 date "yyyy-MM-dd", 5 one item of setOtherList, 6 time "HH:mm", 7 time "HH:mm:ss",
 * 8 a number from startNum to endNum.
 */
public class DateTimePick {
	private Context context;
	private int mode;
	private String mTitle;
	private int startNum;
	private int endNum;
	private String numbeLable;
	private List<String> otherList;
	private OnDateSetListener listener;

	public interface OnDateSetListener {
		void onDateSet(String dateTime);

		void onDataCanceled(String dateTime);
	}

	public DateTimePick(Context context, String initDateTime, int mode) {
		this.context = context;
		this.mode = mode;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public void setStartNum(int startNum) {
		this.startNum = startNum;
	}

	public void setEndNum(int endNum) {
		this.endNum = endNum;
	}

	public void setNumbeLable(String numbeLable) {
		this.numbeLable = numbeLable;
	}

	public void setOtherList(List<String> otherList) {
		this.otherList = otherList;
	}

	public void setOnDateSetListener(OnDateSetListener listener) {
		this.listener = listener;
	}

	/**
	 * dateTime is only handed back through onDataCanceled; the widgets start from the current date
	 * or time, or from startNum. The listener must be set before any button is pressed, since
	 * every click calls it.
	 */
	public void show(final String dateTime) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(mTitle);
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onDataCanceled(dateTime);
			}
		});
		// Mode 5 needs setOtherList first. A tap on a row reports that row's string and closes the
		// list, so no OK button is added.
		if (mode == 5) {
			final String[] items = otherList.toArray(new String[0]);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.onDateSet(items[which]);
				}
			});
			builder.show();
			return;
		}
		Calendar now = Calendar.getInstance();
		// Only mode 3 has a DatePicker; the other modes keep null and never read it.
		final DatePicker datePicker = mode == 3 ? new DatePicker(context) : null;
		final LinearLayout row = new LinearLayout(context);
		if (mode == 3) {
			row.addView(datePicker);
		} else if (mode == 8) {
			row.addView(picker(startNum, endNum, startNum));
			TextView label = new TextView(context);
			label.setText(numbeLable);
			row.addView(label);
		} else {
			// Every mode other than 3, 5 and 8 lands here and gets hour and minute wheels preset
			// to now. Only mode 7 adds a seconds wheel, so mode 6, or any other mode, gives
			// "HH:mm".
			row.addView(picker(0, 23, now.get(Calendar.HOUR_OF_DAY)));
			row.addView(picker(0, 59, now.get(Calendar.MINUTE)));
			if (mode == 7) {
				row.addView(picker(0, 59, now.get(Calendar.SECOND)));
			}
		}
		builder.setView(row);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String result;
				if (mode == 3) {
					// getMonth() counts from 0, hence the +1: month index 0 with day 5 gives
					// "-01-05".
					result = String.format("%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
							datePicker.getDayOfMonth());
				} else if (mode == 8) {
					// Child 0 is the number wheel; child 1 is the label TextView.
					result = "" + ((NumberPicker) row.getChildAt(0)).getValue();
				} else {
					result = "";
					// Every child in this branch is a NumberPicker, so each cast holds; wheels at
					// 9, 5 and 0 give "09:05:00".
					for (int i = 0; i < row.getChildCount(); i++) {
						result += (i > 0 ? ":" : "") + String.format("%02d", ((NumberPicker) row.getChildAt(i)).getValue());
					}
				}
				listener.onDateSet(result);
			}
		});
		builder.show();
	}

	private NumberPicker picker(int min, int max, int value) {
		NumberPicker picker = new NumberPicker(context);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		return picker;
	}
}
