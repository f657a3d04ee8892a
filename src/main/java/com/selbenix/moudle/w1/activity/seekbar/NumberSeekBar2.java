package com.selbenix.moudle.w1.activity.seekbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The NumberSeekBar used for the ring count.
 */
public class NumberSeekBar2 extends NumberSeekBar {

    public NumberSeekBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
