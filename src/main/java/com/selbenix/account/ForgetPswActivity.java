/*
 * Password-reset screen. The phone number field drives both request buttons: one asks the Gizwits
 * SDK to text a code to it, the other submits the number, code and new password as a phone-account
 * reset. The results come back through the two callback overrides, which toast the outcome. A
 * "country" extra, when given, is shown above the form.
 */
package com.selbenix.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizUserAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.selbenix.activity.BaseActivity;
import com.selbenix.w183.R;
import com.utils.StringUtils;
import com.utils.ToastUtils;

/**
 * 忘记密码：手机号、短信验证码、新密码；重置成功后回到登录界面。
 */
public class ForgetPswActivity extends BaseActivity implements View.OnClickListener {
    private EditText etName, etCode, etPsw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw);
        etName = (EditText) findViewById(R.id.etName);
        etCode = (EditText) findViewById(R.id.etCode);
        etPsw = (EditText) findViewById(R.id.etPsw);
        TextView tv_country = (TextView) findViewById(R.id.tv_country);
        // A missing extra hides the country label rather than showing it blank.
        String country = getIntent().getStringExtra("country");
        if (country == null) {
            tv_country.setVisibility(View.GONE);
        } else {
            tv_country.setText(country);
        }
        findViewById(R.id.btnCode).setOnClickListener(this);
        findViewById(R.id.btnReset).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read and trimmed on every click, Back included, because both request branches need it; a
        // number made only of spaces counts as empty.
        String name = etName.getText().toString().trim();
        switch (v.getId()) {
            case R.id.btnCode:
                if (StringUtils.isEmpty(name)) {
                    ToastUtils.showShort(this, R.string.input_phone_number);
                    return;
                }
                // Needs only the number; the code itself arrives by SMS and is typed into etCode
                // before resetting.
                GizWifiSDK.sharedInstance().requestSendPhoneSMSCode("YOUR_GIZWITS_APP_SECRET", name);
                break;
            case R.id.btnReset:
                String code = etCode.getText().toString().trim();
                String psw = etPsw.getText().toString().trim();
                // All three trimmed fields must be non-empty; any blank one stops here with one
                // shared toast, and nothing is sent.
                if (StringUtils.isEmpty(name) || StringUtils.isEmpty(code) || StringUtils.isEmpty(psw)) {
                    ToastUtils.showShort(this, R.string.input_exit_null);
                    return;
                }
                // Arguments go in the order number, code, new password, marked as a phone account.
                GizWifiSDK.sharedInstance().resetPassword(name, code, psw, GizUserAccountType.GizUserPhone);
                break;
            case R.id.ivBack:
                finish();
                break;
        }
    }

    @Override
    protected void didRequestSendPhoneSMSCode(GizWifiErrorCode result, String token) {
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            ToastUtils.showShort(this, R.string.core_code_sent);
        } else {
            // Failures append the SDK result value in brackets, so a result of 9 shows as the
            // failure text followed by "(9)".
            ToastUtils.showShort(this, getString(R.string.core_code_send_fail) + "(" + result.getResult() + ")");
        }
    }

    @Override
    protected void didChangeUserPassword(GizWifiErrorCode result) {
        // Only success closes the screen; on failure the user stays with the entered values and
        // can retry.
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            ToastUtils.showShort(this, R.string.change_success);
            finish();
        } else {
            ToastUtils.showShort(this, getString(R.string.change_fail) + "(" + result.getResult() + ")");
        }
    }
}
