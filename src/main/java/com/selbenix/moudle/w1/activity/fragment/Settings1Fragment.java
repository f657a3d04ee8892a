/*
 * Fills in the second settings page: arm and lock toggles, tamper alarm, alarm trigger, push
 * settings and device language. Each control sends one command through SettingsActivity.sendCMD,
 * and the left and right arrows switch pages through replaceFragment. updateUI reads the toggles
 * and the language code from the status map. The code it stores sets which entry is pre-selected
 * the next time the language picker opens.
 */
package com.selbenix.moudle.w1.activity.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selbenix.moudle.w1.activity.control.SettingsActivity;
import com.selbenix.moudle.w10.PushSetActivity;
import com.selbenix.w183.R;
import com.utils.DialogUtils;

import java.util.concurrent.ConcurrentHashMap;

public class Settings1Fragment extends Fragment implements View.OnClickListener {
    private SettingsActivity mActivity;
    private ToggleButton tb_ready_arm;
    private ToggleButton tb_lock_key;
    private ToggleButton tb_tamper;
    private TextView tv_langrage;
    /**
     * Display names in code order: index 0 to 3 matches the Language values sent and read below.
     */
    private String[] languages;
    /**
     * Last Language code read from the status map, used as the picker's start index.
     */
    private int language;
    private Dialog languagePicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings1_w1, null);
        mActivity = (SettingsActivity) getActivity();
        initViews(view);
        return view;
    }

    private void initViews(View v) {
        ImageButton ib_left = (ImageButton) v.findViewById(R.id.ib_left);
        ImageButton ib_right = (ImageButton) v.findViewById(R.id.ib_right);
        ib_left.setOnClickListener(this);
        ib_right.setOnClickListener(this);

        LinearLayout ll_w10 = (LinearLayout) v.findViewById(R.id.ll_w10);
        // The W10-only block is always shown on this page.
        ll_w10.setVisibility(View.VISIBLE);
        RelativeLayout rl_push = (RelativeLayout) v.findViewById(R.id.rl_push);
        ImageButton ib_trigAlarm = (ImageButton) v.findViewById(R.id.ib_trigAlarm);
        RelativeLayout rl_language = (RelativeLayout) v.findViewById(R.id.rl_language);
        tb_ready_arm = (ToggleButton) v.findViewById(R.id.tb_ready_arm);
        tb_lock_key = (ToggleButton) v.findViewById(R.id.tb_lock_key);
        tb_tamper = (ToggleButton) v.findViewById(R.id.tb_tamper);
        tv_langrage = (TextView) v.findViewById(R.id.tv_langrage);

        rl_push.setOnClickListener(this);
        rl_language.setOnClickListener(this);
        ib_trigAlarm.setOnClickListener(this);
        tb_ready_arm.setOnClickListener(this);
        tb_lock_key.setOnClickListener(this);
        tb_tamper.setOnClickListener(this);

        // Built before updateUI runs, so the names are ready when the language label is set.
        languages = new String[]{getString(R.string.chinese), getString(R.string.english),
                getString(R.string.german), getString(R.string.italy)};


        updateUI(mActivity.getStatuMap());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes an open picker so it does not outlive the paused page.
        DialogUtils.dismissDialog(languagePicker);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_right:
                mActivity.replaceFragment(2);
                break;
            case R.id.ib_left:
                mActivity.replaceFragment(0);
                break;
            case R.id.rl_push:
                Intent intent3 = new Intent(mActivity, PushSetActivity.class);
                intent3.putExtra("GizWifiDevice", mActivity.getCurrentDevice());
                startActivity(intent3);
                break;
            case R.id.ib_trigAlarm:
                mActivity.sendCMD("TrigAlarm", 10);
                break;
            case R.id.rl_language:
                // The picker returns the chosen display text, which is matched against the same
                // string resources to get codes 0 to 3; text that matches none of them sends
                // nothing.
                languagePicker = DialogUtils.getStringPickerDialog(mActivity, getString(R.string.language), languages, language, new DialogUtils.Did() {
                    @Override
                    public void didConfirm(String string) {
                        if (string.equals(getString(R.string.chinese))) {
                            mActivity.sendCMD("Language", 0);
                        } else if (string.equals(getString(R.string.english))) {
                            mActivity.sendCMD("Language", 1);
                        } else if (string.equals(getString(R.string.german))) {
                            mActivity.sendCMD("Language", 2);
                        } else if (string.equals(getString(R.string.italy))) {
                            mActivity.sendCMD("Language", 3);
                        }
                    }
                });
                languagePicker.show();
                break;
            case R.id.tb_ready_arm:
                // The toggles send "1" or "0" as strings for the state after the click, while
                // updateUI reads these keys back as booleans.
                mActivity.sendCMD("ReadytoArm", tb_ready_arm.isChecked() ? "1" : "0");
                break;
            case R.id.tb_lock_key:
                mActivity.sendCMD("LockKey", tb_lock_key.isChecked() ? "1" : "0");
                break;
            case R.id.tb_tamper:
                mActivity.sendCMD("TamperAlarm", tb_tamper.isChecked() ? "1" : "0");
                break;
        }
    }

    public void updateUI(ConcurrentHashMap<String, Object> map) {
        // A null or empty map leaves every view unchanged.
        if (null == map || map.size() <= 0)
            return;
        // Each toggle key is unboxed directly, so all three must be present as Booleans in a
        // non-empty map.
        boolean ReadytoArm = (boolean) map.get("ReadytoArm");
        tb_ready_arm.setChecked(ReadytoArm);
        boolean LockKey = (boolean) map.get("LockKey");
        tb_lock_key.setChecked(LockKey);
        boolean TamperAlarm = (boolean) map.get("TamperAlarm");
        tb_tamper.setChecked(TamperAlarm);
        // Joining with "" turns the value into text for parsing, whatever its boxed type; a
        // missing key gives "null" and parseInt throws.
        String temp = "" + map.get("Language");
        language = Integer.parseInt(temp);

        // Codes other than 0 to 3 leave the label's previous text, but language still keeps the
        // new code.
        if (language == 0) {
            tv_langrage.setText(getString(R.string.chinese));
        } else if (language == 1) {
            tv_langrage.setText(getString(R.string.english));
        } else if (language == 2) {
            tv_langrage.setText(getString(R.string.german));
        } else if (language == 3) {
            tv_langrage.setText(getString(R.string.italy));
        }
    }
}
