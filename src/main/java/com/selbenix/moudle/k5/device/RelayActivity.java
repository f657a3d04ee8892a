/*
 * Shows and switches the device's relay output. onCreate registers the listener, shows a progress
 * dialog and queues status requests at once and after 2 s, plus a timeout at 10 s. didReceiveData
 * copies a matching report into statuMap and posts RECEIVE_DATA, which cancels what is still
 * queued and sets the toggle from the "Relay" value. Tapping the toggle writes its new state, and
 * the toggle is set again from the next report that arrives.
 */
package com.selbenix.moudle.k5.device;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;
import com.utils.DialogUtils;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The relay output of the host (data point "Relay"), switched with one toggle.
 */
public class RelayActivity extends BaseActivity implements View.OnClickListener {
    private GizWifiDevice device;
    private ToggleButton tb_relay;
    private ProgressDialog pDialog;

    /**
     * A message's what is one of these constants' ordinals, turned back by values()[what], so
     * every sender must use ordinal().
     */
    private enum Handler_key {
        GET_STATUS, RECEIVE_DATA, TIMEOUT
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (Handler_key.values()[msg.what]) {
                case GET_STATUS:
                    mCenter.cGetStatus(device);
                    break;
                case RECEIVE_DATA:
                    DialogUtils.dismissDialog(pDialog);
                    // Drops the 2 s request and the 10 s timeout still queued, so a reply that
                    // arrives first is not followed by the timeout toast.
                    handler.removeMessages(Handler_key.GET_STATUS.ordinal());
                    handler.removeMessages(Handler_key.TIMEOUT.ordinal());
                    tb_relay.setChecked((Boolean) statuMap.get("Relay"));
                    break;
                case TIMEOUT:
                    DialogUtils.dismissDialog(pDialog);
                    ToastUtils.showShort(RelayActivity.this, R.string.no_data_response);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relay);
        device = getIntent().getParcelableExtra("currentDevice");
        device.setListener(deviceListener);
        findViewById(R.id.ivBack).setOnClickListener(this);
        tb_relay = (ToggleButton) findViewById(R.id.tb_relay);
        tb_relay.setOnClickListener(this);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.loging));
        pDialog.show();
        handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2000);
        handler.sendEmptyMessageDelayed(Handler_key.TIMEOUT.ordinal(), 10000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(pDialog);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tb_relay) {
            // By the time the click fires the toggle has already flipped, so isChecked() is the
            // state being asked for.
            mCenter.cWrite(device, "Relay", tb_relay.isChecked());
        } else {
            // Only ivBack and tb_relay use this listener, so any other id is the back button.
            finish();
        }
    }

    @Override
    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        // Skips empty reports and reports from other devices, matched by Did ignoring case.
        if (!dataMap.isEmpty() && this.device.getDid().equalsIgnoreCase(device.getDid())) {
            statuMap.clear();
            statuMap.putAll(dataMap);
            handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
        }
    }
}
