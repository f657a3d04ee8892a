/*
 * Hosts three settings fragments for one Gizwits device in frag_container and routes device
 * reports to the one that is showing. onResume polls the status through the handler until a report
 * arrives or the timeout fires. didReceiveData copies matching data into statuMap, and UPDATE_UI
 * passes it to the fragment selected by currentFrag. didSetCustomInfo results come back as
 * MODIFY_SUCCESS or MODIFY_FAILED, and the public methods let the fragments read the device, its
 * status and its settings and write datapoints.
 */
package com.selbenix.moudle.w1.activity.control;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.moudle.w1.activity.fragment.Settings0Fragment;
import com.selbenix.moudle.w1.activity.fragment.Settings1Fragment;
import com.selbenix.moudle.w1.activity.fragment.Settings2Fragment;
import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

public class SettingsActivity extends BaseActivity implements OnClickListener {
    private GizWifiDevice mXpgWifiDevice;
    private ProgressDialog pDialog;
    private Settings0Fragment settings0Fragment;
    private Settings1Fragment settings1Fragment;
    private Settings2Fragment settings2Fragment;
    /**
     * Set by replaceFragment before the commit and read by the handler to choose which fragment
     * receives updates.
     */
    private int currentFrag;
    private FragmentManager fm;

    private enum Handler_key {
        UPDATE_UI, GET_STATUE, GET_STATUE_TIMEOUT, MODIFY_SUCCESS, MODIFY_FAILED
    }

    /**
     * Runs on the activity's thread; msg.what must be a Handler_key ordinal.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUE_TIMEOUT:
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(SettingsActivity.this, R.string.no_data_response);
                    break;
                case GET_STATUE:
                    if (mXpgWifiDevice != null)
                        mCenter.cGetStatus(mXpgWifiDevice);
                    break;
                case UPDATE_UI:
                    DialogUtils.dismissDialog(pDialog);
                    if (statuMap != null && statuMap.size() > 0) {
                        // The first report cancels the pending polls and the timeout.
                        handler.removeMessages(Handler_key.GET_STATUE_TIMEOUT.ordinal());
                        handler.removeMessages(Handler_key.GET_STATUE.ordinal());
                        try {
                            // Any value other than 0 or 1 goes to settings2Fragment, the same
                            // fallback replaceFragment uses.
                            if (currentFrag == 0)
                                settings0Fragment.updateUI(statuMap);
                            else if (currentFrag == 1)
                                settings1Fragment.updateUI(statuMap);
                            else
                                settings2Fragment.updateUI(statuMap);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    break;
                case MODIFY_SUCCESS:
                    // Only fragment 0 refreshes its remark, so a success while another fragment is
                    // showing has no visible effect.
                    if (currentFrag == 0)
                        settings0Fragment.updateRemark();
                    break;
                case MODIFY_FAILED:
                    Toast.makeText(SettingsActivity.this,
                            getResources().getString(R.string.device_name_modify_failed), Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settimings_w1);
        mXpgWifiDevice = getIntent().getParcelableExtra("GizWifiDevice");
        initViews();

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.loging));
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Each fragment is created once here, and replaceFragment reuses these instances on every
        // switch.
        settings0Fragment = new Settings0Fragment();
        settings1Fragment = new Settings1Fragment();
        settings2Fragment = new Settings2Fragment();
        fm = getFragmentManager();
        replaceFragment(0);
    }

    /**
     * Records the index first so that reports arriving after the switch go to the new fragment;
     * indexes other than 0 and 1 show settings2Fragment.
     */
    public void replaceFragment(int i) {
        currentFrag = i;
        FragmentTransaction transaction = fm.beginTransaction();
        if (i == 0)
            transaction.replace(R.id.frag_container, settings0Fragment, "settings0Fragment");
        else if (i == 1)
            transaction.replace(R.id.frag_container, settings1Fragment, "settings1Fragment");
        else
            transaction.replace(R.id.frag_container, settings2Fragment, "settings2Fragment");
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mXpgWifiDevice.setListener(deviceListener);
        DialogUtils.showDialog(this, pDialog);
        // Same schedule as the remote screen: polls at 0, 2, 4 and 7 seconds, then a no-data
        // timeout at 10 seconds.
        handler.sendEmptyMessage(Handler_key.GET_STATUE.ordinal());
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 4000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE.ordinal(), 7000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUE_TIMEOUT.ordinal(), 10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(pDialog);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        if (!dataMap.isEmpty()) // 接收到普通数据点数据
        {
            if (device.getDid().equalsIgnoreCase(mXpgWifiDevice.getDid())) {
                statuMap.clear();
                statuMap.putAll(dataMap);
                handler.sendEmptyMessage(Handler_key.UPDATE_UI.ordinal());
            }
        }
    }

    @Override
    public void didSetCustomInfo(GizWifiDevice device, GizWifiErrorCode result) {
        // Posts the result to the handler so that the fragment update or the toast happens on the
        // activity's thread.
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS)
            Message.obtain(handler, Handler_key.MODIFY_SUCCESS.ordinal()).sendToTarget();
        else
            Message.obtain(handler, Handler_key.MODIFY_FAILED.ordinal()).sendToTarget();
    }

    public void sendCMD(String key, Object value) {
        mCenter.cWrite(mXpgWifiDevice, key, value);
    }

    public String getDid() {
        // Returns an empty string when no device came with the intent; getMac does the same.
        return mXpgWifiDevice == null ? "" : mXpgWifiDevice.getDid();
    }

    public String getMac() {
        return mXpgWifiDevice == null ? "" : mXpgWifiDevice.getMacAddress();
    }

    public GizWifiDevice getCurrentDevice() {
        return mXpgWifiDevice;
    }

    public void getData() {
        // Asks the device directly rather than through mCenter; the reply still arrives through
        // didReceiveData.
        mXpgWifiDevice.getDeviceStatus();
    }

    public ConcurrentHashMap<String, Object> getStatuMap() {
        // Returns the shared map itself, which each report clears and refills in place.
        return statuMap;
    }

    public SettingManager getSP() {
        // When setmanager is null, each call builds a new SettingManager that is not stored.
        return setmanager == null ? new SettingManager(this) : setmanager;
    }
}
