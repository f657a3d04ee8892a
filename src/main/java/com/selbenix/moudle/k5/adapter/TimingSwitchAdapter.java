/*
 * Adapts TimeEntity items to clock_list_item rows for timed socket switching. Each row shows the
 * time, the socket number, on or off, and the chosen weekdays. A ViewHolder kept in each row's tag
 * saves repeat view lookups when rows are reused. The on/off state and the days are both taken
 * from one eight-character week string. changeData replaces the backing list and asks the list to
 * redraw.
 */
package com.selbenix.moudle.k5.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbenix.moudle.wp6.activity.entity.TimeEntity;
import com.selbenix.w183.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Android定时开关适配器
 *
 */

public class TimingSwitchAdapter extends BaseAdapter {

    private Context context;
    private List<TimeEntity> entityList;

    public TimingSwitchAdapter(Context context, List<TimeEntity> entityList) {
        this.entityList = entityList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return entityList.size();
    }

    @Override
    public Object getItem(int position) {
        return entityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        TimeEntity entity = entityList.get(position);
        // Views are looked up only when a row is first inflated; a recycled row reuses the holder
        // in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.clock_list_item, null);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
            holder.tv_switchStatus = (TextView) convertView.findViewById(R.id.tv_switchStatus);
            // tv_socketNum is looked up together with the other views, so clock_list_item has to
            // contain it or setText below would fail on null.
            holder.tv_socketNum = (TextView) convertView.findViewById(R.id.tv_socketNum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The time is just hour and minute joined by a colon; nothing here zero-pads them.
        holder.tv_time.setText(entity.getHour() + ":" + entity.getMinute());

        // outlet_num is used as a format pattern, and the socket number is filled in through
        // String.format.
        holder.tv_socketNum.setText(String.format(context.getString(R.string.outlet_num),entity.getSocketNum()));

        // Index 0 holds the switch flag and indexes 1 to 7 hold day flags, so anything under eight
        // characters throws in charAt.
        String str = entity.getWeek();

        // Only '0' shows off; any other first character shows on.
        holder.tv_switchStatus.setText(str.charAt(0) == '0' ? context.getString(R.string.off) : context.getString(R.string.on));

        // With all seven day flags set, the full-week text is shown, whether the switch flag is 0
        // or 1.
        if (str.equals("01111111") || str.equals("11111111")) {
            holder.tv_week.setText(context.getString(R.string.week_all));
        } else {
            String text = "";
            // Index 7 is Monday and index 1 is Sunday. For '10010001', index 7 gives Monday and
            // index 4 gives Thursday.
            text += str.charAt(7) == '1' ? context.getString(R.string.monday) + " " : "";
            text += str.charAt(6) == '1' ? context.getString(R.string.tuesday) + " " : "";
            text += str.charAt(5) == '1' ? context.getString(R.string.wednesday) + " " : "";
            text += str.charAt(4) == '1' ? context.getString(R.string.thirsday) + " " : "";
            text += str.charAt(3) == '1' ? context.getString(R.string.friday) + " " : "";
            text += str.charAt(2) == '1' ? context.getString(R.string.saturday) + " " : "";
            text += str.charAt(1) == '1' ? context.getString(R.string.sunday) + " " : "";
            holder.tv_week.setText(text);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView tv_time, tv_socketNum;
        TextView tv_week;
        TextView tv_switchStatus;
    }

    /**
     * 更新数据
     *
     * @param timingList
     */
    public void changeData(ArrayList<TimeEntity> timingList) {
        // The given list itself is stored, not a copy, and then the attached views are told to
        // rebind.
        entityList = timingList;
        notifyDataSetChanged();
    }
}
