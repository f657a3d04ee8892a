/*
 * Shows an AlertDialog of NumberPicker wheels and reports their values as colon-joined text. show
 * builds the wheels into mPickers, presets them from the given string and keeps the dialog in
 * mDialog. Both buttons then read mPickers through getValue, and dismiss closes mDialog. The
 * setters must be called before show, which reads them once.
 */
package com.selbenix.moudle.w1.datapick;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.selbenix.w183.R;

/**
 * Picker dialog whose wheels start at zero (or at the given value). Modes: 6 time "H:mm", 7
 * duration "H:mm:ss", 8 a number from startNum to endNum.
 */
public class DateTimePick_morenZero {
    private final Context mContext;
    private final int mMode;
    private String mTitle;
    private int mStartNum, mEndNum;
    private String mNumbeLable;
    private OnDateSetListener mListener;
    private AlertDialog mDialog;
    private NumberPicker[] mPickers;

    public interface OnDateSetListener {
        void onDateSet(String datetime);

        void onDataCanceled(String datetime);
    }

    public DateTimePick_morenZero(Context context, String dateTime, int mode) {
        mContext = context;
        mMode = mode;
    }

    public void setmTitle(String title) {
        mTitle = title;
    }

    public void setStartNum(int startNum) {
        mStartNum = startNum;
    }

    public void setEndNum(int endNum) {
        mEndNum = endNum;
    }

    public void setNumbeLable(String lable) {
        mNumbeLable = lable;
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        mListener = listener;
    }

    /**
     * dateTime in the mode's own format presets the wheels; "" leaves them at zero.
     */
    public void show(String dateTime) {
        LinearLayout row = new LinearLayout(mContext);
        row.setGravity(Gravity.CENTER);
        if (mMode == 8) {
            // Mode 8 has a single wheel from mStartNum to mEndNum followed by the label, so
            // getValue returns just the number.
            mPickers = new NumberPicker[]{picker(row, mStartNum, mEndNum)};
            TextView lable = new TextView(mContext);
            lable.setText(mNumbeLable);
            row.addView(lable);
        } else {
            // Any mode other than 8 gets an hour wheel 0..23 and minute wheels 0..59; only mode 7
            // adds the third wheel.
            mPickers = new NumberPicker[mMode == 7 ? 3 : 2];
            for (int i = 0; i < mPickers.length; i++) {
                mPickers[i] = picker(row, 0, i == 0 ? 23 : 59);
            }
        }
        // Tokens fill the wheels from left to right. A null string gives none, tokens past the
        // last wheel are dropped, and a token that is not all digits leaves its wheel untouched;
        // the single empty token from "" is one such case. "8:30" in mode 6 sets 8 and 30.
        String[] values = dateTime == null ? new String[0] : dateTime.split(":");
        for (int i = 0; i < values.length && i < mPickers.length; i++) {
            if (values[i].matches("\\d+")) {
                mPickers[i].setValue(Integer.parseInt(values[i]));
            }
        }
        mDialog = new AlertDialog.Builder(mContext).setTitle(mTitle).setView(row)
                .setPositiveButton(R.string.dialog_btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) mListener.onDateSet(getValue());
                    }
                })
                .setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel also reports the wheels as they stand, not the string given to
                        // show.
                        if (mListener != null) mListener.onDataCanceled(getValue());
                    }
                }).show();
    }

    public void dismiss() {
        // Closes the dialog only if show has run and the dialog is still on screen; otherwise
        // nothing happens.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private NumberPicker picker(LinearLayout row, int min, int max) {
        NumberPicker picker = new NumberPicker(mContext);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        row.addView(picker);
        return picker;
    }

    /**
     * The hour (or number) unpadded, minutes and seconds as two digits.
     */
    private String getValue() {
        // Reads the pickers built by the latest show. Wheels at 7, 5 and 0 give "7:05:00"; in mode
        // 8 a value of 12 gives "12".
        StringBuilder sb = new StringBuilder().append(mPickers[0].getValue());
        for (int i = 1; i < mPickers.length; i++) {
            sb.append(':').append(String.format("%02d", mPickers[i].getValue()));
        }
        return sb.toString();
    }
}
