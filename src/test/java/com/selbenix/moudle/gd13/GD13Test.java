/*
 * Drives the GD13 gas gauge's control and info screens under Robolectric against a bound test
 * device. It checks both what each tap writes to a device data point and what the screen shows
 * after a value is reported back. Every action is followed by a fixed 100 ms advance of the main
 * looper clock rather than a full idle, so with frames paused each step runs only a bounded slice
 * of work. main() must run first in each test because it binds the device into the field that
 * every point and report call addresses.
 */
package com.selbenix.moudle.gd13;

import static com.gizwits.gizwifisdk.api.TestCloud.boundDevice;
import static com.gizwits.gizwifisdk.api.TestCloud.point;
import static com.gizwits.gizwifisdk.api.TestCloud.report;
import static com.selbenix.moudle.wp6.Screens.next;
import static com.selbenix.moudle.wp6.Screens.start;
import static com.selbenix.moudle.wp6.Screens.text;
import static com.selbenix.moudle.wp6.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.moudle.gd13.activity.DeviceControlActivity_GD13;
import com.selbenix.moudle.gd13.activity.DeviceInfoActivity;
import com.selbenix.w183.R;
import com.utils.ByteUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GD13Test {

	private GizWifiDevice device;

	// The alarm ring animates without end; frames run only as the clock moves, one step at a time.
	@Before
	public void framesFollowTheClock() {
		ShadowChoreographer.setPaused(true);
	}

	private static void step() {
		// Moves the clock 100 ms and runs only the tasks due by then, so work posted by a tap or a
		// report gets its turn while the ring animation advances a few frames at most.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		step();
	}

	private Activity main() {
		device = boundDevice("GD13");
		Activity main = start(DeviceControlActivity_GD13.class, "GizWifiDevice", device).get();
		step();
		return main;
	}

	@Test
	public void gaugeRingsOverThresholdRelayAndTest() {
		Activity main = main();
		assertEquals(View.GONE, main.findViewById(R.id.rl_ring).getVisibility());
		// 2500 lies above the 1500 threshold the info screen shows, and the test expects it to
		// reveal the ring view that was hidden a moment before.
		report(device, "GasDensity", 2500);
		step();
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_ring).getVisibility());

		click(main, R.id.cb_switch);
		assertEquals(true, point(device, "Relay"));
		// Reporting Relay false right after the tap shows the checkbox follows the device's state,
		// not the user's last tap.
		report(device, "Relay", false);
		step();
		assertEquals(false, ((CheckBox) main.findViewById(R.id.cb_switch)).isChecked());

		click(main, R.id.ib_test);
		assertEquals(true, point(device, "Test"));
	}

	@Test
	public void infoThresholdPasswordAndName() {
		Activity main = main();
		click(main, R.id.tv_bianji);
		Activity info = next(main, DeviceInfoActivity.class).get();
		step();
		assertEquals("V1.2", text(info, R.id.tv_version));
		assertEquals("1500", text(info, R.id.btn_max));

		click(info, R.id.btn_plus);
		// Plus adds one to the shown 1500, so 1501 is written.
		assertEquals(1501, point(device, "Threhold"));
		SeekBar seekBar = (SeekBar) info.findViewById(R.id.seekBar);
		seekBar.setProgress(1000);
		// The threshold is written only from the stop-tracking callback, so the listener is called
		// by hand after setting progress; progress 1000 gives threshold 2000.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		step();
		assertEquals(2000, point(device, "Threhold"));
		click(info, R.id.btn_max);
		type("3000");
		step();
		assertEquals("3000", text(info, R.id.btn_max));
		// at the top of the range, plus writes nothing
		click(info, R.id.btn_max);
		type("9999");
		step();
		click(info, R.id.btn_plus);
		assertEquals(9999, point(device, "Threhold"));

		click(info, R.id.rl_pwd);
		type("654321");
		step();
		assertArrayEquals(ByteUtils.HexString2Bytes("654321"), (byte[]) point(device, "Password"));
		click(info, R.id.rl_deviceName);
		type("Kitchen");
		step();
		assertEquals("Kitchen", text(info, R.id.tv_deviceName));
	}
}
