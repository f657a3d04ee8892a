package com.selbenix.moudle.w1.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbenix.w183.R;

import java.util.ArrayList;

/**
 * Week day cells for a GridView, Monday first. Cell i shows flags.get(i) ("1" = picked); the list
 * is read on every bind, so callers change it and call notifyDataSetInvalidated(). The eighth
 * flag of the callers' lists belongs to no day and gets no cell.
 */
public class WeekRepeatAdapter2 extends BaseAdapter {
    private static final int[] DAYS = {R.string.monday, R.string.tuesday, R.string.wednesday,
            R.string.thirsday, R.string.friday, R.string.saturday, R.string.sunday};
    private final Context mContext;
    private final ArrayList<String> mFlags;

    public WeekRepeatAdapter2(Context context, ArrayList<String> flags) {
        mContext = context;
        mFlags = flags;
    }

    @Override
    public int getCount() {
        return DAYS.length;
    }

    @Override
    public Object getItem(int position) {
        return mFlags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView == null ? new TextView(mContext) : (TextView) convertView;
        boolean picked = "1".equals(mFlags.get(position));
        cell.setText(DAYS[position]);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 20, 0, 20);
        cell.setTextColor(picked ? Color.WHITE : Color.DKGRAY);
        cell.setBackgroundColor(picked ? Color.rgb(0x1E, 0x88, 0xE5) : Color.LTGRAY);
        return cell;
    }
}
