/*
 * Phone-number sign-up screen. One button asks the Gizwits SDK to text a code to the number. The
 * other sends the number, password and code to register, with a progress dialog shown until the
 * register callback arrives. On success the credentials are stored through the inherited
 * setmanager and the main screen opens; on failure the SDK result value is toasted. Both Back
 * paths reopen the login screen before this one closes.
 */
package com.selbenix.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.activity.MainActivity;
import com.selbenix.w183.R;
import com.utils.StringUtils;
import com.utils.ToastUtils;

/**
 * 手机号注册：获取短信验证码，注册成功后保存账号（下次自动登录）并进入主界面。
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText etName, etCode, etPsw;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        etName = (EditText) findViewById(R.id.etName);
        etCode = (EditText) findViewById(R.id.etCode);
        etPsw = (EditText) findViewById(R.id.etPsw);
        TextView tv_country = (TextView) findViewById(R.id.tv_country);
        // A missing extra hides the country label instead of showing it blank.
        String country = getIntent().getStringExtra("country");
        if (country == null) {
            tv_country.setVisibility(View.GONE);
        } else {
            tv_country.setText(country);
        }
        findViewById(R.id.btnCode).setOnClickListener(this);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        // One dialog is reused for every attempt; it is shown only on the register path and
        // dismissed only in didRegisterUser, never for SMS code requests.
        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.loading));
    }

    @Override
    public void onClick(View v) {
        String name = etName.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btnCode:
                if (StringUtils.isEmpty(name)) {
                    ToastUtils.showShort(this, R.string.input_phone_number);
                    return;
                }
                GizWifiSDK.sharedInstance().requestSendPhoneSMSCode("YOUR_GIZWITS_APP_SECRET", name);
                break;
            case R.id.btnRegister:
                String code = etCode.getText().toString().trim();
                String psw = etPsw.getText().toString().trim();
                // All three trimmed fields must be non-empty before the dialog appears, so a blank
                // field never leaves a spinner waiting for a callback.
                if (StringUtils.isEmpty(name) || StringUtils.isEmpty(code) || StringUtils.isEmpty(psw)) {
                    ToastUtils.showShort(this, R.string.input_exit_null);
                    return;
                }
                dialog.show();
                // Argument order here is number, password, code, unlike resetPassword in the
                // forgot-password screen, which takes the code before the password.
                GizWifiSDK.sharedInstance().registerUser(name, psw, code, GizUserAccountType.GizUserPhone);
                break;
            case R.id.ivBack:
                // The back icon goes through onBackPressed, so it and the system Back key both
                // reopen the login screen.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void didRequestSendPhoneSMSCode(GizWifiErrorCode result, String token) {
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            ToastUtils.showShort(this, R.string.core_code_sent);
        } else {
            ToastUtils.showShort(this, getString(R.string.core_code_send_fail) + "(" + result.getResult() + ")");
        }
    }

    @Override
    protected void didRegisterUser(GizWifiErrorCode result, String uid, String token) {
        super.didRegisterUser(result, uid, token);
        // Dismissed on every outcome, so after a failure the form is usable again.
        dialog.dismiss();
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            // 保存账号，下次启动自动登录
            setmanager.setUserName(etName.getText().toString().trim());
            setmanager.setPassword(etPsw.getText().toString().trim());
            // Login type 0 is the same value that the logout in MeFragment writes back.
            setmanager.setLoginType(0);
            ToastUtils.showShort(this, R.string.core_regist_succ);
            // Starting the main screen and then finishing means Back from there does not return to
            // the sign-up form.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            ToastUtils.showShort(this, getString(R.string.core_regist_fail) + "(" + result.getResult() + ")");
        }
    }

    @Override
    public void onBackPressed() {
        // 登录界面已关闭，返回时重新打开
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
