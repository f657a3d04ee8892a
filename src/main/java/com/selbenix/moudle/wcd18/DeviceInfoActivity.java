/*
 * Shows and edits one Gizwits device's settings: its name, a six-character password, alarm
 * linkage, battery, firmware version and language, plus links to the push and alarm-sound screens.
 * Each resume binds the device listener, sends a status query, and queues three more queries at 2,
 * 4 and 7 seconds plus a failure notice at 10 seconds. A status reply for the same device id is
 * copied into statuMap, cancels the queued messages, and is rendered by updateViews through the
 * handler. Writes go through mCenter, and name changes report back through didSetCustomInfo.
 */
package com.selbenix.moudle.wcd18;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w20.device.RingtoneListActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.LogUtils;
import com.utils.ScreenUtils;
import com.utils.StringUtils;
import com.utils.SystemResource;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    /**设置修改密码弹框*/
    private Dialog pwdDialog;
    /**dialog上下文*/
    private Context context;
    /**界面是否已暂停*/
    private boolean isStop;
    /**重复次数*/
    private byte time;
    /**dialog*/
    private Dialog nameDialog;
    /**修改名称*/
    private String remark;
    /**GizWifiDevice设备*/
    private GizWifiDevice mXpgWifiDevice;
    /**修改设备密码*/
    private RelativeLayout rl_pwd;
    /**修改设备名称*/
    private RelativeLayout rl_deviceName;
    /**设备名称*/
    private TextView tv_deviceName;
    /**密码*/
    private TextView tv_pwd;
    /**版本*/
    private TextView tv_version;
    /**设备电量*/
    private TextView tv_power;
    /**设备语言设置*/
    private Button btn_language;
    /**报警联动*/
    private ToggleButton tb_alarm_link;
    /**设备推送设置*/
    private TextView tv_push_settings;
    /**推送提示音*/
    private TextView tv_push_sound;
    /**设备提示音*/
    private String sound;
    /**加载dialog*/
    private ProgressDialog pDialog;

    /**
     * The device is read here, but the status query is sent from onResume, which the Android
     * lifecycle always runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_cd18);
        ScreenUtils.initTranslucentState(this);

        context=this;
        Intent intent = getIntent();
        // The device arrives as a parcelable extra keyed by the GizWifiDevice simple class name;
        // if the extra is missing, the field stays null and initParam only shows a toast.
        mXpgWifiDevice	= intent.getParcelableExtra(GizWifiDevice.class.getSimpleName());
        initView();
        initEvent();
    }

    /**
     * Reads the last reply from statuMap. All parsing sits in one try block, so a missing or
     * non-numeric value logs the exception and leaves every field after it unchanged. The name
     * shows the remark, or the product default name when the remark is empty.
     */
    protected void updateViews() {
        try {
            if (StringUtils.isEmpty(mXpgWifiDevice.getRemark())) {
                tv_deviceName.setText(MyApplication.getDefaultProductName(mXpgWifiDevice));
            } else {
                tv_deviceName.setText(mXpgWifiDevice.getRemark());
            }
            // 密码
            String pwd = CmdCenter.decodeArray2String((byte[]) statuMap.get("Password"));
            tv_pwd.setText(pwd);

            // 若设备中设置语言跟app本机的语言设置不一致，则命令设备切换语言
            String language = statuMap.get("Language") + "";
            // The device reports its language as a number and it is compared with the app's
            // language code, so a non-numeric value ends the update here.
            int s_language = Integer.parseInt(language);
            int localLanguage = SystemResource.getCurrentLanguage(this);

            if (s_language != localLanguage) {
                mCenter.cWrite(mXpgWifiDevice, "Language", localLanguage);
            }

            // AlarmLink arrives as bytes, is decoded to text and parsed as an integer; only 1
            // checks the toggle, so "01" shows on and "00" shows off.
            String sAlarmLink = CmdCenter.decodeArray2String((byte[]) statuMap.get("AlarmLink"));
            int iAlarmLink = Integer.parseInt(sAlarmLink);
            tb_alarm_link.setChecked(iAlarmLink == 1);

            // 电量
            String strPower = statuMap.get("Battery") + "";
            int power = Integer.parseInt(strPower);
            // Battery values above 127 show the USB charging text instead of a percentage: 128
            // shows that text, while 85 shows "85%".
            tv_power.setText(power > 127 ? getString(R.string.usb_charge) : power + "%");

            // The alarm sound is only kept here so it can be handed to the ringtone screen when it
            // opens.
            sound = CmdCenter.decodeArray2String((byte[]) statuMap.get("SetAlarmSound"));

            // 版本
            String str_version = statuMap.get("Version") + "";
            // The version is split after its first digit, after padding to two digits: 5 becomes
            // "05" and shows V0.5, 12 shows V1.2, and 123 shows V1.23.
            if (str_version.length() == 1) {
                str_version = "0" + str_version;
            }
            tv_version.setText(String.format("V%s.%s", str_version.substring(0, 1), str_version.substring(1)));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化控件
     */
    private void initView() {
        iv_back 		= (ImageView) findViewById(R.id.iv_back);
        rl_pwd 			= (RelativeLayout) findViewById(R.id.rl_pwd);
        rl_deviceName   = (RelativeLayout) findViewById(R.id.rl_deviceName);
        tv_deviceName   = (TextView) findViewById(R.id.tv_deviceName);
        tv_pwd          = (TextView) findViewById(R.id.tv_password);
        tv_version      = (TextView) findViewById(R.id.tv_version);
        tv_power        = (TextView) findViewById(R.id.tv_power);
        btn_language    = (Button) findViewById(R.id.btn_language);
        tb_alarm_link   = (ToggleButton) findViewById(R.id.tb_alarm_link);
        tv_push_settings= (TextView) findViewById(R.id.tv_push_settings);
        tv_push_sound   = (TextView) findViewById(R.id.tv_push_sound);
        pDialog         = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loging));
    }

    /**
     * 初始化参数
     */
    private void initParam(){
        // Runs on every resume, so each return to this screen queues a fresh round of delayed
        // queries and shows the loading dialog again.
        if(null==mXpgWifiDevice){
            Toast.makeText(this, getResources().getString(R.string.xpgDevice_is_null), Toast.LENGTH_SHORT).show();
            return ;
        }
        // 为设备添加监听器
        mXpgWifiDevice.setListener(deviceListener);

        // 间隔发送查询指令
        mCenter.cGetStatus(mXpgWifiDevice);

        // Each GET_STATU message re-sends the query. The GET_STATU_FAILED message at 10 seconds
        // hides the dialog and shows the no-response toast, unless a reply removes it first.
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATU_FAILED.ordinal(), 10000);
        DialogUtils.showDialog(this,pDialog);
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        iv_back.setOnClickListener(this);
        rl_pwd.setOnClickListener(this);
        rl_deviceName.setOnClickListener(this);
        btn_language.setOnClickListener(this);
        tb_alarm_link.setOnClickListener(this);
        tv_push_settings.setOnClickListener(this);
        tv_push_sound.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_deviceName:
                // The dialog is prefilled with the name now shown. Confirming stores the text in
                // remark and passes it as both arguments of setCustomInfo; the outcome returns
                // through didSetCustomInfo.
                nameDialog = DialogUtils.getStringDialog(this
                        , getString(R.string.ple_device_name)
                        , getString(R.string.device_name)
                        , tv_deviceName.getText().toString(), new DidDialog() {
                    @Override
                    public void didConfirm(String mString, DialogInterface dialog) {
                        remark = mString;
                        mXpgWifiDevice.setCustomInfo(remark,remark);
                    }
                });
                nameDialog.show();
                break;
            case R.id.rl_pwd:
                // 修改密码
                pwdDialog= DialogUtils.getEditDialog(this, getResources().getString(R.string.change_password), new DidDialog() {

                    @Override
                    public void didConfirm(String password, android.content.DialogInterface dialog) {
                        // Only input of exactly six characters is accepted; anything else shows a
                        // toast and sends nothing.
                        if(password.length()!=6){
                            Toast.makeText(context, getString(R.string.pwd_nums), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // mCenter encodes the password before the write. It is then saved locally
                        // under the device id right away, without waiting for the device to
                        // confirm.
                        mCenter.cWrite(mXpgWifiDevice, "Password", mCenter.encodePassword(password));
                        //保存密码
                        setmanager.setDevicePwd(mXpgWifiDevice.getDid(), password);
                    }
                }, 6);
                pwdDialog.show();
                break;
            case R.id.tb_alarm_link:
                // By the time onClick runs, the toggle has already flipped, so isChecked is the
                // new state; it is written as the single byte 01 or 00.
                mCenter.cWrite(mXpgWifiDevice, "AlarmLink", ByteUtils.HexString2Bytes(tb_alarm_link.isChecked() ? "01" : "00"));
                break;
            case R.id.tv_push_settings:
                Intent intent = new Intent(this, PushSetActivity.class);
                intent.putExtra("currentDevice", mXpgWifiDevice);
                startActivity(intent);
                break;
            case R.id.tv_push_sound:
                // The ringtone screen gets the device, the data point name, the current sound
                // value and position -1.
                Intent soundIntent = new Intent(this, RingtoneListActivity.class);
                soundIntent.putExtra("currentDevice", mXpgWifiDevice);
                soundIntent.putExtra("dataPoint","SetAlarmSound");
                soundIntent.putExtra("data",sound);
                soundIntent.putExtra("position",-1);
                startActivity(soundIntent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isStop=false;
        // The push and ringtone screens take the listener, so it is set again on every return.
        initParam();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isStop=true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping every pending handler message stops queued queries and the timeout toast from
        // firing after the screen is gone.
        DialogUtils.dismissDialog(pDialog, nameDialog,pwdDialog);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void didSetCustomInfo(GizWifiDevice device,
                                 GizWifiErrorCode result) {
        // The outcome is posted to the handler, so the name label and toast are updated on the
        // handler's thread.
        if (result==GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            handler.sendEmptyMessage(Handler_key.MODIFY_SUCCESS.ordinal());
        }else {
            handler.sendEmptyMessage(Handler_key.MODIFY_FAILED.ordinal());
        }
    }

    @Override
    public void didReceiveData(GizWifiDevice paramGizWifiDevice,
                               ConcurrentHashMap<String, Object> paramConcurrentHashMap) {
        // Replies that arrive while paused are dropped; the next onResume queries again.
        if(isStop)return;

        if(paramConcurrentHashMap.isEmpty())return;

        // Only replies whose device id matches, ignoring case, are taken. statuMap is replaced
        // wholesale rather than merged.
        if (paramGizWifiDevice.getDid().equalsIgnoreCase(
                mXpgWifiDevice.getDid())) {
            //刷新界面
            try {
                statuMap.clear();
                statuMap.putAll(paramConcurrentHashMap);

                //接收到状态数据后去掉通讯超时提示
                handler.removeMessages(Handler_key.GET_STATU_FAILED.ordinal());
                handler.removeMessages(Handler_key.GET_STATU.ordinal());

                handler.sendEmptyMessage(Handler_key.RECEIVED.ordinal());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Message codes are these constants' ordinals, and handleMessage indexes values() with
     * msg.what, so only these codes may be posted to this handler.
     */
    private enum Handler_key{
        GET_STATU,
        GET_STATU_FAILED,

        RECEIVED,

        MODIFY_SUCCESS,
        MODIFY_FAILED
    }

    /**
     * The handler is created with the activity, so SDK callbacks reach the views through this
     * handler's thread.
     */
    private Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            Handler_key key=Handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                    DialogUtils.dismissDialog(pDialog);
                    updateViews();
                    break;
                case GET_STATU:
                    if(mXpgWifiDevice==null)return;

                    // time only counts retries for this log line.
                    LogUtils.i("TAG_DeviceInfoActivity", "延时获取数据次数" + ++time);
                    // 间隔发送查询指令
                    mCenter.cGetStatus(mXpgWifiDevice);
                    break;
                case GET_STATU_FAILED:
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(DeviceInfoActivity.this, R.string.no_data_response);
                    break;
                case MODIFY_SUCCESS:
                    // remark holds the text last confirmed in the name dialog.
                    tv_deviceName.setText(remark);
                    Toast.makeText(DeviceInfoActivity.this, getResources().getString(R.string.device_name_modify_success), Toast.LENGTH_SHORT).show();
                    break;
                case MODIFY_FAILED:
                    Toast.makeText(DeviceInfoActivity.this, getResources().getString(R.string.device_name_modify_failed), Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };
}
