/*
 * Walks the K5 alarm panel app screen by screen through the k5 Screens helpers, which idle the
 * main looper after each action. It checks the values and byte arrays written to the bound
 * device's data points, and what each screen shows once a report comes back. Each test begins with
 * main(), which binds a fresh K5 device and starts the main control screen. Sub-screens are
 * reached by clicking an entry and then running the activity it started with next(). Dialog
 * answers (type, choose, confirm, wheels) act on the dialog most recently shown, so each must
 * follow the click that opens it.
 */
package com.selbenix.moudle.k5;

import static com.gizwits.gizwifisdk.api.TestCloud.boundDevice;
import static com.gizwits.gizwifisdk.api.TestCloud.point;
import static com.gizwits.gizwifisdk.api.TestCloud.report;
import static com.selbenix.moudle.k5.Screens.back;
import static com.selbenix.moudle.k5.Screens.choose;
import static com.selbenix.moudle.k5.Screens.click;
import static com.selbenix.moudle.k5.Screens.confirm;
import static com.selbenix.moudle.k5.Screens.next;
import static com.selbenix.moudle.k5.Screens.row;
import static com.selbenix.moudle.k5.Screens.start;
import static com.selbenix.moudle.k5.Screens.tapRow;
import static com.selbenix.moudle.k5.Screens.text;
import static com.selbenix.moudle.k5.Screens.type;
import static com.selbenix.moudle.k5.Screens.wheels;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.moudle.k5.device.AlarmNumActivity;
import com.selbenix.moudle.k5.device.DeviceInfoActivity;
import com.selbenix.moudle.k5.device.MainControlActivity_K5;
import com.selbenix.moudle.k5.device.NetSetActivity;
import com.selbenix.moudle.k5.device.RelayActivity;
import com.selbenix.moudle.k5.device.RemoteNameActivity;
import com.selbenix.moudle.k5.device.TimingSwitchActivity;
import com.selbenix.moudle.k5.device.ZoneNameActivity;
import com.selbenix.moudle.k5.device.ZoneStatusActivity;
import com.selbenix.moudle.n9.activity.SetTimeActivity;
import com.selbenix.moudle.n9.activity.TimingBCFActivity;
import com.selbenix.moudle.w2.activity.SetTimingActivity;
import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;
import com.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class K5Test {

	private GizWifiDevice device;

	private MainControlActivity_K5 main() {
		device = boundDevice("K5");
		return start(MainControlActivity_K5.class, "GizWifiDevice", device);
	}

	private static byte[] hex(String hex) {
		return ByteUtils.HexString2Bytes(hex);
	}

	private static boolean checked(View v, int id) {
		return ((CompoundButton) v.findViewById(id)).isChecked();
	}

	/**
	 * Looks in the window's decor view, so the same check serves activity views and list rows.
	 */
	private static boolean checked(Activity a, int id) {
		return checked(a.getWindow().getDecorView(), id);
	}

	@Test
	public void adminArmsDisarmsAndStays() {
		MainControlActivity_K5 k5 = main();
		assertEquals(k5.getString(R.string.k5_mode_admin), text(k5, R.id.tv_mode));
		// Admin mode starts disarmed; arm, disarm and stay write Status 0, 1 and 2.
		assertTrue(checked(k5, R.id.rb_disarm));

		click(k5, R.id.rb_arm);
		assertEquals(0, point(device, "Status"));
		click(k5, R.id.rb_disarm);
		assertEquals(1, point(device, "Status"));
		report(device, "OpenZone", 3);
		click(k5, R.id.rb_stay);
		assertEquals(2, point(device, "Status"));
		// A reported Status of 0 moves the radio group to arm without a tap.
		report(device, "Status", 0);
		assertTrue(checked(k5, R.id.rb_arm));
	}

	@Test
	public void userModeTakesTheUserPasswordAndSwitchesOnlyItsZones() {
		// user 1 has zones 1 and 2 (User1CtrlZone 8003); user 2 is not enabled
		MainControlActivity_K5 k5 = main();
		click(k5, R.id.iv_changeMode);
		// 654321 and 11235 draw the third message, 21234 draws the second, matching user 2 not
		// being enabled, and 11234 is accepted as user 1.
		type("654321");
		assertEquals(k5.getString(R.string.pwd_wrong_k5_3), ShadowToast.getTextOfLatestToast());
		type("21234");
		assertEquals(k5.getString(R.string.pwd_wrong_k5_2), ShadowToast.getTextOfLatestToast());
		type("11235");
		assertEquals(k5.getString(R.string.pwd_wrong_k5_3), ShadowToast.getTextOfLatestToast());
		type("11234");
		assertEquals(String.format(k5.getString(R.string.k5_mode_user), 1), text(k5, R.id.tv_mode));
		assertEquals(View.VISIBLE, k5.findViewById(R.id.ll_user).getVisibility());
		assertEquals(View.GONE, k5.findViewById(R.id.ll_00).getVisibility());
		// The accepted code is saved under the device's did.
		assertEquals("11234", new SettingManager(k5).getDevicePwd(device.getDid()));

		// user number 1 and the command in the high bits
		click(k5, R.id.rb_arm);
		// Arm sends 10 00 00, with user 1 in the high nibble and command bits 00; disarm changes
		// those bits to 01, giving 14.
		assertArrayEquals(hex("100000"), (byte[]) point(device, "NoUse"));
		click(k5, R.id.rb_disarm);
		assertArrayEquals(hex("140000"), (byte[]) point(device, "NoUse"));
		// 0001 user, 11 zones, zone 1..10 bits (zone 1 first)
		click(k5, R.id.cb_zone2);
		// Tracing 1D: 0001 for the user, 11, then zone 1 bit 0 and zone 2 bit 1, so the tap on
		// zone 2 sets its bit.
		assertArrayEquals(hex("1D0000"), (byte[]) point(device, "NoUse"));
		click(k5, R.id.cb_zone3);
		// Zone 3 is outside user 1's zones, so the bytes written last stay as they were.
		assertArrayEquals(hex("1D0000"), (byte[]) point(device, "NoUse"));

		// SingleZoneArm 0001 has only zone 1 set, which ticks zone 1 and clears zone 2 on the user
		// panel.
		report(device, "SingleZoneArm", hex("0001"));
		assertTrue(checked(k5, R.id.cb_zone1));
		assertFalse(checked(k5, R.id.cb_zone2));
	}

	@Test
	public void zoneArmStatesSwitchEachZone() {
		MainControlActivity_K5 k5 = main();
		click(k5, R.id.ll_status);
		ZoneStatusActivity zones = next(k5, ZoneStatusActivity.class);
		click(row(zones, R.id.lv_list, 1).findViewById(R.id.item_tb_status));
		// Row 1 is zone 2, so its toggle writes the mask 0002.
		assertArrayEquals(hex("0002"), (byte[]) point(device, "SingleZoneArm"));

		// 0201 sets bits 0 and 9, so rows 0 and 9 turn on and row 1 reads off.
		report(device, "SingleZoneArm", hex("0201"));
		assertTrue(checked(row(zones, R.id.lv_list, 0), R.id.item_tb_status));
		assertFalse(checked(row(zones, R.id.lv_list, 1), R.id.item_tb_status));
		assertTrue(checked(row(zones, R.id.lv_list, 9), R.id.item_tb_status));
	}

	@Test
	public void armAndAlarmDelays() {
		MainControlActivity_K5 k5 = main();
		click(k5, R.id.ll_delay);
		choose(30);
		confirm();
		// The delay goes out as one byte, 30 as 1E and 200 as C8, and the label appends s.
		assertArrayEquals(hex("1E"), (byte[]) point(device, "ArmDelay"));
		assertEquals("30s", text(k5, R.id.tv_delay));

		click(k5, R.id.ll_delayAlarm);
		choose(200);
		confirm();
		assertArrayEquals(hex("C8"), (byte[]) point(device, "AlarmDelay"));
		assertEquals("200s", text(k5, R.id.tv_delayAlarm));
	}

	@Test
	public void zoneAndRemoteNames() {
		MainControlActivity_K5 k5 = main();
		// The ring-time entry opens the zone name list and the alarm-time entry opens the remote
		// name list.
		click(k5, R.id.ll_ringTime);
		Activity zones = next(k5, ZoneNameActivity.class);
		tapRow(zones, R.id.lv_list, 4);
		type("Garage");
		assertEquals("Garage", text(row(zones, R.id.lv_list, 4), R.id.item_name));

		click(k5, R.id.ll_alarmTime);
		Activity remotes = next(k5, RemoteNameActivity.class);
		// Unnamed remotes show the format with position plus one, so row 1 reads as remote 2.
		assertEquals(String.format(k5.getString(R.string.remote_format), 2), text(row(remotes, R.id.lv_list, 1), R.id.item_name));
		tapRow(remotes, R.id.lv_list, 1);
		type("Key fob");
		assertEquals("Key fob", text(row(remotes, R.id.lv_list, 1), R.id.item_name));
	}

	@Test
	public void alarmNumbersAreSetWithTheirOptionsAndDeleted() {
		MainControlActivity_K5 k5 = main();
		click(k5, R.id.ll_alarmNum);
		AlarmNumActivity nums = next(k5, AlarmNumActivity.class);
		// Slot 2 starts empty, so its add row is shown.
		assertEquals(View.VISIBLE, nums.findViewById(R.id.rl_no2).getVisibility());

		click(nums, R.id.rl_no2);
		choose(1, 2); // SMS off, CID on
		type("0123*+9");
		// The first byte 07 counts the seven characters, * and + go out as A and B, zeros pad the
		// digits, and the last byte carries the options.
		assertArrayEquals(hex("070123AB90000000000000000000000000" + "05"), (byte[]) point(device, "AlarmNum2"));
		assertEquals("0123*+9", text(nums, R.id.tv_num2));
		assertEquals(nums.getString(R.string.alarmnum_tel) + ", " + nums.getString(R.string.alarmnum_cid),
				text(nums, R.id.tv_opt2));

		// A long press on the stored number and a confirm delete it, bringing the empty slot's row
		// back.
		nums.findViewById(R.id.rl_num2).performLongClick();
		confirm();
		assertEquals(View.VISIBLE, nums.findViewById(R.id.rl_no2).getVisibility());
		assertEquals(View.GONE, nums.findViewById(R.id.rl_num2).getVisibility());
	}

	@Test
	public void deviceInfoAndNetworkSettings() {
		MainControlActivity_K5 k5 = main();
		click(k5, R.id.tv_bianji);
		DeviceInfoActivity info = next(k5, DeviceInfoActivity.class);
		assertEquals("V2.0", text(info, R.id.version));
		assertEquals("123456", text(info, R.id.ed_device_pawd));
		click(info, R.id.rl_device_pawd);
		type("654321");
		assertArrayEquals(hex("654321"), (byte[]) point(device, "Password"));
		assertEquals("654321", text(info, R.id.ed_device_pawd));

		click(info, R.id.rl_net);
		NetSetActivity net = next(info, NetSetActivity.class);
		assertEquals(net.getString(R.string.gprs_status1), text(net, R.id.tv_gprs_status));
		// The GSM icon's drawable level carries the signal strength, 3 here.
		assertEquals(3, ((android.widget.ImageView) net.findViewById(R.id.iv_gsm_status)).getDrawable().getLevel());
		assertEquals("8080", text(net, R.id.tv_host_port));
		click(net, R.id.tb_gprs_switch);
		assertEquals(true, point(device, "GPRSSwitch"));
		click(net, R.id.rl_gprs_user);
		type("246810");
		assertEquals("246810", text(net, R.id.tv_gprs_user));
		click(net, R.id.rl_host_ip);
		type("10.20.30.40");
		assertEquals("10.20.30.40", text(net, R.id.tv_host_ip));
		click(net, R.id.rl_host_port);
		type("5000");
		// Port 5000 is sent as the two bytes 13 88.
		assertArrayEquals(hex("1388"), (byte[]) point(device, "Port"));
		assertEquals("5000", text(net, R.id.tv_host_port));
		click(net, R.id.rl_host_cid);
		type("4321");
		assertEquals("4321", text(net, R.id.tv_host_cid));
	}

	@Test
	public void relay() {
		MainControlActivity_K5 k5 = main();
		click(k5, R.id.ll_outlet);
		RelayActivity relay = next(k5, RelayActivity.class);
		click(relay, R.id.tb_relay);
		assertEquals(true, point(device, "Relay"));
		report(device, "Relay", false);
		assertFalse(checked(relay, R.id.tb_relay));
	}

	@Test
	public void outletTimerReadsBackAsSaved() {
		MainControlActivity_K5 k5 = main();
		// 21:45, on, Monday and Tuesday, outlet 3
		report(device, "AutoSwitch2", hex("21458303"));
		click(k5, R.id.ll_autoSwitch);
		TimingSwitchActivity timers = next(k5, TimingSwitchActivity.class);
		View row = row(timers, R.id.lv_list, 0);
		// The list row shows the reported time, outlet and on state.
		assertEquals("21:45", text(row, R.id.tv_time));
		assertEquals(String.format(k5.getString(R.string.outlet_num), 3), text(row, R.id.tv_socketNum));
		assertEquals(k5.getString(R.string.on), text(row, R.id.tv_switchStatus));

		tapRow(timers, R.id.lv_list, 0);
		SetTimingActivity set = next(timers, SetTimingActivity.class);
		assertEquals("3", text(set, R.id.set_group_num));
		click(set, R.id.set_rlStartTimeSetting);
		// Sets hour 6 and minute 5; the time bytes become 06 05 while 83 03 stay as reported, and
		// saving closes the screen.
		wheels(6, 5);
		click(set, R.id.set_ib2);
		assertArrayEquals(hex("06058303"), (byte[]) point(device, "AutoSwitch2"));
		assertTrue(set.isFinishing());
	}

	@Test
	public void timedArmDisarm() {
		MainControlActivity_K5 k5 = main();
		click(k5, R.id.ll_autoArm);
		TimingBCFActivity timers = next(k5, TimingBCFActivity.class);
		click(timers, R.id.iv_add);
		SetTimeActivity set = next(timers, SetTimeActivity.class);
		TimePicker picker = (TimePicker) set.findViewById(R.id.timePicker);
		picker.setCurrentHour(8);
		picker.setCurrentMinute(30);
		click(set, R.id.iv_confirm);
		// The second byte 1E is minute 30, and the first, 88, holds hour 8 in its low bits.
		assertArrayEquals(hex("881E7F"), (byte[]) point(device, "AutoArm1"));
		// Advances the clock a full second so delayed work runs, which idle() alone would leave
		// queued, before back() resumes the list and it reads the timer again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		back(timers);
		assertEquals("08:30", text(row(timers, R.id.lv_list, 0), R.id.tv_time));
	}
}
