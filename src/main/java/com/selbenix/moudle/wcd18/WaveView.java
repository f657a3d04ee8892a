/*
 * Draws a circular gauge filled with two animated, semi-transparent wave layers and two centred
 * lines of text. onSizeChanged works out the circle's size and place and the water-level line,
 * then starts an endless animator. On each tick the animator moves offsetX and redraws, so onDraw
 * rebuilds both wave paths inside a circular clip. setCurrentWaterPercent changes the fill level
 * and switches both paints to the danger colour once the level reaches the danger fraction.
 */
package com.selbenix.moudle.wcd18;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class WaveView extends View {

	/**
	 * Only waterPaint and circlePaint change colour; textPaint stays white, and only its size
	 * changes while drawing.
	 */
	private Paint circlePaint, textPaint, waterPaint;
	private Path waterPath1, waterPath2, circlePath;
	private String text_default = "Percent", text_unit = "%";
	private Rect textRect;

	/**
	 * Runs from 0 to waveWidth, which is one full wave period, so the loop restarts with no
	 * visible jump.
	 */
	private float offsetX;// 波浪水平偏移
	/**
	 * Depends on the size and the fill fraction, so initData must run again whenever either
	 * changes.
	 */
	private float waveBaselineY;// 水位基线的Y坐标

	private int centerX, centerY;

	private final int CIRCLE_THICKNESS = 10;
	/**
	 * Pixel distance of the Bézier control points above and below the baseline.
	 */
	private final int WAVE_HEIGHT = 30;

	private float paddingLeft, paddingTop, circleRadius;

	/**
	 * 一个波浪周期的宽度，等于圆的直径
	 */
	private float waveWidth;

	private int currentWater = 10;
	private float currentWaterPercent = 0.1f;

	private float dangerWaterPercent = 0.8f;

	private ValueAnimator animator;

	private int COLOR_NORMAL = Color.GREEN, COLOR_DANGER = Color.RED;

	/**
	 * Multiplies by screen density and rounds to the nearest int; for example, 16 at density 2.0
	 * gives 32.
	 */
	private int px2sp(int pxValue) {
		final float fontScale = getResources().getDisplayMetrics().density;
		return (int) (pxValue * fontScale + 0.5f);
	}

	public WaveView(Context context) {
		this(context, null);
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();

	}

	private void init() {
		// 画水波用
		waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		waterPaint.setColor(COLOR_NORMAL);
		// 画默认文本
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(px2sp(16));
		textRect = new Rect();

		// 画圆用
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setColor(COLOR_NORMAL);
		// 风格是空心
		circlePaint.setStyle(Paint.Style.STROKE);
		// 设置圆环的宽度
		circlePaint.setStrokeWidth(CIRCLE_THICKNESS);

		// 画水波路径1
		waterPath1 = new Path();

		// 画水波路径2
		waterPath2 = new Path();

		// 画圆路径
		circlePath = new Path();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// EXACTLY and UNSPECIFIED modes keep the size from the spec; only AT_MOST falls back to
		// 300 px.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int modMeasure = MeasureSpec.getMode(widthMeasureSpec);
		if (modMeasure == MeasureSpec.AT_MOST) { // wrap_content
			width = 300;
		}

		int height = MeasureSpec.getSize(heightMeasureSpec);
		int modMeasure2 = MeasureSpec.getMode(heightMeasureSpec);
		if (modMeasure2 == MeasureSpec.AT_MOST) {
			height = 300;
		}

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		centerX = w / 2;
		centerY = h / 2;

		// 圆位于控件中央，较长的一边两侧留出的空白
		paddingLeft = Math.max(w - h, 0) / 2f;
		paddingTop = Math.max(h - w, 0) / 2f;
		circleRadius = Math.min(w, h) / 2f;

		// 先初始化一下数据
		initData();

		// 初始化动画
		if (animator != null) {
			// Cancels any earlier animator so that a single animator drives offsetX and its range
			// matches the new waveWidth.
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(0, waveWidth);
		animator.setInterpolator(new LinearInterpolator());
		animator.setDuration(2000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				offsetX = (Float) animation.getAnimatedValue();
				invalidate();
			}

		});
		animator.start();
	}

	// 初始化一些数据
	private void initData() {
		waveWidth = circleRadius * 2;
		// For example, paddingTop 0, radius 150 and fill 0.1 put the line at 270, which is 30 px
		// above the bottom of the circle.
		waveBaselineY = paddingTop + circleRadius * 2 * (1 - currentWaterPercent);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The animator is null until the first size change, so attaching before layout starts
		// nothing.
		if (animator != null && !animator.isStarted()) {
			animator.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (animator != null) {
			animator.end();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		circlePath.reset();// 重置circlePath
		circlePath.addCircle(centerX, centerY, circleRadius, Path.Direction.CW);
		// The clip also covers the ring drawn later and keeps the wide wave paths from spilling
		// outside the circle.
		canvas.clipPath(circlePath);// 只在圆内绘制

		// =====画第1条Path=====
		// 我先独立声明出计算offset
		float startX112 = paddingLeft - 6 * waveWidth / 4 + offsetX;
		// 从waveBaseline开始绘制
		waterPath1.reset();
		waterPath1.moveTo(startX112, waveBaselineY);

		// Five half-periods make 2.5 periods. With offsetX between 0 and waveWidth, the path runs
		// from between -1.5 and -0.5 periods to between +1 and +2 periods around the circle's left
		// edge, so the circle is always covered.
		for (int idx = 0; idx < 5; idx++) {
			/* Offset */
			float offsetXx = (idx % 2 == 0) ? WAVE_HEIGHT : -WAVE_HEIGHT;
			waterPath1.rQuadTo(waveWidth / 4, offsetXx, waveWidth * 2 / 4, 0);
		}

		// 向下、向左画线，形成闭环
		waterPath1.rLineTo(0, waveBaselineY + circleRadius * 2 * currentWaterPercent);// 相对坐标，不用再加上paddingTop之类的值了，因为之前已经moveTo
		// The drop is at least the distance left to the circle's bottom (2r times the fill), so
		// the closed shape fills the whole clipped area below the wave.
		waterPath1.rLineTo(-waveWidth * 10 / 4, 0);
		waterPath1.close();

		// setColor also resets alpha, so alpha has to be set here on every draw and not once in
		// init.
		waterPaint.setAlpha(80);
		canvas.drawPath(waterPath1, waterPaint);

		// =====画第2条Path=====
		float startX111 = paddingLeft - 6 * waveWidth / 4 + waveWidth / 4 + offsetX;
		// 从waveBaseline开始绘制
		waterPath2.reset();
		waterPath2.moveTo(startX111, waveBaselineY);

		for (int idx = 0; idx < 5; idx++) {
			/* Offset */
			float offsetXx = (idx % 2 == 0) ? WAVE_HEIGHT : -WAVE_HEIGHT;
			waterPath2.rQuadTo(waveWidth / 4, offsetXx, waveWidth * 2 / 4, 0);
		}

		// 向下、向左画线，形成闭环
		waterPath2.rLineTo(0, waveBaselineY + circleRadius * 2 * currentWaterPercent);// 相对坐标，不用再加上paddingTop之类的值了，因为之前已经moveTo
		waterPath2.rLineTo(-waveWidth * 10 / 4, 0);
		waterPath2.close();

		waterPaint.setAlpha(50);
		canvas.drawPath(waterPath2, waterPaint);

		// A radius 5 px short of full keeps the whole 10 px stroke inside the clip.
		canvas.drawCircle(centerX, centerY, circleRadius - 5, circlePaint);

		// 画默认文本
		textPaint.setTextSize(px2sp(14));
		Paint.FontMetrics plater_fontMetrics = textPaint.getFontMetrics();
		// Ascent is negative, so this sum is roughly minus the text height; subtracting half of it
		// centres the text vertically, and the extra 15 units then lift it above the centre.
		float defaultNumber_height = plater_fontMetrics.descent + plater_fontMetrics.ascent;
		canvas.drawText(text_default, centerX, centerY - defaultNumber_height / 2 - px2sp(15), textPaint);

		// 画数值文本
		textPaint.setTextSize(px2sp(30));
		Paint.FontMetrics number_fontMetrics = textPaint.getFontMetrics();
		// Minus the (negative) ascent puts the top of the number about 5 units below the centre.
		canvas.drawText(currentWater + text_unit, centerX, centerY - number_fontMetrics.ascent + px2sp(5), textPaint);
	}

	/**
	 * 设置当前进度相关信息，按百分比计算水位
	 *
	 * @param total 总量
	 * @param currentWater 当前值
	 */
	public void setCurrentWaterPercent(int total, int currentWater) {
		this.currentWater = currentWater;
		// The ratio is clamped to 0..1. A total of zero gives an infinite ratio, which the clamps
		// turn into 1 or 0 depending on the sign of the value.
		currentWaterPercent = currentWater * 1f / total;
		if (currentWaterPercent > 1) {
			currentWaterPercent = 1;
		} else if (currentWaterPercent < 0) {
			currentWaterPercent = 0;
		}
		// The colour is chosen only here, so changing the danger fraction has no effect until the
		// level is set again.
		if (currentWaterPercent < dangerWaterPercent) {
			waterPaint.setColor(COLOR_NORMAL);
			circlePaint.setColor(COLOR_NORMAL);
		} else {
			waterPaint.setColor(COLOR_DANGER);
			circlePaint.setColor(COLOR_DANGER);
		}
		// No invalidate is needed for the new level to appear, because the running animator
		// redraws on every tick.
		initData();
	}

	/**
	 * 设置危险水位的百分比
	 *
	 * @param total 总量
	 * @param currentWater 危险水位值
	 */
	public void setDangerWaterPercent(int total, int currentWater) {
		dangerWaterPercent = currentWater * 1f / total;
	}

	public void setDefaultText(String text) {
		text_default = text;
	}

	public void setTextUnit(String text) {
		text_unit = text;
	}

}
