/*
 * Fills in the first settings page (name, password, key sound and timer links) and sends its
 * changes to the device through SettingsActivity. initViews wires every clickable view to onClick
 * and fills them in from the activity's status map. The name and password dialogs act through
 * DialogUtils callbacks, and onPause dismisses any that are open. updateUI can be called again
 * with fresh status, and updateRemark shows the last name typed in.
 */
package com.selbenix.moudle.w1.activity.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.selbenix.moudle.w1.activity.control.SettingsActivity;
import com.selbenix.moudle.w1.activity.device.TimingBuCheFangActivity;
import com.selbenix.moudle.w1.activity.device.TimingSocketActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.w183.R;
import com.utils.ByteUtils;
import com.utils.DialogUtils;
import com.utils.DidDialog;
import com.utils.StringUtils;
import com.xtremeprog.xpgconnect.XPGWifiBinary;

import java.util.concurrent.ConcurrentHashMap;

public class Settings0Fragment extends Fragment implements View.OnClickListener {
    private SettingsActivity mActivity;
    private TextView tv_pwd;
    private TextView tv_deviceName;
    /**
     * Last name typed in the name dialog, kept so updateRemark can show it later.
     */
    private String remark = "";//如果用户输入名称获取保存

    /**
     * Dialogs are kept in fields so onPause can close them.
     */
    private Dialog pwdDialog;
    private ToggleButton tb_sound_onoff;
    private Dialog nameDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout's params are not applied against the
        // container.
        View view = inflater.inflate(R.layout.fragment_settings0_w1, null);
        mActivity = (SettingsActivity) getActivity();
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        tv_deviceName = (TextView) view.findViewById(R.id.tv_deviceName);
        tv_pwd = (TextView) view.findViewById(R.id.tv_pwd);
        tb_sound_onoff = (ToggleButton) view.findViewById(R.id.tb_sound_onoff);
        RelativeLayout rl_deviceName = (RelativeLayout) view.findViewById(R.id.rl_device_name);
        RelativeLayout rl_pwd = (RelativeLayout) view.findViewById(R.id.rl_device_pwd);
        RelativeLayout rl_timing_bcf = (RelativeLayout) view.findViewById(R.id.rl_timing_bcf);
        RelativeLayout rl_timing_socket = (RelativeLayout) view.findViewById(R.id.rl_timing_socket);

        ImageButton ib_right = (ImageButton) view.findViewById(R.id.ib_right);

        tb_sound_onoff.setOnClickListener(this);
        rl_deviceName.setOnClickListener(this);
        rl_pwd.setOnClickListener(this);
        rl_timing_bcf.setOnClickListener(this);
        rl_timing_socket.setOnClickListener(this);
        ib_right.setOnClickListener(this);
        // Fills in the views at once from the activity's current status; an empty map leaves them
        // as laid out.
        updateUI(mActivity.getStatuMap());
    }

    @Override
    public void onPause() {
        super.onPause();
        DialogUtils.dismissDialog(pwdDialog, nameDialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_right:
                // The next page depends on the product: "W10" devices go to page 1 and the others
                // skip to page 2.
                if (mActivity.getCurrentDevice().getProductName().equals("W10")) {
                    mActivity.replaceFragment(1);
                } else {
                    mActivity.replaceFragment(2);
                }
                break;
            case R.id.rl_device_name:
                nameDialog = DialogUtils.getStringDialog(mActivity,
                        getString(R.string.ple_device_name),
                        getString(R.string.device_name),
                        tv_deviceName.getText().toString(),
                        new DidDialog() {
                            @Override
                            public void didConfirm(String edit, DialogInterface dialog) {
                                // The remark is saved before the call, so updateRemark shows it
                                // even though the label is not refreshed here; the same text goes
                                // as both custom-info arguments.
                                remark = edit;
                                mActivity.getCurrentDevice().setCustomInfo(remark, remark);
                            }
                        });
                nameDialog.show();
                break;
            case R.id.rl_device_pwd:
                pwdDialog = DialogUtils.getEditDialog(mActivity, getString(R.string.ple_device_pawd), new DidDialog() {
                    @Override
                    public void didConfirm(String edit, DialogInterface dialog) {
                        // Only a 6-character entry is accepted; any other length shows a toast and
                        // sends nothing.
                        if (edit.length() != 6) {
                            Toast.makeText(mActivity, getResources().getString(R.string.pwd_nums), Toast.LENGTH_SHORT).show();
                        } else {
                            // The typed characters are read as a hex string and sent in
                            // XPGWifiBinary's encoding under "Password".
                            byte[] bytes = ByteUtils.HexString2Bytes(edit);
                            String encode = XPGWifiBinary.encode(bytes);
                            mActivity.sendCMD("Password", encode);
                            String did = mActivity.getDid();
                            // The new password is also kept locally under the device's did.
                            mActivity.getSP().setDevicePwd(did, edit);
                        }
                    }
                }, 6);
                pwdDialog.show();
                break;
            case R.id.rl_timing_bcf:
                Intent intent = new Intent(mActivity, TimingBuCheFangActivity.class);
                intent.putExtra("GizWifiDevice", mActivity.getCurrentDevice());
                startActivity(intent);
                break;
            case R.id.rl_timing_socket:
                Intent intent2 = new Intent(mActivity, TimingSocketActivity.class);
                intent2.putExtra("GizWifiDevice", mActivity.getCurrentDevice());
                startActivity(intent2);
                break;
            case R.id.tb_sound_onoff:
                // isChecked reads the state after this click, so it sends the new setting.
                mActivity.sendCMD("KeySound", tb_sound_onoff.isChecked());
                break;
        }
    }

    public void updateUI(ConcurrentHashMap<String, Object> map) {
        // A null or empty status map is ignored, so the views keep their last values.
        if (null == map || map.size() <= 0)
            return;
        if (mActivity.getCurrentDevice() != null) {
            // Shows the user's remark if set, otherwise the product name.
            if (StringUtils.isEmpty(mActivity.getCurrentDevice().getRemark())) {
                tv_deviceName.setText(mActivity.getCurrentDevice().getProductName());
            } else {
                tv_deviceName.setText(mActivity.getCurrentDevice().getRemark());
            }
        }
        // Password arrives as a byte array and is turned into text for display by CmdCenter.
        tv_pwd.setText(CmdCenter.decodeArray2String((byte[]) map.get("Password")));
        // Unboxed straight to boolean, so the map must contain KeySound as a Boolean whenever it
        // is non-empty.
        boolean keySound = (boolean) map.get("KeySound");
        tb_sound_onoff.setChecked(keySound);
    }

    /**
     * Shows the remark typed in this fragment, not the device's stored remark.
     */
    public void updateRemark() {
        tv_deviceName.setText(remark);
    }
}
