/*
 * Shows a countdown of hours, minutes and seconds that updates once per second, with an on/off
 * label. Callers set the starting seconds and the label with setTimes, then call start. A Timer
 * fires the task every second, and the task posts to mHandler so that ComputeTime and the TextView
 * updates run on the thread that created the view. When the count passes zero, the view hides
 * itself and cancels both the task and the timer.
 */
package com.selbenix.moudle.s72;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbenix.w183.R;

import java.util.Timer;
import java.util.TimerTask;

public class TimeTextView extends LinearLayout {

    /**
     * mday is never set by setTimes, so it starts at 0 and drops to -1 only when the hours run
     * out, which ends the countdown.
     */
    private long mday, mhour, mmin, msecond;// 天，小时，分钟，秒

    private boolean run = false;

    TextView Vhour, Vmin, Vseconds, tv_onoff;

    private String onoff;

    Timer timer;

    public TimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniUI(context);
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniUI(context);
    }

    public TimeTextView(Context context) {
        super(context);
        iniUI(context);
    }

    public void iniUI(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_time_texviews, null);
        Vhour = (TextView) view.findViewById(R.id.tv_hours);
        Vmin = (TextView) view.findViewById(R.id.tv_minutes);
        Vseconds = (TextView) view.findViewById(R.id.tv_seconds);
        tv_onoff = (TextView) view.findViewById(R.id.tv_onoff);
        this.addView(view);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

        }
    };
    TimerTask task = new TimerTask() {

        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    run = true;
                    ComputeTime();
                    // After 00:00:00, the next tick underflows every field and makes mday -1, so
                    // the view hides and stops.
                    if (mday < 0) {
                        setVisibility(View.GONE);
                        setRun(false);
                        task.cancel();
                        timer.cancel();
                    }
                    Vhour.setText(mhour < 10 ? "0" + mhour : mhour + "");
                    Vseconds.setText(msecond < 10 ? "0" + msecond : msecond + "");
                    Vmin.setText(mmin < 10 ? "0" + mmin : mmin + "");
                    tv_onoff.setText(onoff);
                }
            });
        }

    };

    public boolean isRun() {
        return run;
    }

    public void setRun(boolean run) {
        this.run = run;
    }

    /**
     * task is a single TimerTask, and Timer refuses a task that was already scheduled or
     * cancelled, so start can succeed only once per view.
     */
    public void start() {
        if (!isRun()) {
            setRun(true);
            timer = new Timer();
            timer.schedule(task, 0, 1000);
        }
    }

    public void setTimes(int countTime, String onoff) {
        // For example, 3725 gives 1 hour, 2 minutes and 5 seconds; hours wrap at 24.
        this.mhour = (countTime / (60 * 60)) % 24;
        this.mmin = (countTime / 60) % 60;
        this.msecond = countTime % 60;
        this.onoff = onoff;
    }

    /**
     * 倒计时计算
     */
    private void ComputeTime() {
        // Each tick decrements before the display updates, and the first run has no delay. So
        // setting 00:00:05 shows 00:00:04 at once.
        msecond--;
        if (msecond < 0) {
            mmin--;
            msecond = 59;
            if (mmin < 0) {
                mmin = 59;
                mhour--;
                if (mhour < 0) {
                    // 倒计时结束
                    mhour = 24;
                    mday--;
                }
            }
        }
    }

}
