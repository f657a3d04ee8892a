/*
 * Robolectric tests for the WP6 and WP7 control screen and the info, sensor, remote, scene and
 * timer screens it opens. control() binds a device of the given product and starts the control
 * screen. The Screens helpers in this package then click, pick and type. Each check compares what
 * TestCloud recorded as written with bytes built by hex(), or feeds a report and checks that the
 * screen follows it.
 */
package com.selbenix.moudle.wp6;

import static com.gizwits.gizwifisdk.api.TestCloud.boundDevice;
import static com.gizwits.gizwifisdk.api.TestCloud.point;
import static com.gizwits.gizwifisdk.api.TestCloud.report;
import static com.selbenix.moudle.wp6.Screens.click;
import static com.selbenix.moudle.wp6.Screens.idle;
import static com.selbenix.moudle.wp6.Screens.next;
import static com.selbenix.moudle.wp6.Screens.pick;
import static com.selbenix.moudle.wp6.Screens.row;
import static com.selbenix.moudle.wp6.Screens.start;
import static com.selbenix.moudle.wp6.Screens.text;
import static com.selbenix.moudle.wp6.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.moudle.wp6.activity.device.ClockActivity;
import com.selbenix.moudle.wp6.activity.device.DeviceControlActivity_WP6;
import com.selbenix.moudle.wp6.activity.device.DeviceInfoActivity;
import com.selbenix.moudle.wp6.activity.device.RemoteActivity;
import com.selbenix.moudle.wp6.activity.device.SceneActivity;
import com.selbenix.moudle.wp6.activity.device.SceneSetActivity;
import com.selbenix.moudle.wp6.activity.device.SensorActivity;
import com.selbenix.moudle.wp6.activity.device.SetTimeActivity;
import com.selbenix.moudle.wp6.activity.device.TimingActivity;
import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;
import com.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WP6Test {

	private GizWifiDevice device;

	/**
	 * Also stores the bound device in the field, so each test must call this before any point or
	 * report.
	 */
	private Activity control(String product) {
		device = boundDevice(product);
		return start(DeviceControlActivity_WP6.class, "GizWifiDevice", device).get();
	}

	/**
	 * Returns the drawable resource the ImageView was loaded from, naming the shown icon without
	 * comparing bitmaps.
	 */
	private static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static byte[] hex(String hex) {
		return ByteUtils.HexString2Bytes(hex);
	}

	@Test
	public void armDisarmAndBattery() {
		Activity ctl = control("WP6");
		assertEquals("100%", text(ctl, R.id.tv_power));
		// The screen starts on the disarm icon; the first click writes Status 0 and swaps to the
		// arm icon, and the second writes 1.
		assertEquals(R.drawable.icon_disarm, icon(ctl, R.id.ib_status));

		click(ctl, R.id.ib_status);
		assertEquals(0, point(device, "Status"));
		assertEquals(R.drawable.icon_arm, icon(ctl, R.id.ib_status));
		click(ctl, R.id.ib_status);
		assertEquals(1, point(device, "Status"));

		report(device, "BattertVol", hex("80"));
		// A battery report of 0x80 replaces the 100% shown at start with the charging text.
		assertEquals(ctl.getString(R.string.usb_charge), text(ctl, R.id.tv_power));
	}

	@Test
	public void wp7SosAndArmDelayCountdown() {
		Activity ctl = control("WP7");
		// The SOS row is shown for the WP7 product.
		assertEquals(View.VISIBLE, ctl.findViewById(R.id.ll_sos).getVisibility());
		click(ctl, R.id.iv_sos);
		assertEquals(true, point(device, "SOSAlarm"));

		click(ctl, R.id.ll_delay);
		pick(30);
		// The list position is the delay in seconds: item 30 is written as the single byte 0x1E,
		// which is 30, and shown as 30s.
		assertArrayEquals(hex("1E"), (byte[]) point(device, "DelayArm"));
		assertEquals("30s", text(ctl, R.id.tv_delay));

		report(device, "Delaying", hex("05"));
		assertEquals("5s", text(ctl, R.id.tv_status_delay));
	}

	@Test
	public void deviceInfoWritesEachSetting() {
		Activity ctl = control("WP6");
		click(ctl, R.id.tv_bianji);
		Activity info = next(ctl, DeviceInfoActivity.class).get();
		assertEquals("V1.2", text(info, R.id.tv_version));

		click(info, R.id.tb_led_switch);
		assertEquals(true, point(device, "LEDSwitch"));
		click(info, R.id.tb_arm);
		// tb_arm leaves 0xFE in the first byte, with the other two bytes at 0xFF.
		assertArrayEquals(hex("FEFFFF"), (byte[]) point(device, "PushSwitch"));
		click(info, R.id.tb_infrared_switch);
		assertArrayEquals(hex("1000"), (byte[]) point(device, "SensorSwitch"));
		assertEquals(View.VISIBLE, info.findViewById(R.id.ll_infrared).getVisibility());

		click(info, R.id.rl_alarmTone);
		pick(2);
		assertEquals(2, point(device, "AlarmTone"));
		click(info, R.id.rl_alarmTime);
		pick(300);
		// Item 300 is written big-endian in two bytes: 300 is 0x012C.
		assertArrayEquals(hex("012C"), (byte[]) point(device, "AlarmTimer"));
		assertEquals("300", text(info, R.id.tv_alarmTime));

		SeekBar seekBar = (SeekBar) info.findViewById(R.id.seekBar);
		seekBar.setProgress(3);
		// setProgress does not send anything, so the listener's onStopTrackingTouch is called by
		// hand, as at the end of a drag.
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		idle();
		assertEquals("3", text(info, R.id.tv_volume));

		click(info, R.id.rl_language);
		// The language choice sits in a popup window, taken from the application shadow's latest
		// one.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.tv_english).performClick();
		idle();
		assertEquals(1, point(device, "Language"));
		assertEquals(info.getString(R.string.english), text(info, R.id.tv_language));

		click(info, R.id.rl_pwd);
		type("4321");
		assertArrayEquals(hex("4321"), (byte[]) point(device, "Password"));
		// The password is also saved locally under the device's did.
		assertEquals("4321", new SettingManager(info).getDevicePwd(device.getDid()));

		click(info, R.id.rl_deviceName);
		type("Hall");
		assertEquals("Hall", text(info, R.id.tv_deviceName));
	}

	@Test
	public void sensorsAndRemotesAddByQrNameAndSwitch() {
		Activity ctl = control("WP6");
		click(ctl, R.id.ll_sensor);
		Activity sensors = next(ctl, SensorActivity.class).get();
		View row = row(sensors, R.id.lv_list, 0);
		row.findViewById(R.id.btn_add).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(sensors).getNextStartedActivityForResult();
		// The sensor scan is started for a result with request code 100. The test hands back
		// A1B2C3 as if scanned, and it is written after the lead byte 0x04.
		assertEquals(100, scan.requestCode);
		shadowOf(sensors).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "A1B2C3"));
		idle();
		assertArrayEquals(hex("04A1B2C3"), (byte[]) point(device, "QCodeAdd"));

		row.findViewById(R.id.tb_switch).performClick();
		idle();
		assertArrayEquals(hex("0010"), (byte[]) point(device, "SensorSwitch"));
		row.findViewById(R.id.tb_push).performClick();
		idle();
		assertArrayEquals(hex("FFFFEF"), (byte[]) point(device, "PushSwitch"));
		// a one-byte report leaves the screen's 24 bits as they were
		report(device, "PushSwitch", hex("00"));
		// The row is built again after the report, and its toggle sets 0x10 back, so FFFFEF
		// becomes FFFFFF.
		row(sensors, R.id.lv_list, 0).findViewById(R.id.tb_push).performClick();
		idle();
		assertArrayEquals(hex("FFFFFF"), (byte[]) point(device, "PushSwitch"));

		row.findViewById(R.id.tv_name).performClick();
		type("Door");
		// The name is stored locally by MAC address and sensor number, with row 0 being sensor 1.
		assertEquals("Door", new SettingManager(sensors).getWP6SensorName(device.getMacAddress(), 1));

		click(ctl, R.id.ll_remote);
		Activity remotes = next(ctl, RemoteActivity.class).get();
		assertEquals(4, ((ListView) remotes.findViewById(R.id.lv_list)).getAdapter().getCount());
		// After another one-byte report, the push toggle on remote row 0 clears 0x01 of the third
		// byte.
		report(device, "PushSwitch", hex("00"));
		row(remotes, R.id.lv_list, 0).findViewById(R.id.tb_push).performClick();
		idle();
		assertArrayEquals(hex("FFFFFE"), (byte[]) point(device, "PushSwitch"));
		row(remotes, R.id.lv_list, 3).findViewById(R.id.btn_add).performClick();
		scan = shadowOf(remotes).getNextStartedActivityForResult();
		assertEquals(203, scan.requestCode);
		shadowOf(remotes).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "0000FF"));
		idle();
		// Remote row 3 scans with request code 203 and writes the lead byte 0x03 before the
		// scanned 0000FF.
		assertArrayEquals(hex("030000FF"), (byte[]) point(device, "QCodeAdd"));
	}

	@Test
	@Config(qualifiers = "zh")
	public void sceneSetThenAppliedShowsTheResult() {
		Activity ctl = control("WP6");
		click(ctl, R.id.ll_log);
		ActivityController<SceneActivity> scenes = next(ctl, SceneActivity.class);
		click(scenes.get(), R.id.tv_scene_home);
		Activity set = next(scenes.get(), SceneSetActivity.class).get();
		// The scene list is paused while the set screen is on top and resumed after saving, as in
		// the app.
		scenes.pause();
		click(set, R.id.tb_sensor1_switch);
		click(set, R.id.btn_setOk);
		assertArrayEquals(hex("0010"), (byte[]) point(device, "SensorSwitch"));
		scenes.resume();
		idle();

		report(device, "SensorSwitch", hex("0000"));
		click(scenes.get(), R.id.iv_home);
		// Reapplying the home scene after the device reported 0000 writes its saved 0010 again and
		// confirms with a toast.
		assertArrayEquals(hex("0010"), (byte[]) point(device, "SensorSwitch"));
		assertEquals(scenes.get().getString(R.string.scene_set_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timersSavedReadBackAndSwitchOff() {
		Activity ctl = control("WP6");
		click(ctl, R.id.ll_timing);
		ActivityController<TimingActivity> timing = next(ctl, TimingActivity.class);
		click(timing.get(), R.id.iv_add);
		Activity set = next(timing.get(), SetTimeActivity.class).get();
		TimePicker picker = (TimePicker) set.findViewById(R.id.timePicker);
		picker.setCurrentHour(7);
		picker.setCurrentMinute(45);
		click(set, R.id.cb_sun);
		click(set, R.id.iv_confirm);
		// 7:45 is written digit for digit as 0x07, 0x45. With cb_sun clicked the day byte is 0x3F,
		// which is 0x40 below the 0x7F that Wm522Test gets with no day box touched.
		assertArrayEquals(hex("07453F"), (byte[]) point(device, "AutoArm1"));

		// Pausing and resuming the timer list rebuilds it, so the row below shows the saved timer
		// read back.
		timing.pause().resume();
		idle();
		View row = row(timing.get(), R.id.lv_list, 0);
		assertEquals("07:45", ((android.widget.TextView) row.findViewById(R.id.tv_time)).getText().toString());
		assertTrue(((ToggleButton) row.findViewById(R.id.tb_switch)).isChecked());
		row.findViewById(R.id.tb_switch).performClick();
		idle();
		// Switching off changes only the first byte, 0x07 to 0x57, as in Wm522Test.
		assertArrayEquals(hex("57453F"), (byte[]) point(device, "AutoArm1"));

		click(ctl, R.id.ll_clock);
		Activity clock = next(ctl, ClockActivity.class).get();
		click(clock, R.id.iv_add);
		Intent edit = shadowOf(clock).getNextStartedActivity();
		assertEquals("Clock1", edit.getStringExtra("key"));
		// The default of 1 makes this check fail unless type 0 was put in the intent.
		assertEquals(0, edit.getIntExtra("type", 1));
	}
}
