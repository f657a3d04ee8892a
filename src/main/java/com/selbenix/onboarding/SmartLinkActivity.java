/*
 * Runs the waiting screen while a device is put on Wi-Fi with the ssid and pwd passed in the
 * intent. onCreate picks illustrations and a tip for the device position. Checking cb_config
 * starts the link through mCenter.cSetAirLink, together with a one-second Timer. Timer ticks and
 * SDK callbacks all become messages to one Handler, so the countdown, success and failure are
 * handled one at a time on the main thread, where views may be changed. Success closes the screen;
 * a timeout or SDK error shows the error tip and a retry button, and retry, the back arrow and the
 * back key all reopen WifiPwdActivity with the same position.
 */
package com.selbenix.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.animation.AnimationControl;
import com.selbenix.w183.R;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class SmartLinkActivity extends BaseActivity {
    private TextView tv_errorTip;
    private ViewFlipper viewFlipper;
    private AnimationSet animationSet;
    private Button btn_retry;
    private int position;
    private CheckBox cb_config;
    private ImageView iv_ring;
    /**
     * True from the moment a countdown starts until a tick or a result cancels the timer; the
     * result and destroy paths check it before cancelling.
     */
    private boolean isTimerTick = true;
    private Timer timer;
    /**
     * Countdown in seconds; each TICK_TIME message subtracts one and shows the new value on
     * cb_config.
     */
    private int secondleft = 60;

    private long TimeOut;

    private String ssid, pwd;

    /**
     * Each constant is sent as Message.what through ordinal() and decoded in handleMessage with
     * values()[what]. Senders and the receiver must both use this enum, and a what outside its
     * range would throw ArrayIndexOutOfBoundsException.
     */
    private enum handler_key {
        TICK_TIME_N62, TICK_TIME, CONFIG_SUCCESS, CONFIG_FAILED, CONFIG_FAILED_N62,
    }

    /**
     * Created during field initialisation with no Looper argument, so it is bound to the thread
     * that builds the activity, the main thread; that is why the Timer posts here instead of
     * touching views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case TICK_TIME:
                    // Worked example: starting from 60, the first tick shows 59. The 60th tick,
                    // about 60 s in, reaches 0, cancels the timer and posts CONFIG_FAILED instead
                    // of showing 0.
                    secondleft--;
                    if (secondleft <= 0) {
                        timer.cancel();
                        isTimerTick = false;
                        handler.sendEmptyMessage(handler_key.CONFIG_FAILED.ordinal());
                    } else {
                        cb_config.setText(String.valueOf(secondleft));
                    }
                    break;
                case CONFIG_SUCCESS:
                    // The null check covers a result that arrives before cb_config has created a
                    // Timer. Cancelling stops any further TICK_TIME messages after the outcome is
                    // known.
                    if (isTimerTick && timer != null) {
                        timer.cancel();
                        isTimerTick = false;
                    }
                    ToastUtils.showShort(SmartLinkActivity.this, R.string.config_success);
                    finish();
                    break;
                case CONFIG_FAILED:
                    if (isTimerTick && timer != null) {
                        timer.cancel();
                        isTimerTick = false;
                    }
                    // On failure, the checkbox and spinning ring are replaced by the error tip and
                    // retry button; clearAnimation stops the ring's animation set.
                    tv_errorTip.setVisibility(View.VISIBLE);
                    btn_retry.setVisibility(View.VISIBLE);
                    cb_config.setVisibility(View.GONE);
                    iv_ring.setVisibility(View.GONE);
                    iv_ring.clearAnimation();
                    break;
                // Same countdown logic as TICK_TIME, but it counts the TimeOut field down and ends
                // in CONFIG_FAILED_N62.
                case TICK_TIME_N62:
                    TimeOut--;
                    if (TimeOut <= 0) {
                        timer.cancel();
                        isTimerTick = false;
                        handler.sendEmptyMessage(handler_key.CONFIG_FAILED_N62.ordinal());
                    } else {
                        cb_config.setText(String.valueOf(TimeOut));
                    }
                    break;
                // Shows the same failure views as CONFIG_FAILED; the timer was already cancelled
                // in the TICK_TIME_N62 branch that posts this.
                case CONFIG_FAILED_N62:
                    cb_config.setVisibility(View.GONE);
                    tv_errorTip.setVisibility(View.VISIBLE);
                    btn_retry.setVisibility(View.VISIBLE);
                    iv_ring.setVisibility(View.GONE);
                    iv_ring.clearAnimation();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on, turns it on and shows this window over the lock screen, so the
        // countdown stays visible for the whole wait.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_config2);
        tv_errorTip = (TextView) findViewById(R.id.tv_errorTip);
        btn_retry = (Button) findViewById(R.id.btn_retry);
        // Retry does not restart here: it reopens WifiPwdActivity with the same position so the
        // user re-enters Wi-Fi details, then finishes this screen.
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmartLinkActivity.this, WifiPwdActivity.class);
                intent.putExtra("position", position);
                startActivity(intent);
                finish();
            }
        });
        TextView tv_tip2 = (TextView) findViewById(R.id.tv_tip2);
        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SmartLinkActivity.this, WifiPwdActivity.class);
                intent.putExtra("position", position);
                startActivity(intent);
                finish();
            }
        });
        cb_config = (CheckBox) findViewById(R.id.cb_config);
        iv_ring = (ImageView) findViewById(R.id.iv_ring);
        // Default used when there is no intent or no "position" extra; it selects the case 0
        // illustration below.
        position = 0;

        Intent intent = getIntent();
        if (intent != null) {
            position = intent.getIntExtra("position", 0);
            ssid = getIntent().getStringExtra("ssid");
            pwd = getIntent().getStringExtra("pwd");
            getIntent().getByteExtra("type", (byte) -1);
            getIntent().getBooleanExtra("isNeedSendWifi", true);
        }
        // Single-image cases add one view. Three-image cases rotate with zoom animations. Any
        // position not listed, such as 15–17 or 22–26, adds no image and leaves tv_tip2 with the
        // layout's text. For example, positions 2 and 28 share the w18 image set.
        switch (position) {
            case 0:
                viewFlipper.addView(getImageView(R.drawable.icon_config_w1));
                tv_tip2.setText(getResources().getString(R.string.config_device_tip_w1));
                break;
            case 1:
                viewFlipper.addView(getImageView(R.drawable.icon_config_w2_1));
                viewFlipper.addView(getImageView(R.drawable.icon_config_w2_2));
                viewFlipper.addView(getImageView(R.drawable.icon_config_w2_3));
                viewFlipper.setInAnimation(this, R.anim.zoom_in);
                viewFlipper.setOutAnimation(this, R.anim.zoom_out);
                // 3 * 1_000 = 3000 ms per image, so a three-image set repeats every 9 seconds.
                viewFlipper.setFlipInterval(3 * 1_000);
                viewFlipper.startFlipping();
                tv_tip2.setText(getResources().getString(R.string.config_device_tip_w2_w18_w19));
                break;
            case 3:
                viewFlipper.addView(getImageView(R.drawable.icon_config_w19_1));
                viewFlipper.addView(getImageView(R.drawable.icon_config_w19_2));
                viewFlipper.addView(getImageView(R.drawable.icon_config_w19_3));
                viewFlipper.setInAnimation(this, R.anim.zoom_in);
                viewFlipper.setOutAnimation(this, R.anim.zoom_out);
                viewFlipper.setFlipInterval(3 * 1_000);
                viewFlipper.startFlipping();
                tv_tip2.setText(getResources().getString(R.string.config_device_tip_w2_w18_w19));
                break;
            case 4:
                viewFlipper.addView(getImageView(R.drawable.icon_config_k5_1));
                viewFlipper.addView(getImageView(R.drawable.icon_config_k5_2));
                viewFlipper.addView(getImageView(R.drawable.icon_config_k5_3));
                viewFlipper.setInAnimation(this, R.anim.zoom_in);
                viewFlipper.setOutAnimation(this, R.anim.zoom_out);
                viewFlipper.setFlipInterval(3 * 1_000);
                viewFlipper.startFlipping();
                tv_tip2.setText(getResources().getString(R.string.config_device_tip_k7));
                break;
            case 5:
                viewFlipper.addView(getImageView(R.drawable.icon_config_k7_1));
                viewFlipper.addView(getImageView(R.drawable.icon_config_k7_2));
                viewFlipper.addView(getImageView(R.drawable.icon_config_k7_3));
                viewFlipper.setInAnimation(this, R.anim.zoom_in);
                viewFlipper.setOutAnimation(this, R.anim.zoom_out);
                viewFlipper.setFlipInterval(3 * 1_000);
                viewFlipper.startFlipping();
                tv_tip2.setText(getResources().getString(R.string.config_device_tip_k7));
                break;
            case 6:
                viewFlipper.addView(getImageView(R.drawable.icon_config_n61));
                tv_tip2.setText(getResources().getString(R.string.config_device_tip_n62));
                break;
            case 7:
            case 8:
                viewFlipper.addView(getImageView(R.drawable.icon_config_n62));
                tv_tip2.setText(getResources().getString(R.string.config_device_tip_n62));
                break;
            case 9:
                //s72
                viewFlipper.addView(getImageView(R.drawable.icon_config_s72));
                tv_tip2.setText(getResources().getString(R.string.config_device_tip_s72));
                break;
            case 10:
                //gd13
                viewFlipper.addView(getImageView(R.drawable.icon_config_gd13));
                tv_tip2.setText(getResources().getString(R.string.config_device_tip_gd13));
                break;
            case 11:
                //wp6
                viewFlipper.addView(getImageView(R.drawable.icon_config_wp6));
                tv_tip2.setText(getResources().getString(R.string.config_device_tip_wp6));
                break;
            case 12:
                //wm7
                viewFlipper.addView(getImageView(R.drawable.icon_config_wm7));
                tv_tip2.setText(getResources().getString(R.string.config_device_tip_wm7_wm522));
                break;
            case 13:
                //wm522
                viewFlipper.addView(getImageView(R.drawable.icon_config_wm522));
                tv_tip2.setText(getResources().getString(R.string.config_device_tip_wm7_wm522));
                break;
            case 14:
                //wgd16
                viewFlipper.addView(getImageView(R.drawable.icon_config_wgd16));
                tv_tip2.setText(getResources().getString(R.string.config_device_tip_gd13));
                break;
            case 18:
                // CD18
                viewFlipper.addView(getImageView(R.drawable.icon_config_cd18));
                tv_tip2.setText(getResources().getString(R.string.config_device_tip_gd13));
                break;
            case 19:
                viewFlipper.addView(getImageView(R.drawable.icon_config_w20_1));
                viewFlipper.addView(getImageView(R.drawable.icon_config_w20_2));
                viewFlipper.addView(getImageView(R.drawable.icon_config_w20_3));
                viewFlipper.setInAnimation(this, R.anim.zoom_in);
                viewFlipper.setOutAnimation(this, R.anim.zoom_out);
                viewFlipper.setFlipInterval(3 * 1_000);
                viewFlipper.startFlipping();
                tv_tip2.setText(getResources().getString(R.string.config_device_tip_w2_w18_w19));
                break;
            case 20:
                viewFlipper.addView(getImageView(R.drawable.icon_config_n9));
                tv_tip2.setText(getResources().getString(R.string.config_device_tip_wm7_wm522));
                break;
            case 21:
                viewFlipper.addView(getImageView(R.drawable.icon_config_w17_1));
                viewFlipper.addView(getImageView(R.drawable.icon_config_w17_2));
                viewFlipper.addView(getImageView(R.drawable.icon_config_w17_3));
                viewFlipper.setInAnimation(this, R.anim.zoom_in);
                viewFlipper.setOutAnimation(this, R.anim.zoom_out);
                viewFlipper.setFlipInterval(3 * 1_000);
                viewFlipper.startFlipping();
                tv_tip2.setText(getResources().getString(R.string.config_device_tip_w2_w18_w19));
                break;
            case 27:
                viewFlipper.addView(getImageView(R.drawable.icon_config_w21));
                tv_tip2.setText(getResources().getString(R.string.config_device_tip_w2_w18_w19));
                break;
            case 2:
            case 28:
                viewFlipper.addView(getImageView(R.drawable.icon_config_w18_1));
                viewFlipper.addView(getImageView(R.drawable.icon_config_w18_2));
                viewFlipper.addView(getImageView(R.drawable.icon_config_w18_3));
                viewFlipper.setInAnimation(this, R.anim.zoom_in);
                viewFlipper.setOutAnimation(this, R.anim.zoom_out);
                viewFlipper.setFlipInterval(3 * 1_000);
                viewFlipper.startFlipping();
                tv_tip2.setText(getResources().getString(R.string.config_device_tip_w2_w18_w19));
                break;
        }
        // Built once and reused each time the ring animation starts.
        animationSet = AnimationControl.stratAnimation_configWifi();
        cb_config.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Only becoming checked does anything. The setChecked(false) below re-enters this
                // listener with isChecked false and is ignored.
                if (isChecked) {
                    if (!StringUtils.isEmpty(ssid) &&
                            !StringUtils.isEmpty(pwd)) {
                        // Making the box unclickable stops a second tap from starting another
                        // Timer and link attempt while one is running.
                        cb_config.setClickable(false);
                        iv_ring.setVisibility(View.VISIBLE);
                        iv_ring.startAnimation(animationSet);
                        timer = new Timer();
                        // positions 6..8 are configured through the external app
                        if (position <= 5 || position >= 9) {
                            mCenter.cSetAirLink(ssid, pwd);

                            // The first tick fires after 1000 ms and then every 1000 ms on the
                            // Timer's own thread, which only posts a message instead of updating
                            // views.
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    handler.sendEmptyMessage(handler_key.TICK_TIME.ordinal());
                                }
                            }, 1_000, 1_000);
                        }
                        isTimerTick = true;
                    } else {
                        // An empty ssid or pwd shows a toast and unchecks the box, so the user can
                        // tap again after going back.
                        ToastUtils.showShort(SmartLinkActivity.this, R.string.wifi_pwd_can_not_null);
                        cb_config.setChecked(false);
                    }
                }
            }
        });
    }

    /**
     * Wraps a drawable in a new ImageView so it can be added to viewFlipper as one page.
     */
    private ImageView getImageView(int drawableId) {
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(drawableId);
        return imageView;
    }

    @Override
    protected void didSetDeviceWifi(GizWifiErrorCode result) {
        // SDK result mapping: GIZ_SDK_SUCCESS posts success, GIZ_SDK_DEVICE_CONFIG_IS_RUNNING is
        // ignored so the countdown continues, and any other code fails at once. Posting through
        // handler orders it with the timer ticks.
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            handler.sendEmptyMessage(handler_key.CONFIG_SUCCESS.ordinal());
        } else if (result != GizWifiErrorCode.GIZ_SDK_DEVICE_CONFIG_IS_RUNNING) {
            handler.sendEmptyMessage(handler_key.CONFIG_FAILED.ordinal());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message, so a queued tick or result cannot update
        // views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        iv_ring.clearAnimation();
        if (viewFlipper.isFlipping()) {
            viewFlipper.stopFlipping();
        }
        // Cancelling stops the Timer thread from posting more ticks once the screen is gone.
        if (isTimerTick && timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key behaves like the back arrow and the retry button: it returns to
        // WifiPwdActivity with the current position instead of the previous screen.
        Intent intent = new Intent(this, WifiPwdActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
        finish();
    }
}
