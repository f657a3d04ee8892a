package com.selbenix.moudle.k5.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.moudle.w2.activity.DeviceManageDetailActivity;
import com.selbenix.w183.R;

/**
 * K5 device info: name, version and the 6-digit admin password as on the W2 detail screen, plus the
 * row to the network settings. K5 passes the device as "currentDevice".
 */
public class DeviceInfoActivity extends DeviceManageDetailActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final GizWifiDevice device = getIntent().getParcelableExtra("currentDevice");
        getIntent().putExtra("GizWifiDevice", device);
        getIntent().putExtra("deviceType", "K5");
        super.onCreate(savedInstanceState);
        View rl_net = findViewById(R.id.rl_net);
        rl_net.setVisibility(View.VISIBLE);
        rl_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceInfoActivity.this, NetSetActivity.class);
                intent.putExtra("currentDevice", device);
                startActivity(intent);
            }
        });
    }
}
