/*
 * Drives the W20 main screen and the k5 and n9 screens it reuses for the relay, timers, alarm
 * numbers and push settings. W20 writes its arm state to Status rather than Arm_Disarm, and counts
 * an arming delay down on screen.
 */
package com.selbenix.moudle.w20;

import static com.selbenix.moudle.w17.Screens.hex;
import static com.selbenix.moudle.w17.Screens.pick;
import static com.selbenix.moudle.w17.Screens.tap;
import static com.selbenix.moudle.w17.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.TestCloud;
import com.selbenix.moudle.k5.device.AlarmNumActivity;
import com.selbenix.moudle.k5.device.PushSetActivity;
import com.selbenix.moudle.k5.device.RelayActivity;
import com.selbenix.moudle.k5.device.TimingSwitchActivity;
import com.selbenix.moudle.n9.activity.TimingBCFActivity;
import com.selbenix.moudle.w17.Screens;
import com.selbenix.moudle.w20.device.MainControlActivity_W20;
import com.selbenix.w183.R;
import com.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainControlW20Test {
	private final GizWifiDevice device = TestCloud.boundDevice("W20");

	private MainControlActivity_W20 open() {
		return Screens.open(MainControlActivity_W20.class, "GizWifiDevice", device);
	}

	@Test
	public void armAndStayWarnOfAnOpenZoneAndAreSentAnyway() {
		// An open zone reported before the screen opens makes arming ask for confirmation.
		TestCloud.report(device, "OpenZone", 3);
		MainControlActivity_W20 main = open();

		tap(main, R.id.rb_arm);
		// Status is already 0 while the warning shows, so the command goes out before the dialog
		// is answered.
		assertEquals(0, TestCloud.point(device, "Status"));
		// The message names the open zone, 3.
		assertEquals(main.getString(R.string.zone_force_arm, 3), shadowOf(Screens.dialog()).getMessage().toString());
		Screens.ok();
		tap(main, R.id.rb_disarm);
		assertEquals(1, TestCloud.point(device, "Status"));
		tap(main, R.id.rb_stay);
		assertEquals(2, TestCloud.point(device, "Status"));

		TestCloud.report(device, "Status", 1);
		assertTrue(((RadioButton) main.findViewById(R.id.rb_disarm)).isChecked());
	}

	@Test
	public void delaysAndAlarmTimeAreWrittenAndTheArmingDelayCountsDown() {
		MainControlActivity_W20 main = open();
		tap(main, R.id.ll_delay);
		pick(200);
		// Row 200 writes a single byte, 0xC8 = 200.
		assertEquals("C8", hex(TestCloud.point(device, "ArmDelay")));
		assertEquals("200s", text(main, R.id.tv_delay));
		tap(main, R.id.ll_delayAlarm);
		pick(45);
		assertEquals("2D", hex(TestCloud.point(device, "AlarmDelay")));
		tap(main, R.id.ll_alarmTime);
		pick(20);
		assertEquals("20m", text(main, R.id.tv_alarmTime));

		// A report of 5 seconds left shows the countdown line.
		TestCloud.report(device, "ArmDelaying", new byte[] { 5 });
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_status_delay).getVisibility());
		assertEquals(main.getString(R.string.will_arm, 5), text(main, R.id.tv_status_delay));
		// Moving the main looper's clock on by two seconds leaves 3, so the text drops by one each
		// second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(main.getString(R.string.will_arm, 3), text(main, R.id.tv_status_delay));
	}

	@Test
	public void alarmNumbersOfferTheRfidOption() {
		AlarmNumActivity nums = Screens.tapOpen(open(), R.id.ll_alarmNum, AlarmNumActivity.class);
		tap(nums, R.id.rl_no1);
		// Picks row 2 of the option dialog for the slot before the number is typed.
		Screens.dialog().getListView().performItemClick(null, 2, 2);
		Screens.type("123");
		// This uses the same 18-byte layout as W19: length 03, digits 1 2 3, padding, then 04 for
		// the RFID option.
		assertEquals("03123" + "00000000000000000000000000000" + "04", hex(TestCloud.point(device, "AlarmNum1")));
		assertEquals(nums.getString(R.string.alarmnum_rfid), text(nums, R.id.tv_opt1));
	}

	@Test
	public void relayTimersAndPushSettingsServeTheW20() {
		// The switch timer bytes 21 45 read as the digits of 21:45, while the arm timer's minute
		// byte 0x1E is binary 30. Only the shown time is checked.
		TestCloud.report(device, "AutoSwitch1", ByteUtils.HexString2Bytes("21458303"));
		TestCloud.report(device, "AutoArm2", ByteUtils.HexString2Bytes("881E7F"));
		MainControlActivity_W20 main = open();
		RelayActivity relay = Screens.tapOpen(main, R.id.ll_outlet, RelayActivity.class);
		tap(relay, R.id.tb_relay);
		assertEquals(true, TestCloud.point(device, "Relay"));

		assertEquals("21:45", row(Screens.tapOpen(main, R.id.ll_autoSwitch, TimingSwitchActivity.class), R.id.lv_list));
		assertEquals("08:30", row(Screens.tapOpen(main, R.id.ll_autoArm, TimingBCFActivity.class), R.id.lv_list));

		PushSetActivity push = Screens.tapOpen(main, R.id.ll_ringTime, PushSetActivity.class);
		ListView lv = (ListView) push.findViewById(R.id.lv_push);
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.tb_push).performClick();
		Screens.idle();
		// Toggling item 1 clears bit 0x02 of the first byte, giving FD FF.
		assertEquals("FDFF", hex(TestCloud.point(device, "PushSwitch")));
	}

	/** The time of the first timer a timer list shows. */
	private static String row(Activity list, int listId) {
		// Builds row 0 from the adapter with no recycled view and reads its time label.
		ListView lv = (ListView) list.findViewById(listId);
		return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_time)).getText().toString();
	}
}
