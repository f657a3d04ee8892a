package com.selbenix.moudle.w1.activity.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that draws its value above the thumb. The value sent to the device is getTextNum().
 */
public class NumberSeekBar extends SeekBar {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mImagePaddingLeft, mImagePaddingTop, mTextPaddingLeft, mTextPaddingTop;

    public NumberSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextSize(int size) {
        mPaint.setTextSize(size);
    }

    public void setTextColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * The top padding also leaves room for the number.
     */
    public void setMyPadding(int left, int top, int right, int bottom) {
        setPadding(left, top + (int) mPaint.getTextSize(), right, bottom);
    }

    /**
     * Offset of the number's box from the thumb.
     */
    public void setImagePadding(int left, int top) {
        mImagePaddingLeft = left;
        mImagePaddingTop = top;
    }

    /**
     * Offset of the text inside the number's box.
     */
    public void setTextPadding(int left, int top) {
        mTextPaddingLeft = left;
        mTextPaddingTop = top;
    }

    public int getTextNum() {
        return getProgress();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getPaddingLeft() - getThumbOffset() + getThumb().getBounds().centerX();
        canvas.drawText(String.valueOf(getTextNum()), x + mImagePaddingLeft + mTextPaddingLeft,
                getPaddingTop() + mImagePaddingTop + mTextPaddingTop - mPaint.descent(), mPaint);
    }
}
