/*
 * Runs the control screen for one alarm-panel device: it asks the device for its status, turns the
 * returned data map into screen state, and writes commands back through mCenter. onResume calls
 * refreshMainControl, which queues repeated status requests on the handler. didReceiveData copies
 * each data map into the shared statuMap and posts RECEIVED. Handling RECEIVED rebuilds the
 * eight-user list, the admin password and the zone-arm bit string, then calls
 * checkAdminAndUserPwd. That method compares the saved password with the live data and, on a
 * mismatch, shows the password dialog. Confirming the dialog switches between admin mode
 * (currentUserNum 0) and user mode (1–8), and in user mode arm, disarm and zone toggles are packed
 * into bit strings and sent as NoUse.
 */
package com.selbenix.moudle.k5.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.k5.entity.UserEntity;
import com.selbenix.moudle.n9.activity.TimingBCFActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.LogUtils;
import com.utils.ScreenUtils;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives clicks from the title icons, the arm/disarm/stay buttons and the settings rows, and
 * receives check changes from the ten zone checkboxes. All of them go through onClick and
 * onCheckedChanged below.
 */
public class MainControlActivity_K5 extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener
{
    private TextView tvTitle_name, tv_mode;
    
    private ImageView iv_info, iv_changeMode;
    private LinearLayout ll_status, ll_alarmNum, ll_autoSwitch, ll_autoArm, ll_delay, ll_delayAlarm,
            ll_alarmTime, ll_ringTime, ll_outlet, ll_00, ll_user;
    
    private RadioButton rb_arm, rb_disarm, rb_stay;
    
    private TextView tv_delay, tv_delayAlarm;
    
    /**
     * Progress dialog shown while status requests are pending. It is dismissed on RECEIVED or on
     * GET_STATUE_TIMEOUT.
     */
    private Dialog pDialog;
    /**
     * Password prompt built by getCheckPwdDialog. Callers test isShowing before replacing it, so
     * two prompts are not stacked.
     */
    private Dialog pwdDialog;
    private Dialog pickerDialog;
    private Dialog warmDialog;
    /**
     * Result code written by checkLegalPwd and read right after it by the dialog's confirm button
     * to pick a toast: 0 means correct, 1 a bad user number, 2 a user slot that is not enabled, 3
     * a wrong password, 4 a wrong length.
     */
    private byte errorCode;
    
    /**
     * Parsed as hex from the Version field. Values below 0x14 (20) hide the mode-change icon.
     */
    private int version;
    /**
     * Alarm delay in seconds from the last RECEIVED. It is also the preselected index in the
     * alarm-delay picker.
     */
    private int delayAlarmtime;
    /**
     * Arm delay in seconds from the last RECEIVED. It is also the preselected index in the
     * arm-delay picker.
     */
    private int delayArmtime;
    /**
     * Picker choices "0" to "255". Each entry's index equals its value, so a delay of 10
     * preselects entry 10.
     */
    private String[] nums;
    /**
     * Taken from the OpenZone field. When it is not zero, pressing arm or stay first shows a
     * warning that includes this number.
     */
    private int openZone;
    /**
     * Zone-arm state as binary digits read from SingleZoneArm, with zone 1 at index 15 down to
     * zone 10 at index 6. It starts as sixteen zeros so that reads before the first data do not go
     * out of range.
     */
    private StringBuilder sb_zone_status = new StringBuilder("0000000000000000");
    private CheckBox cb_zone1, cb_zone2, cb_zone3, cb_zone4, cb_zone5, cb_zone6, cb_zone7, cb_zone8, cb_zone9,
            cb_zone10;
    /**
     * 0 means admin mode and 1 to 8 means that user number. It selects both the userList entry and
     * the bits prefixed to NoUse commands.
     */
    private int currentUserNum = 0;
    private GizWifiDevice currentDevice;
    
    /**
     * Empty until the first RECEIVED fills it. checkAdminAndUserPwd returns early while it is
     * empty.
     */
    private String netAdminPwd = "";
    /**
     * Rebuilt on each RECEIVED with exactly eight entries, where index i holds user i+1.
     */
    private ArrayList<UserEntity> userList = new ArrayList<UserEntity>(8);
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The translucent status bar and a hidden keyboard are set before the views are looked up.
        setContentView(R.layout.activity_main_k5);
        ScreenUtils.initTranslucentState(this);
        
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        Intent intent = getIntent();
        if (intent != null)
        {
            // The device arrives as a parcelable under "GizWifiDevice". The rest of this method
            // and onDestroy dereference it without a null check.
            currentDevice = intent.getParcelableExtra("GizWifiDevice");
        }
        
        // initView must run before initEvents, because initEvents attaches listeners to the views
        // that initView finds.
        initView();
        initEvents();
        
        // 延时选择器的可选值 0-255
        nums = new String[256];
        for (int i = 0; i < nums.length; i++)
        {
            nums[i] = i + "";
        }
        
        // The saved password decides the starting mode. A five-character value whose first digit
        // is 1 to 8 is treated as user number plus password, for example "31234" means user 3.
        // Anything else falls back to admin mode. The saved value is only a starting point and is
        // checked again against live data in checkAdminAndUserPwd.
        String savePwd = setmanager.getDevicePwd(currentDevice.getDid());
        int userNum = Integer.parseInt(savePwd.substring(0, 1));
        if (savePwd.length() == 5 && (userNum >= 1 && userNum <= 8))
        {
            currentUserNum = Integer.parseInt(savePwd.substring(0, 1));
            showUserUI();
        }
        else
        {
            currentUserNum = 0;
            showAdminUI();
        }
    }
    
    private void initView()
    {
        // The menu icon closes the screen, and tv_bianji is the device-info icon, which is hidden
        // in user mode.
        ImageView ivMenu = (ImageView)findViewById(R.id.ivMenu);
        iv_info = (ImageView)findViewById(R.id.tv_bianji);
        ivMenu.setOnClickListener(this);
        iv_info.setOnClickListener(this);
        
        tvTitle_name = (TextView)findViewById(R.id.tvTitle_name);
        
        tv_mode = (TextView)findViewById(R.id.tv_mode);
        
        tv_delay = (TextView)findViewById(R.id.tv_delay);
        tv_delayAlarm = (TextView)findViewById(R.id.tv_delayAlarm);
        
        // Built once here and reused by every refresh. Its text is the loading message.
        pDialog = new ProgressDialog(this);
        ((ProgressDialog)pDialog).setMessage(getResources().getString(R.string.loging));
        
        rb_arm = (RadioButton)findViewById(R.id.rb_arm);
        rb_disarm = (RadioButton)findViewById(R.id.rb_disarm);
        rb_stay = (RadioButton)findViewById(R.id.rb_stay);
        
        ll_status = (LinearLayout)findViewById(R.id.ll_status);
        ll_alarmNum = (LinearLayout)findViewById(R.id.ll_alarmNum);
        ll_outlet = (LinearLayout)findViewById(R.id.ll_outlet);
        ll_autoSwitch = (LinearLayout)findViewById(R.id.ll_autoSwitch);
        ll_autoArm = (LinearLayout)findViewById(R.id.ll_autoArm);
        ll_delay = (LinearLayout)findViewById(R.id.ll_delay);
        ll_ringTime = (LinearLayout)findViewById(R.id.ll_ringTime);
        ll_alarmTime = (LinearLayout)findViewById(R.id.ll_alarmTime);
        ll_delayAlarm = (LinearLayout)findViewById(R.id.ll_delayAlarm);
        
        iv_changeMode = (ImageView)findViewById(R.id.iv_changeMode);
        ll_00 = (LinearLayout)findViewById(R.id.ll_00);
        ll_user = (LinearLayout)findViewById(R.id.ll_user);
        
        cb_zone1 = (CheckBox)findViewById(R.id.cb_zone1);
        cb_zone2 = (CheckBox)findViewById(R.id.cb_zone2);
        cb_zone3 = (CheckBox)findViewById(R.id.cb_zone3);
        cb_zone4 = (CheckBox)findViewById(R.id.cb_zone4);
        cb_zone5 = (CheckBox)findViewById(R.id.cb_zone5);
        cb_zone6 = (CheckBox)findViewById(R.id.cb_zone6);
        cb_zone7 = (CheckBox)findViewById(R.id.cb_zone7);
        cb_zone8 = (CheckBox)findViewById(R.id.cb_zone8);
        cb_zone9 = (CheckBox)findViewById(R.id.cb_zone9);
        cb_zone10 = (CheckBox)findViewById(R.id.cb_zone10);
        
        // Every checkbox gets the listener here, but refreshControlledZone later removes it from
        // zones that the current user does not control.
        cb_zone1.setOnCheckedChangeListener(this);
        cb_zone2.setOnCheckedChangeListener(this);
        cb_zone3.setOnCheckedChangeListener(this);
        cb_zone4.setOnCheckedChangeListener(this);
        cb_zone5.setOnCheckedChangeListener(this);
        cb_zone6.setOnCheckedChangeListener(this);
        cb_zone7.setOnCheckedChangeListener(this);
        cb_zone8.setOnCheckedChangeListener(this);
        cb_zone9.setOnCheckedChangeListener(this);
        cb_zone10.setOnCheckedChangeListener(this);
    }
    
    private void initEvents()
    {
        // Only the mode icon, the three state buttons and the settings rows are wired here. The
        // title icons were wired in initView.
        iv_changeMode.setOnClickListener(this);
        
        rb_arm.setOnClickListener(this);
        rb_disarm.setOnClickListener(this);
        rb_stay.setOnClickListener(this);
        
        ll_status.setOnClickListener(this);
        ll_alarmNum.setOnClickListener(this);
        ll_outlet.setOnClickListener(this);
        ll_autoSwitch.setOnClickListener(this);
        ll_autoArm.setOnClickListener(this);
        ll_delay.setOnClickListener(this);
        ll_ringTime.setOnClickListener(this);
        ll_alarmTime.setOnClickListener(this);
        ll_delayAlarm.setOnClickListener(this);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every return to the screen, so coming back from a sub-screen fetches the device
        // status again.
        refreshMainControl();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dialogs are dismissed first to avoid leaking windows. Then the device is unsubscribed
        // and its listener cleared, so no more data callbacks are routed here.
        DialogUtils.dismissDialog(pDialog, pwdDialog, pickerDialog, warmDialog);
        currentDevice.setSubscribe(false);
        currentDevice.setListener(null);
        // Queued status requests and timeouts are dropped. Setting the handler to null also makes
        // any later refreshMainControl return early.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
    
    private void refreshMainControl()
    {
        if (handler == null)
            return;
        if (currentDevice == null)
            return;
        // The inherited listener is attached on each refresh, so data callbacks reach
        // didReceiveData even after a sub-screen has set its own.
        if (deviceListener != null)
            currentDevice.setListener(deviceListener);
        
        // Four status requests go out, at 0, 2, 4 and 7 seconds, and a timeout fires at 10
        // seconds. The first RECEIVED that carries data removes all of them that are still
        // pending. If nothing arrives, the timeout dismisses the progress dialog and shows a
        // toast.
        DialogUtils.showDialog(this, pDialog);
        handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10 * 1000);
        
        if (currentDevice != null)
        {
            // The title shows the device remark, or the default product name when the remark is
            // empty.
            if (StringUtils.isEmpty(currentDevice.getRemark()))
            {
                tvTitle_name.setText(MyApplication.getDefaultProductName(currentDevice));
            }
            else
            {
                tvTitle_name.setText(currentDevice.getRemark());
            }
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ivMenu:
                finish();
                break;
            case R.id.tv_bianji:
                // Unlike the other sub-screens, the device here is passed inside a Bundle. The key
                // is still "currentDevice".
                Intent intent = new Intent(this, DeviceInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("currentDevice", currentDevice);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.iv_changeMode:
                // A second tap while the prompt is open is ignored, so only one prompt exists at a
                // time.
                if (pwdDialog != null && pwdDialog.isShowing())
                    return;
                
                DidDialog changeModedidDialog = new DidDialog()
                {
                    @Override
                    public void didConfirm(String pwd, DialogInterface dialog)
                    {
                        // Saves the password before the mode changes, so the next onCreate starts
                        // in the same mode. A six-digit password means admin. Otherwise the first
                        // digit is the user number, which checkLegalPwd has already limited to
                        // 1–8.
                        setmanager.setDevicePwd(currentDevice.getDid(), pwd);
                        // 是管理员模式
                        if (pwd.length() == 6)
                        {
                            currentUserNum = 0;
                            showAdminUI();
                        }
                        else
                        // 用户模式
                        {
                            int userNum = Integer.parseInt(pwd.substring(0, 1));
                            currentUserNum = userNum;
                            showUserUI();
                        }
                    }
                };
                pwdDialog = getCheckPwdDialog(this, changeModedidDialog, 6);
                DialogUtils.showDialog(this, pwdDialog);
                break;
            case R.id.rb_arm:
                // The warning is only informational. Its button just closes it, and the arm
                // command below is sent right away either way.
                if (openZone != 0)
                {
                    warmDialog = DialogUtils.getTipsDialog(this, getString(R.string.warm), String.format(
                            getString(R.string.zone_force_arm), openZone), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    warmDialog.show();
                }
                
                // 是管理员模式
                if (currentUserNum == 0)
                {
                    mCenter.cWrite(currentDevice, "Status", 0);
                }
                else
                // 是用户模式：用户编号与布防指令拼成二进制后转十六进制
                {
                    // User mode cannot write Status. Instead, the binary text of the user number,
                    // minus its first four characters, is followed by "0000" for arm, converted
                    // with b2h, padded with "0000" and sent as NoUse bytes. Disarm differs only in
                    // its "0100" suffix.
                    String noUseString = ByteUtils.b2h(ByteUtils.int2Erjinzhi(currentUserNum).substring(4) + "0000");
                    mCenter.cWrite(currentDevice, "NoUse", ByteUtils.HexString2Bytes(noUseString + "0000"));
                }
                break;
            case R.id.rb_disarm:
                // 是管理员模式
                if (currentUserNum == 0)
                {
                    mCenter.cWrite(currentDevice, "Status", 1);
                }
                else
                // 是用户模式：用户编号与撤防指令拼成二进制后转十六进制
                {
                    // Same layout as user-mode arm, but the "0100" suffix marks disarm.
                    String noUseString = ByteUtils.b2h(ByteUtils.int2Erjinzhi(currentUserNum).substring(4) + "0100");
                    mCenter.cWrite(currentDevice, "NoUse", ByteUtils.HexString2Bytes(noUseString + "0000"));
                }
                break;
            case R.id.rb_stay:
                if (openZone != 0)
                {
                    warmDialog = DialogUtils.getTipsDialog(this, getString(R.string.warm), String.format(
                            getString(R.string.zone_force_arm), openZone), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    warmDialog.show();
                }
                
                // Stay is always written as Status 2. There is no user-mode branch because
                // showUserUI hides this button.
                mCenter.cWrite(currentDevice, "Status", 2);
                break;
            case R.id.ll_status:
                if (currentDevice == null)
                    return;
                Intent intentZoneStatus = new Intent(this, ZoneStatusActivity.class);
                intentZoneStatus.putExtra("currentDevice", currentDevice);
                startActivity(intentZoneStatus);
                break;
            case R.id.ll_alarmNum:
                if (currentDevice == null)
                    return;
                Intent intentAlarmNum = new Intent(this, AlarmNumActivity.class);
                intentAlarmNum.putExtra("currentDevice", currentDevice);
                startActivity(intentAlarmNum);
                break;
            case R.id.ll_outlet:
                if (currentDevice == null)
                    return;
                Intent intentRelay = new Intent(this, RelayActivity.class);
                intentRelay.putExtra("currentDevice", currentDevice);
                startActivity(intentRelay);
                break;
            case R.id.ll_autoSwitch:
                if (currentDevice == null)
                    return;
                Intent intentAuto = new Intent(this, TimingSwitchActivity.class);
                intentAuto.putExtra("currentDevice", currentDevice);
                // timingType 0 opens the timer screen for the switch schedule.
                intentAuto.putExtra("timingType", 0);
                startActivity(intentAuto);
                break;
            case R.id.ll_autoArm:
                if (currentDevice == null)
                    return;
                Intent intentArm = new Intent(this, TimingBCFActivity.class);
                intentArm.putExtra("currentDevice", currentDevice);
                // timingType 1 opens the arm/disarm timer screen, which is shared with the n9
                // module.
                intentArm.putExtra("timingType", 1);
                startActivity(intentArm);
                break;
            case R.id.ll_delay:
                // The choice comes back as a decimal string from nums, so it is 0 to 255 and
                // always fits one byte.
                pickerDialog = DialogUtils.getStringPickerDialog(this, getString(R.string.yanshi_bufang_time), nums,
                        delayArmtime, new DialogUtils.Did()
                        {
                            @Override
                            public void didConfirm(String str)
                            {
                                // The value is left-padded to two hex digits so that
                                // HexString2Bytes gets a whole byte. For example, 5 becomes "5"
                                // and then "05", while 200 becomes "c8" and is left as is.
                                String hexString = Integer.toHexString(Integer.parseInt(str));
                                int hexStringLength = hexString.length();
                                for (int i = 0; i < 2 - hexStringLength; i++)
                                {
                                    hexString = "0" + hexString;
                                }
                                mCenter.cWrite(currentDevice, "ArmDelay", ByteUtils.HexString2Bytes(hexString));
                            }
                        });
                pickerDialog.show();
                break;
            case R.id.ll_ringTime:
                if (currentDevice == null)
                    return;
                Intent intentZoneName = new Intent(this, ZoneNameActivity.class);
                intentZoneName.putExtra("currentDevice", currentDevice);
                startActivity(intentZoneName);
                break;
            case R.id.ll_alarmTime:
                if (currentDevice == null)
                    return;
                Intent intentRemoteName = new Intent(this, RemoteNameActivity.class);
                intentRemoteName.putExtra("currentDevice", currentDevice);
                startActivity(intentRemoteName);
                break;
            case R.id.ll_delayAlarm:
                // Same picker and padding as the arm delay, but the byte is written to AlarmDelay
                // instead.
                pickerDialog = DialogUtils.getStringPickerDialog(this, getString(R.string.yanshi_baojing_time), nums,
                        delayAlarmtime, new DialogUtils.Did()
                        {
                            @Override
                            public void didConfirm(String str)
                            {
                                // Pads to two hex digits exactly as in the arm-delay picker, for
                                // example 9 becomes "09".
                                String hexString = Integer.toHexString(Integer.parseInt(str));
                                int hexStringLength = hexString.length();
                                for (int i = 0; i < 2 - hexStringLength; i++)
                                {
                                    hexString = "0" + hexString;
                                }
                                mCenter.cWrite(currentDevice, "AlarmDelay", ByteUtils.HexString2Bytes(hexString));
                            }
                        });
                pickerDialog.show();
                break;
        }
    }
    
    /**
     * Compares the saved password with the live data. It needs both netAdminPwd and userList to be
     * filled, which is why it runs from RECEIVED after both are parsed. On a mismatch it opens the
     * password prompt and returns without refreshing the zones. Otherwise it refreshes the zone
     * checkboxes.
     */
    protected void checkAdminAndUserPwd()
    {
        if (StringUtils.isEmpty(netAdminPwd) || userList.isEmpty())
            return;
        // 软件保存的密码
        final String did = currentDevice.getDid();
        // A five-character saved value is checked as user number plus password. Any other length
        // is compared to the admin password, so a user whose password was changed on the device is
        // prompted again.
        String savePwd = setmanager.getDevicePwd(did);
        LogUtils.i("TAG", "检查保存密码与设备实时管理员密码");
        
        // 保存的是用户密码（5位）
        if (savePwd.length() == 5)
        {
            // 密码错误
            if (!checkLegalPwd(savePwd))
            {
                // Only one prompt is created. If one is already showing, the mismatch is ignored
                // and the method falls through to refreshControlledZone.
                if (pwdDialog == null || !pwdDialog.isShowing())
                {
                    DidDialog didDialog = new DidDialog()
                    {
                        @Override
                        public void didConfirm(String pwd, DialogInterface dialog)
                        {
                            // Same confirm logic as the mode-change icon: store the password, then
                            // switch to admin or user mode by its length.
                            setmanager.setDevicePwd(did, pwd);
                            // 是管理员模式
                            if (pwd.length() == 6)
                            {
                                currentUserNum = 0;
                                showAdminUI();
                            }
                            else
                            // 用户模式
                            {
                                int userNum = Integer.parseInt(pwd.substring(0, 1));
                                currentUserNum = userNum;
                                showUserUI();
                            }
                        }
                    };
                    pwdDialog = getCheckPwdDialog(this, didDialog, 6);
                    DialogUtils.showDialog(this, pwdDialog);
                    return;
                }
            }
        }
        else
        {
            // An admin password changed on the device no longer matches the saved value, so the
            // prompt is shown again.
            if (!savePwd.equals(netAdminPwd))
            {
                if (pwdDialog == null || !pwdDialog.isShowing())
                {
                    DidDialog didDialog = new DidDialog()
                    {
                        @Override
                        public void didConfirm(String pwd, DialogInterface dialog)
                        {
                            // Confirming here stores the new password and switches mode by its
                            // length, exactly as in the other prompts.
                            setmanager.setDevicePwd(did, pwd);
                            // 是管理员模式
                            if (pwd.length() == 6)
                            {
                                currentUserNum = 0;
                                showAdminUI();
                            }
                            else
                            // 用户模式
                            {
                                int userNum = Integer.parseInt(pwd.substring(0, 1));
                                currentUserNum = userNum;
                                showUserUI();
                            }
                        }
                    };
                    pwdDialog = getCheckPwdDialog(this, didDialog, 6);
                    DialogUtils.showDialog(this, pwdDialog);
                    return;
                }
            }
        }
        
        // 软件保存的密码如果6位就是管理员，否则用户模式
        // 把设置好的防区设置当做当前防区设置
        refreshControlledZone();
    }
    
    /**
     * Builds a modal numeric prompt that accepts up to len digits. Cancelling closes the whole
     * screen. Confirming validates with checkLegalPwd. A wrong entry shows a toast chosen by
     * errorCode and keeps the prompt open. A right one calls did.didConfirm and closes it.
     */
    private AlertDialog getCheckPwdDialog(final Activity activity, final DidDialog did, int len)
    {
        LayoutInflater factory = LayoutInflater.from(activity);
        View textEntryView = factory.inflate(R.layout.dialog_edittext, null);
        final EditText et = (EditText)textEntryView.findViewById(R.id.et_input);
        // The length filter stops typing past len digits, and the number input type keeps the
        // first character a digit, so checkLegalPwd can parse it safely.
        et.setFilters(new InputFilter[] {new InputFilter.LengthFilter(len)});
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setHint(activity.getResources().getString(R.string.device_or_user_pwd));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.device_or_user_pwd)).setView(textEntryView)
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        try
                        {
                            // Setting the private mShowing flag of the Dialog superclass to true
                            // lets the following dismiss actually close the dialog. Cancel then
                            // finishes the activity, because the screen cannot be used without a
                            // checked password.
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                            dialog.dismiss();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        activity.finish();
                    }
                });
        builder.setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                String pwd = et.getText().toString();
                // checkLegalPwd sets errorCode as a side effect, and the toast choice below relies
                // on reading it right after this call.
                if (!checkLegalPwd(pwd))
                {
                    if (errorCode == 1)
                        Toast.makeText(activity, activity.getResources().getString(R.string.pwd_wrong_k5_1),
                                Toast.LENGTH_SHORT).show();
                    else if (errorCode == 2)
                        Toast.makeText(activity, activity.getResources().getString(R.string.pwd_wrong_k5_2),
                                Toast.LENGTH_SHORT).show();
                    else if (errorCode == 3)
                        Toast.makeText(activity, activity.getResources().getString(R.string.pwd_wrong_k5_3),
                                Toast.LENGTH_SHORT).show();
                    else if (errorCode == 4)
                        Toast.makeText(activity, activity.getResources().getString(R.string.pwd_wrong_k5_4),
                                Toast.LENGTH_SHORT).show();
                    try
                    {
                        // Setting mShowing to false makes the following dismiss do nothing. The
                        // prompt therefore stays open for another try instead of closing on the
                        // button press.
                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                        field.setAccessible(true);
                        field.set(dialog, false);
                        dialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // The callback runs before the dialog closes, so the mode and saved password
                    // are already updated when the dismiss listener hides the keyboard.
                    did.didConfirm(pwd, dialog);
                    try
                    {
                        // Restores mShowing to true so that this dismiss really closes the prompt
                        // after a correct entry.
                        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                        field.setAccessible(true);
                        field.set(dialog, true);
                        dialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
        
        // Back and outside taps cannot close the prompt. The only ways out are a correct password
        // or Cancel.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // Shows the keyboard half a second after the dialog appears, which gives the
                // EditText time to be laid out. The timer cancels itself after firing once.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        InputMethodManager inputManager = (InputMethodManager)activity
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et, 0);
                        timer.cancel();
                    }
                }, 500);
            }
        });
        
        // Hides the keyboard however the dialog closes, whether by Cancel or by a correct entry.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });
        return dialog;
    }
    
    /**
     * 判断密码是否合法（6位管理员密码或5位用户编号+密码），并设置 errorCode
     */
    private boolean checkLegalPwd(String pwd)
    {
        // 管理员密码
        if (pwd.length() == 6)
        {
            // A six-digit value must equal the admin password from the last RECEIVED exactly.
            if (pwd.equals(netAdminPwd))
            {
                errorCode = 0;
                return true;
            }
            errorCode = 3;// 密码错误
        }
        else if (pwd.length() == 5)
        {
            // The first digit selects the user slot and the other four are that user's password.
            // For example, "31234" checks "1234" against userList entry 2 (user 3).
            int userNum = Integer.parseInt(pwd.substring(0, 1));
            if (userNum < 1 || userNum > 8)
            {
                errorCode = 1;// 编号不合法
                return false;
            }
            String userPwd = pwd.substring(1);
            UserEntity entity = userList.get(userNum - 1);
            // A slot whose zone string starts with '0' is not enabled and is rejected before its
            // password is compared.
            if (!entity.isEnable())
            {
                errorCode = 2;// 序号未启用
                return false;
            }
            if (entity.getPwd().equals(userPwd))
            {
                errorCode = 0;// 密码正确
                return true;
            }
            errorCode = 3;// 密码错误
        }
        else
        {
            errorCode = 4;// 长度不对
        }
        return false;
    }
    
    /**
     * Shows the admin-only rows and the stay and info controls. refreshControlledZone returns at
     * once here, because currentUserNum is 0 in admin mode.
     */
    private void showAdminUI()
    {
        tv_mode.setText(getString(R.string.k5_mode_admin));
        ll_00.setVisibility(View.VISIBLE);
        ll_user.setVisibility(View.GONE);
        
        rb_stay.setVisibility(View.VISIBLE);
        iv_info.setVisibility(View.VISIBLE);
        
        // 重新高亮防区的设置
        refreshControlledZone();
    }
    
    /**
     * Hides the admin rows, the stay button and the info icon, shows the user's zone panel, and
     * puts the user number into the mode label.
     */
    private void showUserUI()
    {
        tv_mode.setText(String.format(Locale.US, getString(R.string.k5_mode_user), currentUserNum));
        ll_00.setVisibility(View.GONE);
        rb_stay.setVisibility(View.GONE);
        iv_info.setVisibility(View.GONE);
        
        ll_user.setVisibility(View.VISIBLE);
        refreshControlledZone();
    }
    
    /**
     * Draws the ten zone checkboxes for the current user. Bits at indexes 15 down to 6 of the
     * user's zone string map to zones 1 to 10. A set bit gives the highlighted background and
     * keeps the change listener attached, so only zones the user controls can send commands. Each
     * box's checked state comes from the same index in sb_zone_status. The method does nothing
     * until eight users are loaded or while in admin mode.
     */
    private void refreshControlledZone()
    {
        if (userList.size() != 8)
            return;
        if (currentUserNum <= 0 || currentUserNum >= 9)
            return;
        
        String zone = userList.get(currentUserNum - 1).getZone();
        
        cb_zone1.setBackgroundDrawable(zone.charAt(15) == '1' ? getResources().getDrawable(
                R.drawable.bcf_repeat_press) : getResources().getDrawable(R.drawable.press_uncheck));
        // setChecked here runs the listener too, but onCheckedChanged returns early because the
        // box is not pressed, so refreshing sends nothing.
        cb_zone1.setChecked(sb_zone_status.charAt(15) == '1');
        cb_zone1.setOnCheckedChangeListener(zone.charAt(15) == '1' ? this : null);
        
        cb_zone2.setBackgroundDrawable(zone.charAt(14) == '1' ? getResources().getDrawable(
                R.drawable.bcf_repeat_press) : getResources().getDrawable(R.drawable.press_uncheck));
        cb_zone2.setChecked(sb_zone_status.charAt(14) == '1');
        cb_zone2.setOnCheckedChangeListener(zone.charAt(14) == '1' ? this : null);
        
        cb_zone3.setBackgroundDrawable(zone.charAt(13) == '1' ? getResources().getDrawable(
                R.drawable.bcf_repeat_press) : getResources().getDrawable(R.drawable.press_uncheck));
        cb_zone3.setChecked(sb_zone_status.charAt(13) == '1');
        cb_zone3.setOnCheckedChangeListener(zone.charAt(13) == '1' ? this : null);
        
        cb_zone4.setBackgroundDrawable(zone.charAt(12) == '1' ? getResources().getDrawable(
                R.drawable.bcf_repeat_press) : getResources().getDrawable(R.drawable.press_uncheck));
        cb_zone4.setChecked(sb_zone_status.charAt(12) == '1');
        cb_zone4.setOnCheckedChangeListener(zone.charAt(12) == '1' ? this : null);
        
        cb_zone5.setBackgroundDrawable(zone.charAt(11) == '1' ? getResources().getDrawable(
                R.drawable.bcf_repeat_press) : getResources().getDrawable(R.drawable.press_uncheck));
        cb_zone5.setChecked(sb_zone_status.charAt(11) == '1');
        cb_zone5.setOnCheckedChangeListener(zone.charAt(11) == '1' ? this : null);
        
        cb_zone6.setBackgroundDrawable(zone.charAt(10) == '1' ? getResources().getDrawable(
                R.drawable.bcf_repeat_press) : getResources().getDrawable(R.drawable.press_uncheck));
        cb_zone6.setChecked(sb_zone_status.charAt(10) == '1');
        cb_zone6.setOnCheckedChangeListener(zone.charAt(10) == '1' ? this : null);
        
        cb_zone7.setBackgroundDrawable(zone.charAt(9) == '1' ? getResources().getDrawable(R.drawable.bcf_repeat_press)
                : getResources().getDrawable(R.drawable.press_uncheck));
        cb_zone7.setChecked(sb_zone_status.charAt(9) == '1');
        cb_zone7.setOnCheckedChangeListener(zone.charAt(9) == '1' ? this : null);
        
        cb_zone8.setBackgroundDrawable(zone.charAt(8) == '1' ? getResources().getDrawable(R.drawable.bcf_repeat_press)
                : getResources().getDrawable(R.drawable.press_uncheck));
        cb_zone8.setChecked(sb_zone_status.charAt(8) == '1');
        cb_zone8.setOnCheckedChangeListener(zone.charAt(8) == '1' ? this : null);
        
        cb_zone9.setBackgroundDrawable(zone.charAt(7) == '1' ? getResources().getDrawable(R.drawable.bcf_repeat_press)
                : getResources().getDrawable(R.drawable.press_uncheck));
        cb_zone9.setChecked(sb_zone_status.charAt(7) == '1');
        cb_zone9.setOnCheckedChangeListener(zone.charAt(7) == '1' ? this : null);
        
        // Zone 10 has a wider box and uses its own pair of drawables.
        cb_zone10.setBackgroundDrawable(zone.charAt(6) == '1' ? getResources().getDrawable(
                R.drawable.bcf_repeat_press_long) : getResources().getDrawable(R.drawable.edit_bg_press_new));
        cb_zone10.setChecked(sb_zone_status.charAt(6) == '1');
        cb_zone10.setOnCheckedChangeListener(zone.charAt(6) == '1' ? this : null);
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Reacts only to a real tap. Programmatic setChecked calls from refreshControlledZone are
        // ignored here.
        if (!buttonView.isPressed())
            return;
        
        // The command is built from the user-number bits, then "11", then ten zone bits, then
        // eight zeros. It is converted with b2h and written as NoUse.
        StringBuilder finalString = new StringBuilder(ByteUtils.int2Erjinzhi(currentUserNum).substring(4));
        
        // Takes sb_zone_status indexes 6 to 15 and reverses them, so index 0 is zone 1 and index 9
        // is zone 10. For example, tapping zone 3 replaces index 2 with the new state and keeps
        // the other nine zones as last reported.
        StringBuilder allzoneStatus = new StringBuilder(sb_zone_status.substring(6)).reverse();
        switch (buttonView.getId())
        {
            case R.id.cb_zone1:
                finalString.append("11");
                finalString.append(allzoneStatus.replace(0, 1, isChecked ? "1" : "0"));
                finalString.append("00000000");
                break;
            case R.id.cb_zone2:
                finalString.append("11");
                finalString.append(allzoneStatus.replace(1, 2, isChecked ? "1" : "0"));
                finalString.append("00000000");
                break;
            case R.id.cb_zone3:
                finalString.append("11");
                finalString.append(allzoneStatus.replace(2, 3, isChecked ? "1" : "0"));
                finalString.append("00000000");
                break;
            case R.id.cb_zone4:
                finalString.append("11");
                finalString.append(allzoneStatus.replace(3, 4, isChecked ? "1" : "0"));
                finalString.append("00000000");
                break;
            case R.id.cb_zone5:
                finalString.append("11");
                finalString.append(allzoneStatus.replace(4, 5, isChecked ? "1" : "0"));
                finalString.append("00000000");
                break;
            case R.id.cb_zone6:
                finalString.append("11");
                finalString.append(allzoneStatus.replace(5, 6, isChecked ? "1" : "0"));
                finalString.append("00000000");
                break;
            case R.id.cb_zone7:
                finalString.append("11");
                finalString.append(allzoneStatus.replace(6, 7, isChecked ? "1" : "0"));
                finalString.append("00000000");
                break;
            case R.id.cb_zone8:
                finalString.append("11");
                finalString.append(allzoneStatus.replace(7, 8, isChecked ? "1" : "0"));
                finalString.append("00000000");
                break;
            case R.id.cb_zone9:
                finalString.append("11");
                finalString.append(allzoneStatus.replace(8, 9, isChecked ? "1" : "0"));
                finalString.append("00000000");
                break;
            case R.id.cb_zone10:
                finalString.append("11");
                finalString.append(allzoneStatus.replace(9, 10, isChecked ? "1" : "0"));
                finalString.append("00000000");
                break;
        }
        // The local sb_zone_status is not changed here. The checkboxes show the device's state
        // again only after the next RECEIVED.
        mCenter.cWrite(currentDevice, "NoUse", ByteUtils.HexString2Bytes(ByteUtils.b2h(finalString.toString())));
    }
    
    // 接收到数据
    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap)
    {
        // Ignores empty maps and data from other devices. The map is copied into the inherited
        // statuMap, and the parsing is posted to the handler so it runs on the thread that owns
        // the views.
        if (dataMap.isEmpty() || !device.getDid().equalsIgnoreCase(currentDevice.getDid()))
            return;
        statuMap.clear();
        statuMap.putAll(dataMap);
        handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
    }
    
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // msg.what holds the ordinal of a handler_key, because every message in this class is
            // posted with ordinal().
            handler_key key = handler_key.values()[msg.what];
            switch (key)
            {
                case GET_STATUE:
                    // 获取设备的状态
                    if (currentDevice != null)
                        mCenter.cGetStatus(currentDevice);
                    break;
                case RECEIVED:
                    // The progress dialog is closed even when the map is empty. In that case the
                    // retries and the timeout stay queued.
                    DialogUtils.dismissDialog(pDialog);
                    if (statuMap == null || statuMap.size() <= 0)
                        return;
                    
                    // 收到数据取消发送
                    handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
                    handler.removeMessages(handler_key.GET_STATUE.ordinal());
                    try
                    {
                        // Rebuilds all eight users from keys User1Password to User8Password and
                        // User1CtrlZone to User8CtrlZone. Each zone value is turned into a binary
                        // string with h2b, and index 0 of that string is the enabled flag.
                        userList.clear();
                        for (int i = 0; i < 8; i++)
                        {
                            String userPwdKey = String.format(Locale.US, "User%dPassword", i + 1);
                            String userMangerKey = String.format(Locale.US, "User%dCtrlZone", i + 1);
                            byte[] tempByte = (byte[])statuMap.get(userPwdKey);
                            String pwd = CmdCenter.decodeArray2String(tempByte);
                            
                            byte[] zoneByte = (byte[])statuMap.get(userMangerKey);
                            String str = CmdCenter.decodeArray2String(zoneByte);
                            String zoneStr = ByteUtils.h2b(str);
                            
                            UserEntity entity = new UserEntity();
                            entity.setPwd(pwd);
                            entity.setPwd_key(userPwdKey);
                            entity.setZone(zoneStr);
                            entity.setZone_key(userMangerKey);
                            entity.setEnable(zoneStr.charAt(0) == '1');
                            
                            StringBuilder sb0 = new StringBuilder();
                            // Builds a readable list of zones. For j from 0 to 8, a '1' at index
                            // 15-j adds "j+1, ". Zone 10, read from index 6, adds "10-99" with no
                            // comma. For example, bits for zones 1 and 3 give "1, 3, ", which the
                            // trim and comma strip below turn into "1, 3".
                            for (int j = 0; j < 10; j++)
                            {
                                String s = "";
                                if (j == 9)
                                {
                                    if (zoneStr.charAt(15 - j) == '1')
                                        s = "10" + "-" + "99";
                                    sb0.append(s);
                                }
                                else
                                {
                                    if (zoneStr.charAt(15 - j) == '1')
                                        s = (j + 1) + ", ";
                                    sb0.append(s);
                                }
                            }
                            String string = sb0.toString().trim();
                            // After trimming, a trailing comma is left only when zone 10 is not
                            // set. It is removed here.
                            if (string.length() > 0 && string.charAt(string.length() - 1) == ',')
                                string = string.substring(0, string.length() - 1);
                            // A user who controls no zones gets the zone_null text instead of an
                            // empty label.
                            if (StringUtils.isEmpty(string))
                                entity.setZoneStr(getString(R.string.zone_null));
                            else
                                entity.setZoneStr(string + " " + getString(R.string.zone));
                            userList.add(entity);
                        }
                        
                        // The admin password and the zone-arm bits must be set before
                        // checkAdminAndUserPwd runs. That method needs the password, and its call
                        // to refreshControlledZone reads sb_zone_status.
                        netAdminPwd = CmdCenter.decodeArray2String((byte[])statuMap.get("Password"));
                        
                        // 防区设置个数
                        String zoneSetNum = CmdCenter.decodeArray2String((byte[])statuMap.get("SingleZoneArm"));
                        // The old contents are cleared first so that the string holds only the
                        // newly decoded bits.
                        sb_zone_status.delete(0, sb_zone_status.length());
                        sb_zone_status.append(ByteUtils.hexString2binaryString(zoneSetNum));
                        
                        // 检测密码是否一致
                        checkAdminAndUserPwd();
                        
                        // Uses the same codes as the arm, disarm and stay buttons write: 0 arm, 1
                        // disarm, anything else stay.
                        int state = (Integer)statuMap.get("Status");
                        // Stored for the force-arm warning shown when arm or stay is pressed.
                        openZone = (Integer)statuMap.get("OpenZone");
                        if (state == 0)
                        {
                            rb_arm.setChecked(true);
                        }
                        else if (state == 1)
                        {
                            rb_disarm.setChecked(true);
                        }
                        else
                        {
                            rb_stay.setChecked(true);
                        }
                        
                        byte[] delayArmByte = (byte[])statuMap.get("ArmDelay");
                        // The delay bytes are read as hex, so a single byte 0x1E becomes 30 and is
                        // shown as "30s".
                        delayArmtime = Integer.parseInt(ByteUtils.Bytes2HexString(delayArmByte).trim(), 16);
                        tv_delay.setText(String.valueOf(delayArmtime + "s"));
                        
                        byte[] delayAlarmByte = (byte[])statuMap.get("AlarmDelay");
                        delayAlarmtime = Integer.parseInt(ByteUtils.Bytes2HexString(delayAlarmByte).trim(), 16);
                        tv_delayAlarm.setText(String.valueOf(delayAlarmtime + "s"));
                        
                        byte[] version1 = (byte[])statuMap.get("Version");
                        // Only firmware at version 0x14 or above gets the mode-change icon.
                        version = Integer.parseInt(CmdCenter.decodeArray2String(version1).trim(), 16);
                        iv_changeMode.setVisibility(version < 0x14 ? View.GONE : View.VISIBLE);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                case GET_STATUE_TIMEOUT:
                    // Reached only when no data arrived within 10 seconds. It closes the progress
                    // dialog and shows the no-response toast.
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(MainControlActivity_K5.this, R.string.no_data_response);
                    break;
            }
        }
    };
    
    /**
     * Message types for the handler, sent and decoded by their ordinal. Reordering the constants
     * changes the what values, which is harmless as long as every sender uses ordinal().
     */
    private enum handler_key
    {
        RECEIVED, GET_STATUE, GET_STATUE_TIMEOUT;
    }
}
