/*
 * Robolectric tests of the sign-in screen and of the register and forgotten-password screens it
 * opens, driven through their views. The helpers type into fields, click and then run the looper
 * so account replies arrive, and read the latest toast. Toasts are compared against string
 * resources, with the SDK error code appended in parentheses on failures. TestCloud supplies the
 * accounts and SMS codes, and SettingManager shows what the app stored.
 */
package com.selbenix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.TestCloud;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.sahooz.library.GizServiceBean;
import com.sahooz.library.PickActivity;
import com.selbenix.AppStart;
import com.selbenix.activity.MainActivity;
import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;
import com.utils.SDKUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Sign-in, register and forgotten password, each from the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Reads the app's stored settings, so the tests can check what a sign-in, registration or
     * country pick saved.
     */
    private final SettingManager sp = new SettingManager(RuntimeEnvironment.getApplication());

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Settling after each click gives the asynchronous account replies time to arrive before the
     * toast or stored values are read.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppStart.settle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Formats a string resource with its arguments, the same way the app builds its messages.
     */
    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    @Test
    public void signIn() throws Exception {
        // Only this name and password sign in; the empty fields below are refused in order, name
        // first and then password.
        TestCloud.account("alice", "secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btnLogin);
        assertEquals(text(R.string.pusename), toast());
        type(login, R.id.etName, "alice");
        click(login, R.id.btnLogin);
        assertEquals(text(R.string.ppwd), toast());
        type(login, R.id.etPsw, "wrong");
        click(login, R.id.btnLogin);
        // A wrong password shows the error text followed by the SDK error code in parentheses.
        assertEquals(text(R.string.usernamepwderror) + "(" + GizWifiErrorCode.GIZ_OPENAPI_USERNAME_PASSWORD_ERROR.getResult() + ")", toast());

        // The eye checkbox switches the password field to plain text.
        click(login, R.id.cb_eye);
        assertTrue(((EditText) login.findViewById(R.id.etPsw)).getTransformationMethod() instanceof HideReturnsTransformationMethod);

        // the country row opens the picker and keeps what is picked
        click(login, R.id.tv_country);
        // The picker is started for a result, so its answer has to be delivered back with
        // receiveResult below.
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(PickActivity.class.getName(), pick.getComponent().getClassName());
        PickActivity picker = Robolectric.buildActivity(PickActivity.class, pick).setup().get();
        ListView list = picker.findViewById(android.R.id.list);
        // Picks the second row of the country list.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(login).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The pick is stored as JSON in the settings; the country row shows name and code joined
        // without a space, while the list item has a space between them.
        GizServiceBean picked = GizServiceBean.fromJson(sp.getService());
        assertEquals(picked.getName() + picked.getCode(), ((TextView) login.findViewById(R.id.tv_country)).getText().toString());
        assertEquals(list.getItemAtPosition(1), picked.getName() + " " + picked.getCode());

        type(login, R.id.etPsw, "secret");
        click(login, R.id.btnLogin);
        // The right password signs in, stores name and password for the next start, opens the main
        // screen and finishes the sign-in screen.
        assertEquals(text(R.string.dlcg), toast());
        assertEquals("alice", sp.getUserName());
        assertEquals("secret", sp.getPassword());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerGoesOnSignedIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btnRegister);
        // The register screen is opened through startActivity, so AppStart.open takes it from the
        // started-activity queue.
        Activity register = AppStart.open(null);
        assertEquals(RegisterActivity.class, register.getClass());
        // The register screen starts with the same country as the sign-in screen.
        assertEquals(((TextView) login.findViewById(R.id.tv_country)).getText(), ((TextView) register.findViewById(R.id.tv_country)).getText());

        type(register, R.id.etName, "13800000001");
        // Asking for a code stores it in TestCloud for this number; it is read back below after a
        // wrong code has failed.
        click(register, R.id.btnCode);
        assertEquals(text(R.string.core_code_sent), toast());
        type(register, R.id.etPsw, "pass01");
        type(register, R.id.etCode, "x");
        click(register, R.id.btnRegister);
        assertEquals(text(R.string.core_regist_fail) + "(" + GizWifiErrorCode.GIZ_OPENAPI_CODE_INVALID.getResult() + ")", toast());

        type(register, R.id.etCode, TestCloud.smsCode("13800000001"));
        click(register, R.id.btnRegister);
        assertEquals(text(R.string.core_regist_succ), toast());
        // saved for auto sign-in, and on to the main screen
        assertEquals(1, SDKUtils.decideLoginWay(register));
        assertEquals("13800000001", sp.getUserName());
        assertEquals(MainActivity.class, AppStart.open(null).getClass());
    }

    @Test
    public void forgottenPasswordIsReset() throws Exception {
        TestCloud.account("13800000002", "old");
        // The controller is kept so the sign-in screen can be paused and resumed after the reset
        // screen finishes, as returning to it would do.
        ActivityController<LoginActivity> back = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = back.get();
        click(login, R.id.tvForgot);
        Activity forget = AppStart.open(null);
        assertEquals(ForgetPswActivity.class, forget.getClass());

        type(forget, R.id.etName, "13800000002");
        click(forget, R.id.btnCode);
        type(forget, R.id.etCode, "x");
        type(forget, R.id.etPsw, "new");
        click(forget, R.id.btnReset);
        // A wrong code keeps the old password and shows the failure text with its error code.
        assertEquals(text(R.string.change_fail) + "(" + GizWifiErrorCode.GIZ_OPENAPI_CODE_INVALID.getResult() + ")", toast());

        type(forget, R.id.etCode, TestCloud.smsCode("13800000002"));
        click(forget, R.id.btnReset);
        assertEquals(text(R.string.change_success), toast());
        assertTrue(forget.isFinishing());
        // back on the sign-in screen, the new password signs in
        back.pause().resume();
        type(login, R.id.etName, "13800000002");
        type(login, R.id.etPsw, "new");
        click(login, R.id.btnLogin);
        assertEquals(text(R.string.dlcg), toast());
    }
}
