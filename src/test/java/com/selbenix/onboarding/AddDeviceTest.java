/*
 * Drives the add-device flows under Robolectric, starting from MainActivity, whose add button
 * opens DevicePosActivity. The picker helper saves the credentials and a sticky connectivity
 * broadcast before it builds MainActivity. It leaves MainActivity paused so a test can resume it
 * later and see the new device. One test binds a device by QR code: it types text into
 * CaptureActivity's edit box and hands the result back to the picker. The other fakes a connected
 * Wi-Fi network and walks the set-up choice, the Wi-Fi password screen and the smart-link screen.
 */
package com.selbenix.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.TestCloud;
import com.selbenix.AppStart;
import com.selbenix.activity.MainActivity;
import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;

import zxing.activity.CaptureActivity;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    /**
     * Kept as a field because qrCodeBindsTheDevice resumes this same MainActivity after the picker
     * finishes, to look for the bound device in its window.
     */
    private ActivityController<MainActivity> main;

    /** The model picker, opened by the device list's add button of a signed-in user. */
    private DevicePosActivity picker() throws Exception {
        // The account given to TestCloud has the same name and password that are saved in
        // SettingManager next, so the cloud and the stored settings agree when MainActivity is
        // built with NeedLogin set.
        TestCloud.account("tester", "123456");
        Context app = RuntimeEnvironment.getApplication();
        // the system keeps its last connectivity broadcast, as a phone does
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SettingManager sp = new SettingManager(app);
        sp.setUserName("tester");
        sp.setPassword("123456");
        // setup() takes MainActivity through create, start and resume before settling, so the add
        // button is clicked on a resumed screen.
        main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("NeedLogin", true)).setup();
        AppStart.settle();
        main.get().findViewById(R.id.btn_add).performClick();
        main.pause();
        // The result of AppStart.open(null) is cast, so the test fails with ClassCastException if
        // the add button opened anything other than DevicePosActivity.
        return (DevicePosActivity) AppStart.open(null);
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly. A view is checked
     * before its children, and children are checked in index order; null comes back when nothing
     * matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void scan(DevicePosActivity pos, String text) {
        pos.findViewById(R.id.iv_qrcode).performClick();
        // getNextStartedActivityForResult takes the next recorded start, so each call of scan
        // needs exactly one new start from the QR icon.
        Intent scan = shadowOf(pos).getNextStartedActivityForResult().intent;
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        ((EditText) camera.findViewById(android.R.id.edit)).setText(text);
        camera.findViewById(android.R.id.button1).performClick();
        // The result is delivered with the same intent that was started, so Robolectric can match
        // it to the pending request of pos, as onActivityResult would.
        shadowOf(pos).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        AppStart.settle();
    }

    @Test
    public void qrCodeBindsTheDevice() throws Exception {
        DevicePosActivity pos = picker();
        // Text that is not a device code leaves the picker open with the code_error toast, so the
        // second scan runs on the same activity.
        scan(pos, "hello");
        assertEquals(pos.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());

        // After a valid code the picker must toast bind_success and finish; only then is
        // MainActivity resumed to show the list.
        scan(pos, TestCloud.qr("K5"));
        assertEquals(pos.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        assertTrue(pos.isFinishing());
        main.resume();
        AppStart.settle();
        // The gathered text of the whole decor view is searched, so K5 may appear in any view of
        // the resumed main screen.
        assertTrue(AppStart.texts(main.get().getWindow().getDecorView(), new StringBuilder()).toString().contains("K5"));
    }

    @Test
    public void wifiSetUp() throws Exception {
        // Network state is faked before picker() builds any activity, so screens that read
        // connectivity and the SSID see a connected Wi-Fi named home with an empty scan list.
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("home");
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(wifi);
        shadowOf(wm).setScanResults(new ArrayList<ScanResult>());
        DevicePosActivity pos = picker();

        // W21 goes through the set-up choice, which hands its position on
        ((View) withText(pos.getWindow().getDecorView(), "W21").getParent()).performClick();
        Activity choose = AppStart.open(null);
        assertEquals(ConfigChooseActivity.class, choose.getClass());
        choose.findViewById(R.id.btn_airlink).performClick();
        Activity wifiPwd = AppStart.open(null);
        assertEquals(WifiPwdActivity.class, wifiPwd.getClass());
        // The test expects the W21 row to carry position 27; the extra defaults to -1 when
        // missing, so a lost extra fails here.
        assertEquals(27, wifiPwd.getIntent().getIntExtra("position", -1));
        // The SSID set on the shadow WifiManager must appear in tvSsid; contains allows any text
        // around it.
        assertTrue(((TextView) wifiPwd.findViewById(R.id.tvSsid)).getText().toString().contains("home"));

        ((EditText) wifiPwd.findViewById(R.id.etInputPsw)).setText("wifi-pass");
        wifiPwd.findViewById(R.id.btnNext).performClick();
        Activity smartLink = AppStart.open(null);
        assertEquals(SmartLinkActivity.class, smartLink.getClass());
        // frames come only as the clock moves, so the endless ring animation cannot run the clock on
        ShadowChoreographer.setPaused(true);
        ((CheckBox) smartLink.findViewById(R.id.cb_config)).setChecked(true);
        // Checking cb_config and then settling lets the smart-link screen end with a
        // config_success toast and finish.
        AppStart.settle();
        assertEquals(smartLink.getString(R.string.config_success), ShadowToast.getTextOfLatestToast());
        assertTrue(smartLink.isFinishing());
        // getWifiPwd is keyed by SSID, so the password typed on WifiPwdActivity is read back under
        // home.
        assertEquals("wifi-pass", new SettingManager(app).getWifiPwd("home"));
    }
}
