/*
 * Binds a list of SocketBean entries to item views, each showing a one-based row number, the
 * bean's on/off text and an icon and text colour chosen from that text. getView inflates the item
 * layout only when no recycled view is offered. It keeps the child views in a ViewHolder stored as
 * the view's tag, so recycled rows skip the findViewById lookups.
 */
package com.selbenix.moudle.w2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbenix.moudle.w1.activity.bean.SocketBean;
import com.selbenix.w183.R;

import java.util.List;

public class HorizontalListAdapter extends BaseAdapter {

	private Context context;
	private List<SocketBean> list;
	private LayoutInflater inflater;

	public HorizontalListAdapter(Context context, List<SocketBean> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		SocketBean bean = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.horizontallistview_item,
					null);
			holder.hv_image = (ImageView) convertView
					.findViewById(R.id.hv_image);
			holder.hv_title = (TextView) convertView.findViewById(R.id.hv_title);
			holder.hv_onoff = (TextView) convertView.findViewById(R.id.hv_onoff);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The title is the row number, not data from the bean: position 0 shows "1".
		holder.hv_title.setText(String.valueOf((position + 1)));
		holder.hv_onoff.setText(bean.getOnoff());
		// The on state is picked by comparing the bean's text with the localized "on" string. Any
		// other text gets the off icon and black text.
		if (bean.getOnoff().equals(context.getResources().getString(R.string.on))) {
			holder.hv_image.setImageResource(R.drawable.socket_on);
			holder.hv_onoff.setTextColor(context.getResources().getColor(R.color.main_bg_color));
		} else {
			holder.hv_image.setImageResource(R.drawable.socket_off);
			holder.hv_onoff.setTextColor(context.getResources().getColor(R.color.black));

		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView hv_image;
		TextView hv_title, hv_onoff;
	}
}
