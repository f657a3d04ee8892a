/*
 * Checks the K7 panel app, which reuses several W2 screens, through the shared k5 Screens helpers:
 * arming, outlet switches and names, alarm numbers, outlet timers, device details and zone names.
 * Each test binds a fresh K7 device in main(), acts as a user would, then compares the bytes or
 * values written to data points with what the screens draw. A screen that writes and returns is
 * followed by back() on the list screen, which resumes it so it reads the device again before its
 * rows are checked.
 */
package com.selbenix.moudle.k7;

import static com.gizwits.gizwifisdk.api.TestCloud.boundDevice;
import static com.gizwits.gizwifisdk.api.TestCloud.point;
import static com.gizwits.gizwifisdk.api.TestCloud.report;
import static com.selbenix.moudle.k5.Screens.back;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.moudle.k7.activity.MainControlActivity_K7;
import com.selbenix.moudle.w2.activity.AlarmNumActivity;
import com.selbenix.moudle.w2.activity.DeviceManageDetailActivity;
import com.selbenix.moudle.w2.activity.FangquActivity;
import com.selbenix.moudle.w2.activity.SetAlarmActivity;
import com.selbenix.moudle.w2.activity.SetTimingActivity;
import com.selbenix.moudle.w2.activity.TimingActivity;
import com.selbenix.w183.R;
import com.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class K7Test {

	private GizWifiDevice device;

	private MainControlActivity_K7 main() {
		device = boundDevice("K7");
		return start(MainControlActivity_K7.class, "GizWifiDevice", device);
	}

	private static byte[] hex(String hex) {
		return ByteUtils.HexString2Bytes(hex);
	}

	/**
	 * Compares drawables by the resource they were created from, for both activity views and list
	 * rows.
	 */
	private static int icon(View v, int id) {
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void armDisarmAndStay() {
		MainControlActivity_K7 k7 = main();
		assertEquals(R.drawable.new_disarm, icon(k7.getWindow().getDecorView(), R.id.main_cefang));
		click(k7, R.id.main_bufang);
		// Arm writes 0 and stay writes 2, each lighting its own icon.
		assertEquals(0, point(device, "Arm_Disarm"));
		assertEquals(R.drawable.new_arm, icon(k7.getWindow().getDecorView(), R.id.main_bufang));
		click(k7, R.id.main_liushou);
		assertEquals(2, point(device, "Arm_Disarm"));
		assertEquals(R.drawable.new_stay, icon(k7.getWindow().getDecorView(), R.id.main_liushou));
	}

	@Test
	public void outletsSwitchAndRename() {
		MainControlActivity_K7 k7 = main();
		// Row 2's toggle writes Outlet03, since outlet numbers are one more than the row.
		click(row(k7, R.id.socket_lv, 2).findViewById(R.id.item_timing_tbTimingFlag));
		assertEquals(true, point(device, "Outlet03"));
		View outlet3 = row(k7, R.id.socket_lv, 2);
		assertTrue(((ToggleButton) outlet3.findViewById(R.id.item_timing_tbTimingFlag)).isChecked());
		assertEquals(R.drawable.socket_on, icon(outlet3, R.id.socket_icon));

		tapRow(k7, R.id.socket_lv, 2);
		type("Lamp");
		assertEquals("Lamp", text(row(k7, R.id.socket_lv, 2), R.id.item_repeat_name));
		// An outlet that was not renamed keeps the default label with its number, so row 3 reads
		// as 4.
		assertEquals(String.format(k7.getString(R.string.no_time), 4), text(row(k7, R.id.socket_lv, 3), R.id.item_repeat_name));
	}

	@Test
	public void alarmNumbersOpenTheirEditor() {
		MainControlActivity_K7 k7 = main();
		click(k7, R.id.iv_main_baojinghaoma);
		AlarmNumActivity nums = next(k7, AlarmNumActivity.class);
		click(nums, R.id.rl_no1);
		SetAlarmActivity set = next(nums, SetAlarmActivity.class);
		((EditText) set.findViewById(R.id.set_alarm_edittext)).setText("*12+3");
		click(set, R.id.set_alarm_tbphone_flag);
		click(set, R.id.set_alarm_tbpsms_flag);
		click(set, R.id.set_alarm_tbrfid_flag); // K7 has no RFID
		// Saving gives a count of 05 for *12+3 and a final byte of 03 with phone and SMS on; the
		// RFID tap leaves that byte unchanged.
		click(set, R.id.set_alarm_bt);
		// digit count, digits (* = A, + = B) padded to 16 bytes, type byte
		assertArrayEquals(hex("05A12B3000000000000000000000000000" + "03"), (byte[]) point(device, "AlarmNum1"));

		back(nums);
		assertEquals("*12+3", text(nums, R.id.tv_num1));
		assertEquals(nums.getString(R.string.alarm_phone) + ", " + nums.getString(R.string.alarm_sms), text(nums, R.id.tv_opt1));
		// Once slot 1 holds a number, its empty row is hidden.
		assertEquals(View.GONE, nums.findViewById(R.id.rl_no1).getVisibility());

		// the editor opens on the number and its channels; CID takes the others off
		click(nums, R.id.rl_num1);
		set = next(nums, SetAlarmActivity.class);
		assertEquals("*12+3", text(set, R.id.set_alarm_edittext));
		assertTrue(((ToggleButton) set.findViewById(R.id.set_alarm_tbpsms_flag)).isChecked());
		// Turning CID on clears phone and SMS, so the list then shows CID alone.
		click(set, R.id.set_alarm_tbcid_flag);
		click(set, R.id.set_alarm_bt);
		back(nums);
		assertEquals(nums.getString(R.string.alarm_cid), text(nums, R.id.tv_opt1));
	}

	@Test
	public void timersAreAddedAndDeleted() {
		MainControlActivity_K7 k7 = main();
		click(k7, R.id.iv_main_dingshibcf);
		TimingActivity timers = next(k7, TimingActivity.class);
		click(timers, R.id.iv_add);
		SetTimingActivity set = next(timers, SetTimingActivity.class);
		click(set, R.id.set_group);
		// The single wheel picks outlet 12.
		wheels(12);
		click(set, R.id.set_rlStartTimeSetting);
		wheels(7, 30);
		GridView days = (GridView) set.findViewById(R.id.set_gvDateSelect);
		// Grid positions run Monday first, so 0 is Monday and 6 is Sunday.
		days.performItemClick(null, 0, 0); // Monday
		days.performItemClick(null, 6, 0); // Sunday
		// Time and outlet go out as hex digits that match the decimal values: 07, 30 and 12.
		click(set, R.id.set_ib2);
		// 07:30, off, Sunday and Monday, outlet 12
		assertArrayEquals(hex("07304112"), (byte[]) point(device, "AutoSwitch1"));

		back(timers);
		View row = row(timers, R.id.lv_list, 0);
		assertEquals("07:30", text(row, R.id.tv_time));
		assertEquals(String.format(k7.getString(R.string.outlet_num), 12), text(row, R.id.tv_socketNum));
		assertEquals(k7.getString(R.string.off), text(row, R.id.tv_switchStatus));
		// The week label lists the ticked days Monday first, each followed by a space.
		assertEquals(k7.getString(R.string.monday) + " " + k7.getString(R.string.sunday) + " ", text(row, R.id.tv_week));

		((android.widget.ListView) timers.findViewById(R.id.lv_list)).getOnItemLongClickListener()
				.onItemLongClick(null, row, 0, 0);
		// The long-click listener is called directly; confirming its dialog clears the timer to
		// four zero bytes and empties the list.
		confirm();
		assertArrayEquals(hex("00000000"), (byte[]) point(device, "AutoSwitch1"));
		assertEquals(0, ((android.widget.ListView) timers.findViewById(R.id.lv_list)).getAdapter().getCount());
	}

	@Test
	public void deviceDetailsRenameAndPassword() {
		MainControlActivity_K7 k7 = main();
		click(k7, R.id.iv_main_baojingjilu);
		Activity details = next(k7, DeviceManageDetailActivity.class);
		assertEquals("V1.2", text(details, R.id.version));
		click(details, R.id.rl_device_name);
		type("Shop");
		// Renaming sets the device's remark as well as the label.
		assertEquals("Shop", device.getRemark());
		assertEquals("Shop", text(details, R.id.etName));
		click(details, R.id.rl_device_pawd);
		type("112233");
		assertArrayEquals(hex("112233"), (byte[]) point(device, "Password"));
		assertEquals("112233", text(details, R.id.ed_device_pawd));
	}

	@Test
	public void zoneNames() {
		MainControlActivity_K7 k7 = main();
		click(k7, R.id.iv_main_fangqushezhi);
		Activity zones = next(k7, FangquActivity.class);
		assertEquals("Zone 2", text(row(zones, R.id.lv_fangqu, 1), R.id.tvName_fangqu_item));
		tapRow(zones, R.id.lv_fangqu, 0);
		type("Hall");
		// A renamed zone shows its name after a fixed prefix, while unnamed ones read as Zone n.
		assertEquals(k7.getString(R.string.fangquname) + "Hall", text(row(zones, R.id.lv_fangqu, 0), R.id.tvName_fangqu_item));
	}
}
