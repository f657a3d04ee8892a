package com.selbenix.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;

/**
 * Set-up choice for W21 (position 27) and W182 (position 28): Wi-Fi set-up goes on to
 * WifiPwdActivity with the same position; back returns to the model picker.
 */
public class ConfigChooseActivity extends BaseActivity implements View.OnClickListener {

    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config_choose);
        position = getIntent().getIntExtra("position", 0);
        findViewById(R.id.btn_airlink).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, v.getId() == R.id.btn_airlink ? WifiPwdActivity.class : DevicePosActivity.class);
        intent.putExtra("position", position);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        findViewById(R.id.ivBack).performClick();
    }
}
