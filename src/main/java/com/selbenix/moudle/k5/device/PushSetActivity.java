package com.selbenix.moudle.k5.device;

import android.os.Bundle;

import com.gizwits.gizwifisdk.api.GizWifiDevice;

/**
 * Push settings of the alarm hosts W17 and W20 (PushSwitch): the W10 screen, which W17 and W20 open
 * with the device as "currentDevice".
 */
public class PushSetActivity extends com.selbenix.moudle.w10.PushSetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("GizWifiDevice", (GizWifiDevice) getIntent().getParcelableExtra("currentDevice"));
        super.onCreate(savedInstanceState);
    }
}
