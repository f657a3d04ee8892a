/*
 * Runs the sign-in screen: a password login through mCenter, QQ and WeChat logins that end in a
 * GizWifiSDK third-party login, and links to SMS login, registration, password reset and a country
 * picker. Each login path shows the progress dialog, and didUserLogin handles the result: on
 * success it saves the credentials and loginType, and in every case it posts a handler_key
 * message. The Handler runs all UI reactions on the main thread, including the two WeChat steps
 * that arrive as broadcasts through MyReceiver. The receiver is registered once in onResume and
 * released in onDestroy, which also saves the chosen country and drops queued messages.
 */
package com.selbenix.account;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizThirdAccountType;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.sahooz.library.GizServiceBean;
import com.sahooz.library.PickActivity;
import com.selbenix.MyApplication;
import com.selbenix.activity.BaseActivity;
import com.selbenix.activity.MainActivity;
import com.selbenix.runtimepermissions.PermissionsManager;
import com.selbenix.runtimepermissions.PermissionsResultAction;
import com.selbenix.w183.R;
import com.selbenix.wechatbiz.WXBiz;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.utils.IntentUtils;
import com.utils.LogUtils;
import com.utils.NetworkUtils;
import com.utils.StringUtils;
import com.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText etName, etPsw;
    private Button btnLogin, btn_qq_login, btn_wx_login;
    private CheckBox cb_eye;
    private TextView tvForgot, btnRegister;
    private Button btnSms;
    /**
     * Set after the receiver is registered in onResume and cleared after it is unregistered in
     * onDestroy, so repeated resumes register only once and unregistering never runs without a
     * registration.
     */
    private boolean isRegisted;

    private ProgressDialog dialog;
    private IUiListener loginListener;
    private Tencent mTencent;
    /**
     * Records which path started the pending login (0 password, 1 QQ, 2 WeChat, as set in
     * onClick); didUserLogin stores it and saves credentials only for 0.
     */
    private int loginType;

    private MyReceiver myReceiver;
    private TextView tv_country;
    /**
     * Currently selected country, loaded in initCountry or replaced by the picker result; it is
     * written back to setmanager as JSON on successful login and in onDestroy.
     */
    private GizServiceBean gizServiceBean;
    /**
     * Request code for PickActivity, matched in onActivityResult to tell the picker result apart
     * from the QQ callbacks.
     */
    private static final int REQUST_CODE_COUNTRY = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();
        initEvents();
        // Both callbacks are empty, so the screen works the same whether permissions are granted
        // or denied.
        PermissionsManager.getInstance().requestAllManifestPermissionsIfNecessary(this, new PermissionsResultAction() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onDenied(String permission) {

            }
        });

        // Created once here and reused for every QQ login and for Tencent.onActivityResultData, so
        // both routes report to the same BaseUIListener.
        loginListener = new BaseUIListener();
    }

    /**
     * One listener, this activity's onClick, serves every clickable view and dispatches on the
     * view id.
     */
    private void initEvents() {
        cb_eye.setOnClickListener(this);
        tvForgot.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tv_country.setOnClickListener(this);

        btnSms.setOnClickListener(this);
        btn_qq_login.setOnClickListener(this);
        btn_wx_login.setOnClickListener(this);

    }

    private void initViews() {
        etName = (EditText) findViewById(R.id.etName);
        etPsw = (EditText) findViewById(R.id.etPsw);
        cb_eye = (CheckBox) findViewById(R.id.cb_eye);
        tvForgot = (TextView) findViewById(R.id.tvForgot);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnSms = (Button) findViewById(R.id.btnSms);
        btnRegister = (TextView) findViewById(R.id.btnRegister);
        tv_country = (TextView) findViewById(R.id.tv_country);
        btn_qq_login = (Button) findViewById(R.id.btn_qq_login);
        btn_wx_login = (Button) findViewById(R.id.btn_wx_login);

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_3login);

        if (!MyApplication.isGooglePlay()) {
            getResources().getConfiguration().locale.getLanguage().endsWith("zh");
        }
        // third-party login area is always hidden
        rl.setVisibility(View.INVISIBLE);
        // The SMS login button stays usable even though the third-party row above is hidden.
        btnSms.setVisibility(View.VISIBLE);
        tvForgot.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btnRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.dlzsh));

        // A user name saved by an earlier password login (see didUserLogin) is prefilled, and
        // focus moves straight to the password field.
        if (setmanager.getUserName().equals("")) {
            etName.requestFocus();
        } else {
            etName.setText(setmanager.getUserName());
            etPsw.requestFocus();
        }
        initCountry();
    }

    /**
     * Decides whether the country selector is shown and picks the starting gizServiceBean; when
     * the selector is hidden, gizServiceBean stays null and nothing country-related is persisted
     * later.
     */
    private void initCountry() {
        if (MyApplication.isShowCountrySelect(getApplicationContext())) {//国家bean
            tv_country.setVisibility(View.VISIBLE);
            String json = setmanager.getService();
            // A previously saved selection wins; its label is name followed by code, the same
            // format used after picking.
            if (!TextUtils.isEmpty(json)) {
                gizServiceBean = GizServiceBean.fromJson(json);
                tv_country.setText(gizServiceBean.getName() + gizServiceBean.getCode());
            } else {
                gizServiceBean = GizServiceBean.getDefaultCountry();
                String df = getString(R.string.login_default_country);
                // The default name is the resource text before the first "+", e.g. "Xland+1" gives
                // "Xland"; the resource must contain a "+", since indexOf returning -1 would make
                // substring throw.
                gizServiceBean.setName(df.substring(0, df.indexOf("+")));
            }
        } else {
            tv_country.setVisibility(View.GONE);
        }
    }

    public void onResume() {
        super.onResume();
        if (!isRegisted) {
            myReceiver = new MyReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.selbenix.w183.ACTION_GET_CODE_OK");
            intentFilter.addAction("com.selbenix.w183.ACTION_GET_TOKEN_OK");
            // From API 33, RECEIVER_NOT_EXPORTED limits this receiver to broadcasts from the app
            // itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(myReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(myReceiver, intentFilter);
            }

            isRegisted = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Persist the country before teardown so the next launch's initCountry restores it.
        if (gizServiceBean != null) {
            setmanager.setService(gizServiceBean.toJson());
        }
        super.onDestroy();
        // Clears every pending message, including a queued LOGIN_TIMEOUT, so nothing runs against
        // the destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        // Guarded by isRegisted because unregistering a receiver that was never registered throws.
        if (isRegisted) {
            unregisterReceiver(myReceiver);

            isRegisted = false;
        }

        MyApplication.app.cancelPendingRequests("TAG_huyu");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                if (!NetworkUtils.isNetworkConnected(this)) {
                    ToastUtils.showShort(this, getResources().getString(R.string.wlwlj));
                    return;
                }

                // 如果用户信息为空
                if (StringUtils.isEmpty(etName.getText().toString())) {
                    Toast.makeText(this, getResources().getString(R.string.pusename), Toast.LENGTH_SHORT).show();
                    return;
                } else if (StringUtils.isEmpty(etPsw.getText().toString())) {
                    Toast.makeText(this, getResources().getString(R.string.ppwd), Toast.LENGTH_SHORT).show();

                    return;
                }

                // The dialog stays up until didUserLogin posts success or failure, or the 15 s
                // timeout fires.
                dialog.show();
                String psw = etPsw.getText().toString().trim();
                String name = etName.getText().toString().trim();
                // The fields are checked for emptiness before trimming, but the trimmed values are
                // what is sent and later saved.
                mCenter.cLogin(name, psw);

                loginType = 0;
                // 1000 * 15 = 15000 ms; didUserLogin removes this message, so it only fires when
                // no result arrives in time.
                handler.sendEmptyMessageDelayed(handler_key.LOGIN_TIMEOUT.ordinal(), 1000 * 15);
                break;
            case R.id.btnSms:
                startActivity(new Intent(this, com.selbenix.moudle.g19.g19.loginActivity.class));// smslogin
                finish();
                break;
            case R.id.btnRegister:
                if (NetworkUtils.isNetworkConnected(this)) {
                    if (MyApplication.isShowCountrySelect(getApplicationContext())) {
                        Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                        intent.putExtra("country", tv_country.getText().toString());
                        startActivity(intent);
                    } else {
                        IntentUtils.getInstance().startActivity(LoginActivity.this, RegisterActivity.class);
                    }
                    // The activity finishes only when the network check passes; without a
                    // connection the tap does nothing.
                    finish();
                }
                break;
            case R.id.cb_eye:
                if (cb_eye.isChecked()) {
                    etPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Switching the transformation method resets the cursor, so it is moved back to
                // the end of the password text.
                etPsw.setSelection(etPsw.getText().toString().length());
                break;
            case R.id.tvForgot:
                if (MyApplication.isShowCountrySelect(getApplicationContext())) {
                    Intent intent = new Intent(LoginActivity.this, ForgetPswActivity.class);
                    intent.putExtra("country", tv_country.getText().toString());
                    startActivity(intent);
                } else {
                    IntentUtils.getInstance().startActivity(LoginActivity.this, ForgetPswActivity.class);
                }
                break;
            case R.id.btn_qq_login:
                // A fresh Tencent instance is created per tap; BaseUIListener and getQQUserInfo
                // use this field afterwards.
                mTencent = Tencent.createInstance("", getApplicationContext());
                mTencent.login(this, "all", loginListener);

                loginType = 1;
                break;
            case R.id.btn_wx_login:
                // The WeChat result comes back indirectly, as the ACTION_GET_CODE_OK broadcast
                // handled by MyReceiver.
                WXBiz.getInstance(getApplicationContext()).loginWeixin();
                loginType = 2;
                break;
            case R.id.tv_country:
                // The chosen country comes back in onActivityResult under REQUST_CODE_COUNTRY.
                startActivityForResult(new Intent(this, PickActivity.class), REQUST_CODE_COUNTRY);
                break;
            default:
                break;
        }
    }

    /**
     * Sends a SendAuth request with scope snsapi_userinfo, after confirming the WeChat app is
     * installed and showing wx_tips if it is not.
     */
    private void loginWeixin() {
        final IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "", true);
        wxapi.registerApp("");
        boolean wxAppInstalled = wxapi.isWXAppInstalled();
        if (!wxAppInstalled) {
            Toast.makeText(this, getString(R.string.wx_tips), Toast.LENGTH_SHORT).show();
            return;
        }

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "app_wx_login";
        wxapi.sendReq(req);
    }

    /**
     * Only runs with a valid QQ session; the user-info result is saved to setmanager and does not
     * affect the login itself.
     */
    private void getQQUserInfo() {
        if (null != mTencent && mTencent.isSessionValid()) {
            new UserInfo(getApplicationContext(), mTencent.getQQToken()).getUserInfo(new IUiListener() {
                @Override
                public void onError(UiError error) {
                }

                @Override
                public void onComplete(Object response) {
                    JSONObject jsonObject = (JSONObject) response;
                    try {
                        // A missing figureurl_qq_2 makes getString throw JSONException, which the
                        // catch swallows, so nothing is saved.
                        if (jsonObject.has("figureurl") && jsonObject.has("nickname")) {
                            String nickName = jsonObject.getString("nickname");
                            String imageUrl = jsonObject.getString("figureurl_qq_2");
                            setmanager.setQQNickNameAndImageUrl(nickName, imageUrl);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 如果是qq的回调
        if (requestCode == 11101 || requestCode == 10102) {
            // The QQ login result is routed into loginListener, reaching BaseUIListener.onComplete
            // or onError.
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        } else if (requestCode == REQUST_CODE_COUNTRY && resultCode == RESULT_OK) {
            // The picker must put a GizServiceBean under "bean"; the label and the app-wide
            // service setting are updated together.
            gizServiceBean = (GizServiceBean) data.getSerializableExtra("bean");
            tv_country.setText(gizServiceBean.getName() + gizServiceBean.getCode());
            MyApplication.setGizService(getApplicationContext(), gizServiceBean);
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Handles the result of every login path; the timeout is cancelled first so a late result and
     * the timeout toast do not both appear.
     */
    @Override
    protected void didUserLogin(GizWifiErrorCode result, String uid, String token) {
        super.didUserLogin(result, uid, token);
        handler.removeMessages(handler_key.LOGIN_TIMEOUT.ordinal());
        if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
            // 保存用户名和密码和登录类型
            if (loginType == 0) {
                // Only the password path stores name and password; QQ and WeChat store their
                // tokens elsewhere.
                setmanager.setUserName(etName.getText().toString().trim());
                setmanager.setPassword(etPsw.getText().toString().trim());
            }

            setmanager.setLoginType(loginType);
            handler.sendEmptyMessage(handler_key.LOGIN_SUCCESS.ordinal());
        } else {
            Message msg = new Message();
            msg.what = handler_key.LOGIN_FAIL.ordinal();
            // The failure text is the usernamepwderror string with the SDK error's result appended
            // in parentheses.
            msg.obj = getResources().getString(R.string.usernamepwderror) + "(" + result.getResult() + ")";
            handler.sendMessage(msg);
        }
    }

    /**
     * msg.what carries a handler_key ordinal, so only such values may be sent; any other would be
     * out of range for values().
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Sender and receiver both use ordinal(), so reordering the enum stays consistent
            // within this class.
            handler_key key = handler_key.values()[msg.what];

            switch (key) {
                case LOGIN_SUCCESS:
                    Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.dlcg), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    if (gizServiceBean != null) {//此处也保存一下国家信息
                        setmanager.setService(gizServiceBean.toJson());
                    }
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                    break;
                case LOGIN_FAIL:
                    Toast.makeText(LoginActivity.this, msg.obj + "", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    break;
                case LOGIN_TIMEOUT:
                    // Each tap on the login button queues its own timeout; the first to fire
                    // clears the rest so the toast shows once.
                    handler.removeMessages(handler_key.LOGIN_TIMEOUT.ordinal());
                    Toast.makeText(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.dlcs), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    break;
                case GET_WECHAT_CODE:// 微信登录的
                    String code = (String) msg.obj;

                    // These two code values end the WeChat flow quietly; any other code is
                    // exchanged for a token via WXBiz.
                    if (code.equals("-2") || code.equals("-4")) {
                        return;
                    }
                    WXBiz.getInstance(LoginActivity.this).getAccessToken(code);
                    break;
                case GET_WECHAT_TOKEN:
                    dialog.show();
                    // Reads the openID and token that must already be stored in setmanager before
                    // ACTION_GET_TOKEN_OK is broadcast.
                    String openId = setmanager.getWXOpenID();
                    String token = setmanager.getWXToken();
                    GizWifiSDK.sharedInstance().loginWithThirdAccount(GizThirdAccountType.GizThirdWeChat, openId, token);
                    break;

            }
        }

    };

    /**
     * Message kinds for the Handler, identified by ordinal in msg.what.
     */
    private enum handler_key {
        LOGIN_SUCCESS, LOGIN_FAIL, LOGIN_TIMEOUT, GET_WECHAT_CODE, GET_WECHAT_TOKEN
    }

    /**
     * Receives the QQ login result, saves the token, openID and expiry, then starts the GizWifiSDK
     * QQ login.
     */
    private class BaseUIListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // A null or empty JSON response is treated as a failed login and shown as loginfail.
            if (null == response || ((JSONObject) response).length() == 0) {
                ToastUtils.showShort(LoginActivity.this, R.string.loginfail);
                return;
            }
            try {
                JSONObject obj = (JSONObject) response;
                String access_token = obj.getString("access_token");
                String expires_in = obj.getString("expires_in");
                String openID = obj.getString("openid");
                // All three values must be non-empty; otherwise nothing is saved and no login
                // starts.
                if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(openID)) {
                    mTencent.setAccessToken(access_token, expires_in);
                    mTencent.setOpenId(openID);
                    setmanager.setQQTokenAndOpenID(access_token, openID);
                    long currentTime_s = System.currentTimeMillis();
                    // The expiry is shortened by one day: expires_in "7776000" becomes 7776000 -
                    // 86400 = 7689600 s, stored as now plus 7689600000 ms.
                    long expriryTime_s = (Long.parseLong(expires_in) - 24 * 60 * 60);
                    setmanager.setQQAccessTokenExpiryTime(currentTime_s + (expriryTime_s * 1000));
                    getQQUserInfo();
                    dialog.show();
                    GizWifiSDK.sharedInstance().loginWithThirdAccount(GizThirdAccountType.GizThirdQQ, openID, access_token);
                }
            } catch (Exception e) {
                // A missing key or a non-numeric expires_in lands here; values saved before the
                // throw remain, and no cloud login is started.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError error) {
            LogUtils.e("TAG_qqLOGIN", "error = " + error);
        }

        @Override
        public void onCancel() {
        }
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Turns the two WeChat broadcasts into handler messages so each step runs on the main thread
     * in order, code first, then token.
     */
    class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The "code" extra is passed on unchanged; GET_WECHAT_CODE calls equals on it, so it
            // must be present.
            if (action.equals("com.selbenix.w183.ACTION_GET_CODE_OK")) {
                String code = intent.getStringExtra("code");
                Message msg = new Message();
                msg.what = handler_key.GET_WECHAT_CODE.ordinal();
                msg.obj = code;
                handler.sendMessage(msg);
            } else if (action.equals("com.selbenix.w183.ACTION_GET_TOKEN_OK")) {
                handler.sendEmptyMessage(handler_key.GET_WECHAT_TOKEN.ordinal());
            }
        }
    }

}
