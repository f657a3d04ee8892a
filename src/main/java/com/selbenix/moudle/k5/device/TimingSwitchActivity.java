package com.selbenix.moudle.k5.device;

import android.os.Bundle;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.moudle.w2.activity.TimingActivity;

/**
 * Outlet timers of K5 and W20: the timer list of the outlet hosts, which K5 and W20 open with the
 * device as "currentDevice".
 */
public class TimingSwitchActivity extends TimingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("GizWifiDevice", (GizWifiDevice) getIntent().getParcelableExtra("currentDevice"));
        super.onCreate(savedInstanceState);
    }
}
