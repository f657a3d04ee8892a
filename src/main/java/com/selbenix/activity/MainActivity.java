/*
 * Hosts the main tabbed screen. It swaps one of three fragments (devices, messages, me) into a
 * single container, driven by radio-button taps or an "OpenPageIndex" intent extra. It also passes
 * device-cloud results to the device list fragment. The overridden SDK callbacks (didUserLogin,
 * didDiscovered, didBindDevice, didUnbindDevice, didSetSubscribe) post Handler_key messages to a
 * main-thread handler, and the handler's switch does the UI work. currentFragment is shared state:
 * it sets the slide direction and decides which fragment receives results. A receiver registered
 * in onResume and unregistered in onPause refetches devices on connectivity changes and updates
 * the unread badge on alarm refreshes.
 */
package com.selbenix.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPluginPlatformInterface;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizThirdAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.account.LoginActivity;
import com.selbenix.fragment.DeviceListFragment_final;
import com.selbenix.fragment.MeFragment;
import com.selbenix.fragment.MessageListFragment;
import com.selbenix.w183.R;
import com.selbenix.wechatbiz.WXBiz;
import com.tencent.tauth.Tencent;
import com.utils.DialogUtils;
import com.utils.IntentUtils;
import com.utils.LogUtils;
import com.utils.ToastUtils;

import java.util.List;

/**
 * Registers itself as the tab group's listener in initViews, so tab taps arrive in
 * onCheckedChanged.
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * One receiver instance is reused for every onResume/onPause register and unregister cycle.
     */
    private MyBroadcastReceiver receiver = new MyBroadcastReceiver();
    private DeviceListFragment_final deviceListFragment;
    private MessageListFragment messageListFragment;
    private MeFragment meFragment;

    /**
     * Set in onResume and checked in onPause before unregistering the receiver.
     */
    private boolean isRegisted;

    private FragmentManager manager;
    /**
     * These IDs index fragmentIds for fragment tags, and replaceFrag compares them numerically to
     * choose the slide direction.
     */
    private final int ID_DEVICE_LIST_FRAGMENT = 0;
    private final int ID_MONITOR_LIST_FRAGMENT = 1;
    private final int ID_MESSAGE_LIST_FRAGMENT = 2;
    private final int ID_ME_FRAGMENT = 3;
    /**
     * Stays 0 (device list) when onCreate sees a null intent, because that is the field default.
     */
    private int currentFragment;
    /**
     * Tags are in the same order as the ID constants, so fragmentIds[id] is the tag of that page.
     */
    private String[] fragmentIds = new String[]{"deviceListFragment", "monitorListFragment", "messageListFragment", "meFragment"};

    private RadioButton rb_device;
    private RadioButton rb_report;
    private RadioButton rb_set;

    private Animation shake_anim;
    private JPluginPlatformInterface jPluginPlatformInterface;

    private ProgressDialog pDialog;
    private Dialog logoutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_table);
        manager = getSupportFragmentManager();

        Intent intent = getIntent();
        if (intent != null) {
            // Starts the stored-credential login on a background thread; the outcome comes back
            // through didUserLogin.
            if (intent.getBooleanExtra("NeedLogin", false)) {
                doLogin();
            }
            // Must be read before initViews, because initViews shows this page; for example, an
            // extra of 2 opens the message list.
            currentFragment = intent.getIntExtra("OpenPageIndex", ID_DEVICE_LIST_FRAGMENT);
        }
        LogUtils.w("huyu_MainActivity_onCreate", "OpenPageIndex = " + currentFragment);
        initViews();

        GizWifiSDK.sharedInstance().getCurrentCloudService();

//        极光推送
        jPluginPlatformInterface = new JPluginPlatformInterface(this);
    }

    /**
     * Reads the secure setting that lists enabled notification listeners as colon-separated
     * flattened component names, and reports whether any entry belongs to this package.
     */
    private boolean isEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(),
                "enabled_notification_listeners");
        // A null or empty setting means no listener is enabled, so the loop is skipped and false
        // is returned.
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName
                        .unflattenFromString(names[i]);
                // Entries that do not parse as a component name yield null and are skipped.
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.w("huyu_MainActivity_onNewIntent", "onNewIntent");
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest extras.
        setIntent(intent);
        currentFragment = intent.getIntExtra("OpenPageIndex", ID_DEVICE_LIST_FRAGMENT);
        // currentFragment is already updated at this point, so replaceFrag compares equal values
        // and uses the left-slide animation pair.
        replaceFrag(currentFragment);
    }

    @Override
    public void onResume() {
        LogUtils.w("huyu_MainActivity_onResume", "onResume");
        super.onResume();
        // Reloads the inherited device list from the SDK's cache each time the screen returns to
        // the foreground.
        deviceslist = GizWifiSDK.sharedInstance().getDeviceList();

//		注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.selbenix.w183.ACTION_REFRESH_ALARM_LIST");
        // Registered here and unregistered in onPause, so broadcasts are handled only while the
        // activity is in the foreground.
        registerReceiver(receiver, filter);
        isRegisted = true;
        // With the message tab open, the plain icon is shown. Otherwise the unread icon is shown
        // when the last alarm is newer than the last read, e.g. alarm 1000 > read 900 shows
        // unread.
        if (currentFragment == ID_MESSAGE_LIST_FRAGMENT) {
            rb_report.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.radiobutton_report_selector), null, null);
        } else {
            if (setmanager.getLastAlarmTime() > setmanager.getLastReadTime()) {
                rb_report.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.radiobutton_report_unread_selector), null, null);

            } else {
                rb_report.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.radiobutton_report_selector), null, null);
            }
        }
    }

    @Override
    protected void onStart() {
        LogUtils.e("huyu_MainActivity_onStart", "onStart");
        super.onStart();
        jPluginPlatformInterface.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.e("huyu_MainActivity_onRestart", "onRestart");
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isRegisted) {
            unregisterReceiver(receiver);
        }
        // The push plugin started in onStart is stopped here in onPause rather than in onStop.
        jPluginPlatformInterface.onStop(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses both dialogs so neither outlives the activity window.
        DialogUtils.dismissDialog(pDialog, logoutDialog);
        rb_device.clearAnimation();
        rb_report.clearAnimation();
        rb_set.clearAnimation();
        // Drops pending retry, timeout and result messages so the handler does not act on a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    private void doLogin() {
        // Runs off the main thread; each branch only starts a login, and the result arrives later
        // via didUserLogin.
        new Thread() {
            @Override
            public void run() {
                LogUtils.e("huyu_MainActivity_AutoLogin", "start login time7");
                int loginType = setmanager.getLoginType();
                // Login type 1 uses the stored QQ credentials, 2 starts WeChat login, and any
                // other value uses the stored name and password.
                if (loginType == 1) {//qq
                    String path = setmanager.getQQOpenID();
                    String token = setmanager.getQQToken();
                    Tencent mTencent = Tencent.createInstance("", getApplicationContext());
                    // Passes the remaining lifetime in seconds: the stored expiry in milliseconds
                    // minus now, divided by 1000. For example, 7,200,000 ms left gives "7200"; an
                    // already expired token gives a negative value.
                    mTencent.setAccessToken(token, String.valueOf((setmanager.getQQAccessTokenExpiryTime() - System.currentTimeMillis()) / 1000));
                    mTencent.setOpenId(path);
                    GizWifiSDK.sharedInstance().loginWithThirdAccount(GizThirdAccountType.GizThirdQQ, path, token);
                } else if (loginType == 2) {//微信
                    WXBiz.getInstance(MainActivity.this).loginWeixin();
                } else {//普通账号登录
                    String name = setmanager.getUserName();
                    String psw = setmanager.getPassword();
                    mCenter.cLogin(name, psw);
                }
            }
        }.start();
    }

    /**
     * Requires currentFragment to be set first, since it shows that page immediately.
     */
    private void initViews() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.loading));
        RadioGroup rg_tab = (RadioGroup) findViewById(R.id.rg_tab);
        rb_device = (RadioButton) findViewById(R.id.rb_device);
        rb_report = (RadioButton) findViewById(R.id.rb_report);
        rb_set = (RadioButton) findViewById(R.id.rb_set);
        // Runs before the listener is attached, so the setChecked call inside replaceFrag never
        // reaches onCheckedChanged here.
        replaceFrag(currentFragment);
        rg_tab.setOnCheckedChangeListener(this);

        shake_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_shake);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        RadioButton rb = (RadioButton) findViewById(checkedId);
        // Only real user taps switch pages; the programmatic setChecked in replaceFrag also fires
        // this callback, and re-entering replaceFrag would rebuild the transaction.
        if (rb.isPressed()) {
            LogUtils.e("huyu_MainActivity_onCheckedChanged", "用户点击");
            switch (checkedId) {
                case R.id.rb_device:
                    replaceFrag(ID_DEVICE_LIST_FRAGMENT);
                    // Resets the shared animation so it restarts even if it ran on another button
                    // moments ago.
                    shake_anim.reset();
                    rb_device.startAnimation(shake_anim);
                    break;
                case R.id.rb_report:
                    replaceFrag(ID_MESSAGE_LIST_FRAGMENT);
                    // Opening the message tab clears the unread badge.
                    rb_report.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.radiobutton_report_selector), null, null);
                    rb_report.startAnimation(shake_anim);
                    break;
                case R.id.rb_set:
                    replaceFrag(ID_ME_FRAGMENT);
                    rb_set.startAnimation(shake_anim);
                    break;
                default:
                    break;
            }
        } else {
            LogUtils.e("huyu_MainActivity_onCheckedChanged", "系统触发");
        }
    }

    /**
     * Higher IDs slide in from the right and lower or equal IDs from the left; for example, going
     * from 0 to 3 uses slide_in_right.
     */
    private void replaceFrag(int currentItem) {
        FragmentTransaction transaction = manager.beginTransaction();
        if (currentItem > this.currentFragment) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        // Updated before the fragment is chosen, so the handler and receiver see the new page
        // right away.
        this.currentFragment = currentItem;
        Fragment frag = null;
        // On first use the fragment is created and the transaction is added to the back stack
        // under its tag; later calls fetch the instance by tag from the fragment manager.
        if (currentItem == ID_MESSAGE_LIST_FRAGMENT) {
            if (messageListFragment == null) {
                messageListFragment = new MessageListFragment();
                transaction.addToBackStack(fragmentIds[currentItem]);
            } else {
                messageListFragment = (MessageListFragment) manager.findFragmentByTag(fragmentIds[currentItem]);
            }
            frag = messageListFragment;
        } else if (currentItem == ID_ME_FRAGMENT) {
            if (meFragment == null) {
                meFragment = new MeFragment();
                transaction.addToBackStack(fragmentIds[currentItem]);
            } else {
                meFragment = (MeFragment) manager.findFragmentByTag(fragmentIds[currentItem]);
            }
            frag = meFragment;
        } else {
            if (deviceListFragment == null) {
                deviceListFragment = new DeviceListFragment_final();
                transaction.addToBackStack(fragmentIds[currentItem]);
            } else {
                deviceListFragment = (DeviceListFragment_final) manager.findFragmentByTag(fragmentIds[currentItem]);
            }
            frag = deviceListFragment;
        }
        // The tag is what makes the later findFragmentByTag lookups work.
        transaction.replace(R.id.frag_container, frag, fragmentIds[currentItem]);
        transaction.commit();
        // Keeps the checked tab in step with the page; because this is not a press,
        // onCheckedChanged only logs it.
        switch (currentFragment) {
            case ID_DEVICE_LIST_FRAGMENT:
                rb_device.setChecked(true);
                break;

            case ID_MESSAGE_LIST_FRAGMENT:
                rb_report.setChecked(true);
                break;
            case ID_ME_FRAGMENT:
                rb_set.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void didUserLogin(GizWifiErrorCode result, String uid, String token) {
        super.didUserLogin(result, uid, token);
        LogUtils.w("huyu_MainActivity_AutoLogin", "login result = " + result);
        // Success starts the device list fetch, while an expired or invalid token leads to the
        // re-login dialog; other error codes are ignored.
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            getList();
        } else if (result == GizWifiErrorCode.GIZ_OPENAPI_TOKEN_EXPIRED
                || result == GizWifiErrorCode.GIZ_OPENAPI_TOKEN_INVALID) {
            handler.sendEmptyMessage(Handler_key.TOKEN_EXPIRED.ordinal());
        }
    }

    /**
     * Requests bound devices now and again at 2 s and 4 s, then posts a timeout at 6 s. The first
     * didDiscovered removes every pending retry and the timeout, so the first answer stops the
     * chain.
     */
    public void getList() {
        handler.sendEmptyMessage(Handler_key.GET_LIST.ordinal());
        handler.sendEmptyMessageDelayed(Handler_key.GET_LIST.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_LIST.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_LIST_TIMEOUT.ordinal(), 6000);
    }

    @Deprecated
    public void bindDevice(GizWifiDevice device) {
        pDialog.show();
        GizWifiSDK.sharedInstance().bindDevice(setmanager.getUid(), setmanager.getToken(), device.getDid(), null, "");
        // The delayed message carries no object, so if it fires it only dismisses the progress
        // dialog, without a toast.
        handler.sendEmptyMessageDelayed(Handler_key.NO_DATA_RESPONSE.ordinal(), 6000);
    }

    public void unBindDevice(GizWifiDevice device) {
        pDialog.show();
        mCenter.cUnbindDevice(setmanager.getUid(), setmanager.getToken(), device.getDid());
        handler.sendEmptyMessageDelayed(Handler_key.NO_DATA_RESPONSE.ordinal(), 6000);
    }

    public void loginDevice(GizWifiDevice device) {
        pDialog.show();
        // The listener must be set before subscribing so that the subscription result reaches
        // didSetSubscribe.
        device.setListener(deviceListener);
        device.setSubscribe("YOUR_PRODUCT_SECRET", true);//设置订阅
    }

    @Override
    public void didSetSubscribe(GizWifiErrorCode result, GizWifiDevice device, boolean isSubscribed) {
        DialogUtils.dismissDialog(pDialog);
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            // Passes the device itself to the handler; failures instead pass the numeric result
            // code, which ends up in the toast text.
            Message.obtain(handler, Handler_key.DEVICE_LOGIN_SUCCESS.ordinal(), device).sendToTarget();
        } else {
            Message.obtain(handler, Handler_key.NO_DATA_RESPONSE.ordinal(), result.getResult()).sendToTarget();
        }
    }

    @Override
    protected void didUnbindDevice(GizWifiErrorCode result, String did) {
        DialogUtils.dismissDialog(pDialog);
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            handler.sendEmptyMessage(Handler_key.UNBIND_DEVICE_SUCCESS.ordinal());
        } else {
            Message.obtain(handler, Handler_key.NO_DATA_RESPONSE.ordinal(), result.getResult()).sendToTarget();
        }
    }

    @Override
    protected void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
        // Cancels the remaining retries and the timeout, whichever way this was reached.
        handler.removeMessages(Handler_key.GET_LIST.ordinal());
        handler.removeMessages(Handler_key.GET_LIST_TIMEOUT.ordinal());
        DialogUtils.dismissDialog(pDialog);
        // Empties the old list before it is replaced.
        deviceslist.clear();
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            deviceslist = deviceList;
        } else {
            // On failure, including the synthetic timeout with a null list, falls back to the
            // SDK's cached list.
            deviceslist = GizWifiSDK.sharedInstance().getDeviceList();
        }

        // Posted whatever the outcome, so the device list fragment is always refreshed with
        // deviceslist.
        handler.sendEmptyMessage(Handler_key.FIND_DEVICE_SUCCESS.ordinal());
    }

    @Override
    protected void didBindDevice(GizWifiErrorCode result, String did) {
        DialogUtils.dismissDialog(pDialog);
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            handler.sendEmptyMessage(Handler_key.BIND_DEVICE_SUCCESS.ordinal());
        } else {
            Message.obtain(handler, Handler_key.NO_DATA_RESPONSE.ordinal(), result.getResult()).sendToTarget();
        }
    }

    /**
     * Each message's what is a Handler_key ordinal, decoded by values()[what]; posts from the SDK
     * callbacks and the login thread end up running here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Handler_key message = Handler_key.values()[msg.what];
            switch (message) {
                case GET_LIST:
                    mCenter.cGetBoundDevices(setmanager.getUid(), setmanager.getToken());
                    break;

                case GET_LIST_TIMEOUT:
                    // Reuses the discovery path with a timeout code and null list, so the cached
                    // device list is shown.
                    didDiscovered(GizWifiErrorCode.GIZ_SDK_REQUEST_TIMEOUT, null);
                    break;

                case NO_DATA_RESPONSE:
                    DialogUtils.dismissDialog(pDialog);
                    // A null object comes from the bind and unbind 6 s timeouts and only closes
                    // the dialog; an error code shows a toast such as "...(code)".
                    if (null != msg.obj) {
                        ToastUtils.showShort(MainActivity.this,
                                getString(R.string.no_data_response) + "(" + msg.obj + ")");
                    }
                    break;

                case TOKEN_EXPIRED:
                    logoutDialog = DialogUtils.getTipsDialog(MainActivity.this,
                            getString(R.string.warm),
                            getString(R.string.warm_tips),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    IntentUtils.getInstance().startActivity(MainActivity.this,
                                            LoginActivity.class);
                                    finish();
                                }
                            });
                    logoutDialog.show();
                    break;

                case DEVICE_LOGIN_SUCCESS:
                    // Delivered only while the device tab is showing; otherwise the login result
                    // is dropped.
                    if (currentFragment == ID_DEVICE_LIST_FRAGMENT && deviceListFragment != null) {
                        deviceListFragment.didLoginDevice((GizWifiDevice) msg.obj);
                    }
                    break;

                case FIND_DEVICE_SUCCESS:
                // Discovery and bind both hand the current deviceslist to the device list
                // fragment.
                case BIND_DEVICE_SUCCESS:
                    if (currentFragment == ID_DEVICE_LIST_FRAGMENT) {
                        if (deviceListFragment != null) {
                            deviceListFragment.didFindDevice(deviceslist);
                        }
                    }
                    break;

                case UNBIND_DEVICE_SUCCESS:
                    ToastUtils.showShort(MainActivity.this, R.string.delsuccess);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The back key calls exit() instead of popping the fragment back stack.
        exit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A connectivity change starts the same retrying device fetch as a successful login.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                getList();
            } else if (intent.getAction().equals("com.selbenix.w183.ACTION_REFRESH_ALARM_LIST")) {
                // Same badge rule as onResume; in addition, when the message tab is open, the list
                // is asked to reload.
                if (currentFragment == ID_MESSAGE_LIST_FRAGMENT) {
                    rb_report.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.radiobutton_report_selector), null, null);
                    if (messageListFragment != null) {
                        messageListFragment.didRefreshList();

                    }
                } else {
                    if (setmanager.getLastAlarmTime() > setmanager.getLastReadTime()) {
                        rb_report.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.radiobutton_report_unread_selector), null, null);

                    } else {
                        rb_report.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.radiobutton_report_selector), null, null);
                    }
                }
            }
        }
    }

    /**
     * Ordinals serve as handler message codes; LOGIN_WX, LOGIN_QQ and LOGIN_GIZ have no case in
     * the handler and fall through to default.
     */
    private enum Handler_key {
        GET_LIST, GET_LIST_TIMEOUT, NO_DATA_RESPONSE, FIND_DEVICE_SUCCESS, DEVICE_LOGIN_SUCCESS, UNBIND_DEVICE_SUCCESS, BIND_DEVICE_SUCCESS, LOGIN_WX, LOGIN_QQ, LOGIN_GIZ, TOKEN_EXPIRED
    }

}
