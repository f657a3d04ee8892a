/*
 * Shows a list of strings as rows and records the row the user last pressed. Touching a row stores
 * its position and view, which delete and cancel later act on. delete removes that entry from the
 * backing list and refreshes the list. cancel animates the pressed view back to x 0 and full
 * opacity. Both clear the stored view, so each selection is used by one of them once.
 */
package com.selbenix.moudle.g19.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbenix.w183.R;

import java.util.List;

public class ListAdapter extends BaseAdapter{
	private Context context;
	private List<String> list;
	private int currentapiVersion=Build.VERSION.SDK_INT;
	
	/**
	 * Set by a touch-down on a row or by setSelectedItem. delete uses it as the list index, and
	 * since it is never reset, before any touch it is 0 and delete would remove the first entry.
	 */
	private int selectedItem;// 选中的item
	/**
	 * The row view that last received ACTION_DOWN; a caller may slide or fade it, and cancel
	 * undoes both.
	 */
	private View selectedView;// 选中的view
	
	public int getSelectedItem() {
		return selectedItem;
	}


	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}


	public View getSelectedView() {
		return selectedView;
	}
	


	public ListAdapter(Context context, List<String> list) {
		super();
		this.context = context;
		this.list = list;
	}
	
   /**
    * Removes from the list passed to the constructor, so the caller's list shrinks too.
    */
   public void delete(){
	    list.remove(selectedItem);
	    notifyDataSetChanged();
	    selectedView=null;
   }
   
   public void cancel(){
	   
	   ObjectAnimator comeback = ObjectAnimator.ofFloat(selectedView, "x", 0.0F);
		comeback.start();
		ObjectAnimator comeback1 = ObjectAnimator.ofFloat(selectedView, "alpha", 1.0F);
		comeback1.start();
		selectedView=null;
	   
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row, so the touch listener always captures the position of
		// this call.
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.g19_login_list, null);
		TextView txt = (TextView)view.findViewById(R.id.logintitle);
		txt.setText(list.get(position));
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					selectedView = v;
					selectedItem = position;
				}
				// Returning false leaves the event unconsumed, so the list still gets its normal
				// click handling after the selection is recorded.
				return false;
			}
		});
		
		return view;
	}

}
