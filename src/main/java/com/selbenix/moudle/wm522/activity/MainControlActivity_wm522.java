/*
 * Shows and controls one Gizwits Wi-Fi device that arrives in the launch Intent under
 * "GizWifiDevice": its track index, volume, Wi-Fi signal level, arm/disarm status and remark. Taps
 * and seek-bar releases become writes through mCenter, but the screen itself only changes when the
 * device reports back. didReceiveData copies each matching report into statuMap and posts
 * UPDATE_UI, and the handler then redraws from that map. onResume installs the listener and
 * schedules repeated status requests plus a timeout, and the first report with data cancels both.
 * The settings, doorbell and sensor screens are opened with the same device extra.
 */
package com.selbenix.moudle.wm522.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

public class MainControlActivity_wm522 extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private Dialog pwdDialog;
    private ProgressDialog pDialog;
    private TextView tv_remark, tv_music;
    private ImageView iv_wifi, iv_arm, iv_disarm;
    private Dialog pickerDialog;
    /**
     * Track names indexed by the device's MusicIdx. The array has exactly 52 slots, so valid
     * indices run from 0 to 51, and the arrow buttons wrap around at both ends.
     */
    private String[] musicList = new String[52];
    /**
     * Last MusicIdx reported by the device. The picker preselects it and the arrow buttons step
     * from it, so before the first report they start from 0.
     */
    private int musicPos;
    private SeekBar seekbar_musicVolume;
    private CheckBox iv_mute;
    private LinearLayout ll_sensor;
    /**
     * Last Volume reported by the device, kept in 0..4 by the up and down buttons. It is updated
     * only in UPDATE_UI, never by local writes.
     */
    private int currentVolume;
    private RelativeLayout rl_status;
    private GizWifiDevice mXpgWifiDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop the layout extends under a transparent status bar. KitKat only has the
        // translucent-status flag, and older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        setContentView(R.layout.activity_main_control_wm522);

        mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");

        // The string-array resource must hold at least 52 items, or arraycopy throws. Any items
        // beyond 52 are ignored.
        System.arraycopy(getResources().getStringArray(R.array.music_list_wm522), 0, musicList, 0, 52);

        initViews();
    }

    private void initViews() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        ImageView iv_settings = (ImageView) findViewById(R.id.iv_settings);
        LinearLayout ll_bell = (LinearLayout) findViewById(R.id.ll_bell);
        ll_sensor = (LinearLayout) findViewById(R.id.ll_sensor);
        RelativeLayout rl_music = (RelativeLayout) findViewById(R.id.rl_music);
        iv_wifi = (ImageView) findViewById(R.id.iv_wifi);
        tv_music = (TextView) findViewById(R.id.tv_music);
        seekbar_musicVolume = (SeekBar) findViewById(R.id.seekbar_musicVolume);
        iv_mute = (CheckBox) findViewById(R.id.iv_mute);
        ImageButton ib_up = (ImageButton) findViewById(R.id.ib_up);
        ImageButton ib_down = (ImageButton) findViewById(R.id.ib_down);
        ImageButton ib_left = (ImageButton) findViewById(R.id.ib_left);
        ImageButton ib_right = (ImageButton) findViewById(R.id.ib_right);
        ImageView iv_mode = (ImageView) findViewById(R.id.iv_mode);
        rl_status = (RelativeLayout) findViewById(R.id.rl_status);
        iv_arm = (ImageView) findViewById(R.id.iv_arm);
        iv_disarm = (ImageView) findViewById(R.id.iv_disarm);

        iv_arm.setOnClickListener(this);
        iv_disarm.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_settings.setOnClickListener(this);
        ll_bell.setOnClickListener(this);
        ll_sensor.setOnClickListener(this);
        rl_music.setOnClickListener(this);
        iv_mode.setOnClickListener(this);
        iv_mute.setOnClickListener(this);
        ib_up.setOnClickListener(this);
        ib_down.setOnClickListener(this);
        ib_left.setOnClickListener(this);
        ib_right.setOnClickListener(this);
        seekbar_musicVolume.setOnSeekBarChangeListener(this);

        // Created once and reused: onResume shows it and the handler dismisses it on data or
        // timeout.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loging));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_settings:
                Intent intent1 = new Intent(this, SettingsActivity.class);
                intent1.putExtra("GizWifiDevice", mXpgWifiDevice);
                startActivity(intent1);
                break;
            case R.id.ll_bell:
                Intent intent = new Intent(this, DoorBellActivity.class);
                intent.putExtra("GizWifiDevice", mXpgWifiDevice);
                startActivity(intent);
                break;
            case R.id.ll_sensor:
                Intent intent2 = new Intent(this, SensorActivity.class);
                intent2.putExtra("GizWifiDevice", mXpgWifiDevice);
                startActivity(intent2);
                break;
            case R.id.rl_music:
                // Each scroll stop in the picker writes the matching index at once, so the device
                // follows the wheel live, and confirm adds nothing. The shown track name changes
                // only when the device reports the new MusicIdx.
                pickerDialog = DialogUtils.getStringPickerDialog_OneButton(this, getString(R.string.music_list), musicList, musicPos, new DialogUtils.Did() {

                    @Override
                    public void didScrolling(String str) {
                        mCenter.cWrite(mXpgWifiDevice, "MusicIdx", getPusicPosFromName(str));
                    }

                    @Override
                    public void didConfirm(String newValue) {
                    }
                });
                pickerDialog.show();
                break;
            case R.id.iv_mode:
                mCenter.cWrite(mXpgWifiDevice, "Play", true);
                break;
            case R.id.iv_mute:
                // The checkbox has already toggled when the click arrives, and it is checked while
                // volume is above 0. So checking writes full volume 4 and unchecking writes 0.
                mCenter.cWrite(mXpgWifiDevice, "Volume", iv_mute.isChecked() ? 4 : 0);
                break;
            case R.id.ib_left:
                // Wraps at the ends of the 52-track list. From 0 the left button writes 51, and
                // from 51 the right button writes 0; otherwise each button steps by one.
                if (musicPos == 0) {
                    mCenter.cWrite(mXpgWifiDevice, "MusicIdx", musicPos + 51);
                } else {
                    mCenter.cWrite(mXpgWifiDevice, "MusicIdx", musicPos - 1);
                }
                break;
            case R.id.ib_right:
                if (musicPos == 51) {
                    mCenter.cWrite(mXpgWifiDevice, "MusicIdx", musicPos - 51);
                } else {
                    mCenter.cWrite(mXpgWifiDevice, "MusicIdx", musicPos + 1);
                }
                break;
            case R.id.ib_up:
                // Volume is bounded to 0..4 here. At either end a toast is shown and nothing is
                // written.
                if (currentVolume == 4) {
                    ToastUtils.showShort(MainControlActivity_wm522.this, R.string.volume_max_alreadty);
                } else {
                    mCenter.cWrite(mXpgWifiDevice, "Volume", currentVolume + 1);
                }
                break;
            case R.id.ib_down:
                if (currentVolume == 0) {
                    ToastUtils.showShort(MainControlActivity_wm522.this, R.string.volume_min_alreadty);
                } else {
                    mCenter.cWrite(mXpgWifiDevice, "Volume", currentVolume - 1);
                }
                break;
            case R.id.iv_arm:
                // Status false means armed and true means disarmed, matching how UPDATE_UI
                // highlights the two icons.
                mCenter.cWrite(mXpgWifiDevice, "Status", false);
                break;
            case R.id.iv_disarm:
                mCenter.cWrite(mXpgWifiDevice, "Status", true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only the final position of a drag is sent, giving one write per gesture. onProgressChanged
     * stays empty, so setProgress from device data never echoes a write back.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mCenter.cWrite(mXpgWifiDevice, "Volume", seekBar.getProgress());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polls status at 0, 2, 4 and 7 seconds and posts a timeout at 10 seconds. The first
        // report with data removes whichever of these are still pending.
        if (mXpgWifiDevice != null) {
            mXpgWifiDevice.setListener(deviceListener);
            DialogUtils.showDialog(this, pDialog);
            handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
            handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(pDialog, pwdDialog, pickerDialog);
        // Removes every pending poll and timeout so none runs against a destroyed activity, then
        // unsubscribes the device and detaches the listener.
        handler.removeCallbacksAndMessages(null);
        mXpgWifiDevice.setSubscribe(false);
        this.mXpgWifiDevice.setListener(null);
    }

    /**
     * Message codes for the handler. Each message carries the constant's ordinal in what, and
     * handleMessage maps it back with values().
     */
    private enum Handler_key {
        UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT
    }

    /**
     * Returns quietly when the reported password is empty, equals "1234", or equals the first four
     * characters of the password stored for this device id. Otherwise it shows a check dialog, but
     * never a second one while one is already showing. On confirm it stores the entered password
     * under the device id.
     */
    protected void checkPwd(String pwd) {
        if (StringUtils.isEmpty(pwd)) return;
        final String did = mXpgWifiDevice.getDid();
        final String defaultPwd = setmanager.getDevicePwd(did).substring(0, 4);
        if (pwd.equals("1234")
                || pwd.equals(defaultPwd)) {
            return;
        }
        if (pwdDialog == null || !pwdDialog.isShowing()) {
            pwdDialog = DialogUtils.getCheckPwdDialog(this, pwd, new DidDialog() {

                @Override
                public void didConfirm(String newPwd, DialogInterface dialog) {
                    setmanager.setDevicePwd(did, newPwd);
                }
            }, 4);
            DialogUtils.showDialog(this, pwdDialog);
        }
    }

    @Override
    public void didReceiveData(GizWifiDevice device,
                               ConcurrentHashMap<String, Object> dataMap) {
        if (dataMap.isEmpty()) {
            return;
        }
        // Reports for other devices are ignored, and the device id match is case-insensitive.
        // statuMap is cleared before copying so keys missing from this report do not linger, and
        // the UI work is handed to the handler.
        if (device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
            statuMap.clear();
            statuMap.putAll(dataMap);
            handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
        }
    }

    /**
     * Built while the activity is constructed, so it runs on the main thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUE:
                    if (mXpgWifiDevice != null)
                        mCenter.cGetStatus(mXpgWifiDevice);
                    break;
                case UPDATE_UI:
                    // The dialog is dismissed even for an empty map, but pending polls and the
                    // timeout are cancelled only once real data is present.
                    DialogUtils.dismissDialog(pDialog);
                    if (statuMap == null || statuMap.size() <= 0) return;
                    handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                    handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                    // A missing key or a bad value throws into the catch, which logs it and stops
                    // the redraw at that point.
                    try {
                        String pwd = CmdCenter.decodeArray2String((byte[]) statuMap.get("Password"));
                        checkPwd(pwd);

                        if (StringUtils.isEmpty(mXpgWifiDevice.getRemark())) {
                            tv_remark.setText(MyApplication.getDefaultProductName(mXpgWifiDevice));
                        } else {
                            tv_remark.setText(mXpgWifiDevice.getRemark());
                        }
                        // Concatenating with "" lets parseInt accept the value whether it arrives
                        // as a number or as text.
                        musicPos = Integer.parseInt("" + statuMap.get("MusicIdx"));
                        tv_music.setText(getMusicFromPos(musicPos));
                        iv_wifi.setImageResource(R.drawable.wifi_signal_wm522);
                        // The reported WiFiSignal value is used directly as the level that picks a
                        // state of the signal drawable.
                        iv_wifi.setImageLevel(Integer.parseInt("" + statuMap.get("WiFiSignal")));
                        currentVolume = Integer.parseInt("" + statuMap.get("Volume"));
                        seekbar_musicVolume.setProgress(currentVolume);
                        // The mute checkbox is checked whenever sound is on, that is, whenever
                        // volume is above 0.
                        iv_mute.setChecked(currentVolume != 0);
                        if ((Boolean) statuMap.get("Status")) {//Disarm
                            iv_arm.setImageResource(R.drawable.m522_arm);
                            iv_disarm.setImageResource(R.drawable.m522_disarm_checked);
                        } else {
                            iv_arm.setImageResource(R.drawable.m522_arm_checked);
                            iv_disarm.setImageResource(R.drawable.m522_disarm);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Reached only when no report with data has arrived within 10 seconds of onResume.
                case GET_STATUE_TIMEOUT:
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(MainControlActivity_wm522.this, R.string.no_data_response);
                    break;
            }
        }
    };

    private String getMusicFromPos(int pos) {
        return musicList[pos];
    }

    /**
     * Linear search by exact name. An unknown name falls back to index 0.
     */
    private int getPusicPosFromName(String name) {
        for (int i = 0; i < musicList.length; i++) {
            if (name.equals(musicList[i])) {
                return i;
            }
        }
        return 0;
    }
}
