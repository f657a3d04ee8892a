package com.selbenix.moudle.w17;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.TestCloud;
import com.selbenix.AppStart;
import com.selbenix.activity.MainActivity;
import com.selbenix.moudle.w17.activity.MainControlActivity_W17;
import com.selbenix.moudle.w20.device.MainControlActivity_W20;
import com.selbenix.moudle.w21.MainControlActivity_W21;
import com.selbenix.moudle.wcd18.DeviceControlActivity_CD18;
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
	public void deviceListOpensEachProductsPanelWithTheDevice() {
		Map<String, Class<?>> panels = new HashMap<String, Class<?>>();
		panels.put("W17", MainControlActivity_W17.class);
		panels.put("W182", MainControlActivity_W17.class);
		panels.put("W20", MainControlActivity_W20.class);
		panels.put("W21", MainControlActivity_W21.class);
		panels.put("WCD18", DeviceControlActivity_CD18.class);
		for (String product : panels.keySet()) {
			TestCloud.boundDevice(product);
		}
		SettingManager sp = new SettingManager(RuntimeEnvironment.getApplication());
		sp.setUserName("tester");
		sp.setPassword("123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("NeedLogin", true)).setup().get();
		AppStart.settle();

		ListView lv = (ListView) main.findViewById(R.id.lv_device);
		shadowOf(lv).populateItems();
		assertEquals(5, lv.getCount());
		for (int row = 0; row < lv.getCount(); row++) {
			GizWifiDevice device = (GizWifiDevice) lv.getItemAtPosition(row);
			lv.performItemClick(lv.getChildAt(row), row, row);
			AppStart.settle();
			Intent open = shadowOf(main).getNextStartedActivity();
			assertEquals(panels.get(device.getProductName()).getName(), open.getComponent().getClassName());
			assertEquals(device, open.getParcelableExtra("GizWifiDevice"));
		}
	}
}
