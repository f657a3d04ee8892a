/*
 * Account page. It fills its fields from SettingManager when the view is built and writes each
 * change straight back: the nickname on its button, and the push-voice flag on every toggle. It
 * also opens the report screen. Logout unbinds the push channel from the Gizwits SDK using the
 * stored token and JPush id, clears the saved password, and returns to the login screen.
 */
package com.selbenix.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.selbenix.account.LoginActivity;
import com.selbenix.moudle.wm7.activity.ReportTotalActivity;
import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;
import com.utils.ToastUtils;

/**
 * 我的：账号、昵称（W17/W20/N9 报警时发给设备）、推送语音开关、退出登录。
 */
public class MeFragment extends Fragment {

    private SettingManager sp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        // Uses the application context, so the manager does not keep a reference to the activity.
        sp = new SettingManager(getActivity().getApplicationContext());
        ((TextView) view.findViewById(R.id.tv_account)).setText(sp.getUserName());
        final EditText et_nickname = (EditText) view.findViewById(R.id.et_nickname);
        et_nickname.setText(sp.getUserNickName());
        view.findViewById(R.id.btn_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved trimmed and with no check, so an empty nickname is stored as it is.
                sp.setUserNickName(et_nickname.getText().toString().trim());
                ToastUtils.showShort(getActivity(), R.string.modify_success);
            }
        });
        CheckBox cb_voice = (CheckBox) view.findViewById(R.id.cb_voice);
        cb_voice.setChecked(sp.getPushVoice());
        // Each toggle is written at once; this setting has no separate save step.
        cb_voice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sp.setPushVoice(isChecked);
            }
        });
        view.findViewById(R.id.btn_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ReportTotalActivity.class));
            }
        });
        view.findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 解绑推送，清除登录信息，回到登录界面
                GizWifiSDK.sharedInstance().channelIDUnBind(sp.getToken(), sp.getJPushCID());
                // Only the password is cleared here, so the stored user name is kept.
                sp.setPassword("");
                sp.setLoginType(0);
                startActivity(new Intent(getActivity(), LoginActivity.class));
                // Finishing the host activity leaves the newly started login screen on top, so
                // Back cannot return to the logged-in pages.
                getActivity().finish();
            }
        });
        return view;
    }
}
