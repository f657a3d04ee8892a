/*
 * Exercises the GD16 detector's control and info screens against a bound test device. It checks
 * the switch writes, the icons swapped with each switch state, and the info screen's threshold,
 * alarm link, push bits, password and name. Unlike the GD13 tests, it waits with the shared
 * helpers' plain idle, and each dialog it answers is taken as the most recent one shown, so it
 * must be handled right after the click that opens it.
 */
package com.selbenix.moudle.gd16;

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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.moudle.gd16.activity.DeviceControlActivity_GD16;
import com.selbenix.moudle.gd16.activity.DeviceInfoActivity;
import com.selbenix.w183.R;
import com.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GD16Test {

	private GizWifiDevice device;

	private Activity main() {
		device = boundDevice("GD16");
		return start(DeviceControlActivity_GD16.class, "GizWifiDevice", device).get();
	}

	private static int background(Activity a, int id) {
		// Returns the drawable resource the view's background was created from, so on and off
		// icons are compared by id.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void valveFanAndTest() {
		Activity main = main();
		assertEquals(R.drawable.icon_socket_off, background(main, R.id.cb_valve));
		click(main, R.id.cb_valve);
		assertEquals(true, point(device, "ValveSwitch"));
		assertEquals(R.drawable.icon_socket_on, background(main, R.id.cb_valve));
		click(main, R.id.cb_fan);
		assertEquals(true, point(device, "FanSwitch"));
		click(main, R.id.ib_test);
		assertEquals(true, point(device, "Test"));
	}

	@Test
	public void infoThresholdLinkPushPasswordAndName() {
		Activity main = main();
		click(main, R.id.tv_bianji);
		Activity info = next(main, DeviceInfoActivity.class).get();
		assertEquals("10%", text(info, R.id.btn_max));
		click(info, R.id.btn_plus);
		// Plus adds one to the shown 10%, writing 11, and the label follows as 11%.
		assertEquals(11, point(device, "Threshold"));
		assertEquals("11%", text(info, R.id.btn_max));

		click(info, R.id.rl_link);
		AlertDialog link = (AlertDialog) ShadowDialog.getLatestDialog();
		// Picking row 0 and confirming writes the single byte 01 and labels the link as the valve.
		link.getListView().performItemClick(null, 0, 0);
		link.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertArrayEquals(ByteUtils.HexString2Bytes("01"), (byte[]) point(device, "AlarmLink"));
		assertEquals(info.getString(R.string.alarm_link_valve), text(info, R.id.tv_link));

		click(info, R.id.tb_push_alarm);
		// The alarm toggle clears the lowest of the sixteen bits, giving FFFE; toggling again
		// after the short report sets it back to FFFF, which shows the screen kept its own value.
		assertArrayEquals(ByteUtils.HexString2Bytes("FFFE"), (byte[]) point(device, "PushSwitch"));
		// a one-byte report leaves the screen's sixteen bits as they were
		report(device, "PushSwitch", ByteUtils.HexString2Bytes("00"));
		click(info, R.id.tb_push_alarm);
		assertArrayEquals(ByteUtils.HexString2Bytes("FFFF"), (byte[]) point(device, "PushSwitch"));

		click(info, R.id.rl_pwd);
		type("4321");
		// The digits are written as hex bytes, so 4321 becomes 43 21.
		assertArrayEquals(ByteUtils.HexString2Bytes("4321"), (byte[]) point(device, "Password"));
		click(info, R.id.rl_deviceName);
		type("Garage");
		assertEquals("Garage", text(info, R.id.tv_deviceName));
	}
}
