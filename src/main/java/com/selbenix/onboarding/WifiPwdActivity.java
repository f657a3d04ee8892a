/*
 * Collects the Wi-Fi password for the network the phone is on now and passes it to
 * SmartLinkActivity along with the SSID and an auth-mode byte. While the screen is resumed,
 * onResume and a connectivity receiver post CHANGE_WIFI to the handler. The handler reads the
 * current SSID, matches it against WifiManager scan results to set isWifiOpen, type and mAuthMode,
 * and pre-fills the password saved for that SSID. If no SSID can be read, the handler asks for
 * location permission and then for GPS. The Next button checks these shared fields before
 * launching the next step and saving the password, while Back and the system back key return to
 * DevicePosActivity with position.
 */
package com.selbenix.onboarding;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;
import com.utils.NetworkUtils;
import com.utils.StringUtils;
import com.utils.ToastUtils;
import com.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class WifiPwdActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvSsid;
    private EditText etInputPsw;
    private ToggleButton tbPswFlag;
    private Button btnNext;
    private ImageView ivBack;

    /**
     * Registered in onResume and unregistered in onPause; the two calls must stay paired, because
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    ConnecteChangeBroadcast mChangeBroadcast = new ConnecteChangeBroadcast();

    private String strSsid;
    private String strPsw;
    /**
     * Taken from the launching intent (0 if absent) and passed unchanged to both SmartLinkActivity
     * and DevicePosActivity.
     */
    private int position;
    /**
     * Sent as the "type" extra; keeps its previous value (initially 0) when no scan result matches
     * the SSID.
     */
    private byte mAuthMode;
    /**
     * Set to 0 for an open network and 1 otherwise; the password check in onClick reads it.
     */
    private int type;
    private boolean isWifiOpen = false;
    /**
     * Auth-mode codes written into mAuthMode; of these, only 0, 3, 4, 6, 7, 8 and 9 are ever
     * assigned below.
     */
    private final byte AuthModeOpen = 0;
    private final byte AuthModeShared = 1;
    private final byte AuthModeAutoSwitch = 2;
    private final byte AuthModeWPA = 3;
    private final byte AuthModeWPAPSK = 4;
    private final byte AuthModeWPANone = 5;
    private final byte AuthModeWPA2 = 6;
    private final byte AuthModeWPA2PSK = 7;
    private final byte AuthModeWPA1WPA2 = 8;
    private final byte AuthModeWPA1PSKWPA2PSK = 9;

    private enum handler_key {
        CHANGE_WIFI
    }

    /**
     * Created on the main thread's looper, so the scan lookup and the view updates run on the UI
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what must be a handler_key ordinal, as onResume and the receiver send; any other
            // value throws ArrayIndexOutOfBoundsException here.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case CHANGE_WIFI:
                    strSsid = NetworkUtils.getCurentWifiSSID(WifiPwdActivity.this);
                    if (StringUtils.isEmpty(strSsid)) {
                        // Nothing more happens for this message; the next resume or Wi-Fi
                        // broadcast tries again.
                        getLocatePermission();//如果定位权限没开启，则调起定位权限
                    } else {
                        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                        List<ScanResult> list = new ArrayList<ScanResult>();
                        if (!wifi.isWifiEnabled()) {// WiFi是否打开
                            return;
                        }

                        // startScan only requests a scan asynchronously, and getScanResults
                        // returns whatever results the system holds now, so a network missing from
                        // them leaves type, isWifiOpen and mAuthMode unchanged.
                        wifi.startScan();

                        List<ScanResult> scanResultList = wifi.getScanResults();
                        // Every entry with this SSID is examined, so when several access points
                        // share it the last match decides the fields, unless an entry with no PSK
                        // or EAP marker breaks out of the loop first.
                        for (int i = 0; i < scanResultList.size(); i++) {
                            ScanResult result = scanResultList.get(i);
                            if (result.SSID.equals(strSsid)) {
                                if (Utils.isWifiOpen(result)) {//0 未加密  1 加密
                                    type = 0;
                                    isWifiOpen = true;
                                } else {
                                    type = 1;
                                    isWifiOpen = false;
                                }
                                // Substring tests, so order in the string does not matter.
                                // Example: "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" sets both isWPA
                                // and isWPA2 and gives mode 9, while "[WPA2-PSK-CCMP][ESS]" gives
                                // 7.
                                boolean isWPA = result.capabilities.contains("WPA-PSK");
                                boolean isWPA2 = result.capabilities.contains("WPA2-PSK");
                                boolean isWPA_EAP = result.capabilities.contains("WPA-EAP");
                                boolean isWPA2_EAP = result.capabilities.contains("WPA2-EAP");
                                // A WEP entry such as "[WEP][ESS]" carries none of the four
                                // markers, so it reaches the final else with mode 0 kept and stops
                                // the loop.
                                if (result.capabilities.contains("WEP"))
                                    mAuthMode = AuthModeOpen;

                                if (isWPA && isWPA2)
                                    mAuthMode = AuthModeWPA1PSKWPA2PSK;
                                else if (isWPA2)
                                    mAuthMode = AuthModeWPA2PSK;
                                else if (isWPA)
                                    mAuthMode = AuthModeWPAPSK;
                                else if (isWPA_EAP && isWPA2_EAP)
                                    mAuthMode = AuthModeWPA1WPA2;
                                else if (isWPA2_EAP)
                                    mAuthMode = AuthModeWPA2;
                                else if (isWPA_EAP)
                                    mAuthMode = AuthModeWPA;
                                else
                                    break;
                            }
                        }

                        // The label is refreshed even when no scan result matched, using the SSID
                        // just read.
                        tvSsid.setText(getString(R.string.wifi_name) + " " + strSsid);
                        // Pre-fills the password that onClick last saved for this SSID.
                        etInputPsw.setText(setmanager.getWifiPwd(strSsid));
                        etInputPsw.setSelection(setmanager.getWifiPwd(strSsid).length());//光标位于文字的后面
                    }
                    break;
            }
        }
    };

    /**
     * 申请定位权限
     */
    public void getLocatePermission() {
        // 判断是否有定位权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Once granted, the permission takes effect when the next CHANGE_WIFI message runs.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        } else {
            openGPS();
        }
    }

    private void openGPS()
    {
        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        // True when there is no LocationManager or GPS is off, which sends the user to the
        // location settings; if GPS is already on, nothing happens.
        boolean isOpen = (null == locationManager)? true : !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if(isOpen){
            Toast.makeText(this, R.string.open_gps, Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 200);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autoconfig);
        if (getIntent() != null) {
            position = getIntent().getIntExtra("position", 0);
        }
        initViews();
        initEvents();
    }


    private void initViews() {
        tvSsid = findViewById(R.id.tvSsid);
        etInputPsw = findViewById(R.id.etInputPsw);
        tbPswFlag = findViewById(R.id.tbPswFlag);

        btnNext = findViewById(R.id.btnNext);
        ivBack = findViewById(R.id.ivBack);
    }

    private void initEvents() {
        btnNext.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        tbPswFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean state) {

                // Switches between visible and hidden password input while keeping the text, then
                // puts the cursor back at its end.
                if (state == true) {
                    etInputPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    etInputPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                etInputPsw.setSelection(etInputPsw.getText().toString().length());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                // Trimmed, so spaces typed at either end of the field are neither sent nor saved.
                strPsw = etInputPsw.getText().toString().trim();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(etInputPsw.getWindowToken(), 0);
                }
                // The phone must still be on Wi-Fi and the handler must have read an SSID; both
                // failures show the same message.
                if (!NetworkUtils.isWifiConnected(this)) {
                    ToastUtils.showShort(this, getString(R.string.wifi_first));
                } else {
                    if (StringUtils.isEmpty(strSsid)) {
                        ToastUtils.showShort(this, getString(R.string.wifi_first));
                        return;
                    }
                    if (!isWifiOpen && strPsw == null) {
                        ToastUtils.showShort(this, R.string.please_input_wifi_password);
                    } else {
                        // An encrypted network (isWifiOpen false, type 1) with an empty password
                        // is rejected; an open network may continue with an empty string.
                        if (!isWifiOpen && strPsw.length() <= 0 && (type == 1 || type == 2)) {
                            ToastUtils.showShort(this, R.string.please_input_wifi_password);
                            return;
                        }
                        //进入配置页面
                        Intent intent = new Intent(this, SmartLinkActivity.class);
                        intent.putExtra("position", position);
                        intent.putExtra("ssid", strSsid);
                        intent.putExtra("pwd", strPsw);
                        intent.putExtra("type", mAuthMode);
                        intent.putExtra("isNeedSendWifi", true);
                        startActivity(intent);
                        finish();
                        // finish only schedules this activity's destruction, so the save still
                        // runs; the handler pre-fills this value for the SSID next time.
                        setmanager.saveWifiPwd(strSsid,strPsw);
                    }
                }
                break;
            case R.id.ivBack:
                // Back goes explicitly to DevicePosActivity with the same position and closes this
                // screen.
                Intent intent = new Intent(this, DevicePosActivity.class);
                intent.putExtra("position", position);
                startActivity(intent);
                finish();
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mChangeBroadcast, intentFilter);//网络变化监听器

        if (NetworkUtils.isWifiConnected(this)) {
            // Refreshes right away, because Wi-Fi may have changed while paused and the receiver
            // was unregistered then.
            handler.sendEmptyMessage(handler_key.CHANGE_WIFI.ordinal());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mChangeBroadcast);
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through the same path as the back icon.
        ivBack.performClick();
    }

    public class ConnecteChangeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Network状态改变时触发的广播
            if (NetworkUtils.isWifiConnected(context)) {
                // Only Wi-Fi connections trigger a refresh; a disconnect leaves the shown SSID as
                // it was.
                handler.sendEmptyMessage(handler_key.CHANGE_WIFI.ordinal());
            }
        }
    }
}
