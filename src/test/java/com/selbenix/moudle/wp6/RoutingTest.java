package com.selbenix.moudle.wp6;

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
import com.selbenix.moudle.n9.activity.MainControlActivity_n9;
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
		Map<String, Class<?>> screens = new HashMap<String, Class<?>>();
		screens.put("WP6", DeviceControlActivity_WP6.class);
		screens.put("WP7", DeviceControlActivity_WP6.class);
		screens.put("N9", MainControlActivity_n9.class);
		screens.put("GD13", DeviceControlActivity_GD13.class);
		screens.put("GD16", DeviceControlActivity_GD16.class);
		for (String product : screens.keySet()) {
			TestCloud.boundDevice(product);
		}
		SettingManager sp = new SettingManager(RuntimeEnvironment.getApplication());
		sp.setUserName("tester");
		sp.setPassword("123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("NeedLogin", true)).setup().get();
		AppStart.settle();

		ListView lv = (ListView) main.findViewById(R.id.lv_device);
		shadowOf(lv).populateItems();
		assertEquals(screens.size(), lv.getCount());
		for (int row = 0; row < lv.getCount(); row++) {
			GizWifiDevice device = (GizWifiDevice) lv.getItemAtPosition(row);
			lv.performItemClick(lv.getChildAt(row), row, row);
			AppStart.settle();
			Intent open = shadowOf(main).getNextStartedActivity();
			assertEquals(screens.get(device.getProductName()).getName(), open.getComponent().getClassName());
			assertEquals(device, open.getParcelableExtra("GizWifiDevice"));
		}
	}
}
