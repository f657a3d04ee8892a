/*
 * Shows a fixed list of views as pager pages. instantiateItem adds the view at a position to the
 * container and returns that same view as the page key, so isViewFromObject can match it by
 * identity and destroyItem can remove it.
 */
package com.selbenix.moudle.g19.Utils;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of page views; page n is views.get(n).
 */
public class ViewAdapter extends PagerAdapter {
	/**
	 * The caller's list is held by reference, so any later change to it must be reported to the
	 * pager through notifyDataSetChanged.
	 */
	private List<View> views;

	public ViewAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
