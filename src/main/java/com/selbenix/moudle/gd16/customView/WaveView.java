/*
 * Draws a circle that fills with two see-through waves up to a fill fraction you can set, with a
 * caption and that fraction shown as a whole percent. onSizeChanged works out the circle's size
 * and place and the wave baseline through initData. It then starts an endless animator whose
 * updates move offsetX and call invalidate, so onDraw runs every frame. onDraw clips to the
 * circle, builds both wave paths from offsetX, waveWidth and waveBaselineY, then draws the ring
 * and the text. setCurrentWaterPercent clamps the fraction, picks the normal or danger color and
 * moves the baseline.
 */
package com.selbenix.moudle.gd16.customView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 *  水位图
 */

public class WaveView extends View {

    private int centerX,centerY;
    private float circleRadius;//大圆半径
    /**
     * These offsets center the square that holds the circle inside a view that is not square; at
     * least one of them is zero.
     */
    private float paddingTop, paddingLeft;
    /**
     * Ring stroke width in pixels; the ring is drawn half of this inside the radius, so the stroke
     * stays within the clip.
     */
    private final int CIRCLE_THICKNESS=10;
    private Rect textRect;
    private Paint waterPaint;

    /**
     * The setter keeps this within 0 to 1.
     */
    private float currentWaterPercent=0.1f;//当前水位百分比

    private float waveWidth;//水波长
    /**
     * This is the pixel offset of the quadratic control points, so each crest or trough of the
     * curve reaches only half of it, 15 px.
     */
    private final int WAVE_HEIGHT=30;//水波高
    /**
     * Runs from 0 to waveWidth under the animator; the waves repeat every waveWidth, so the jump
     * back to 0 does not show.
     */
    private float offsetX;//水波偏移量
    private float waveBaselineY;//所指水位线，决定了绘制水波的y轴坐标

    private Path waterPath1,waterPath2;//画水波的路径 ,waterPath2比waterPath1右移四分之一个波长
    private Paint textPaint;//文字画笔
    private ValueAnimator animator;//水波浮动动画

    private Path circlePath;
    private Paint circlePaint;
    private float dangerWaterPercent=0.8f;//报警水位 80%
    private int COLOR_NORMAL=0xff00ff00;
    private int COLOR_DANGER=0xffff0000;
    private String text_default="Percent",text_unit="%";

    public WaveView(Context context) {
        this(context,null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        //初始化水波画笔
        waterPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        waterPaint.setColor(COLOR_NORMAL);

        //初始化文字画笔
        textPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(px2sp(16));
        textRect=new Rect();

        //初始化小圆画笔
        circlePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(COLOR_NORMAL);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(CIRCLE_THICKNESS);

        waterPath1=new Path();
        waterPath2=new Path();
        circlePath=new Path();
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int pWidth=MeasureSpec.getSize(widthMeasureSpec);
        // AT_MOST (wrap_content) falls back to 300 px; EXACTLY or UNSPECIFIED use the size in the
        // spec as it is.
        int wWidth = MeasureSpec.getMode(widthMeasureSpec)==MeasureSpec.AT_MOST?300:pWidth;
        int pHeight=MeasureSpec.getSize(heightMeasureSpec);
        int wHeight = MeasureSpec.getMode(heightMeasureSpec)==MeasureSpec.AT_MOST?300:pHeight;
        setMeasuredDimension(wWidth, wHeight);
    }




    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h/ 2 ;

        // For a 400x300 view this gives paddingLeft 50, paddingTop 0, radius 150 and center
        // (200,150).
        paddingLeft=Math.max(w-h,0)/2f;
        paddingTop=Math.max(h-w,0)/2f;

        circleRadius=Math.min(w,h)/2f;
        initData();
        // The animator is replaced on resize because its end value is the new waveWidth.
        if(animator!=null){
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0,waveWidth);
        animator.setInterpolator( new LinearInterpolator());
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                        offsetX=(float)animation.getAnimatedValue();
                        invalidate();
            }
        });
        animator.start();
    }

    /**
     * 初始化数据
     */
    private void initData(){
        // One wavelength equals the diameter. With paddingTop 0, diameter 300 and fraction 0.1,
        // the baseline is 300*0.9 = 270, near the bottom.
        waveWidth=2*circleRadius;
        waveBaselineY=paddingTop+2*circleRadius*(1-currentWaterPercent);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // animator stays null until the first size change; this restarts one that
        // onDetachedFromWindow ended.
        if(animator!=null&&!animator.isStarted()){
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(animator!=null){
            animator.end();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //裁剪水波出圆形
        circlePath.reset();
        circlePath.addCircle(centerX,centerY,circleRadius, Path.Direction.CW);
        // Everything drawn after this, the ring and text included, is limited to the circle.
        canvas.clipPath(circlePath);


        /**绘制水波1**/
        float Q = waveWidth / 4;
        // The start is 1.5 wavelengths left of the circle. offsetX adds 0 to 1 wavelength and the
        // path spans 2.5, so it ends between paddingLeft+λ and paddingLeft+2λ and always covers
        // the circle's width of λ.
        float startX=paddingLeft-3*2*Q;

        waterPath1.reset();
        waterPath1.moveTo(offsetX+startX, waveBaselineY);
        for (int i = 0; i < 5; i++) {
            // Each segment is half a wavelength wide; the control points go +30 then -30 px, that
            // is down then up on screen.
            waterPath1.rQuadTo(Q, i%2==0?WAVE_HEIGHT:-WAVE_HEIGHT, 2*Q, 0);
        }
        //闭合所有曲线区域，添加到可绘制区域, 以便填充
        waterPath1.rLineTo(0,2*circleRadius*currentWaterPercent+waveBaselineY);
        // Goes back left across the whole 10Q width to the start x before closing.
        waterPath1.rLineTo(-10*Q,0);
        waterPath1.close();

        // Alpha must be set after setColor, because the setter's opaque setColor sets alpha back
        // to 255.
        waterPaint.setAlpha(80);
        canvas.drawPath(waterPath1, waterPaint);

        /**绘制水波2**/
        waterPath2.reset();
        // Starts a quarter wavelength further right; its range still covers the circle.
        waterPath2.moveTo(startX+Q+offsetX, waveBaselineY);
        for (int i = 0; i < 5; i++) {
            waterPath2.rQuadTo(Q, i%2==0?WAVE_HEIGHT:-WAVE_HEIGHT, 2*Q, 0);
        }
        //闭合所有曲线区域，添加到可绘制区域, 以便填充
        waterPath2.rLineTo(0,2*circleRadius*currentWaterPercent+waveBaselineY);
        waterPath2.rLineTo(-10*Q,0);
        waterPath2.close();

        waterPaint.setAlpha(50);
        canvas.drawPath(waterPath2, waterPaint);


        /**绘制小圆**/
        canvas.drawCircle(centerX, centerY, circleRadius-CIRCLE_THICKNESS/2f, circlePaint);

        /**绘制提示文字**/
        textPaint.setTextSize(px2sp(14));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Centers the caption's glyph box on centerY, then raises it by 15 units scaled by px2sp.
        float start = centerY - (metrics.descent+metrics.ascent)/2-px2sp(15);
        canvas.drawText(text_default, centerX, start, textPaint);

        /**绘制文字**/
        textPaint.setTextSize(px2sp(30));
        Paint.FontMetrics metrics1 = textPaint.getFontMetrics();
        // Subtracting the negative ascent puts the top of the number about 5 units below the
        // center; the cast truncates, so 0.555 shows 55.
        canvas.drawText((int) (currentWaterPercent * 100)+ text_unit, centerX,
                centerY-metrics1.ascent+px2sp(5), textPaint);
    }

    /**
     * Multiplies by display density and rounds to the nearest whole number: at density 3, 14
     * becomes 42.
     */
    private int px2sp(int px){
        float fontSize=getResources().getDisplayMetrics().density;
        return (int) (px*fontSize+0.5f);
    }

    /**
     * 对外提供设置水位方法
     */
    public void setCurrentWaterPercent(float currentWaterPercent){
        // The value is clamped before the color check, so 1.5 is stored as 1 and, with the default
        // threshold, drawn in COLOR_DANGER.
        if(currentWaterPercent>1) {
            currentWaterPercent=1f;
        }else if(currentWaterPercent<0){
            currentWaterPercent=0f;
        }
        this.currentWaterPercent=currentWaterPercent;

        // A value equal to dangerWaterPercent already counts as danger, so 0.8 with the default
        // threshold is drawn in COLOR_DANGER.
        if(currentWaterPercent<dangerWaterPercent){
            waterPaint.setColor(COLOR_NORMAL);
            circlePaint.setColor(COLOR_NORMAL);
        }else{
            waterPaint.setColor(COLOR_DANGER);
            circlePaint.setColor(COLOR_DANGER);
        }

        // There is no invalidate here; the new baseline shows in the next frame the running
        // animator triggers.
        initData();
    }

    /**
     * 设置报警水位
     */
    public void setDangerWaterPercent(float dangerWaterPercent){
        // The colors are not recomputed here; the new threshold takes effect at the next
        // setCurrentWaterPercent call.
        this.dangerWaterPercent=dangerWaterPercent;
    }

    public void setDefaultText(String text_default) {
        this.text_default = text_default;
    }

    public void setTextUnit(String text_unit) {
        this.text_unit = text_unit;
    }
}
