/*
 * Drives the W17 main control screen and two of its sub-screens. It checks the data points each
 * tap writes through TestCloud and the views each TestCloud.report changes. open() starts the
 * screen with the device under the "GizWifiDevice" extra.
 */
package com.selbenix.moudle.w17;

import static com.selbenix.moudle.w17.Screens.hex;
import static com.selbenix.moudle.w17.Screens.pick;
import static com.selbenix.moudle.w17.Screens.tap;
import static com.selbenix.moudle.w17.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RadioButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.TestCloud;
import com.selbenix.moudle.k5.device.PushSetActivity;
import com.selbenix.moudle.w17.activity.MainControlActivity_W17;
import com.selbenix.moudle.w17.activity.ZoneDelayActivity;
import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;
import com.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainControlW17Test {
	private final GizWifiDevice device = TestCloud.boundDevice("W17");

	private MainControlActivity_W17 open() {
		return Screens.open(MainControlActivity_W17.class, "GizWifiDevice", device);
	}

	@Test
	public void armDisarmAndStaySendTheNicknameAndFollowTheDevice() {
		// The nickname is stored before the screen opens, because the stay command also sends it
		// as APPPetName bytes.
		new SettingManager(RuntimeEnvironment.getApplication()).setUserNickName("Ann");
		MainControlActivity_W17 main = open();

		tap(main, R.id.rb_stay);
		// Mode values are arm 0, disarm 1 and stay 2.
		assertEquals(2, TestCloud.point(device, "Arm_Disarm"));
		assertArrayEquals("Ann".getBytes(), (byte[]) TestCloud.point(device, "APPPetName"));
		tap(main, R.id.rb_disarm);
		assertEquals(1, TestCloud.point(device, "Arm_Disarm"));
		tap(main, R.id.rb_arm);
		assertEquals(0, TestCloud.point(device, "Arm_Disarm"));

		TestCloud.report(device, "Arm_Disarm", 2);
		// A report of 2 checks the stay button without a tap.
		assertTrue(((RadioButton) main.findViewById(R.id.rb_stay)).isChecked());
	}

	@Test
	public void delaysAndAlarmTimeAreWrittenAsOneByteAndShownWithTheBattery() {
		MainControlActivity_W17 main = open();
		assertEquals("100%", text(main, R.id.tv_power));

		tap(main, R.id.ll_delay);
		// The picker row equals the seconds here, so row 30 writes the single byte 0x1E and shows
		// "30s".
		pick(30);
		assertEquals("1E", hex(TestCloud.point(device, "DelayArm")));
		assertEquals("30s", text(main, R.id.tv_delay));
		tap(main, R.id.ll_delayAlarm);
		pick(15);
		assertEquals("0F", hex(TestCloud.point(device, "DelayAlarm")));
		assertEquals("15s", text(main, R.id.tv_delayAlarm));
		tap(main, R.id.ll_alarmTime);
		pick(5);
		assertEquals("05", hex(TestCloud.point(device, "AlarmTime")));
		assertEquals("5m", text(main, R.id.tv_alarmTime));

		// Battery byte 0x80 replaces the percentage with the USB charging text.
		TestCloud.report(device, "Battery", new byte[] { (byte) 0x80 });
		assertEquals(main.getString(R.string.usb_charge), text(main, R.id.tv_power));
	}

	@Test
	public void pushSettingsSwitchEachPushKind() {
		PushSetActivity push = Screens.tapOpen(open(), R.id.ll_ringTime, PushSetActivity.class);
		ListView lv = (ListView) push.findViewById(R.id.lv_push);
		// The row view is built straight from the adapter with no recycled view, and its toggle is
		// clicked.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tb_push).performClick();
		Screens.idle();
		// Toggling item 0 clears the lowest bit of the first byte, giving FE FF. In the W20 test,
		// item 1 gives FD FF.
		assertEquals("FEFF", hex(TestCloud.point(device, "PushSwitch")));
	}

	@Test
	public void zoneDelayIsSwitchedPerZone() {
		ZoneDelayActivity delay = Screens.tapOpen(open(), R.id.ll_autoSwitch, ZoneDelayActivity.class);
		Screens.tapRow(delay, R.id.lv_list, 0);
		// Rows form a 13-byte mask, top bit first. Row 0 is 0x80 in byte 0, and row 98 is bit 0x20
		// in byte 12, since 98 = 12 × 8 + 2.
		Screens.tapRow(delay, R.id.lv_list, 98);
		assertEquals("80000000000000000000000020", hex(TestCloud.point(device, "ZoneDelay")));

		TestCloud.report(device, "ZoneDelay", ByteUtils.HexString2Bytes("40000000000000000000000000"));
		ListView lv = (ListView) delay.findViewById(R.id.lv_list);
		// The report replaces the mask: 0x40 leaves only row 1 checked.
		assertTrue(lv.isItemChecked(1));
		assertEquals(1, lv.getCheckedItemCount());
	}
}
