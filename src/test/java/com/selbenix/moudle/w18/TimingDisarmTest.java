/*
 * Covers the W17 timed arm/disarm list and its edit screen. Each slot, AutoArm1 or AutoArm2, holds
 * five bytes: arm hour and minute, then disarm hour and minute, each written as decimal digits in
 * the nibbles, then a days byte. The list shows only filled slots, in slot order. In both tests an
 * add goes to the free AutoArm1.
 */
package com.selbenix.moudle.w18;

import static com.selbenix.moudle.w17.Screens.hex;
import static com.selbenix.moudle.w17.Screens.longTapRow;
import static com.selbenix.moudle.w17.Screens.next;
import static com.selbenix.moudle.w17.Screens.tap;
import static com.selbenix.moudle.w17.Screens.tapOpen;
import static com.selbenix.moudle.w17.Screens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.TestCloud;
import com.selbenix.moudle.w17.Screens;
import com.selbenix.moudle.w17.activity.MainControlActivity_W17;
import com.selbenix.moudle.w17.activity.TimingArmDisarmActivity;
import com.selbenix.moudle.w18.activity.SetTimingDisarmActivity;
import com.selbenix.w183.R;
import com.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimingDisarmTest {
	private final GizWifiDevice device = TestCloud.boundDevice("W17");

	private TimingArmDisarmActivity openList() {
		return tapOpen(Screens.open(MainControlActivity_W17.class, "GizWifiDevice", device), R.id.ll_autoArm,
				TimingArmDisarmActivity.class);
	}

	/** Arm time, disarm time and days of a row, as the list shows them. */
	private static String row(TimingArmDisarmActivity list, int row) {
		ListView lv = (ListView) list.findViewById(R.id.lv_list);
		View v = lv.getAdapter().getView(row, null, lv);
		// Trimming drops the outer spaces left when a field is empty.
		return (text(v, R.id.item_arm_Time) + " " + text(v, R.id.item_disarm_Time) + " "
				+ text(v, R.id.item_repeat_weeks)).trim();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void setTime(SetTimingDisarmActivity set, int id, int hour, int minute) {
		TimePicker tp = (TimePicker) set.findViewById(id);
		// setHour and setMinute need API 23 or later.
		tp.setHour(hour);
		tp.setMinute(minute);
	}

	@Test
	public void timedArmDisarmIsAddedEditedAndDeleted() {
		TimingArmDisarmActivity list = openList();
		tap(list, R.id.iv_add);
		SetTimingDisarmActivity set = next(list, SetTimingDisarmActivity.class);
		setTime(set, R.id.tp_arm, 8, 30);
		setTime(set, R.id.tp_disarm, 18, 0);
		((CheckBox) set.findViewById(R.id.cb_one)).setChecked(true);
		((CheckBox) set.findViewById(R.id.cb_seven)).setChecked(true);
		tap(set, R.id.btn_save);
		// 08:30 and 18:00 go out as 08 30 18 00. The days byte C1 holds Monday as 0x01 and Sunday
		// as 0x40, plus the top bit 0x80.
		assertEquals("08301800C1", hex(TestCloud.point(device, "AutoArm1")));
		// Saving closes the edit screen.
		assertTrue(set.isFinishing());
		assertEquals("08:30 18:00 Mon Sun", row(list, 0));

		// Tapping a row reopens the editor, filled from that record.
		tapRow(list, R.id.lv_list, 0);
		set = next(list, SetTimingDisarmActivity.class);
		assertEquals(8, ((TimePicker) set.findViewById(R.id.tp_arm)).getHour());
		assertTrue(((CheckBox) set.findViewById(R.id.cb_seven)).isChecked());
		setTime(set, R.id.tp_disarm, 19, 5);
		tap(set, R.id.btn_save);
		assertEquals("08301905C1", hex(TestCloud.point(device, "AutoArm1")));

		longTapRow(list, R.id.lv_list, 0);
		// Deleting writes FF to each time byte and 00 to the days byte.
		assertEquals("FFFFFFFF00", hex(TestCloud.point(device, "AutoArm1")));
		assertEquals(0, ((ListView) list.findViewById(R.id.lv_list)).getCount());
	}

	@Test
	public void timerRecordsGiveTimesDaysAndFreeSlots() {
		TestCloud.report(device, "AutoArm2", ByteUtils.HexString2Bytes("2359000080"));
		TimingArmDisarmActivity list = openList();
		// Days byte 0x80 has no day bit set, so the row shows the no-repeat text.
		assertEquals("23:59 00:00 " + list.getString(R.string.no_repeat), row(list, 0));

		// the free slot AutoArm1 is the one added to; then both are used
		tap(list, R.id.iv_add);
		// The editor learns which slot to write from the "jsonkey" extra.
		assertEquals("AutoArm1", Screens.next(list, SetTimingDisarmActivity.class).getIntent().getStringExtra("jsonkey"));
		TestCloud.report(device, "AutoArm1", ByteUtils.HexString2Bytes("0700220015"));
		// AutoArm1 now comes before AutoArm2 at row 0. Days byte 0x15 sets bits 0, 2 and 4, which
		// are Monday, Wednesday and Friday.
		assertEquals("07:00 22:00 Mon Wed Fri", row(list, 0));
		tap(list, R.id.iv_add);
		assertEquals(list.getString(R.string.two_group_limit), ShadowToast.getTextOfLatestToast());
	}
}
