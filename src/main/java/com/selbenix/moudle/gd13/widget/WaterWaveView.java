/*
 * Draws a round gauge. onDraw clips to the largest circle that fits the view, fills a sine-edged
 * shape from the bottom up to the water level, then centres the title and text over it. startWave
 * runs a repeating animator whose value becomes the wave phase and redraws on each frame;
 * stopWave, also called on detach, cancels it.
 */
package com.selbenix.moudle.gd13.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 水波纹: a circle filled to the water level with a moving wave, and the value written over it.
 */
public class WaterWaveView extends View {

	private float mWaterLevel;// 0..1
	private int amplitude = 1;
	private String title = "", text = "";
	private Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Path path = new Path();
	private float offset;// 波的相位
	private ValueAnimator animator;

	public WaterWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		wavePaint.setColor(Color.GREEN);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(20 * getResources().getDisplayMetrics().density);
	}

	public void setmWaterLevel(float level) {
		// Clamps the level into 0..1, so 1.5 becomes 1 and -0.2 becomes 0.
		mWaterLevel = Math.max(0f, Math.min(1f, level));
		invalidate();
	}

	public void setAmplitude(int amplitude) {
		this.amplitude = amplitude;
		invalidate();
	}

	public void setWaveColor(int color) {
		wavePaint.setColor(color);
		invalidate();
	}

	public void setWaveViewText(String title, String text) {
		this.title = title;
		this.text = text;
		invalidate();
	}

	public void startWave() {
		stopWave();
		// Sweeps the phase through a full 2π every 2 seconds with linear timing, so the wave moves
		// at a steady speed and loops without a jump.
		animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
		animator.setDuration(2000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				offset = (float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	public void stopWave() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopWave();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		float r = Math.min(w, h) / 2f;
		Path circle = new Path();
		circle.addCircle(w / 2f, h / 2f, r, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(circle);
		// 水面在 (1 - level) 处，振幅按 dp 计
		float surface = h / 2f + r - 2 * r * mWaterLevel;
		float amp = amplitude * getResources().getDisplayMetrics().density;
		path.reset();
		path.moveTo(0, h);
		// Places a point every 4 px, with one sine period across the width; max(w, 1) avoids a
		// division by zero on a zero-width view.
		for (int x = 0; x <= w; x += 4) {
			path.lineTo(x, (float) (surface + amp * Math.sin(offset + 2 * Math.PI * x / Math.max(w, 1))));
		}
		path.lineTo(w, h);
		path.close();
		canvas.drawPath(path, wavePaint);
		canvas.restore();
		canvas.drawText(title + text, w / 2f, h / 2f, textPaint);
	}
}
