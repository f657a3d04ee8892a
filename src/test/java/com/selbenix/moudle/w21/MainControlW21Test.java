/*
 * Robolectric test that opens the W21 control screen for a bound W21 device and checks two things:
 * the header image comes from icon_w21, and tapping rb_stay writes 2 to the device's Status point.
 */
package com.selbenix.moudle.w21;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.TestCloud;
import com.selbenix.moudle.w17.Screens;
import com.selbenix.w183.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainControlW21Test {

	@Test
	public void w21IsTheW20PanelWithItsOwnIcon() {
		GizWifiDevice device = TestCloud.boundDevice("W21");
		MainControlActivity_W21 main = Screens.open(MainControlActivity_W21.class, "GizWifiDevice", device);
		ImageView icon = (ImageView) main.findViewById(R.id.device_info_iv_bcf);
		// getCreatedFromResId gives the drawable resource the ImageView was loaded from, so the
		// check names the icon resource rather than comparing bitmaps.
		assertEquals(R.drawable.icon_w21, shadowOf(icon.getDrawable()).getCreatedFromResId());
		Screens.tap(main, R.id.rb_stay);
		assertEquals(2, TestCloud.point(device, "Status"));
	}
}
