/*
 * Tests the N9 host's screens through the wp6 Screens helpers, whose start and next return
 * activity controllers. Most calls therefore take get(), and the timer test keeps its controller
 * so it can pause and resume it. Tests cover arming with the user's nickname, music control,
 * settings with mute and push options, timed arming and sensor attribute edits. A last test
 * round-trips a sensor entity's bit string through SensorActivity.parse without opening any
 * screen.
 */
package com.selbenix.moudle.n9.activity;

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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.moudle.n9.entity.SensorEntity;
import com.selbenix.moudle.wm522.activity.MuteActivity;
import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;
import com.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class N9Test {

	private GizWifiDevice device;

	private Activity main() {
		device = boundDevice("N9");
		return start(MainControlActivity_n9.class, "GizWifiDevice", device).get();
	}

	private static byte[] hex(String hex) {
		return ByteUtils.HexString2Bytes(hex);
	}

	@Test
	public void armAndDisarmWithTheNickname() {
		// The nickname is stored before the screen opens, and arming then sends its bytes as
		// APPPetName.
		new SettingManager(RuntimeEnvironment.getApplication()).setUserNickName("Ann");
		Activity main = main();
		click(main, R.id.ll_arm);
		// Arm writes Status false and disarm writes true.
		assertEquals(false, point(device, "Status"));
		assertArrayEquals("Ann".getBytes(), (byte[]) point(device, "APPPetName"));
		ImageView arm = (ImageView) main.findViewById(R.id.iv_arm);
		assertEquals(R.drawable.new_arm, shadowOf(arm.getDrawable()).getCreatedFromResId());
		click(main, R.id.ll_disarm);
		assertEquals(true, point(device, "Status"));
	}

	@Test
	public void musicPlayVolumeStepAndPick() {
		Activity main = main();
		assertEquals("2025-01-01 12:00", text(main, R.id.tv_hostTime));
		click(main, R.id.iv_mode);
		assertEquals(true, point(device, "Play"));
		click(main, R.id.ib_right);
		assertEquals(true, point(device, "PreNext"));
		click(main, R.id.iv_mute);
		// Mute writes volume 0; the slider writes only when tracking stops, so that callback is
		// called by hand.
		assertEquals(0, point(device, "Volume"));
		SeekBar volume = (SeekBar) main.findViewById(R.id.seekbar_musicVolume);
		volume.setProgress(6);
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		idle();
		assertEquals(6, point(device, "Volume"));

		click(main, R.id.rl_music);
		// Picking list item 4 writes MusicIdx 05, one more than the position, and shows the fifth
		// title.
		pick(4);
		assertArrayEquals(hex("05"), (byte[]) point(device, "MusicIdx"));
		String[] music = main.getResources().getStringArray(R.array.music_list_n9);
		assertEquals(music[4], text(main, R.id.tv_music));
	}

	@Test
	public void settingsAndPushSet() {
		Activity main = main();
		click(main, R.id.iv_settings);
		Activity settings = next(main, SettingsActivity.class).get();
		assertEquals("V1.2", text(settings, R.id.tv_hostVersion));
		assertEquals("100%", text(settings, R.id.tv_hostbattery));
		click(settings, R.id.rl_device_pwd);
		type("4321");
		// The hex digits of the entered code become the password bytes 43 21.
		assertArrayEquals(hex("4321"), (byte[]) point(device, "Password"));
		assertEquals("4321", text(settings, R.id.tv_pwd));
		click(settings, R.id.rl_language);
		pick(1);
		assertEquals(1, point(device, "Language"));
		click(settings, R.id.tb_voice);
		assertEquals(true, point(device, "PushSameSound"));

		click(settings, R.id.tv_mute_settings);
		Activity mute = next(settings, MuteActivity.class).get();
		assertEquals("22:00", text(mute, R.id.tv_startTime));
		// Marks the toggle pressed before the click, as a finger would.
		mute.findViewById(R.id.tb_timing_switch).setPressed(true);
		click(mute, R.id.tb_timing_switch);
		// The start time 22:00 leads the written bytes as 22 00.
		assertArrayEquals(hex("22000700FF"), (byte[]) point(device, "Mutetime"));

		click(settings, R.id.tv_push_switch);
		Activity push = next(settings, PushSetActivity.class).get();
		click(push, R.id.tb_push_arm);
		// The arm toggle clears bit 10 of the sixteen, giving FBFF; after the one-byte report is
		// set aside, the alarm toggle clears bit 0, giving FBFE.
		assertArrayEquals(hex("FBFF"), (byte[]) point(device, "PushSwitch"));
		// a one-byte report leaves the screen's sixteen bits as they were
		report(device, "PushSwitch", hex("00"));
		click(push, R.id.tb_push_alarm);
		assertArrayEquals(hex("FBFE"), (byte[]) point(device, "PushSwitch"));
	}

	@Test
	public void timedArmSavedReadsBackTheSameTime() {
		Activity main = main();
		click(main, R.id.iv_settings);
		Activity settings = next(main, SettingsActivity.class).get();
		click(settings, R.id.tv_autoArm);
		ActivityController<TimingBCFActivity> timing = next(settings, TimingBCFActivity.class);
		click(timing.get(), R.id.iv_add);
		Activity set = next(timing.get(), SetTimeActivity.class).get();
		TimePicker picker = (TimePicker) set.findViewById(R.id.timePicker);
		picker.setCurrentHour(21);
		picker.setCurrentMinute(30);
		click(set, R.id.rb_disarm);
		click(set, R.id.iv_confirm);
		// Hour 21 sits in the low bits of the first byte, 95, and minute 30 is the second byte,
		// 1E; choosing rb_disarm makes the row read as disarm.
		assertArrayEquals(hex("951EFF"), (byte[]) point(device, "AutoArm1"));

		// Pausing and resuming the kept controller makes the list reload before its row is read.
		timing.pause().resume();
		idle();
		View row = row(timing.get(), R.id.lv_list, 0);
		assertEquals("21:30", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
		assertEquals(set.getString(R.string.chefang), ((TextView) row.findViewById(R.id.tv_switchStatus)).getText().toString());
	}

	@Test
	public void sensorZoneSwitchesAndTune() {
		Activity main = main();
		// Sensor 2's attributes arrive first, so row 1 reads as learned.
		report(device, "Sensor2Attr", hex("000400"));
		click(main, R.id.ll_sensor);
		Activity sensors = next(main, SensorActivity.class).get();
		View row = row(sensors, R.id.lv_list, 1);
		assertEquals(sensors.getString(R.string.wp6_sensor_learned), ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
		row.findViewById(R.id.tb_alarm).performClick();
		idle();
		// The alarm toggle sets 40 in the last byte, and picking tune 3 then sets its low bits,
		// giving 43.
		assertArrayEquals(hex("000440"), (byte[]) point(device, "Sensor2Attr"));
		row(sensors, R.id.lv_list, 1).findViewById(R.id.tv_music).performClick();
		pick(3);
		assertArrayEquals(hex("000443"), (byte[]) point(device, "Sensor2Attr"));
	}

	@Test
	public void sensorAttributeBitsReadBackAsWritten() {
		SensorEntity e = new SensorEntity();
		e.setSensorPos(3);
		e.setIscomein1(true);
		e.setRemindTimes(3);
		e.setAdded1(true);
		e.setOnline1(true);
		e.setIntervalTime(4);
		e.setPushSwitch(true);
		e.setSound(true);
		e.setMusicIdx(5);
		String bits = e.toCMDString();
		assertEquals("000000101000111110000101", bits);
		// The bit string for position 3 parses back to an entity that prints the same string.
		assertEquals(bits, SensorActivity.parse(3, bits).toCMDString());
		// a silent tune is sent 17 higher and reads back as the same tune, silent
		e.setSound(false);
		SensorEntity silent = SensorActivity.parse(3, e.toCMDString());
		assertEquals(5, silent.getMusicIdx());
		assertEquals(false, silent.isSound());
	}
}
