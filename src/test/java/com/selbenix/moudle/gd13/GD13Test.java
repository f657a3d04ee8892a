package com.selbenix.moudle.gd13;

import static com.gizwits.gizwifisdk.api.TestCloud.boundDevice;
import static com.gizwits.gizwifisdk.api.TestCloud.point;
import static com.gizwits.gizwifisdk.api.TestCloud.report;
import static com.selbenix.moudle.wp6.Screens.click;
import static com.selbenix.moudle.wp6.Screens.idle;
import static com.selbenix.moudle.wp6.Screens.next;
import static com.selbenix.moudle.wp6.Screens.start;
import static com.selbenix.moudle.wp6.Screens.text;
import static com.selbenix.moudle.wp6.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13;
import com.selbenix.moudle.gd13.activity.DeviceInfoActivity;
import com.selbenix.w183.R;
import com.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GD13Test {

	private GizWifiDevice device;

	private Activity main() {
		device = boundDevice("GD13");
		return start(DeviceControlActivity_GD13.class, "GizWifiDevice", device).get();
	}

	@Test
	public void gaugeRingsOverThresholdRelayAndTest() {
		Activity main = main();
		assertEquals(View.GONE, main.findViewById(R.id.rl_ring).getVisibility());
		report(device, "GasDensity", 2500);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_ring).getVisibility());

		click(main, R.id.cb_switch);
		assertEquals(true, point(device, "Relay"));
		assertTrue(((CheckBox) main.findViewById(R.id.cb_switch)).isChecked());
		report(device, "Relay", false);
		assertEquals(false, ((CheckBox) main.findViewById(R.id.cb_switch)).isChecked());

		click(main, R.id.ib_test);
		assertEquals(true, point(device, "Test"));
	}

	@Test
	public void infoThresholdPasswordAndName() {
		Activity main = main();
		click(main, R.id.tv_bianji);
		Activity info = next(main, DeviceInfoActivity.class).get();
		assertEquals("V1.2", text(info, R.id.tv_version));
		assertEquals("2000", text(info, R.id.btn_max));

		click(info, R.id.btn_plus);
		assertEquals(2001, point(device, "Threhold"));
		SeekBar seekBar = (SeekBar) info.findViewById(R.id.seekBar);
		seekBar.setProgress(500);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		idle();
		assertEquals(1500, point(device, "Threhold"));
		click(info, R.id.btn_max);
		type("3000");
		assertEquals("3000", text(info, R.id.btn_max));

		click(info, R.id.rl_pwd);
		type("654321");
		assertArrayEquals(ByteUtils.HexString2Bytes("654321"), (byte[]) point(device, "Password"));
		click(info, R.id.rl_deviceName);
		type("Kitchen");
		assertEquals("Kitchen", text(info, R.id.tv_deviceName));
	}
}
