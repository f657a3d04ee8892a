package com.selbenix.moudle.wp6.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.selbenix.moudle.wp6.activity.entity.TimeEntity;
import com.selbenix.w183.R;

import java.util.List;

/**
 * The timer rows of k5's adapter plus an on/off switch. The hour of a switched-off timer is sent
 * with 50 added, the form SetTimeActivity's hour extra takes back off.
 */
public abstract class TimingAdapter extends com.selbenix.moudle.k5.adapter.TimingAdapter {

	public TimingAdapter(Context context, List<TimeEntity> entityList) {
		super(context, entityList);
	}

	/**
	 * @param buttonState the slot's new value as hex text: hour, minute, week
	 */
	public abstract void onToggleButtonClick(int position, String buttonState);

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		final TimeEntity entity = (TimeEntity) getItem(position);
		ToggleButton tb_switch = (ToggleButton) view.findViewById(R.id.tb_switch);
		tb_switch.setVisibility(View.VISIBLE);
		tb_switch.setChecked(entity.isEnable());
		tb_switch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int hour = Integer.parseInt(entity.getHour()) + (entity.isEnable() ? 50 : 0);
				onToggleButtonClick(position, (hour < 10 ? "0" : "") + hour + entity.getCmdHex().substring(2));
			}
		});
		return view;
	}
}
