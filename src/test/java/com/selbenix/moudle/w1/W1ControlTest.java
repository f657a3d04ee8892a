/*
 * Tests the W1 panel, MainControlActivity_W1, and the screens it opens, under Robolectric, against
 * devices bound through TestCloud. open binds a device by product name, starts the panel, clicks
 * one of its radio buttons and follows the started intent to the screen behind it, which each test
 * then drives. Widget actions are checked against the values TestCloud records with point, and
 * values the device sends are fed in with report and checked on screen. The settings-page test
 * binds a "W10" device instead, because that changes what its second page shows. Dialogs and
 * pickers are handled through the Screens helpers: enter, pick and confirm.
 */
package com.selbenix.moudle.w1;

import static com.gizwits.gizwifisdk.api.TestCloud.point;
import static com.gizwits.gizwifisdk.api.TestCloud.report;
import static com.selbenix.moudle.w1.Screens.click;
import static com.selbenix.moudle.w1.Screens.clickRow;
import static com.selbenix.moudle.w1.Screens.dialog;
import static com.selbenix.moudle.w1.Screens.enter;
import static com.selbenix.moudle.w1.Screens.next;
import static com.selbenix.moudle.w1.Screens.pick;
import static com.selbenix.moudle.w1.Screens.row;
import static com.selbenix.moudle.w1.Screens.start;
import static com.utils.ByteUtils.HexString2Bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.TestCloud;
import com.selbenix.moudle.w1.activity.control.MainControlActivity_W1;
import com.selbenix.moudle.w1.activity.control.PhoneActivity;
import com.selbenix.moudle.w1.activity.control.SettingsActivity;
import com.selbenix.moudle.w10.PushSetActivity;
import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import zxing.activity.CaptureActivity;

/** The W1 panel (MainControlActivity_W1) and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class W1ControlTest {

	private GizWifiDevice d;
	private MainControlActivity_W1 main;

	/**
	 * The radio button's click must start an activity; next then follows it and returns that
	 * screen, while main stays the panel below it.
	 */
	private Activity open(String product, int radio) throws Exception {
		d = TestCloud.boundDevice(product);
		main = start(MainControlActivity_W1.class, d);
		click(main, radio);
		return next(main);
	}

	/**
	 * Reads the current text of a TextView by id.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void panelArmsDisarmsStaysSwitchesSirenAndShowsBattery() {
		d = TestCloud.boundDevice("W1");
		main = start(MainControlActivity_W1.class, d);
		assertEquals("W1", text(main, R.id.tv_remark));
		// Each mode button writes its own value to Arm_Disarm: 0, 2 and 1 in the order clicked
		// here, and the siren checkbox writes true.
		click(main, R.id.rb_arm);
		assertEquals(0, point(d, "Arm_Disarm"));
		click(main, R.id.rb_stay);
		assertEquals(2, point(d, "Arm_Disarm"));
		click(main, R.id.rb_disarm);
		assertEquals(1, point(d, "Arm_Disarm"));
		click(main, R.id.cb_siren);
		assertEquals(true, point(d, "Siren"));

		// Device reports drive the panel: mode 0 checks the arm button, and a Power report of 45
		// sets the battery image to level 4.
		report(d, "Arm_Disarm", 0);
		report(d, "Power", 45);
		assertTrue(((RadioButton) main.findViewById(R.id.rb_arm)).isChecked());
		assertEquals(4, ((ImageView) main.findViewById(R.id.iv_battery)).getDrawable().getLevel());
	}

	@Test
	public void remotesLearnDeletePairByQrToggleSoundAndTellLearnErrors() throws Exception {
		Activity r = open("W1", R.id.rb_remote);
		// A SensorStatus report comes before the list is read, so rows are built with the device's
		// state.
		report(d, "SensorStatus", new byte[] { 1 });
		ListView lv = r.findViewById(R.id.lv_remote);
		assertEquals(8, lv.getCount());

		// Ticking the add box of row 1 writes the single byte 2; ticking row 0 next writes 0x81,
		// so the value depends on both rows.
		click(row(lv, 1).findViewById(R.id.cb_add1));
		assertArrayEquals(new byte[] { 2 }, (byte[]) point(d, "EditSensors"));
		click(row(lv, 0).findViewById(R.id.cb_add1));
		assertArrayEquals(new byte[] { (byte) 0x81 }, (byte[]) point(d, "EditSensors"));
		click(row(lv, 2).findViewById(R.id.tb_sound1));
		assertArrayEquals(new byte[] { 4 }, (byte[]) point(d, "RemoteAttr"));
		assertTrue(((ToggleButton) row(lv, 2).findViewById(R.id.tb_sound1)).isChecked());

		click(row(lv, 1).findViewById(R.id.cb_qr1));
		// The QR box starts CaptureActivity for a result; receiveResult hands back "123ABC" under
		// "result", and idle runs any work posted from the callback.
		Intent scan = shadowOf(r).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		shadowOf(r).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "123ABC"));
		Screens.idle();
		assertArrayEquals(HexString2Bytes("02123ABC"), (byte[]) point(d, "AddQR"));
		assertEquals(r.getString(R.string.code_success), ShadowToast.getTextOfLatestToast());

		// An AddError report opens a dialog whose message contains the reported number.
		report(d, "AddError", 3);
		assertTrue(dialog().isShowing());
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("error 3"));
	}

	@Test
	public void alarmNumbersAreSetChangedAndDeleted() throws Exception {
		PhoneActivity p = (PhoneActivity) open("W1", R.id.rb_phone);
		// Each edit starts with btn_modify1, which makes et_phone1 editable; btn_confirm1 writes
		// the slot and updates tv_phone1.
		click(p, R.id.btn_modify1);
		((EditText) p.findViewById(R.id.et_phone1)).setText("12*3");
		click(p, R.id.btn_confirm1);
		// The expected value is 34 hex digits, 6 plus 28 zeros, so it is 17 bytes, the length of
		// the all-zero array that deletion writes.
		assertArrayEquals(HexString2Bytes("0412A3" + "0".repeat(28)), (byte[]) point(d, "AlarmNum1"));
		assertEquals("12*3", text(p, R.id.tv_phone1));

		click(p, R.id.btn_modify1);
		// Modify loads the saved number back into the edit field.
		assertEquals("12*3", text(p, R.id.et_phone1));
		((EditText) p.findViewById(R.id.et_phone1)).setText("5551");
		click(p, R.id.btn_confirm1);
		assertEquals("5551", text(p, R.id.tv_phone1));
		// 32 digits do not fit the slot: nothing is sent
		click(p, R.id.btn_modify1);
		((EditText) p.findViewById(R.id.et_phone1)).setText("1".repeat(32));
		click(p, R.id.btn_confirm1);
		// Still the bytes of "5551": the refused entry left the slot as it was.
		assertArrayEquals(HexString2Bytes("045551" + "0".repeat(28)), (byte[]) point(d, "AlarmNum1"));

		click(p, R.id.btn_delete1);
		assertArrayEquals(new byte[17], (byte[]) point(d, "AlarmNum1"));
		// Deleting clears both the slot and the shown number.
		assertEquals("", text(p, R.id.tv_phone1));
	}

	@Test
	public void settingsPagesWriteEachSettingAndShowTheDevicesValues() throws Exception {
		// A W10 device, so the second page offers push, trigger alarm, language, ready to arm, key
		// lock and tamper.
		SettingsActivity s = (SettingsActivity) open("W10", R.id.rb_settings);
		// page 0: name, password, key sound
		click(s, R.id.rl_device_name);
		// enter types into the showing dialog's et_input and confirms it; the name becomes the
		// device's remark.
		enter("Hall");
		assertEquals("Hall", d.getRemark());
		assertEquals("Hall", text(s, R.id.tv_deviceName));
		click(s, R.id.rl_device_pwd);
		enter("654321");
		assertArrayEquals(HexString2Bytes("654321"), (byte[]) point(d, "Password"));
		assertEquals("654321", text(s, R.id.tv_pwd));
		click(s, R.id.tb_sound_onoff);
		assertEquals(false, point(d, "KeySound"));

		// page 1 (W10): push page, trigger alarm, language, ready to arm, key lock, tamper
		click(s, R.id.ib_right);
		click(s, R.id.rl_push);
		assertEquals(PushSetActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		report(d, "TrigAlarm", 0);
		click(s, R.id.ib_trigAlarm);
		assertEquals(10, point(d, "TrigAlarm"));
		report(d, "Language", 1);
		click(s, R.id.rl_language);
		// The language dialog opens with the reported language, 1, checked.
		assertEquals(1, dialog().getListView().getCheckedItemPosition());
		// Picking index 0 writes 0 and shows the Chinese string; index 3 writes 3 and shows the
		// Italian string.
		pick(0);
		assertEquals(0, point(d, "Language"));
		assertEquals(s.getString(R.string.chinese), text(s, R.id.tv_langrage));
		click(s, R.id.rl_language);
		pick(3);
		assertEquals(3, point(d, "Language"));
		assertEquals(s.getString(R.string.italy), text(s, R.id.tv_langrage));
		click(s, R.id.tb_ready_arm);
		click(s, R.id.tb_lock_key);
		click(s, R.id.tb_tamper);
		assertEquals(true, point(d, "ReadytoArm"));
		assertEquals(true, point(d, "LockKey"));
		assertEquals(true, point(d, "TamperAlarm"));

		// page 2: alarm tone, clock, volumes, version
		click(s, R.id.ib_right);
		// Picking tone 2 writes 2 and shows its name.
		click(s, R.id.rl_alarmTone);
		pick(2);
		assertEquals(2, point(d, "AlarmTone"));
		assertEquals(s.getString(R.string.satan_told1), text(s, R.id.tv_alarmTone));
		click(s, R.id.btn_reset);
		// Only the start of the time is checked: "20", then the two-digit year, a dash and the
		// two-digit month from today's date in yyMMdd form.
		String today = new SimpleDateFormat("yyMMdd").format(new Date());
		assertTrue(text(s, R.id.tv_hostTime).startsWith("20" + today.substring(0, 2) + "-" + today.substring(2, 4)));
		SeekBar volume = s.findViewById(R.id.seekbar_alarmVolume);
		volume.setProgress(7);
		((SeekBar.OnSeekBarChangeListener) s.getFragmentManager().findFragmentByTag("settings2Fragment")).onStopTrackingTouch(volume);
		Screens.idle();
		assertEquals(7, point(d, "AlarmVol"));
		// The version text comes from the device data the bound device carries.
		assertEquals("V1.2", text(s, R.id.tv_hostVersion));
	}

	@Test
	public void zonesShowTheirAttributeAndTakeANewOne() throws Exception {
		Activity z = open("W1", R.id.rb_sensor);
		// The zone list is the first child of zone_container.
		ListView lv = (ListView) ((ViewGroup) z.findViewById(R.id.zone_container)).getChildAt(0);
		assertEquals(8, lv.getCount());
		clickRow(lv, 2);
		// Row 2 is zone 3: picking item 3 writes the single byte 4 to Zone3Attr and changes the
		// row's label.
		pick(3);
		assertArrayEquals(new byte[] { 4 }, (byte[]) point(d, "Zone3Attr"));
		assertEquals(String.format(z.getString(R.string.fangqu_num), 3) + "    " + z.getString(R.string.emergency),
				lv.getItemAtPosition(2));
	}

	@Test
	public void outletsSwitchAndAreRenamed() throws Exception {
		Activity s = open("W1", R.id.rb_socket);
		ListView lv = s.findViewById(R.id.socket_lv);
		// Row 1 is outlet 2, so switching it writes Outlet2 and checks its toggle.
		click(row(lv, 1).findViewById(R.id.item_timing_tbTimingFlag));
		assertEquals(true, point(d, "Outlet2"));
		assertTrue(((ToggleButton) row(lv, 1).findViewById(R.id.item_timing_tbTimingFlag)).isChecked());

		clickRow(lv, 1);
		enter("Lamp");
		// The new name is stored under outlet number 2 and shown in the row.
		assertEquals("Lamp", new SettingManager(s).getW1SocketName(d.getMacAddress(), 2));
		assertEquals("Lamp", ((TextView) row(lv, 1).findViewById(R.id.item_repeat_name)).getText().toString());
	}

	/**
	 * Sets the editor's TimePicker with setHour and setMinute.
	 */
	private static void setTime(Activity a, int hour, int minute) {
		TimePicker tp = a.findViewById(R.id.timePicker);
		tp.setHour(hour);
		tp.setMinute(minute);
	}

	@Test
	public void timedArmDisarmIsAddedShownSwitchedAndDeleted() throws Exception {
		Activity s = open("W1", R.id.rb_settings);
		// The settings screen opens the timed arm list, and its add button opens an empty editor.
		click(s, R.id.rl_timing_bcf);
		Activity list = next(s);
		click(list, R.id.timing_socket_bt);
		Activity edit = next(list);
		setTime(edit, 7, 30);
		((CheckBox) edit.findViewById(R.id.cb_mon)).setChecked(true);
		((CheckBox) edit.findViewById(R.id.cb_sun)).setChecked(true);
		((ToggleButton) edit.findViewById(R.id.timing_onoff)).setChecked(true);
		click(edit, R.id.confirm);
		// Seven thirty on Monday and Sunday, switched on, is written to AutoArm1 as six bytes.
		assertArrayEquals(HexString2Bytes("010107304100"), (byte[]) point(d, "AutoArm1"));

		ListView lv = list.findViewById(R.id.timingw2_list);
		View row = row(lv, 0);
		// The list shows the time padded to two digits per field, the arm status string and the
		// chosen days, each followed by a space.
		assertEquals("07:30", ((TextView) row.findViewById(R.id.item_time)).getText().toString());
		assertEquals(list.getString(R.string.arm), ((TextView) row.findViewById(R.id.item_status)).getText().toString());
		assertEquals(list.getString(R.string.monday) + " " + list.getString(R.string.sunday) + " ",
				((TextView) row.findViewById(R.id.item_week)).getText().toString());
		click(row.findViewById(R.id.timing_tbTimingFlag));
		// Switching the row off writes the same six bytes but for the second, which changes from
		// 01 to 00.
		assertArrayEquals(HexString2Bytes("010007304100"), (byte[]) point(d, "AutoArm1"));

		clickRow(lv, 0);
		// Clicking the row opens the editor with the saved hour.
		assertEquals(7, ((TimePicker) next(list).findViewById(R.id.timePicker)).getHour());
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
		Screens.confirm(dialog());
		// Deleting through the long-click dialog writes six zero bytes to the slot and empties the
		// list.
		assertArrayEquals(new byte[6], (byte[]) point(d, "AutoArm1"));
		assertEquals(0, lv.getCount());
	}

	@Test
	public void outletTimerIsAddedAndShown() throws Exception {
		Activity s = open("W1", R.id.rb_settings);
		click(s, R.id.rl_timing_socket);
		Activity list = next(s);
		click(list, R.id.timing_socket_bt);
		Activity edit = next(list);
		setTime(edit, 8, 5);
		((CheckBox) edit.findViewById(R.id.cb_tue)).setChecked(true);
		((NumberPicker) edit.findViewById(R.id.numberPicker)).setValue(3);
		((ToggleButton) edit.findViewById(R.id.timing_onoff)).setChecked(true);
		// Eight past five... no: hour 8, minute 5, Tuesday, outlet 3 from the number picker and
		// switched on are written to AutoSwitch1 as seven bytes.
		click(edit, R.id.confirm);
		assertArrayEquals(HexString2Bytes("01010805020103"), (byte[]) point(d, "AutoSwitch1"));

		View row = row((ListView) list.findViewById(R.id.timingw2_list), 0);
		assertEquals("08:05", ((TextView) row.findViewById(R.id.item_time)).getText().toString());
		// The row shows the time as "08:05" and the outlet number with the on string.
		assertEquals(String.format(list.getString(R.string.socket_num), "3") + list.getString(R.string.on),
				((TextView) row.findViewById(R.id.item_status)).getText().toString());
	}
}
