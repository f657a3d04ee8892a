/*
 * Runs one walk through the W19 main screen. It covers the arm modes, an outlet switch and its
 * name, an alarm number with the RFID option, and the W2 screens the main screen opens.
 */
package com.selbenix.moudle.w19;

import static com.gizwits.gizwifisdk.api.TestCloud.boundDevice;
import static com.gizwits.gizwifisdk.api.TestCloud.point;
import static com.selbenix.moudle.k5.Screens.back;
import static com.selbenix.moudle.k5.Screens.click;
import static com.selbenix.moudle.k5.Screens.next;
import static com.selbenix.moudle.k5.Screens.row;
import static com.selbenix.moudle.k5.Screens.start;
import static com.selbenix.moudle.k5.Screens.tapRow;
import static com.selbenix.moudle.k5.Screens.text;
import static com.selbenix.moudle.k5.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.moudle.w2.activity.AlarmNumActivity;
import com.selbenix.moudle.w2.activity.DeviceManageDetailActivity;
import com.selbenix.moudle.w2.activity.FangquActivity;
import com.selbenix.moudle.w2.activity.SetAlarmActivity;
import com.selbenix.moudle.w2.activity.TimingActivity;
import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;
import com.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class W19Test {

	@Test
	public void armOutletsAndTheW2Screens() {
		GizWifiDevice device = boundDevice("W19");
		MainControlActivity_W19 w19 = start(MainControlActivity_W19.class, "GizWifiDevice", device);
		click(w19, R.id.main_cefang);
		// main_cefang writes 1 to Arm_Disarm, and main_liushou writes 2.
		assertEquals(1, point(device, "Arm_Disarm"));
		click(w19, R.id.main_liushou);
		assertEquals(2, point(device, "Arm_Disarm"));

		// List rows are zero-based and outlets are one-based, so row 19 is Outlet20.
		click(row(w19, R.id.socket_lv, 19).findViewById(R.id.item_timing_tbTimingFlag));
		assertEquals(true, point(device, "Outlet20"));
		tapRow(w19, R.id.socket_lv, 19);
		type("Fan");
		// Outlet names are stored locally by MAC address and outlet number.
		assertEquals("Fan", new SettingManager(w19).getW19SocketName(device.getMacAddress(), 20));
		assertEquals("Fan", text(row(w19, R.id.socket_lv, 19), R.id.item_repeat_name));

		// W19 numbers may report by RFID too
		click(w19, R.id.iv_main_baojinghaoma);
		AlarmNumActivity nums = next(w19, AlarmNumActivity.class);
		click(nums, R.id.rl_no3);
		SetAlarmActivity set = next(nums, SetAlarmActivity.class);
		((EditText) set.findViewById(R.id.set_alarm_edittext)).setText("110");
		click(set, R.id.set_alarm_tbrfid_flag);
		click(set, R.id.set_alarm_bt);
		// Eighteen bytes: length 03, the digits 1 1 0 in nibbles, padding to 17 bytes, then a
		// final 04 after the RFID toggle.
		assertArrayEquals(ByteUtils.HexString2Bytes("031100000000000000000000000000000004"),
				(byte[]) point(device, "AlarmNum3"));
		// The label is read after returning to the number list.
		back(nums);
		assertEquals(nums.getString(R.string.alarm_rfid), text(nums, R.id.tv_opt3));

		click(w19, R.id.iv_main_dingshibcf);
		next(w19, TimingActivity.class);
		click(w19, R.id.iv_main_baojingjilu);
		// The record screen learns the device type from the "deviceType" extra.
		assertEquals("W19", next(w19, DeviceManageDetailActivity.class).getIntent().getStringExtra("deviceType"));
		click(w19, R.id.iv_main_fangqushezhi);
		FangquActivity zones = next(w19, FangquActivity.class);
		tapRow(zones, R.id.lv_fangqu, 1);
		type("Porch");
		// Zone row 1 is stored as zone 2.
		assertEquals("Porch", new SettingManager(w19).getW19ZoneName(device.getMacAddress(), 2));
	}
}
