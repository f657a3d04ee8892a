/*
 * Lets the user trigger, configure and rename four scenes (1 home, 2 out, 3 getup, 4 sleep) on a
 * device. onCreate polls device status at 0, 2 and 7 seconds. A matching report lands in the
 * inherited statuMap via didReceiveData and is parsed on the handler into the 16-bit sb_switch
 * buffer. Tapping a scene icon calls sendCMD. If the scene is unset, sendCMD asks the user to
 * configure it; otherwise it merges the scene's stored bits into sb_switch and writes them back as
 * "SensorSwitch", and the next report confirms with a toast. Tapping a label opens
 * SceneSetActivity, long-pressing renames the scene, and onResume redraws all four labels from
 * setmanager.
 */
package com.selbenix.moudle.wp6.activity.device;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.ToastUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Description :场景功能
 */
public class SceneActivity extends BaseActivity implements View.OnClickListener {
    private GizWifiDevice device;
    private Dialog confirmDialog;
    private ProgressDialog pDialog;
    private TextView tv_scene_home, tv_scene_out, tv_scene_getup, tv_scene_sleep;

    /**
     * Holds this activity for use inside the anonymous listeners, where this refers to the
     * listener.
     */
    private SceneActivity context;
    private boolean isSendCMD;    //是否发送过命令, 用于判断设置场景是否成功
    //设置的场景 1 home , 2 out ,3 getup ,4 sleep
    private int currentSceneNum;

    /**
     * Never reassigned; it is cleared and refilled from each report, and sendCMD overwrites
     * positions 3–11 before writing it back.
     */
    private StringBuilder sb_switch = new StringBuilder("0000000000000000");
    //是否已收到过状态, sb_switch 在此之前只有默认值
    private boolean isStatusReceived;
    /**
     * Bound to the thread that created the activity; didReceiveData posts RECEIVE_DATA here so
     * parsing and toasts run here rather than in the device callback.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Handler_key key = Handler_key.values()[msg.what];
            switch (key) {
                case GET_STATUS:
                    if (device != null)
                        mCenter.cGetStatus(device);
                    break;
                case RECEIVE_DATA:
                    DialogUtils.dismissDialog(pDialog);
                    try {
                        if (statuMap != null && statuMap.size() > 0) {
                            // A non-empty report cancels any remaining polls, so the requests
                            // scheduled at 2 or 7 seconds no longer fire.
                            handler.removeMessages(Handler_key.TIMEOUT.ordinal());
                            handler.removeMessages(Handler_key.GET_STATUS.ordinal());

                            //解析场景
                            String str = ByteUtils.Bytes2HexString((byte[]) statuMap.get("SensorSwitch"));
                            String[] bs = str.split(" ");
                            sb_switch.delete(0, sb_switch.length());
                            for (int i = 0; i < bs.length; i++) {
                                sb_switch.append(ByteUtils.h2b(bs[i]));
                            }
                            // Set only after the whole field parsed; if an exception is thrown
                            // above, the flag keeps its previous value.
                            isStatusReceived = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Checked outside the parse, so any report arriving after a write shows the
                    // success toast once and clears the flag, whether or not its contents parsed.
                    if (isSendCMD) {
                        ToastUtils.showShort(SceneActivity.this, R.string.scene_set_ok);
                        isSendCMD = false;
                    }
                    break;
                case TIMEOUT:
                    // Only dismisses the progress dialog; no toast is shown here.
                    DialogUtils.dismissDialog(pDialog);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scene_wp6);
        context = this;
        ((ImageView) findViewById(R.id.ivBack)).setOnClickListener(this);
        ImageView iv_home = (ImageView) findViewById(R.id.iv_home);
        ImageView iv_out = (ImageView) findViewById(R.id.iv_out);
        ImageView iv_getup = (ImageView) findViewById(R.id.iv_getup);
        ImageView iv_sleep = (ImageView) findViewById(R.id.iv_sleep);
        tv_scene_home = (TextView) findViewById(R.id.tv_scene_home);
        tv_scene_out = (TextView) findViewById(R.id.tv_scene_out);
        tv_scene_getup = (TextView) findViewById(R.id.tv_scene_getup);
        tv_scene_sleep = (TextView) findViewById(R.id.tv_scene_sleep);
        // Without an intent or device, onCreate returns before wiring the scene listeners,
        // building dialogs or polling, so only the back button works.
        if (getIntent() == null)
            return;
        device = (GizWifiDevice) getIntent().getParcelableExtra("currentDevice");
        if (device == null) {
            return;
        }
        iv_home.setOnClickListener(this);
        iv_out.setOnClickListener(this);
        iv_getup.setOnClickListener(this);
        iv_sleep.setOnClickListener(this);
        tv_scene_home.setOnClickListener(this);
        tv_scene_out.setOnClickListener(this);
        tv_scene_getup.setOnClickListener(this);
        tv_scene_sleep.setOnClickListener(this);
        device.setListener(deviceListener);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getResources().getString(R.string.loging));
        pDialog.setCanceledOnTouchOutside(false);

        // Shown by sendCMD for a scene whose stored content starts with '0'; OK opens
        // SceneSetActivity for currentSceneNum with the device.
        confirmDialog = DialogUtils.getNormalDialog(this, null, getString(R.string.scene_tip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (device == null)
                    return;
                Intent it = new Intent(SceneActivity.this, SceneSetActivity.class);
                it.putExtra("SceneNum", currentSceneNum);
                it.putExtra("currentDevice", device);
                startActivity(it);
            }
        });

        //修改场景名字
        tv_scene_home.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogUtils.getStringDialog(
                        context, context.getString(R.string.ple_scene_name),
                        context.getString(R.string.scene_name),
                        tv_scene_home.getText().toString(), new DidDialog() {
                            public void didConfirm(String newName, DialogInterface dialog) {
                                tv_scene_home.setText(newName);
                                setmanager.setWP6SceneName(device.getMacAddress(), 1, newName);
                            }
                        }).show();
                return true;
            }
        });
        // Same as the home label but stored as scene 2; the next two use 3 and 4.
        tv_scene_out.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogUtils.getStringDialog(
                        context, context.getString(R.string.ple_scene_name),
                        context.getString(R.string.scene_name),
                        tv_scene_out.getText().toString(), new DidDialog() {
                            public void didConfirm(String newName, DialogInterface dialog) {
                                tv_scene_out.setText(newName);
                                setmanager.setWP6SceneName(device.getMacAddress(), 2, newName);
                            }
                        }).show();
                return true;
            }
        });
        tv_scene_getup.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogUtils.getStringDialog(
                        context, context.getString(R.string.ple_scene_name),
                        context.getString(R.string.scene_name),
                        tv_scene_getup.getText().toString(), new DidDialog() {
                            public void didConfirm(String newName, DialogInterface dialog) {
                                tv_scene_getup.setText(newName);
                                setmanager.setWP6SceneName(device.getMacAddress(), 3, newName);
                            }
                        }).show();
                return true;
            }
        });
        tv_scene_sleep.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DialogUtils.getStringDialog(
                        context, context.getString(R.string.ple_scene_name),
                        context.getString(R.string.scene_name),
                        tv_scene_sleep.getText().toString(), new DidDialog() {
                            public void didConfirm(String newName, DialogInterface dialog) {
                                tv_scene_sleep.setText(newName);
                                setmanager.setWP6SceneName(device.getMacAddress(), 4, newName);
                            }
                        }).show();
                return true;
            }
        });

        // Status is requested now and again at 2 and 7 seconds, until a non-empty report cancels
        // the rest.
        handler.sendEmptyMessage(Handler_key.GET_STATUS.ordinal());
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 2 * 1000);
        handler.sendEmptyMessageDelayed(Handler_key.GET_STATUS.ordinal(), 7 * 1000);
    }

    public void onResume() {
        super.onResume();
        if (device == null)
            return;
        // SceneSetActivity sets its own listener on the same device, so this one is set again.
        device.setListener(deviceListener);
        // Names and highlight state are reloaded on every resume, so changes made in
        // SceneSetActivity show when returning here.
        updateUI(tv_scene_home, 1);
        updateUI(tv_scene_out, 2);
        updateUI(tv_scene_getup, 3);
        updateUI(tv_scene_sleep, 4);
    }

    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissDialog(confirmDialog, pDialog);
        // Removes queued polls so no handler message runs after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Looks the scene up by device MAC and number; num is 1–4, and any value other than 1–3 gets
     * the sleep color.
     */
    private void updateUI(TextView tv, int num) {
        String name = setmanager.getWP6SceneName(device.getMacAddress(), num);
        tv.setText(name);
        String content = setmanager.getWP6Scene(device.getMacAddress(), num);
        // A leading '1' draws the label as set, with white text on the scene's own color; anything
        // else gets the alpha background and black text.
        if (content.charAt(0) == '1') {
            tv.setTextColor(Color.WHITE);
            if (num == 1)
                tv.setBackgroundColor(getResources().getColor(R.color.scene_home));
            else if (num == 2)
                tv.setBackgroundColor(getResources().getColor(R.color.scene_out));
            else if (num == 3)
                tv.setBackgroundColor(getResources().getColor(R.color.scene_getup));
            else
                tv.setBackgroundColor(getResources().getColor(R.color.scene_sleep));
        } else {
            tv.setBackgroundColor(getResources().getColor(R.color.alpha));
            tv.setTextColor(Color.BLACK);
        }
    }

    /**
     * 场景发送
     *
     * @param value 场景编号
     */
    private void sendCMD(int value) {
        // Stored first so the confirm dialog opens the right scene in SceneSetActivity.
        currentSceneNum = value;
        String content = setmanager.getWP6Scene(device.getMacAddress(), value);
        // A leading '0' is the state updateUI draws unhighlighted; the user is asked to configure
        // the scene instead of a write being sent.
        if (content.charAt(0) == '0') {
            DialogUtils.showDialog(SceneActivity.this, confirmDialog);
        } else {
            // Content characters 1–9 replace buffer positions 3–11. For example, content
            // "1010011001" puts "010011001" there. content needs at least 10 characters.
            // Until a status has been read, the other bits are unknown, so status is requested
            // instead of a write.
            if (!isStatusReceived) {
                mCenter.cGetStatus(device);
                return;
            }
            // Example: sb_switch "1110000000000000" with content "1010011001" becomes
            // "1110100110010000"; positions 0–2 and 12–15 keep the device's last reported bits.
            sb_switch.replace(3, 12, content.substring(1, 10));
            String result = ByteUtils.b2h(sb_switch.toString());
            // The whole 16-bit buffer is converted to hex and written, so bits outside 3–11 go
            // back exactly as last read.
            mCenter.cWrite(device, "SensorSwitch", ByteUtils.HexString2Bytes(result));
            // Makes the next RECEIVE_DATA show the success toast.
            isSendCMD = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Icons apply a scene through sendCMD; labels open SceneSetActivity with the same
        // numbering, 1 home, 2 out, 3 getup, 4 sleep.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.iv_getup:
                sendCMD(3);
                break;
            case R.id.iv_home:
                sendCMD(1);
                break;
            case R.id.iv_out:
                sendCMD(2);
                break;
            case R.id.iv_sleep:
                sendCMD(4);
                break;
            case R.id.tv_scene_home:
                if (device == null)
                    return;
                Intent it = new Intent(SceneActivity.this, SceneSetActivity.class);
                it.putExtra("SceneNum", 1);
                it.putExtra("currentDevice", device);
                startActivity(it);
                break;
            case R.id.tv_scene_out:
                if (device == null)
                    return;
                it = new Intent(SceneActivity.this, SceneSetActivity.class);
                it.putExtra("SceneNum", 2);
                it.putExtra("currentDevice", device);
                startActivity(it);
                break;
            case R.id.tv_scene_getup:
                if (device == null)
                    return;
                it = new Intent(SceneActivity.this, SceneSetActivity.class);
                it.putExtra("SceneNum", 3);
                it.putExtra("currentDevice", device);
                startActivity(it);
                break;
            case R.id.tv_scene_sleep:
                if (device == null)
                    return;
                it = new Intent(SceneActivity.this, SceneSetActivity.class);
                it.putExtra("SceneNum", 4);
                it.putExtra("currentDevice", device);
                startActivity(it);
                break;
        }
    }

    public void didReceiveData(GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap) {
        if (!dataMap.isEmpty()) {
            // Reports from other devices are ignored; the device id comparison ignores case.
            if (device.getDid().equalsIgnoreCase(this.device.getDid())) {
                statuMap.clear();
                statuMap.putAll(dataMap);
                handler.sendEmptyMessage(Handler_key.RECEIVE_DATA.ordinal());
            }
        }
    }

    /**
     * Ordinals are sent as Message.what and mapped back with values() in handleMessage, so every
     * message must be sent through this enum.
     */
    private enum Handler_key {
        GET_STATUS, RECEIVE_DATA, TIMEOUT
    }
}
