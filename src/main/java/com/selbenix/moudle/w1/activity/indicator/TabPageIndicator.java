/*
 * Builds a row of equal-width tabs from a ViewPager's adapter and keeps the highlighted tab in
 * step with the pager. It registers itself as the pager's page listener, recolours the tabs in
 * onPageSelected and forwards every callback to the single listener given through
 * setOnPageChangeListener.
 */
package com.selbenix.moudle.w1.activity.indicator;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of the ViewPager, titled by the adapter's getPageTitle. Tapping a
 * tab shows its page; page changes are passed on to the listener set here.
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * May be called again after the adapter changed; the tabs are rebuilt.
     */
    public void setViewPager(ViewPager view) {
        if (mViewPager != null) {
            // Unregistering from the previous pager stops it from moving this row's highlight.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        view.addOnPageChangeListener(this);
        // The old tabs are dropped first, so repeated calls never leave extra tabs.
        removeAllViews();
        PagerAdapter adapter = view.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // index is a final copy of i, so each click listener keeps its own page.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 splits the row evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Highlights the page already shown, since registering the listener does not report it.
        selectTab(view.getCurrentItem());
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * Only the tab at position is shown white on blue and the rest dark grey on light grey; a
     * position outside the tab count leaves none highlighted.
     */
    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? Color.WHITE : Color.DKGRAY);
            tab.setBackgroundColor(i == position ? Color.rgb(0x1E, 0x88, 0xE5) : Color.LTGRAY);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Forwarding is skipped while no listener is set.
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
