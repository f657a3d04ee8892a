/*
 * Robolectric tests of the device list on the main screen: opening a bound device, adding,
 * unbinding by long press, binding a device found after Wi-Fi set-up, and the toast for a product
 * with no screen. Each test signs tester in from stored settings, taps list rows through the
 * adapter and settles the looper, then reads the shown texts and toasts. ROUTES is a static map on
 * DeviceListFragment_final, so every test that changes it puts the old entry back in a finally
 * block to keep other tests unaffected.
 */
package com.selbenix.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.TestCloud;
import com.selbenix.AppStart;
import com.selbenix.activity.MainActivity;
import com.selbenix.onboarding.DevicePosActivity;
import com.selbenix.sdk.CmdCenter;
import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /** The main screen of "tester", signed in again from the stored account, with its devices listed. */
    static MainActivity signedIn() {
        // The stored name and password together with the NeedLogin extra are what the main screen
        // signs in with, as on a launch with a saved account.
        SettingManager sp = new SettingManager(RuntimeEnvironment.getApplication());
        sp.setUserName("tester");
        sp.setPassword("123456");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("NeedLogin", true)).setup().get();
        AppStart.settle();
        return main;
    }

    static String shown(Activity a) {
        return AppStart.texts(a.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    /**
     * Robolectric does not lay out list rows by itself; populateItems creates them so getChildAt
     * returns real row views.
     */
    private static ListView list(MainActivity main) {
        ListView lv = main.findViewById(R.id.lv_device);
        shadowOf(lv).populateItems();
        return lv;
    }

    private static void tap(MainActivity main, int row) {
        ListView lv = list(main);
        // The row index is passed as both position and id.
        lv.performItemClick(lv.getChildAt(row), row, row);
        AppStart.settle();
    }

    @Test
    public void listOpensUnbindsAndAdds() throws Exception {
        GizWifiDevice w1 = TestCloud.boundDevice("W1");
        // Unsubscribed here, so the tap below has to subscribe it before the device can be
        // controlled.
        w1.setSubscribe(false);
        MainActivity main = signedIn();
        assertTrue(shown(main).contains("W1"));
        assertTrue(shown(main).contains(main.getString(R.string.device_online)));

        // a tap subscribes the device and opens its product's screen with the device
        Class<?> route = DeviceListFragment_final.ROUTES.put("W1", Activity.class);
        try {
            tap(main, 0);
            Intent open = shadowOf(main).getNextStartedActivity();
            assertEquals(Activity.class.getName(), open.getComponent().getClassName());
            // The same device object, not a copy, travels in the intent.
            assertSame(w1, open.getParcelableExtra("GizWifiDevice"));
            assertTrue(main.isDeviceCanBeControlled(w1));
        } finally {
            // Removes the entry when there was none before, so no route leaks into other tests.
            if (route == null) {
                DeviceListFragment_final.ROUTES.remove("W1");
            } else {
                DeviceListFragment_final.ROUTES.put("W1", route);
            }
        }

        // the add button opens the set-up screens
        main.findViewById(R.id.btn_add).performClick();
        assertEquals(DevicePosActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a long press asks, then unbinds
        ListView lv = list(main);
        // Calls the long-click listener directly, then confirms the dialog's positive button.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertEquals(main.getString(R.string.delsuccess), ShadowToast.getTextOfLatestToast());
        // After the unbind the device is no longer bound and its row is gone from the list.
        assertFalse(w1.isBind());
        assertFalse(shown(main).contains("W1"));
    }

    @Test
    public void deviceSetUpByWifiIsBoundOnTap() {
        // tester has an account but no bound device, so the list starts empty.
        TestCloud.account("tester", "123456");
        MainActivity main = signedIn();
        // Wi-Fi set-up with an SSID and password; after a refresh the found device is listed with
        // the unbound label.
        CmdCenter.getInstance(main).cSetAirLink("home", "wifi-pass");
        AppStart.settle();
        main.findViewById(R.id.btn_refresh).performClick();
        AppStart.settle();
        assertTrue(shown(main).contains(main.getString(R.string.core_device_unbound)));

        // The row's item is the device itself, checked after the tap for binding and control.
        GizWifiDevice found = (GizWifiDevice) list(main).getItemAtPosition(0);
        // Tapping an unbound row binds it; after that it can be controlled and loses the unbound
        // label.
        tap(main, 0);
        assertTrue(found.isBind());
        assertTrue(main.isDeviceCanBeControlled(found));
        assertFalse(shown(main).contains(main.getString(R.string.core_device_unbound)));
    }

    /** The table gives each product its entry screen; a product with none gets a toast. */
    @Test
    public void productWithoutScreenGetsAToast() {
        GizWifiDevice w1 = TestCloud.boundDevice("W1");
        MainActivity main = signedIn();
        // remove returns the old route for the finally block; with no entry, entryOf gives null.
        Class<?> route = DeviceListFragment_final.ROUTES.remove("W1");
        try {
            assertEquals(null, DeviceListFragment_final.entryOf("W1"));
            tap(main, 0);
            // The toast names the product that has no screen.
            assertEquals(main.getString(R.string.core_no_device_screen, "W1"), ShadowToast.getTextOfLatestToast());
        } finally {
            // Only a route that existed before is put back.
            if (route != null) {
                DeviceListFragment_final.ROUTES.put("W1", route);
            }
        }
    }
}
