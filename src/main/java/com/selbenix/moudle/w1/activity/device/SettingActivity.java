/*
 * Shows one alarm device's settings and writes each user change back to that device. The device
 * comes from the launching intent; every control turns a click, toggle or seek-bar release into an
 * mCenter.cWrite of one named data point. Controls are not changed locally: they are refreshed
 * only when the device reports its status. onResume starts that poll through refreshMainControl.
 * didReceiveData copies each report into statuMap and posts RECEIVED to the main-thread handler,
 * which redraws every control. Renaming goes through setCustomInfo, and didSetCustomInfo posts
 * CHANGE_SUCCESS or CHANGE_FAIL to the same handler.
 */
package com.selbenix.moudle.w1.activity.device;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.activity.seekbar.NumberSeekBar;
import com.selbenix.moudle.w1.activity.seekbar.NumberSeekBar2;
import com.selbenix.moudle.w10.PushSetActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.NetworkUtils;
import com.utils.StringUtils;
import com.utils.ToastUtils;
import com.xtremeprog.xpgconnect.XPGWifiBinary;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class SettingActivity extends BaseActivity implements View.OnClickListener{

    private ImageView setting_ivBack;
    private NumberSeekBar yy_yl;
    private NumberSeekBar bj_yl;
    private NumberSeekBar2 bj_num;
    private ImageView iv_yy_jian;
    private ImageView iv_yy_add;
    private ImageView iv_bj_jian;
    private ImageView iv_bj_add;
    private ImageView iv_bjnum_jian;
    private ImageView iv_bjnum_add;
    private ToggleButton tb_jd_onoff;
    private ToggleButton tb_ld_onoff;
    private ToggleButton tb_hxd_onoff;
    private ToggleButton tb_ready_arm;
    private ToggleButton tb_lock_key;
    private ToggleButton tb_tamper;
    private RelativeLayout rl_language;
    private RelativeLayout  rl_eleming_langrage;
    private TextView tv_langrage;
    private RelativeLayout rl_eleming_audio;
    private TextView tv_audio;
    private TextView tv_system_time;
    private ImageView iv_system_time_refresh;
    private TextView tv_system_name;
    private TextView tv_system_password;
    private TextView tv_system_battery;
    private TextView tv_version;
    private LinearLayout ll_w10;
    private ImageButton ib_trigAlarm;
    private ImageView iv_system_battery;
    /**
     * Spinner shown while a status report is awaited; it is dismissed by RECEIVED or by the
     * DISCONNECTED timeout.
     */
    private ProgressDialog progressDialogRefreshing;
    /**
     * Spinner for the rename request; its message is set just before it is shown, and RECEIVED
     * also closes it.
     */
    private ProgressDialog progressDialog;
    /**
     * Alarm-tone picker; it is set to null when dismissed by a touch so that a reopen builds a
     * fresh window.
     */
    private PopupWindow popuW;
    /**
     * Language picker, handled the same way as popuW.
     */
    private PopupWindow pW;
    /**
     * Last language code reported by the device (0 to 3); it stays 0 until a W10 report sets it,
     * and while 0 the language row ignores clicks.
     */
    private int language;
    /**
     * Name typed in the rename dialog; CHANGE_SUCCESS shows it once the SDK confirms the change.
     */
    private String remark;
    /**
     * Target of every write and status request; it must be non-null, since initView reads its
     * product name straight away.
     */
    private GizWifiDevice mXpgWifiDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The device must arrive as the "GizWifiDevice" parcelable extra, because initView and
        // initData dereference it without a check.
        mXpgWifiDevice=getIntent().getParcelableExtra("GizWifiDevice");
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Closes both popups and both progress dialogs so no window outlives the activity.
        super.onDestroy();
        // Drops the pending GET_STATUS retry and DISCONNECTED timeout, so neither runs against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if(popuW != null && popuW.isShowing()){
            popuW.dismiss();
        }
        if(pW != null && pW.isShowing()){
            pW.dismiss();
        }
        DialogUtils.dismissDialog(progressDialogRefreshing,progressDialog);
    }

    /**
     * Binds views, shows the W10-only rows for that product, routes most clicks to this activity's
     * onClick, and builds both progress dialogs.
     */
    protected void initView(){
        setting_ivBack = (ImageView) findViewById(R.id.setting_ivBack);
        yy_yl = (NumberSeekBar) findViewById(R.id.yy_yl);
        bj_yl = (NumberSeekBar) findViewById(R.id.bj_yl);
        bj_num = (NumberSeekBar2) findViewById(R.id.bj_num);
        iv_yy_jian = (ImageView) findViewById(R.id.iv_yy_jian);
        iv_yy_add = (ImageView) findViewById(R.id.iv_yy_add);
        iv_bj_jian = (ImageView) findViewById(R.id.iv_bj_jian);
        iv_bj_add = (ImageView) findViewById(R.id.iv_bj_add);
        iv_bjnum_jian = (ImageView) findViewById(R.id.iv_bjnum_jian);
        iv_bjnum_add = (ImageView) findViewById(R.id.iv_bjnum_add);
        tb_jd_onoff = (ToggleButton) findViewById(R.id.tb_jd_onoff);
        tb_ld_onoff = (ToggleButton) findViewById(R.id.tb_ld_onoff);
        tb_hxd_onoff = (ToggleButton) findViewById(R.id.tb_hxd_onoff);
        rl_language = (RelativeLayout) findViewById(R.id.rl_language);
        rl_eleming_langrage = (RelativeLayout) findViewById(R.id.rl_eleming_langrage);

        tv_langrage = (TextView) findViewById(R.id.tv_langrage);
        rl_eleming_audio = (RelativeLayout) findViewById(R.id.rl_eleming_audio);
        tv_audio = (TextView) findViewById(R.id.tv_audio);
        tv_system_time = (TextView) findViewById(R.id.tv_system_time);
        iv_system_time_refresh = (ImageView) findViewById(R.id.iv_system_time_refresh);
        tv_system_name = (TextView) findViewById(R.id.tv_system_name);
        tv_system_password = (TextView) findViewById(R.id.tv_system_password);
        tv_system_battery = (TextView) findViewById(R.id.tv_system_battery);
        iv_system_battery = (ImageView) findViewById(R.id.iv_system_battery);
        tv_version = (TextView) findViewById(R.id.tv_version);
        ll_w10 = (LinearLayout) findViewById(R.id.ll_w10);
        LinearLayout ll_push= (LinearLayout) findViewById(R.id.ll_push);
        // An exact, case-sensitive product-name match; any other product hides the W10 block, the
        // push row and the language row.
        if(mXpgWifiDevice.getProductName().equals("W10")){
            ll_w10.setVisibility(View.VISIBLE);
            ll_push.setVisibility(View.VISIBLE);
            rl_language.setVisibility(View.VISIBLE);
        }else {
            ll_w10.setVisibility(View.GONE);
            ll_push.setVisibility(View.GONE);
            rl_language.setVisibility(View.GONE);
        }
        tb_ready_arm = (ToggleButton) findViewById(R.id.tb_ready_arm);
        tb_lock_key = (ToggleButton) findViewById(R.id.tb_lock_key);
        tb_tamper = (ToggleButton) findViewById(R.id.tb_tamper);
        ib_trigAlarm = (ImageButton) findViewById(R.id.ib_trigAlarm);

        ll_push.setOnClickListener(this);
        iv_yy_jian.setOnClickListener(this);
        iv_yy_add.setOnClickListener(this);
        iv_bj_jian.setOnClickListener(this);
        iv_bj_add.setOnClickListener(this);
        iv_bjnum_jian.setOnClickListener(this);
        iv_bjnum_add.setOnClickListener(this);
        rl_eleming_langrage.setOnClickListener(this);
        rl_eleming_audio.setOnClickListener(this);
        tv_system_time.setOnClickListener(this);
        iv_system_time_refresh.setOnClickListener(this);
        tv_system_name.setOnClickListener(this);
        tv_system_password.setOnClickListener(this);

        // Built once here and reused by refreshMainControl on every resume.
        progressDialogRefreshing=new ProgressDialog(this);
        progressDialogRefreshing.setMessage(this.getResources().getString(R.string.loging));
        progressDialog=new ProgressDialog(this);
    }

    /**
     * Gives the three seek bars the same look, then wires the listeners that write to the device.
     */
    protected void initData(){
        yy_yl.setTextSize(38);
        yy_yl.setTextColor(Color.WHITE);
        yy_yl.setMyPadding(10, 10, 10, 10);
        yy_yl.setImagePadding(0, 0);
        yy_yl.setTextPadding(0, 0);

        bj_yl.setTextSize(38);
        bj_yl.setTextColor(Color.WHITE);
        bj_yl.setMyPadding(10, 10, 10, 10);
        bj_yl.setImagePadding(0, 0);
        bj_yl.setTextPadding(0, 0);

        bj_num.setTextSize(38);
        bj_num.setTextColor(Color.WHITE);
        bj_num.setMyPadding(10, 10, 10, 10);
        bj_num.setImagePadding(0, 0);
        bj_num.setTextPadding(0, 0);

        setting_ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Writes only in onStopTrackingTouch, so a drag sends one value on release instead of one
        // per progress step.
        yy_yl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the bar's displayed number as a string; the bar is redrawn from the
                // device's next report.
                mCenter.cWrite(mXpgWifiDevice,"voiceVol", String.valueOf(yy_yl.getTextNum()));
            }
        });

        bj_yl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mCenter.cWrite(mXpgWifiDevice,"AlarmVol", String.valueOf(bj_yl.getTextNum()));
            }
        });

        bj_num.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mCenter.cWrite(mXpgWifiDevice,"RingTimes", String.valueOf(bj_num.getTextNum()));
            }
        });

        // Sends the state the button has just switched to: "1" for checked, "0" for unchecked.
        tb_jd_onoff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tb_jd_onoff.isChecked()){
                    mCenter.cWrite(mXpgWifiDevice,"Siren", "1");
                }else {
                    mCenter.cWrite(mXpgWifiDevice,"Siren", "0");
                }
            }
        });

        tb_ld_onoff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(tb_ld_onoff.isChecked()){
                    mCenter.cWrite(mXpgWifiDevice,"Relay", "1");
                }else{
                    mCenter.cWrite(mXpgWifiDevice,"Relay", "0");
                }
            }
        });

        tb_hxd_onoff.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if(tb_hxd_onoff.isChecked()){
                    mCenter.cWrite(mXpgWifiDevice,"KeySound","1");
                }else{
                    mCenter.cWrite(mXpgWifiDevice,"KeySound","0");
                }
            }
        });
        // The W10 switches use the same 1/0 pattern in one expression.
        tb_ready_arm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCenter.cWrite(mXpgWifiDevice,"ReadytoArm",tb_ready_arm.isChecked()?"1":"0");
            }
        });
        tb_lock_key.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCenter.cWrite(mXpgWifiDevice,"LockKey",tb_lock_key.isChecked()?"1":"0");
            }
        });
        tb_tamper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCenter.cWrite(mXpgWifiDevice,"TamperAlarm", tb_tamper.isChecked() ? "1" : "0");
            }
        });
        // Writes a fixed value to the TrigAlarm point. Unlike the other writes it passes an int
        // rather than a string.
        ib_trigAlarm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCenter.cWrite(mXpgWifiDevice,"TrigAlarm", 0x0A);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshMainControl();
    }

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Empty reports are dropped, so the last good statuMap stays in place.
        if (dataMap.isEmpty())
            return;

        // Reports from any other device sharing the listener are ignored by comparing device ids
        // without regard to case.
        if (!device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid()))
            return;
        // Clearing before copying keeps keys that are missing from this report from carrying over
        // from an older one.
        statuMap.clear();
        statuMap.putAll(dataMap);
        // The UI is updated on the handler's thread and not in this callback.
        handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
    }

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler is
     * bound to the main looper and every case may touch views.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what must be a handler_key ordinal; for example, GET_STATUS is at index 4, so
            // sending 4 selects that case.
            handler_key key = handler_key.values()[msg.what];

            switch (key) {

                case RECEIVED:
                    // Any report ends the wait, and it also closes the rename spinner.
                    DialogUtils.dismissDialog(progressDialogRefreshing,progressDialog);
                    // All parsing runs in one try block. A missing key makes "null" reach
                    // Integer.valueOf, and a wrong type fails a cast; either throws, and every
                    // field after that point is left as it was.
                    try {
                        if (statuMap != null && statuMap.size() > 0) {

                            // A report has arrived, so the 2 s retry and the 10 s no-response
                            // toast are cancelled.
                            handler.removeMessages(handler_key.DISCONNECTED.ordinal());
                            handler.removeMessages(handler_key.GET_STATUS.ordinal());
                            //一、语音音量
                            String voiceVol = statuMap.get("voiceVol") + "";
                            // Numeric points are turned into text and parsed back, so both Integer
                            // and String values are accepted.
                            yy_yl.setProgress(Integer.valueOf(voiceVol));

                            //二、报警音量
                            String AlarmVol = statuMap.get("AlarmVol") + "";
                            bj_yl.setProgress(Integer.valueOf(AlarmVol));

                            //三报警响次数
                            String RingTimes = statuMap.get("RingTimes") + "";
                            bj_num.setProgress(Integer.valueOf(RingTimes));
                            //四、鸣笛
                            boolean Siren = (boolean) statuMap.get("Siren");
                            tb_jd_onoff.setChecked(Siren);

                            //五、Ready to Arm for W10
                            if(mXpgWifiDevice.getProductName().equals("W10")){

                                boolean readytoarm = (boolean)statuMap.get("ReadytoArm");
								tb_ready_arm.setChecked(readytoarm);

                                boolean LockKey = (boolean)statuMap.get("LockKey");
								tb_lock_key.setChecked(LockKey);

                                boolean TamperAlarm = (boolean)statuMap.get("TamperAlarm");
								tb_tamper.setChecked(TamperAlarm);
                            //7、判断当前是哪一种语言
                                language=Integer.parseInt(statuMap.get("Language")+"");
                                if(language==0){
                                    tv_langrage.setText(getString(R.string.chinese));
                                }else if(language==1){
                                    tv_langrage.setText(getString(R.string.english));
                                }else if(language==2){
                                    tv_langrage.setText(getString(R.string.german));
                                }else if(language==3){
                                    tv_langrage.setText(getString(R.string.italy));
                                }
                            }

                            //五、继电器控制
                            boolean Relay = (boolean)statuMap.get("Relay");
                            tb_ld_onoff.setChecked(Relay);

                            //六、键盘音信号
                            boolean KeySound = (boolean)statuMap.get("KeySound");
                            tb_hxd_onoff.setChecked(KeySound);

                            // 七、报警音样式
                            String AlarmTone = statuMap.get("AlarmTone") + "";
                            if ("0".equals(AlarmTone)) {
                                tv_audio.setText(getResources().getString(R.string.siren));
                            } else if ("1".equals(AlarmTone)) {
                                tv_audio.setText(getResources().getString(R.string.bark));
                            } else if ("2".equals(AlarmTone)) {
                                tv_audio.setText(getResources().getString(R.string.satan_told1));
                            } else if ("3".equals(AlarmTone)) {
                                tv_audio.setText(getResources().getString(R.string.satan_told2));
                            }

                            // 八、系统时间
                            byte[] RTC = (byte[]) statuMap.get("RTC");
                            String rtc = ByteUtils.Bytes2HexString(RTC);
                            String[] split = rtc.split(" ");
                            String rtcTime = "20" + split[0] + "-"
                                    + split[1] + "-" + split[2] + "  "
                                    + split[3] + ":" + split[4] + ":"
                                    + split[5];
                            tv_system_time.setText(rtcTime);

                            // 九、系统密码
                            byte[] passBytes = (byte[]) statuMap.get("Password");
                            // The password bytes are decoded to text for display; the same 6
                            // digits are written back by the password dialog.
                            String Password = CmdCenter.decodeArray2String(passBytes);
                            tv_system_password.setText(Password);

                            // 十、系统名称
                            if(mXpgWifiDevice != null){
                                // A non-empty remark is shown in preference to the default product
                                // name.
                                if (StringUtils.isEmpty(mXpgWifiDevice.getRemark())) {
                                    tv_system_name.setText(MyApplication.getDefaultProductName(mXpgWifiDevice));
                                } else {
                                    tv_system_name.setText(mXpgWifiDevice.getRemark());
                                }
                            }
                            // 十一、系统电量
                            String systembattery = statuMap.get("Power") + "";
                            if(systembattery.equals("128")){
                                tv_system_battery.setText(R.string.electricize);
                                iv_system_battery.setImageResource(R.drawable.battery_11);
                            }else{
                                // Below 20 shows battery_1. Otherwise the first digit picks
                                // battery_2 to battery_9: "47" gives battery_4. "100" starts with
                                // "1" but is not below 20, so it falls to battery_10.
                                if(((0<=Integer.valueOf(systembattery))&&(20>Integer.valueOf(systembattery)))){
                                    tv_system_battery.setText(systembattery+"%");
                                    iv_system_battery.setImageResource(R.drawable.battery_1);
                                }else if(systembattery.startsWith("2")){
                                    tv_system_battery.setText(systembattery+"%");
                                    iv_system_battery.setImageResource(R.drawable.battery_2);
                                }else if(systembattery.startsWith("3")){
                                    tv_system_battery.setText(systembattery+"%");
                                    iv_system_battery.setImageResource(R.drawable.battery_3);
                                }else if(systembattery.startsWith("4")){
                                    tv_system_battery.setText(systembattery+"%");
                                    iv_system_battery.setImageResource(R.drawable.battery_4);
                                }else if(systembattery.startsWith("5")){
                                    tv_system_battery.setText(systembattery+"%");
                                    iv_system_battery.setImageResource(R.drawable.battery_5);
                                }else if(systembattery.startsWith("6")){
                                    tv_system_battery.setText(systembattery+"%");
                                    iv_system_battery.setImageResource(R.drawable.battery_6);
                                }else if(systembattery.startsWith("7")){
                                    tv_system_battery.setText(systembattery+"%");
                                    iv_system_battery.setImageResource(R.drawable.battery_7);
                                }else if(systembattery.startsWith("8")){
                                    tv_system_battery.setText(systembattery+"%");
                                    iv_system_battery.setImageResource(R.drawable.battery_8);
                                }else if(systembattery.startsWith("9")){
                                    tv_system_battery.setText(systembattery+"%");
                                    iv_system_battery.setImageResource(R.drawable.battery_9);
                                }else{
                                    tv_system_battery.setText(systembattery+"%");
                                    iv_system_battery.setImageResource(R.drawable.battery_10);
                                }
                            }

                            // 十二、软件版本
                            byte[] versionBytes = (byte[]) statuMap.get("Version");
                            // The decoded version text is read as hex and shown as "V" plus its
                            // first two decimal digits. For example, "1A" becomes 26, shown as
                            // "V2.6", and "5" becomes "V0.5".
                            String APPVersion = CmdCenter.decodeArray2String(versionBytes);
                            String version = Integer.parseInt(APPVersion, 16) + "";
                            if(version.length()==1){
                                tv_version.setText("V0."+version);
                            }else{
                                tv_version.setText("V"+version.charAt(0)+"."+version.charAt(1));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Reached only when no report arrives within 10 s of refreshMainControl, because
                // RECEIVED removes this message. Only the loading spinner is closed here.
                case DISCONNECTED:
                    DialogUtils.dismissDialog(progressDialogRefreshing);
                    ToastUtils.showShort(SettingActivity.this, R.string.no_data_response);
                    break;

                // Requests a fresh status; the reply comes back through didReceiveData as a
                // RECEIVED message.
                case GET_STATUS:
                    mXpgWifiDevice.getDeviceStatus();
                    break;
                // Shows the name the user typed once the SDK has confirmed it, without waiting for
                // a report.
                case CHANGE_SUCCESS:
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtils.showShort(SettingActivity.this,getResources().getString(R.string.change_success));
                    tv_system_name.setText(remark);
                    break;
                case CHANGE_FAIL:
                    DialogUtils.dismissDialog(progressDialog);
                    ToastUtils.showShort(SettingActivity.this, getResources().getString(R.string.change_fail));
                    break;
            }
        }
    };

    /**
     * Ordinals are used as Message.what codes both when sending and in handleMessage. Adding or
     * reordering entries is safe only while every sender keeps using ordinal().
     */
    private enum handler_key {

        RECEIVED,CHANGE_SUCCESS,CHANGE_FAIL,DISCONNECTED,GET_STATUS
    }

    /**
     * Sets the listener before any request so the reply can reach didReceiveData. It then requests
     * status now and again after 2 s, and posts a 10 s timeout; the first report cancels both
     * delayed messages.
     */
    private void refreshMainControl() {

        mXpgWifiDevice.setListener(deviceListener);
        DialogUtils.showDialog(this,progressDialogRefreshing);
        handler.sendEmptyMessage(handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUS.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(handler_key.DISCONNECTED.ordinal(), 10000);
    }

    /**
     * Handles the plus and minus buttons, the rows that open dialogs or popups, and the option
     * views inside both popups, which register this activity as their listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_yy_jian:
                // Writes the displayed value minus one. No range check is made here, and the bar
                // only moves when the device reports back.
                mCenter.cWrite(mXpgWifiDevice,"voiceVol", String.valueOf(yy_yl.getTextNum()-1));
                break;
            case R.id.iv_yy_add:
                mCenter.cWrite(mXpgWifiDevice,"voiceVol", String.valueOf(yy_yl.getTextNum()+1));
                break;
            case R.id.iv_bj_jian:
                mCenter.cWrite(mXpgWifiDevice,"AlarmVol", String.valueOf(bj_yl.getTextNum()-1));
                break;
            case R.id.iv_bj_add:
                mCenter.cWrite(mXpgWifiDevice,"AlarmVol", String.valueOf(bj_yl.getTextNum()+1));
                break;
            case R.id.iv_bjnum_jian:
                mCenter.cWrite(mXpgWifiDevice,"RingTimes", String.valueOf(bj_num.getTextNum()-1));
                break;
            case R.id.iv_bjnum_add:
                mCenter.cWrite(mXpgWifiDevice,"RingTimes", String.valueOf(bj_num.getTextNum()+1));
                break;
            // The tone options write codes 2, 3, 1 and 0, matching the labels RECEIVED shows for
            // those codes, and then close the tone popup.
            case R.id.tv_satan_told1:
                mCenter.cWrite(mXpgWifiDevice,"AlarmTone", "2");
                popuW.dismiss();
                break;
            case R.id.tv_satan_told2:
                mCenter.cWrite(mXpgWifiDevice,"AlarmTone", "3");
                popuW.dismiss();
                break;
            case R.id.tv_bark:
                mCenter.cWrite(mXpgWifiDevice,"AlarmTone","1");
                popuW.dismiss();
                break;
            case R.id.tv_siren:
                mCenter.cWrite(mXpgWifiDevice,"AlarmTone", "0");
                popuW.dismiss();
                break;
            // The popup offers only codes 1 to 3; code 0 is never written from here.
            case R.id.tv_english:
                mCenter.cWrite(mXpgWifiDevice,"Language", 1);
                pW.dismiss();
                break;
            case R.id.tv_german:
                mCenter.cWrite(mXpgWifiDevice,"Language", 2);
                pW.dismiss();
                break;
            case R.id.tv_italy:
                mCenter.cWrite(mXpgWifiDevice,"Language", 3);
                pW.dismiss();
                break;

            // Sets the device clock to the phone's current local time.
            case R.id.iv_system_time_refresh:
                // 刷新系统时间
                Time now = new Time();
                now.setToNow();
                int year = now.year;
                // Time.month counts from 0, so 1 is added to give the calendar month.
                int month = now.month + 1;
                int monthDay = now.monthDay;
                int hour = now.hour;
                int minute = now.minute;
                int second = now.second;

                // Builds 12 decimal digits as YYMMDDhhmmss, taking the last two digits of the
                // year. Each pair is then packed as one hex byte, "45" into 0x45, which matches
                // the way RECEIVED shows the clock.
                String timeStr = (year + "").substring(2, 4)
                        + getShuangtime(month) + getShuangtime(monthDay)
                        + getShuangtime(hour) + getShuangtime(minute)
                        + getShuangtime(second);
                byte[] bytes = ByteUtils.HexString2Bytes(timeStr);
                String rtc = XPGWifiBinary.encode(bytes);
                mCenter.cWrite(mXpgWifiDevice,"RTC",rtc);
                break;

            case R.id.tv_system_time:
                // The manual clock setting is delegated to SystemTimeDialog, which gets the device
                // and this activity.
                SystemTimeDialog dialog = new SystemTimeDialog();

                dialog.setSysTimeDialog(mXpgWifiDevice,this);
                break;
            case R.id.tv_system_name:
                // The hint shows the current name; the field starts empty.
                final EditText inputName = new EditText(this);
                inputName.setHint(tv_system_name.getText().toString());
                inputName.requestFocus();
                // After 200 ms the soft keyboard is toggled on the timer's thread, so it opens for
                // the new field. The timer then cancels itself.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) inputName.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        timer.cancel();
                    }
                }, 200);
                AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
                builder.setTitle(getString(R.string.ple_device_name)).setView(inputName)
                        .setNegativeButton(getString(R.string.dialog_btn_cancel),
                                new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // This reflection sets the private mShowing field on
                                            // the Dialog superclass. Setting it to true and then
                                            // calling dismiss closes the dialog for real.
                                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            field.set(dialog,true);
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                builder.setPositiveButton(
                        getString(R.string.dialog_btn_confirm),new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                remark = inputName.getText().toString();
                                // Without a network it shows a toast and returns before any
                                // request or spinner.
                                if (!NetworkUtils.isNetworkConnected(SettingActivity.this)) {
                                    ToastUtils.showShort(SettingActivity.this,getResources().getString(R.string.wlwlj));
                                    return;
                                }
                                if (!StringUtils.isEmpty(remark)) {
                                    progressDialog.setMessage(getResources().getString(R.string.xgzsh));
                                    DialogUtils.showDialog(SettingActivity.this,progressDialog);
                                    // The typed text is sent as both custom-info arguments; the
                                    // SDK answers through didSetCustomInfo.
                                    mXpgWifiDevice.setCustomInfo(remark, remark);
                                } else {
                                    // 输入框不能为空
                                    ToastUtils.showShort(SettingActivity.this,getResources().getString(R.string.qsrsbmc));
                                }
                                try {
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    field.set(dialog,true);
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }});
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                builder.show();
                break;
            case R.id.tv_system_password:
                final EditText inputServer = new EditText(this);
                // Digits only, with at most 6 characters; the confirm handler also requires
                // exactly 6.
                inputServer.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputServer.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
                inputServer.setHint(getResources().getString(R.string.device_pawd));
                inputServer.requestFocus();
                final Timer timer2 = new Timer();
                timer2.schedule(new TimerTask() {
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) inputServer.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        timer2.cancel();
                    }
                }, 200);
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
                builder2.setTitle(getString(R.string.ple_device_pawd)).setView(inputServer)
                        .setNegativeButton(getString(R.string.dialog_btn_cancel),
                                new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                            field.setAccessible(true);
                                            field.set(dialog,true);
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                builder2.setPositiveButton(
                        getString(R.string.dialog_btn_confirm),new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String pwd = inputServer.getText().toString();
                                // Six digits are packed two per byte: "123456" becomes 0x12 0x34
                                // 0x56. The bytes are encoded, written to the Password point and
                                // also saved locally under the device id.
                                if (!TextUtils.isEmpty(pwd)&& pwd.length()==6) {
                                    byte[] byts = ByteUtils.HexString2Bytes(pwd);

                                    String pass = XPGWifiBinary.encode(byts);
                                    mCenter.cWrite(mXpgWifiDevice,"Password",pass);
                                    String did = mXpgWifiDevice.getDid();
                                    setmanager.setDevicePwd(did, pwd);

                                    try {
                                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                        field.setAccessible(true);
                                        field.set(dialog,true);
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }else {
                                    // Wrong length: a toast is shown and the dialog is kept open
                                    // for another attempt.
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.pwd_nums), Toast.LENGTH_SHORT).show();

                                    try {
                                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                        field.setAccessible(true);
                                        // With mShowing set to false, Dialog.dismiss returns
                                        // without closing, so both this call and the button's own
                                        // dismiss leave the dialog open.
                                        field.set(dialog,false);
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }});
                builder2.setCancelable(false);
                AlertDialog alertDialog2 = builder2.create();
                alertDialog2.setCanceledOnTouchOutside(false);
                builder2.show();
                break;


            case R.id.rl_eleming_audio:

                // Closes any open tone popup first, so only one is ever shown.
                if (popuW != null && popuW.isShowing()) {
                    popuW.dismiss();
                    popuW = null;
                }
                View popuView = getLayoutInflater().inflate(R.layout.popu_audio,null,false);
                popuW = new PopupWindow(popuView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                popuW.setContentView(popuView);
                popuW.setOutsideTouchable(true);
                // A background drawable is set along with outside-touchable, so a tap outside the
                // popup closes it.
                popuW.setBackgroundDrawable(new ColorDrawable());
                int[] location = new int[2];
                rl_eleming_audio.getLocationOnScreen(location);
                // Measuring with 0,0 (unspecified) gives the popup's natural width before it is
                // shown, for placing it.
                popuView.measure(0, 0);
                int width = popuView.getMeasuredWidth();
                // The popup's right edge is placed at the row's left edge and 150 px above the
                // row, in screen coordinates.
                popuW.showAtLocation(rl_eleming_audio, Gravity.TOP | Gravity.LEFT, location[0]-width, location[1]-150);
                // A touch on the popup's own background closes it and clears the field; returning
                // false lets the touch continue as normal.
                popuView.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (popuW != null && popuW.isShowing()) {
                            popuW.dismiss();
                            popuW = null;
                        }

                        return false;
                    }
                });

                // The option views are wired to this activity's onClick, where their ids select
                // the tone to write.
                TextView tv_siren=  (TextView) popuView.findViewById(R.id.tv_siren);
                TextView tv_bark=  (TextView) popuView.findViewById(R.id.tv_bark);
                TextView tv_satan_told1=  (TextView) popuView.findViewById(R.id.tv_satan_told1);
                TextView tv_satan_told2=  (TextView) popuView.findViewById(R.id.tv_satan_told2);
                tv_siren.setOnClickListener(this);
                tv_bark.setOnClickListener(this);
                tv_satan_told1.setOnClickListener(this);
                tv_satan_told2.setOnClickListener(this);
                break;
            case R.id.rl_eleming_langrage:
                // While the stored code is 0, the row does nothing; for any other code it opens
                // the picker.
                if(language==0){
                    return;
                }else{
                    if (pW != null && pW.isShowing()) {
                        pW.dismiss();
                        pW = null;
                    }
                    View popuView2 = getLayoutInflater().inflate(R.layout.popu_language,null,false);
                    pW = new PopupWindow(popuView2, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    pW.setContentView(popuView2);
                    pW.setOutsideTouchable(true);
                    int[] location2 = new int[2];
                    // Uses window coordinates instead of the screen coordinates used by the tone
                    // popup, with the same width and 150 px offsets.
                    rl_eleming_langrage.getLocationInWindow(location2);
                    popuView2.measure(0, 0);
                    int width2 = popuView2.getMeasuredWidth();
                    pW.showAtLocation(rl_eleming_langrage, Gravity.TOP | Gravity.LEFT, location2[0]-width2, location2[1]-150);
                    popuView2.setOnTouchListener(new OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (pW != null && pW.isShowing()) {
                                pW.dismiss();
                                pW = null;
                            }

                            return false;
                        }
                    });
                    TextView tv_english=  (TextView) popuView2.findViewById(R.id.tv_english);
                    TextView tv_german=  (TextView) popuView2.findViewById(R.id.tv_german);
                    TextView tv_italy=  (TextView) popuView2.findViewById(R.id.tv_italy);
                    tv_english.setOnClickListener(this);
                    tv_german.setOnClickListener(this);
                    tv_italy.setOnClickListener(this);
                    // The break stays inside the else, and the if branch returns, so neither path
                    // reaches the ll_push case below.
                    break;
                }
            case R.id.ll_push:
                // Passes the same device on to the push settings screen under the same extra key.
                Intent intent = new Intent(this, PushSetActivity.class);
                intent.putExtra("GizWifiDevice",mXpgWifiDevice);
                startActivity(intent);
                break;

        }
    }

    /**
     * Left-pads a number to two digits: 7 becomes "07", and 12 stays "12". Numbers of three or
     * more digits are returned unchanged.
     */
    private String getShuangtime(int shijian) {
        String a = String.valueOf(shijian);
        if (a.length() == 1) {
            a = "0" + shijian;
        }

        return a;
    }
    @Override
    public void didSetCustomInfo(GizWifiDevice device, GizWifiErrorCode result) {
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            Message.obtain(handler, handler_key.CHANGE_SUCCESS.ordinal())
                    .sendToTarget();

        } else {
            Message.obtain(handler, handler_key.CHANGE_FAIL.ordinal())
                    .sendToTarget();
        }

    }
}
