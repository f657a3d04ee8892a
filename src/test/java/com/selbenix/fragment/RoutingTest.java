/*
 * Checks that tapping each row of the device list starts the control screen that matches the
 * device's product name and hands that device over. One bound device is registered for each
 * product in the map, and MainActivity is started already signed in. Each row is then clicked in
 * turn, and the intent it starts is compared with the map entry.
 */
package com.selbenix.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.TestCloud;
import com.selbenix.AppStart;
import com.selbenix.activity.MainActivity;
import com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13;
import com.selbenix.moudle.gd16.activity.DeviceControlActivity_GD16;
import com.selbenix.moudle.k5.device.MainControlActivity_K5;
import com.selbenix.moudle.k7.activity.MainControlActivity_K7;
import com.selbenix.moudle.n9.activity.MainControlActivity_n9;
import com.selbenix.moudle.s72.ListDelayActivity;
import com.selbenix.moudle.w1.activity.control.MainControlActivity_W1;
import com.selbenix.moudle.w17.activity.MainControlActivity_W17;
import com.selbenix.moudle.w19.MainControlActivity_W19;
import com.selbenix.moudle.w20.device.MainControlActivity_W20;
import com.selbenix.moudle.w21.MainControlActivity_W21;
import com.selbenix.moudle.wcd18.DeviceControlActivity_CD18;
import com.selbenix.moudle.wm522.activity.MainControlActivity_wm522;
import com.selbenix.moudle.wm7.activity.MainControlActivity_wm7;
import com.selbenix.moudle.wp6.activity.device.DeviceControlActivity_WP6;
import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

	@Test
	public void deviceListOpensEachProductsScreenWithTheDevice() {
		// Maps product name to expected screen, and some products share a screen: W17 and W182
		// both open MainControlActivity_W17, and WP6 and WP7 both open DeviceControlActivity_WP6.
		// The keys are unique, so the eighteen products must give eighteen rows.
		Map<String, Class<?>> screens = new HashMap<String, Class<?>>();
		screens.put("W1", MainControlActivity_W1.class);
		screens.put("W10", com.selbenix.moudle.w1.activity.device.MainActivity.class);
		screens.put("S72", ListDelayActivity.class);
		screens.put("K5", MainControlActivity_K5.class);
		screens.put("K7", MainControlActivity_K7.class);
		screens.put("W19", MainControlActivity_W19.class);
		screens.put("W17", MainControlActivity_W17.class);
		screens.put("W182", MainControlActivity_W17.class);
		screens.put("W20", MainControlActivity_W20.class);
		screens.put("W21", MainControlActivity_W21.class);
		screens.put("WCD18", DeviceControlActivity_CD18.class);
		screens.put("WP6", DeviceControlActivity_WP6.class);
		screens.put("WP7", DeviceControlActivity_WP6.class);
		screens.put("N9", MainControlActivity_n9.class);
		screens.put("GD13", DeviceControlActivity_GD13.class);
		screens.put("GD16", DeviceControlActivity_GD16.class);
		screens.put("WM522", MainControlActivity_wm522.class);
		screens.put("WM7", MainControlActivity_wm7.class);
		// The HashMap's iteration order does not matter, because each row is later looked up by
		// its own product name.
		for (String product : screens.keySet()) {
			TestCloud.boundDevice(product);
		}
		SettingManager sp = new SettingManager(RuntimeEnvironment.getApplication());
		sp.setUserName("tester");
		sp.setPassword("123456");
		// NeedLogin together with the stored user name and password lets MainActivity sign in and
		// load the bound devices; settle lets that finish before the list is read.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("NeedLogin", true)).setup().get();
		AppStart.settle();

		ListView lv = (ListView) main.findViewById(R.id.lv_device);
		// Makes the ListView create its row views, so getChildAt below returns a view to click.
		shadowOf(lv).populateItems();
		assertEquals(screens.size(), lv.getCount());
		for (int row = 0; row < lv.getCount(); row++) {
			GizWifiDevice device = (GizWifiDevice) lv.getItemAtPosition(row);
			// The row position serves as both the position and the id of the click.
			lv.performItemClick(lv.getChildAt(row), row, row);
			AppStart.settle();
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// intent its own click started.
			Intent open = shadowOf(main).getNextStartedActivity();
			assertEquals(screens.get(device.getProductName()).getName(), open.getComponent().getClassName());
			// The started screen must carry, under the extra "GizWifiDevice", a device equal to
			// the one in the clicked row.
			assertEquals(device, open.getParcelableExtra("GizWifiDevice"));
		}
	}
}
