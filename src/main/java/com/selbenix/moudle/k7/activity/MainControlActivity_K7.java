/*
 * Shows and controls one networked alarm host with 20 switchable outlets. onResume registers the
 * device listener and queues status requests with a 10-second timeout. didReceiveData copies each
 * report for this device into statuMap and posts RECEIVED. That handler checks the host password,
 * highlights the arm mode icon and turns Outlet01–Outlet20 into a list handed to SocketFragment.
 * Arm mode buttons and outlet toggles write datapoints through mCenter, and the next status report
 * redraws the icons.
 */
package com.selbenix.moudle.k7.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.animation.AnimationControl;
import com.selbenix.moudle.w1.activity.bean.SocketBean;
import com.selbenix.moudle.w1.activity.indicator.TabPageIndicator;
import com.selbenix.moudle.w2.activity.AlarmNumActivity;
import com.selbenix.moudle.w2.activity.DeviceManageDetailActivity;
import com.selbenix.moudle.w2.activity.FangquActivity;
import com.selbenix.moudle.w2.activity.TimingActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class MainControlActivity_K7 extends BaseActivity implements View.OnClickListener {
    private String[] TITLE;
    private ViewPager pager;
    private FragmentManager fm;

    private ImageView ivMenu;
    private TextView tvTitle_name;
    private ImageView main_dingshibcf;
    private ImageView main_baojingjilu;
    private ImageView main_fangqushezhi;
    private ImageView main_baojinghaoma;
    private ImageView main_bufang;
    private ImageView main_cefang;
    private ImageView main_liushou;
    private TabPageIndicatorAdapter tabAdapter;
    private SocketFragment socketFragment;

    private TabPageIndicator indicator;

    /**
     * Read from the launching Intent under "GizWifiDevice"; when it is null, refreshMainControl
     * returns without requesting status.
     */
    protected GizWifiDevice mXpgWifiDevice;
    private ProgressDialog progressDialogRefreshing;
    /**
     * Started on the pressed arm mode button; updatePower clears it once the next status report
     * arrives.
     */
    private ScaleAnimation mAs;
    private Dialog pwdDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_k7);
        // A fresh map for this activity; didReceiveData replaces its contents on each report.
        statuMap = new ConcurrentHashMap<String, Object>();
        mAs = AnimationControl.stratAnimation();
        // A single title, so the pager reports one page.
        TITLE = new String[]{getResources().getString(R.string.main_control_title)};
        mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
        // Must run before the adapter is built, because it creates socketFragment and the
        // TabPageIndicatorAdapter constructor adds that fragment to its page list.
        initViews();
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setOffscreenPageLimit(1);
        fm = getSupportFragmentManager();
        tabAdapter = new TabPageIndicatorAdapter(fm);
        pager.setAdapter(tabAdapter);
        indicator = (TabPageIndicator) findViewById(R.id.vp_indicator);
        initEvents();
    }

    /**
     * Each code is sent as its ordinal in msg.what and turned back by indexing values(), so
     * msg.what must be one of these ordinals or the lookup throws.
     */
    private enum handler_key {
        RECEIVED,
        GET_STATUE,
        GET_STATUE_TIMEOUT
    }

    /**
     * Outlet states in order Outlet01 to Outlet20, so index i is outlet i+1; it is cleared and
     * refilled on each RECEIVED and passed to SocketFragment by reference.
     */
    ArrayList<SocketBean> socketList = new ArrayList<SocketBean>();
    /**
     * Created while the activity is constructed, so it runs on the main thread's looper and all
     * the view updates below happen there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case RECEIVED:
                    // Dismissed before the empty check so the loading dialog closes even when the
                    // report is empty.
                    DialogUtils.dismissDialog(progressDialogRefreshing);
                    try {
                        if (statuMap == null || statuMap.size() <= 0) break;
                        // A report arrived, so the pending timeout toast and the 2-second repeat
                        // request are cancelled.
                        handler.removeMessages(handler_key.GET_STATUE_TIMEOUT.ordinal());
                        handler.removeMessages(handler_key.GET_STATUE.ordinal());
                        String pwd = CmdCenter.decodeArray2String((byte[]) statuMap.get("Password"));
                        checkPwd(pwd);//host password
                        // Concatenation turns a missing value into "null", which matches no branch
                        // in updatePower, so the icons stay as they are.
                        String power = "" + statuMap.get("Arm_Disarm");
                        updatePower(power);

                        // Cleared first so the twenty entries are appended in outlet order; a
                        // missing Outlet key unboxes null and throws, and the catch below logs it,
                        // skipping the fragment update.
                        socketList.clear();
                        setListBean((Boolean) statuMap.get("Outlet01"));
                        setListBean((Boolean) statuMap.get("Outlet02"));
                        setListBean((Boolean) statuMap.get("Outlet03"));
                        setListBean((Boolean) statuMap.get("Outlet04"));
                        setListBean((Boolean) statuMap.get("Outlet05"));
                        setListBean((Boolean) statuMap.get("Outlet06"));
                        setListBean((Boolean) statuMap.get("Outlet07"));
                        setListBean((Boolean) statuMap.get("Outlet08"));
                        setListBean((Boolean) statuMap.get("Outlet09"));
                        setListBean((Boolean) statuMap.get("Outlet10"));
                        setListBean((Boolean) statuMap.get("Outlet11"));
                        setListBean((Boolean) statuMap.get("Outlet12"));
                        setListBean((Boolean) statuMap.get("Outlet13"));
                        setListBean((Boolean) statuMap.get("Outlet14"));
                        setListBean((Boolean) statuMap.get("Outlet15"));
                        setListBean((Boolean) statuMap.get("Outlet16"));
                        setListBean((Boolean) statuMap.get("Outlet17"));
                        setListBean((Boolean) statuMap.get("Outlet18"));
                        setListBean((Boolean) statuMap.get("Outlet19"));
                        setListBean((Boolean) statuMap.get("Outlet20"));
                        // updateUI only stores the list and posts to the fragment's own handler.
                        socketFragment.updateUI(socketList);
                        initVp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // Fires ten seconds after refreshMainControl unless a RECEIVED removed it first.
                case GET_STATUE_TIMEOUT:
                    DialogUtils.dismissDialog(progressDialogRefreshing);
                    ToastUtils.showShort(MainControlActivity_K7.this, R.string.no_data_response);
                    break;
                // Posted once immediately and once after two seconds by refreshMainControl, and on
                // demand by getData; each asks mCenter to query the device.
                case GET_STATUE:
                    if (mXpgWifiDevice != null) {
                        mCenter.cGetStatus(mXpgWifiDevice);
                    }
                    break;
                default:
            }
        }

        ;

        // Refreshes the adapter, binds the indicator to the pager and shows it, on every status
        // report.
        private void initVp() {
            tabAdapter.notifyDataSetChanged();

            indicator.setViewPager(pager);
            indicator.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Single-page adapter whose list holds socketFragment, so the fragment must exist before
     * construction.
     */
    class TabPageIndicatorAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> list = new ArrayList<Fragment>();

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
            list.add(socketFragment);
        }

        @Override
        public Fragment getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public int getCount() {
            return TITLE == null ? 0 : TITLE.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLE[position % TITLE.length];
        }

    }

    public void onResume() {
        super.onResume();
        refreshMainControl();
    }

    /**
     * The listener is set first so the reply reaches didReceiveData; then status is requested now
     * and again at 2000 ms, with a timeout at 10000 ms.
     */
    private void refreshMainControl() {
        if (mXpgWifiDevice == null) {
            return;
        }
        mXpgWifiDevice.setListener(deviceListener);
        DialogUtils.showDialog(this, progressDialogRefreshing);
        handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);

        // 判断主机是否有别名
        if (mXpgWifiDevice != null) {
            // An empty remark falls back to the default product name for this device.
            if (StringUtils.isEmpty(mXpgWifiDevice.getRemark())) {
                tvTitle_name.setText(MyApplication.getDefaultProductName(mXpgWifiDevice));
            } else {
                tvTitle_name.setText(mXpgWifiDevice.getRemark());
            }
        }

    }

    private void initViews() {
        ivMenu = (ImageView) findViewById(R.id.ivMenu);
        tvTitle_name = (TextView) findViewById(R.id.tvTitle_main);
        main_baojinghaoma = (ImageView) findViewById(R.id.iv_main_baojinghaoma);
        main_dingshibcf = (ImageView) findViewById(R.id.iv_main_dingshibcf);
        main_baojingjilu = (ImageView) findViewById(R.id.iv_main_baojingjilu);
        main_fangqushezhi = (ImageView) findViewById(R.id.iv_main_fangqushezhi);
        main_bufang = (ImageView) findViewById(R.id.main_bufang);
        main_cefang = (ImageView) findViewById(R.id.main_cefang);
        main_liushou = (ImageView) findViewById(R.id.main_liushou);
        progressDialogRefreshing = new ProgressDialog(this);
        progressDialogRefreshing.setMessage(getResources().getString(R.string.loging));
        socketFragment = new SocketFragment();
    }

    private void initEvents() {
        ivMenu.setOnClickListener(this);
        main_baojinghaoma.setOnClickListener(this);
        main_dingshibcf.setOnClickListener(this);
        main_baojingjilu.setOnClickListener(this);
        main_fangqushezhi.setOnClickListener(this);
        main_bufang.setOnClickListener(this);
        main_cefang.setOnClickListener(this);
        main_liushou.setOnClickListener(this);
    }

    /**
     * The menu icon closes the screen; the four setting icons open other activities carrying the
     * device, two of them also passing "K7" as deviceType; the three arm mode buttons write
     * Arm_Disarm as "0", "1" or "2".
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ivMenu: //返回
                finish();
                break;
            case R.id.iv_main_baojinghaoma:// 报警号码
                intent = new Intent(this, AlarmNumActivity.class);
                intent.putExtra("GizWifiDevice", mXpgWifiDevice);
                startActivity(intent);
                break;
            case R.id.iv_main_baojingjilu://报警记录
                intent = new Intent(this, DeviceManageDetailActivity.class);
                intent.putExtra("deviceType", "K7");
                intent.putExtra("GizWifiDevice", mXpgWifiDevice);
                startActivity(intent);
                break;
            case R.id.iv_main_dingshibcf:// 定时布撤防
                intent = new Intent(this, TimingActivity.class);
                intent.putExtra("GizWifiDevice", mXpgWifiDevice);
                startActivity(intent);
                break;
            case R.id.iv_main_fangqushezhi:// 防区设置
                intent = new Intent(this, FangquActivity.class);
                intent.putExtra("GizWifiDevice", mXpgWifiDevice);
                intent.putExtra("deviceType", "K7");
                startActivity(intent);
                break;
            case R.id.main_bufang:
                // Only writes the value and starts the animation; the icon changes when a status
                // report returns the new Arm_Disarm.
                mCenter.cWrite(mXpgWifiDevice, "Arm_Disarm", "0");
                main_bufang.startAnimation(mAs);
                break;
            case R.id.main_cefang:
                mCenter.cWrite(mXpgWifiDevice, "Arm_Disarm", "1");
                main_cefang.startAnimation(mAs);
                break;
            case R.id.main_liushou:
                mCenter.cWrite(mXpgWifiDevice, "Arm_Disarm", "2");
                main_liushou.startAnimation(mAs);
                break;
            default:
        }

    }

    /**
     * Highlights exactly one of the three mode icons: "0" selects main_bufang, "1" main_cefang,
     * "2" main_liushou, and any other value leaves the icons unchanged; animations on all three
     * are cleared in every case.
     */
    private void updatePower(String power) {
        if ("0".equals(power)) {
            main_bufang.setImageResource(R.drawable.new_arm);
            main_cefang.setImageResource(R.drawable.new_disarm_unchecked);
            main_liushou.setImageResource(R.drawable.new_stay_unchecked);
        } else if ("1".equals(power)) {
            main_bufang.setImageResource(R.drawable.new_arm_unchecked);
            main_cefang.setImageResource(R.drawable.new_disarm);
            main_liushou.setImageResource(R.drawable.new_stay_unchecked);
        } else if ("2".equals(power)) {
            main_bufang.setImageResource(R.drawable.new_arm_unchecked);
            main_cefang.setImageResource(R.drawable.new_disarm_unchecked);
            main_liushou.setImageResource(R.drawable.new_stay);
        }
        try {
            main_cefang.clearAnimation();
            main_bufang.clearAnimation();
            main_liushou.clearAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(progressDialogRefreshing, pwdDialog);
        // Drops queued GET_STATUE, timeout and RECEIVED messages so none of them run after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        // Unsubscribes and detaches the listener that refreshMainControl set.
        mXpgWifiDevice.setSubscribe(false);
        mXpgWifiDevice.setListener(null);
    }

    @Override
    public void didReceiveData(GizWifiDevice device,
                               ConcurrentHashMap<String, Object> dataMap) {
        // Ignores empty reports and reports from other devices; device IDs are compared
        // case-insensitively.
        if (!dataMap.isEmpty() && device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
            // Replaces rather than merges, so statuMap holds only the latest report.
            statuMap.clear();
            statuMap.putAll(dataMap);
            // Posts to the handler so the UI work runs on the main thread.
            handler.sendEmptyMessage(handler_key.RECEIVED.ordinal());
        }
    }

    /**
     * Appends one bean whose on/off value is the localized "on" or "off" string; SocketFragment
     * compares against the same string resource to choose the icon and toggle state.
     */
    public void setListBean(boolean onoff) {
        SocketBean bean = new SocketBean();
        if (onoff) bean.setOnoff(getResources().getString(R.string.on));
        else bean.setOnoff(getResources().getString(R.string.off));
        socketList.add(bean);
    }

    /**
     * Called by SocketFragment toggles with an OutletNN key and a Boolean.
     */
    public void sendData(String key, Object obj) {
        mCenter.cWrite(mXpgWifiDevice, key, obj);
    }

    /**
     * Triggers a fresh status query; SocketFragment calls it after a rename so the list redraws
     * with the new name.
     */
    public void getData() {
        handler.sendEmptyMessage(handler_key.GET_STATUE.ordinal());
    }

    public String getDid() {
        return mXpgWifiDevice.getDid();
    }

    public String getMac() {
        return mXpgWifiDevice.getMacAddress();
    }

    public SettingManager getSP() {
        return setmanager;
    }

    //检查Pwd、
    protected void checkPwd(String pwd) {
        // An empty password is skipped. The dialog appears only when the reported password is
        // neither "123456" nor the one saved for this device ID, and only if it is not already
        // showing. Confirming saves the typed string under this device ID, so once that saved
        // value equals the reported one, later reports pass without a dialog.
        if (StringUtils.isEmpty(pwd)) {
            return;
        }
        final String did = mXpgWifiDevice.getDid();
        String localPwd = setmanager.getDevicePwd(did);
        if (!pwd.equals("123456") && !pwd.equals(localPwd)) {
            if (pwdDialog == null || !pwdDialog.isShowing()) {
                pwdDialog = DialogUtils.getCheckPwdDialog(this, pwd, new DidDialog() {
                    @Override
                    public void didConfirm(String PwdStr, DialogInterface dialog) {
                        setmanager.setDevicePwd(did, PwdStr);
                    }
                }, 6);
                DialogUtils.showDialog(this, pwdDialog);
            }
        }
    }
}
