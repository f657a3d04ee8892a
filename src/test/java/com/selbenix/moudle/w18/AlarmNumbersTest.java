/*
 * Checks how W17 alarm and SMS numbers are written to and read from their data points. Each slot
 * is a length byte followed by 16 bytes of digit nibbles, two per byte, with '+' as A, '*' as B
 * and zero padding. ZEROS is 16 zero bytes in hex, cut by the number of nibbles already written.
 */
package com.selbenix.moudle.w18;

import static com.selbenix.moudle.w17.Screens.hex;
import static com.selbenix.moudle.w17.Screens.longTapRow;
import static com.selbenix.moudle.w17.Screens.tap;
import static com.selbenix.moudle.w17.Screens.tapOpen;
import static com.selbenix.moudle.w17.Screens.tapRow;
import static com.selbenix.moudle.w17.Screens.type;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.TestCloud;
import com.selbenix.moudle.w17.Screens;
import com.selbenix.moudle.w17.activity.MainControlActivity_W17;
import com.selbenix.moudle.w18.activity.AlarmNumActivity;
import com.selbenix.moudle.w18.activity.AlarmSmsActivity;
import com.selbenix.w183.R;
import com.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmNumbersTest {
	private static final String ZEROS = "00000000000000000000000000000000";
	private final GizWifiDevice device = TestCloud.boundDevice("W17");
	private final MainControlActivity_W17 main = Screens.open(MainControlActivity_W17.class, "GizWifiDevice", device);

	/** The number the list shows in the row. */
	private static String number(Activity a, int listId, int row) {
		ListView lv = (ListView) a.findViewById(listId);
		return String.valueOf(lv.getAdapter().getItem(row));
	}

	@Test
	public void alarmNumbersAreEditedAndCleared() {
		AlarmNumActivity nums = tapOpen(main, R.id.ll_alarmNum, AlarmNumActivity.class);
		// The alarm list always has three rows, even when they are empty.
		assertEquals(3, ((ListView) nums.findViewById(R.id.lv_alarmnum)).getCount());
		tapRow(nums, R.id.lv_alarmnum, 1);
		// a W17 keypad has no '+'
		type("+123*45");
		// The '+' is dropped, leaving "123*45". This gives length 06, then nibbles 1 2 3 B 4 5,
		// then 26 zero nibbles to fill 17 bytes.
		assertEquals("06123B45" + ZEROS.substring(6), hex(TestCloud.point(device, "AlarmNum2")));
		assertEquals("123*45", number(nums, R.id.lv_alarmnum, 1));

		longTapRow(nums, R.id.lv_alarmnum, 1);
		// A long tap clears the slot to all zeros but keeps its row, which is now empty.
		assertEquals("00" + ZEROS, hex(TestCloud.point(device, "AlarmNum2")));
		assertEquals("", number(nums, R.id.lv_alarmnum, 1));
	}

	@Test
	public void smsNumbersAreAddedEditedAndDeleted() {
		AlarmSmsActivity sms = tapOpen(main, R.id.ll_outlet, AlarmSmsActivity.class);
		tap(sms, R.id.iv_add);
		type("5551234");
		// Seven digits fill three and a half bytes, so the last nibble of the fourth byte is zero
		// padding.
		assertEquals("075551234" + ZEROS.substring(7), hex(TestCloud.point(device, "SMSNum1")));
		assertEquals("5551234", number(sms, R.id.lv_alarmnum, 0));

		tapRow(sms, R.id.lv_alarmnum, 0);
		type("*99");
		assertEquals("03B99" + ZEROS.substring(3), hex(TestCloud.point(device, "SMSNum1")));
		assertEquals("*99", number(sms, R.id.lv_alarmnum, 0));

		longTapRow(sms, R.id.lv_alarmnum, 0);
		// For SMS numbers, a long tap removes the row itself.
		assertEquals(0, ((ListView) sms.findViewById(R.id.lv_alarmnum)).getCount());
	}

	@Test
	public void smsRecordsHoldLengthThenNumberWithPlusAsAAndStarAsB() {
		TestCloud.report(device, "SMSNum2", ByteUtils.HexString2Bytes("06A8612B" + ZEROS.substring(6)));
		// Length 01 means only the first nibble, 1, is read; the 2 after it is ignored.
		TestCloud.report(device, "SMSNum3", ByteUtils.HexString2Bytes("0112" + ZEROS.substring(1)));
		AlarmSmsActivity sms = tapOpen(main, R.id.ll_outlet, AlarmSmsActivity.class);
		assertEquals(2, ((ListView) sms.findViewById(R.id.lv_alarmnum)).getCount());
		assertEquals("+8612*", number(sms, R.id.lv_alarmnum, 0));
		assertEquals("1", number(sms, R.id.lv_alarmnum, 1));

		// the free slot SMSNum1 takes the next number, and then all three are used
		tap(sms, R.id.iv_add);
		type("7");
		// The single digit 7 is written as nibble 7 followed by a padding 0.
		assertEquals("0170" + ZEROS.substring(2), hex(TestCloud.point(device, "SMSNum1")));
		tap(sms, R.id.iv_add);
		assertEquals(sms.getString(R.string.three_group_limit), ShadowToast.getTextOfLatestToast());
	}
}
