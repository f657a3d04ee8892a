/*
 * Tests the W10 panel, w1.activity.device.MainActivity, and the screens it opens, under
 * Robolectric. Before each test, openPanel binds a device named "W10" through TestCloud and starts
 * the panel with it. Taps on the panel, its tabs, its popup menu and the settings and push screens
 * are checked against the values TestCloud records per data point with point. Values the device
 * sends back are fed in with report, and the test then reads the screen text or widget state. The
 * last test also follows Android's order for leaving a screen: the screen below is resumed before
 * the top one is destroyed.
 */
package com.selbenix.moudle.w1;

import static com.gizwits.gizwifisdk.api.TestCloud.point;
import static com.gizwits.gizwifisdk.api.TestCloud.report;
import static com.selbenix.moudle.w1.Screens.close;
import static com.selbenix.moudle.w1.Screens.click;
import static com.selbenix.moudle.w1.Screens.clickRow;
import static com.selbenix.moudle.w1.Screens.confirm;
import static com.selbenix.moudle.w1.Screens.dialog;
import static com.selbenix.moudle.w1.Screens.enter;
import static com.selbenix.moudle.w1.Screens.next;
import static com.selbenix.moudle.w1.Screens.pick;
import static com.selbenix.moudle.w1.Screens.resume;
import static com.selbenix.moudle.w1.Screens.row;
import static com.selbenix.moudle.w1.Screens.start;
import static com.utils.ByteUtils.HexString2Bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.TestCloud;
import com.selbenix.moudle.w1.activity.device.MainActivity;
import com.selbenix.moudle.w1.activity.device.SettingActivity;
import com.selbenix.moudle.w1.activity.fragment.FangQuFragment;
import com.selbenix.moudle.w1.activity.indicator.TabPageIndicator;
import com.selbenix.moudle.w10.PushSetActivity;
import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The W10 panel (w1.activity.device.MainActivity): its tabs, its menu and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class W10DeviceTest {

	/**
	 * Each test gets a new device from openPanel, so no data points carry over between tests.
	 */
	private GizWifiDevice d;
	private MainActivity m;

	@Before
	public void openPanel() {
		d = TestCloud.boundDevice("W10");
		m = start(MainActivity.class, d);
	}

	/**
	 * Tabs are the indicator's children in order; tab(1) opens the alarm numbers and tab(2) the
	 * zones.
	 */
	private void tab(int i) {
		click(((TabPageIndicator) m.findViewById(R.id.indicator)).getChildAt(i));
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** Clicks an entry of the popup that is showing. */
	private static void popup(int id) {
		// The popup is the latest one the application shadow saw, which is the one the preceding
		// click opened.
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(p.getContentView().findViewById(id));
	}

	@Test
	public void panelArmsDisarmsStaysAndOutletsTabSwitchesAndRenames() {
		assertEquals("W10", text(m.findViewById(R.id.tvTitle_name)));
		// The three mode buttons each write a different value to Arm_Disarm: 0, 1 and 2 in the
		// order clicked here.
		click(m, R.id.iv_bufang);
		assertEquals(0, point(d, "Arm_Disarm"));
		click(m, R.id.iv_cefang);
		assertEquals(1, point(d, "Arm_Disarm"));
		click(m, R.id.iv_liushou);
		assertEquals(2, point(d, "Arm_Disarm"));

		ListView lv = m.findViewById(R.id.socket_lv);
		// Screens.row measures and lays out the list before returning a child, so the row exists
		// even though the list was never drawn.
		click(row(lv, 0).findViewById(R.id.item_timing_tbTimingFlag));
		assertEquals(true, point(d, "Outlet1"));
		// The row is fetched again after the click, because the list may rebind its views after
		// the state changes.
		assertTrue(((ToggleButton) row(lv, 0).findViewById(R.id.item_timing_tbTimingFlag)).isChecked());
		clickRow(lv, 0);
		((EditText) shadowOf(dialog()).getView()).setText("Fan");
		confirm(dialog());
		// The name is stored by MAC address and outlet number, which counts from 1, so row 0 is
		// outlet 1.
		assertEquals("Fan", new SettingManager(m).getW1SocketName(d.getMacAddress(), 1));
		assertEquals("Fan", text(row(lv, 0).findViewById(R.id.item_repeat_name)));
	}

	@Test
	public void alarmNumbersTabAddsChangesAndDeletes() throws Exception {
		tab(1);
		click(m, R.id.phonenum_bt);
		Activity add = next(m);
		((EditText) add.findViewById(R.id.edit)).setText("1".repeat(32));
		// 32 digits are refused with a toast, nothing is written, and the add screen stays open.
		click(add, R.id.bt_phonenum_dialog_search);
		assertEquals(add.getString(R.string.input_length_error), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.edit)).setText("123*");
		click(add, R.id.bt_phonenum_dialog_search);
		// The expected value has 34 hex digits, 6 plus 28 zeros, so it is 17 bytes, the same
		// length as the all-zero array after deletion.
		assertArrayEquals(HexString2Bytes("04123A" + "0".repeat(28)), (byte[]) point(d, "AlarmNum1"));
		// After a number is accepted, the add screen finishes and the panel's list shows it.
		assertTrue(add.isFinishing());

		ListView lv = m.findViewById(R.id.phonenum_lv);
		assertEquals("123*", text(row(lv, 0).findViewById(R.id.item_phonenum_tv)));
		clickRow(lv, 0);
		((EditText) shadowOf(dialog()).getView()).setText("555");
		confirm(dialog());
		// The new number replaces the same slot; the expected array is again 34 hex digits, 5 plus
		// 29 zeros.
		assertArrayEquals(HexString2Bytes("03555" + "0".repeat(29)), (byte[]) point(d, "AlarmNum1"));

		// The long-click listener is called directly with row 0, which opens the delete
		// confirmation.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
		confirm(dialog());
		// Deleting writes 17 zero bytes to the slot and removes the row from the list.
		assertArrayEquals(new byte[17], (byte[]) point(d, "AlarmNum1"));
		assertEquals(0, lv.getCount());
	}

	@Test
	public void zonesTabShowsAndSetsZoneAttributes() {
		tab(2);
		// The zones tab's fragment is looked up by type among all fragments the activity's support
		// manager holds; if several match, the last one is used.
		FangQuFragment zones = null;
		for (Fragment f : m.getSupportFragmentManager().getFragments()) {
			if (f instanceof FangQuFragment) {
				zones = (FangQuFragment) f;
			}
		}
		// The fragment's root view is the list of zones, one row per zone, eight in all.
		ListView lv = (ListView) zones.getView();
		assertEquals(8, lv.getCount());
		clickRow(lv, 0);
		// Choosing item 1 for zone 1 writes the single byte 2 to Zone1Attr, and the row's label
		// becomes the zone name followed by the matching attribute string.
		pick(1);
		assertArrayEquals(new byte[] { 2 }, (byte[]) point(d, "Zone1Attr"));
		assertEquals(String.format(m.getString(R.string.fangqu_num), 1) + "    " + m.getString(R.string.left_behind),
				lv.getItemAtPosition(0));
	}

	@Test
	public void menuLeadsToTimersAndSettings() {
		// items and screens line up by index: each popup entry must start the activity named at
		// the same position.
		int[] items = { R.id.ll_text1, R.id.ll_text2, R.id.ll_text4 };
		String[] screens = { "TimingBuCheFangActivity", "TimingSocketActivity", "SettingActivity" };
		for (int i = 0; i < items.length; i++) {
			click(m, R.id.tv_bianji);
			popup(items[i]);
			// getNextStartedActivity takes the intent from the queue, so each round sees only the
			// screen its own entry started.
			assertTrue(shadowOf(m).getNextStartedActivity().getComponent().getClassName()
					.endsWith("device." + screens[i]));
			click(m, R.id.tv_bianji);
		}
	}

	@Test
	public void settingsWriteEachSettingAndShowTheDevicesValues() throws Exception {
		// Reported before the settings screen opens, so the screen must show these device values
		// as it starts.
		report(d, "ReadytoArm", true);
		report(d, "Language", 1);
		click(m, R.id.tv_bianji);
		popup(R.id.ll_text4);
		SettingActivity s = (SettingActivity) next(m);
		assertTrue(((ToggleButton) s.findViewById(R.id.tb_ready_arm)).isChecked());

		// Each plus or minus button writes one new value, and the test checks the value each one
		// produces.
		click(s, R.id.iv_yy_add);
		assertEquals(6, point(d, "voiceVol"));
		click(s, R.id.iv_bj_jian);
		assertEquals(4, point(d, "AlarmVol"));
		click(s, R.id.iv_bjnum_add);
		assertEquals(1, point(d, "RingTimes"));
		int[] toggles = { R.id.tb_jd_onoff, R.id.tb_ld_onoff, R.id.tb_hxd_onoff, R.id.tb_ready_arm, R.id.tb_lock_key, R.id.tb_tamper };
		String[] keys = { "Siren", "Relay", "KeySound", "ReadytoArm", "LockKey", "TamperAlarm" };
		for (int i = 0; i < toggles.length; i++) {
			// The value is read before each click, so the check holds whatever the device
			// reported; keys[i] is the assert message and names the toggle that failed.
			boolean before = (Boolean) point(d, keys[i]);
			click(s, toggles[i]);
			assertEquals(keys[i], !before, point(d, keys[i]));
		}
		// TrigAlarm starts at 0 so that one click on its button writes 10.
		report(d, "TrigAlarm", 0);
		click(s, R.id.ib_trigAlarm);
		assertEquals(10, point(d, "TrigAlarm"));

		click(s, R.id.rl_eleming_audio);
		// Choosing an alarm tone writes its index and puts its name in the row; the bark entry
		// writes 1 and the German entry writes 2 to Language.
		popup(R.id.tv_bark);
		assertEquals(1, point(d, "AlarmTone"));
		assertEquals(s.getString(R.string.bark), text(s.findViewById(R.id.tv_audio)));
		click(s, R.id.rl_eleming_langrage);
		popup(R.id.tv_german);
		assertEquals(2, point(d, "Language"));
		assertEquals(s.getString(R.string.german), text(s.findViewById(R.id.tv_langrage)));

		report(d, "RTC", HexString2Bytes("000101000000"));
		// A reported RTC value is shown in the form "yyyy-MM-dd  HH:mm:ss", with two spaces
		// between date and time.
		assertEquals("2000-01-01  00:00:00", text(s.findViewById(R.id.tv_system_time)));
		click(s, R.id.iv_system_time_refresh);
		// The refresh button replaces the shown time, so it must no longer match the reported
		// value.
		assertNotEquals("2000-01-01  00:00:00", text(s.findViewById(R.id.tv_system_time)));
		// The same value is reported again so the time-dialog path starts from a known text, too.
		report(d, "RTC", HexString2Bytes("000101000000"));
		click(s, R.id.tv_system_time);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.systimeSearch));
		assertNotEquals("2000-01-01  00:00:00", text(s.findViewById(R.id.tv_system_time)));

		click(s, R.id.tv_system_name);
		((EditText) shadowOf(dialog()).getView()).setText("Office");
		confirm(dialog());
		// The name dialog sets the device's remark and shows it; the password dialog writes its
		// digits to Password as bytes.
		assertEquals("Office", d.getRemark());
		assertEquals("Office", text(s.findViewById(R.id.tv_system_name)));
		click(s, R.id.tv_system_password);
		((EditText) shadowOf(dialog()).getView()).setText("112233");
		confirm(dialog());
		assertArrayEquals(HexString2Bytes("112233"), (byte[]) point(d, "Password"));
		assertEquals("112233", text(s.findViewById(R.id.tv_system_password)));

		click(s, R.id.ll_push);
		PushSetActivity push = (PushSetActivity) next(s);
		ListView lv = push.findViewById(R.id.lv_push);
		// The push screen has ten rows, each with a toggle.
		assertEquals(10, lv.getCount());
		click(row(lv, 0).findViewById(R.id.tb_push));
		// Switching row 0 off writes two bytes, and the toggle is left unchecked.
		assertArrayEquals(HexString2Bytes("FEFF"), (byte[]) point(d, "PushSwitch"));
		assertFalse(((ToggleButton) row(lv, 0).findViewById(R.id.tb_push)).isChecked());
		// a one-byte report leaves the screen's sixteen bits as they were
		report(d, "PushSwitch", HexString2Bytes("00"));
		click(row(lv, 0).findViewById(R.id.tb_push));
		// Switching row 0 back on gives "FFFF", so the one-byte report before it did not change
		// the two bytes the screen keeps.
		assertArrayEquals(HexString2Bytes("FFFF"), (byte[]) point(d, "PushSwitch"));
		// back: the settings screen takes the device's reports again
		resume(s);
		// resume before close, so the settings screen is in front again before the push screen is
		// destroyed, as it would be on Android.
		close(push);
		report(d, "Password", HexString2Bytes("445566"));
		// A later Password report reaches the settings screen and updates the shown password.
		assertEquals("445566", text(s.findViewById(R.id.tv_system_password)));
	}
}
