/*
 * Robolectric tests for the WM522 screens: main control, settings, alarm settings with arm timers,
 * mute times, door bell buttons and sensors. setUp binds a fresh WM522 device and starts the main
 * screen with it. Each test walks to a screen with open(), acts through clicks and dialogs, and
 * checks the bytes TestCloud recorded as written, or feeds a device report and checks freshly
 * built rows. The static helpers are public and are also used by Wm7Test.
 */
package com.selbenix.moudle.wm522;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.TestCloud;
import com.selbenix.moudle.wm522.activity.AlarmSettingsActivity;
import com.selbenix.moudle.wm522.activity.DoorBellActivity;
import com.selbenix.moudle.wm522.activity.MainControlActivity_wm522;
import com.selbenix.moudle.wm522.activity.MuteActivity;
import com.selbenix.moudle.wm522.activity.SensorActivity;
import com.selbenix.moudle.wm522.activity.SetMuteActivity;
import com.selbenix.moudle.wm522.activity.SettingsActivity;
import com.selbenix.moudle.wm522.activity.TimingActivity;
import com.selbenix.moudle.wp6.activity.device.SetTimeActivity;
import com.selbenix.w183.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Wm522Test {
	private GizWifiDevice dev;
	private MainControlActivity_wm522 main;

	@Before
	public void setUp() {
		dev = TestCloud.boundDevice("WM522");
		// The device goes in as the GizWifiDevice extra; idle() then runs the work the start
		// posted to the main looper.
		main = Robolectric.buildActivity(MainControlActivity_wm522.class, new Intent(RuntimeEnvironment.getApplication(),
				MainControlActivity_wm522.class).putExtra("GizWifiDevice", dev)).setup().get();
		idle();
	}

	/**
	 * Runs every task already due on the main looper without moving its clock, so delayed posts
	 * stay pending.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view and opens the screen it starts, as the user reaches it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Activity from, int id, Class<T> expected) {
		// The intent comes from the shadow's record of started activities and is checked against
		// expected. It is then used to build the new screen, so that screen receives the same
		// extras.
		from.findViewById(id).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		T a = Robolectric.buildActivity(expected, next).setup().get();
		idle();
		return a;
	}

	/**
	 * Selects an item by position in the latest dialog and confirms with the positive button, for
	 * pickers that write only on confirm; the dialog is returned for further checks.
	 */
	public static AlertDialog pick(int item) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(d).clickOnItem(item);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return d;
	}

	/**
	 * Marks the view pressed before clicking, as under a finger, so code reading isPressed() sees
	 * a touch.
	 */
	public static void press(View v) {
		v.setPressed(true);
		v.performClick();
		idle();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Builds a fresh row from the adapter with no view to reuse. The row is not attached to the
	 * list, but its listeners work, and it reflects the data as it stands when built.
	 */
	public static View row(Activity a, int list, int pos) {
		ListView lv = (ListView) a.findViewById(list);
		return lv.getAdapter().getView(pos, null, lv);
	}

	@Test
	public void musicVolumeAndStatusReachTheDevice() {
		String[] music = main.getResources().getStringArray(R.array.music_list_wm522);
		assertEquals(music[1], text(main, R.id.tv_music));
		main.findViewById(R.id.ib_right).performClick();
		idle();
		// ib_right steps the music index from 1, the title shown first, to 2.
		assertEquals(2, TestCloud.point(dev, "MusicIdx"));
		assertEquals(music[2], text(main, R.id.tv_music));
		main.findViewById(R.id.rl_music).performClick();
		// This dialog writes on the item click alone, so no positive button is pressed; item 51
		// becomes MusicIdx 51.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(51);
		idle();
		assertEquals(51, TestCloud.point(dev, "MusicIdx"));
		main.findViewById(R.id.ib_up).performClick();
		idle();
		assertEquals(3, TestCloud.point(dev, "Volume"));
		main.findViewById(R.id.iv_disarm).performClick();
		idle();
		assertEquals(true, TestCloud.point(dev, "Status"));
		assertEquals(R.drawable.m522_disarm_checked,
				shadowOf(((ImageView) main.findViewById(R.id.iv_disarm)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void settingsWriteLanguagePasswordAndTestPush() {
		SettingsActivity s = open(main, R.id.iv_settings, SettingsActivity.class);
		s.findViewById(R.id.rl_language).performClick();
		pick(1);
		assertEquals(1, TestCloud.point(dev, "Language"));
		assertEquals(s.getString(R.string.english), text(s, R.id.tv_language));
		s.findViewById(R.id.rl_device_pwd).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_input)).setText("4321");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The four digits are packed two per byte as written, so 4321 becomes 0x43, 0x21.
		assertArrayEquals(new byte[]{0x43, 0x21}, (byte[]) TestCloud.point(dev, "Password"));
		assertEquals("4321", text(s, R.id.tv_pwd));
		press(s.findViewById(R.id.tb_push_test));
		assertEquals(true, TestCloud.point(dev, "APPTestPush"));
	}

	@Test
	public void alarmSettingsAndTimers() {
		SettingsActivity s = open(main, R.id.iv_settings, SettingsActivity.class);
		Activity alarm = open(s, R.id.rl_alarm_settings, AlarmSettingsActivity.class);
		alarm.findViewById(R.id.rl_delay_arm).performClick();
		pick(30);
		assertEquals(30, TestCloud.point(dev, "DelayArm"));
		assertEquals("30", text(alarm, R.id.tv_delay_arm));
		press(alarm.findViewById(R.id.tb_app_push));
		assertEquals(false, TestCloud.point(dev, "APPPush"));

		Activity timing = open(alarm, R.id.rl_timing_settings, TimingActivity.class);
		SetTimeActivity set = open(timing, R.id.iv_add, SetTimeActivity.class);
		((TimePicker) set.findViewById(R.id.timePicker)).setHour(7);
		((TimePicker) set.findViewById(R.id.timePicker)).setMinute(30);
		set.findViewById(R.id.iv_confirm).performClick();
		idle();
		// The picked 7:30 appears digit for digit as 0x07, 0x30; with no day box touched the third
		// byte is 0x7F.
		assertArrayEquals(new byte[]{0x07, 0x30, 0x7F}, (byte[]) TestCloud.point(dev, "AutoArm1"));
		assertEquals(1, ((ListView) timing.findViewById(R.id.lv_list)).getAdapter().getCount());
		row(timing, R.id.lv_list, 0).findViewById(R.id.tb_switch).performClick();
		idle();
		// Switching the row off changes only the first byte, from 0x07 to 0x57.
		assertArrayEquals(new byte[]{0x57, 0x30, 0x7F}, (byte[]) TestCloud.point(dev, "AutoArm1"));
	}

	@Test
	public void muteTimesAreEditedAndShown() {
		SettingsActivity s = open(main, R.id.iv_settings, SettingsActivity.class);
		MuteActivity mute = open(s, R.id.rl_mute_settings, MuteActivity.class);
		assertEquals("22:00", text(mute, R.id.tv_startTime));
		SetMuteActivity set = open(mute, R.id.ll_disturb, SetMuteActivity.class);
		((TimePicker) set.findViewById(R.id.tp_start)).setHour(21);
		set.findViewById(R.id.cb_sun).performClick();
		set.findViewById(R.id.iv_confirm).performClick();
		idle();
		// Hour 21 is written digit for digit as 0x21, and with cb_sun clicked the last byte is
		// 0x3F.
		assertArrayEquals(new byte[]{0x21, 0x00, 0x07, 0x00, 0x3F}, (byte[]) TestCloud.point(dev, "Mutetime"));
		assertEquals("21:00", text(mute, R.id.tv_startTime));
		press(mute.findViewById(R.id.tb_timing_switch));
		// The timing switch sets 0x80 on the last byte only, so 0x3F becomes 0xBF.
		assertArrayEquals(new byte[]{0x21, 0x00, 0x07, 0x00, (byte) 0xBF}, (byte[]) TestCloud.point(dev, "Mutetime"));
	}

	@Test
	public void doorBellButtonsAreAddedAndSet() {
		DoorBellActivity bell = open(main, R.id.ll_bell, DoorBellActivity.class);
		row(bell, R.id.lv_remote, 0).findViewById(R.id.cb_add1).performClick();
		idle();
		// Adding from row 0 writes 0x11 and scanning from row 1 below writes 0x12, so the lead
		// byte follows the row.
		assertArrayEquals(new byte[]{0x11}, (byte[]) TestCloud.point(dev, "AddSensor"));
		row(bell, R.id.lv_remote, 1).findViewById(R.id.cb_qr1).performClick();
		// The scanner does not run; its result A1B2C3 is delivered as if returned and is written
		// as three bytes after the row's lead byte.
		shadowOf(bell).receiveResult(shadowOf(bell).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("result", "A1B2C3"));
		idle();
		assertArrayEquals(new byte[]{0x12, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3}, (byte[]) TestCloud.point(dev, "QCodeAdd"));

		// added, enabled, push on, no music of its own, music 5
		TestCloud.report(dev, "Button1Attr", new byte[]{(byte) 0xE0, 0x05});
		View first = row(bell, R.id.lv_remote, 0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.ll_music).getVisibility());
		first.findViewById(R.id.tb_switch).performClick();
		idle();
		// tb_switch sets 0x10 in the first byte, turning 0xE0 into 0xF0, and keeps the music byte
		// 0x05.
		assertArrayEquals(new byte[]{(byte) 0xF0, 0x05}, (byte[]) TestCloud.point(dev, "Button1Attr"));
	}

	@Test
	public void sensorsAreAddedAndSetByKind() {
		SensorActivity sensors = open(main, R.id.ll_sensor, SensorActivity.class);
		row(sensors, R.id.lv_remote, 1).findViewById(R.id.iv_status).performClick();
		idle();
		// Sensor rows lead with 0x20 plus the row: row 1 adds with 0x21 and row 2 scans with 0x22.
		assertArrayEquals(new byte[]{0x21}, (byte[]) TestCloud.point(dev, "AddSensor"));
		row(sensors, R.id.lv_remote, 2).findViewById(R.id.iv_addQr).performClick();
		shadowOf(sensors).receiveResult(shadowOf(sensors).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("result", "A1B2C3"));
		idle();
		assertArrayEquals(new byte[]{0x22, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3}, (byte[]) TestCloud.point(dev, "QCodeAdd"));

		// PIR 1: added, enabled, push off, emergency, tone 3 (binary 10)
		TestCloud.report(dev, "PIR1Attr", new byte[]{(byte) 0xD8});
		View pir = row(sensors, R.id.lv_remote, 6);
		assertEquals(sensors.getString(R.string.sensor_del), ((TextView) pir.findViewById(R.id.tv_status)).getText().toString());
		assertEquals(sensors.getResources().getStringArray(R.array.alarm_tone)[2], ((TextView) pir.findViewById(R.id.tv_pirTone)).getText().toString());
		press(pir.findViewById(R.id.tb_push_pir));
		// Turning push on sets 0x20, so 0xD8 becomes 0xF8.
		assertArrayEquals(new byte[]{(byte) 0xF8}, (byte[]) TestCloud.point(dev, "PIR1Attr"));
		pir.findViewById(R.id.tv_pirTone).performClick();
		pick(0);
		// The tone write starts again from the reported 0xD8, not from the 0xF8 just written;
		// picking tone 0 clears 0x08 and gives 0xD0.
		assertArrayEquals(new byte[]{(byte) 0xD0}, (byte[]) TestCloud.point(dev, "PIR1Attr"));

		// other sensor 1: model 4 (0011), added, tone 2 (01)
		TestCloud.report(dev, "Sensor1Attr", new byte[]{0x03, (byte) 0x84});
		View other = row(sensors, R.id.lv_remote, 16);
		assertEquals(sensors.getResources().getStringArray(R.array.sensor_model)[3], ((TextView) other.findViewById(R.id.tv_sensorModel)).getText().toString());
		other.findViewById(R.id.tv_sensorModel).performClick();
		pick(15);
		// Model 15 is written as the first byte, 0x03 becoming 0x0F, and 0x84 is left as it was.
		assertArrayEquals(new byte[]{0x0F, (byte) 0x84}, (byte[]) TestCloud.point(dev, "Sensor1Attr"));
	}
}
