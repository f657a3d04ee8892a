/*
 * Robolectric tests for the CD18 control screen and for the settings, alarm-sound and push screens
 * reached from it. Each test gets a freshly bound WCD18 device and the control activity opened
 * with it, then drives views through the Screens helpers. It checks what TestCloud recorded as
 * written to the device's points, or feeds reports back and checks the screen.
 */
package com.selbenix.moudle.wcd18;

import static com.selbenix.moudle.w17.Screens.hex;
import static com.selbenix.moudle.w17.Screens.tap;
import static com.selbenix.moudle.w17.Screens.tapOpen;
import static com.selbenix.moudle.w17.Screens.tapRow;
import static com.selbenix.moudle.w17.Screens.text;
import static com.selbenix.moudle.w17.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.widget.ListView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.TestCloud;
import com.selbenix.MyApplication;
import com.selbenix.moudle.w17.Screens;
import com.selbenix.moudle.w20.device.RingtoneListActivity;
import com.selbenix.service.MyD3PushSoundService;
import com.selbenix.w183.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CD18Test {
	/**
	 * JUnit creates a new instance for each test method, so these initialisers run per test and
	 * every test starts from its own device and screen.
	 */
	private final GizWifiDevice device = TestCloud.boundDevice("WCD18");
	private final DeviceControlActivity_CD18 cd18 = Screens.open(DeviceControlActivity_CD18.class, "GizWifiDevice", device);

	@Test
	public void gaugeShowsTheCoLevelAndFanAndTestReachTheDevice() {
		TestCloud.report(device, "CODensity", 150);
		WaveView wave = (WaveView) cd18.findViewById(R.id.wave_view);
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		wave.draw(canvas);
		// Text event 1 is the second string the wave view draws, and the reported CODensity of 150
		// must appear there.
		assertEquals("150", shadowOf(canvas).getDrawnTextEvent(1).text);

		tap(cd18, R.id.cb_fan);
		assertEquals(true, TestCloud.point(device, "FanSwitch"));
		assertEquals(R.drawable.icon_socket_on, shadowOf(cd18.findViewById(R.id.cb_fan).getBackground()).getCreatedFromResId());
		tap(cd18, R.id.ib_test);
		assertEquals(true, TestCloud.point(device, "Test"));
	}

	@Test
	public void settingsWriteNamePasswordAlarmLinkAndLanguageAndShowTheDevice() {
		DeviceInfoActivity info = tapOpen(cd18, R.id.tv_bianji, DeviceInfoActivity.class);
		assertEquals("123456", text(info, R.id.tv_password));
		assertEquals("V1.2", text(info, R.id.tv_version));
		assertEquals("100%", text(info, R.id.tv_power));
		// the device speaks the app's language
		assertEquals(1, TestCloud.point(device, "Language"));

		tap(info, R.id.rl_pwd);
		type("654321");
		assertEquals("654321", hex(TestCloud.point(device, "Password")));
		tap(info, R.id.rl_deviceName);
		type("Kitchen");
		assertEquals("Kitchen", text(info, R.id.tv_deviceName));
		tap(info, R.id.tb_alarm_link);
		assertEquals("01", hex(TestCloud.point(device, "AlarmLink")));

		// A Battery report of 200 replaces the 100% shown earlier with the charging string.
		TestCloud.report(device, "Battery", 200);
		assertEquals(info.getString(R.string.usb_charge), text(info, R.id.tv_power));
	}

	@Test
	public void alarmSoundIsPlayedAndWrittenAndTheSettingsFollowItOnReturn() throws Exception {
		MyD3PushSoundService service = Robolectric.setupService(MyD3PushSoundService.class);
		// The application's connection is handed this service's binder directly, so the app uses
		// this very instance and its soundPool can be inspected below.
		MyApplication.conn.onServiceConnected(new ComponentName(cd18, MyD3PushSoundService.class), service.onBind(new Intent()));
		cd18.findViewById(R.id.tv_bianji).performClick();
		// The info screen is built from the intent the control screen started, so it receives the
		// same extras as in the app.
		ActivityController<DeviceInfoActivity> info = Robolectric.buildActivity(DeviceInfoActivity.class,
				shadowOf(cd18).getNextStartedActivity()).setup();
		Screens.idle();

		info.get().findViewById(R.id.tv_push_sound).performClick();
		// Pausing and stopping the info screen mirrors it going to the background while the
		// ringtone list is on top; it is restarted once the list finishes.
		info.pause().stop();
		RingtoneListActivity list = Screens.next(info.get(), RingtoneListActivity.class);
		assertEquals(7, ((ListView) list.findViewById(R.id.lv_tingtone)).getCount());
		// Row 2 of the seven ringtones is written as the byte 02 and played from sound005.
		tapRow(list, R.id.lv_tingtone, 2);
		assertEquals("02", hex(TestCloud.point(device, "SetAlarmSound")));
		// soundPool is private in the service, so it is read by reflection to ask its shadow which
		// resource was played.
		Field pool = MyD3PushSoundService.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		assertTrue(shadowOf((SoundPool) pool.get(service)).wasResourcePlayed(R.raw.sound005));

		list.finish();
		info.restart().resume();
		Screens.idle();
		info.get().findViewById(R.id.tv_push_sound).performClick();
		// Opening the list again after the return passes the current choice 02 as the data extra,
		// showing the settings screen took up the new sound.
		assertEquals("02", shadowOf(info.get()).getNextStartedActivity().getStringExtra("data"));
	}

	@Test
	public void pushSwitchesKeepOneBitEach() {
		DeviceInfoActivity info = tapOpen(cd18, R.id.tv_bianji, DeviceInfoActivity.class);
		PushSetActivity push = tapOpen(info, R.id.tv_push_settings, PushSetActivity.class);
		tap(push, R.id.tb_push_test);
		// Each push switch clears its own bit: tb_push_test leaves FF7F, with 0x80 of the low byte
		// clear, and tb_push_alarm then clears 0x01 to give FF7E.
		assertEquals("FF7F", hex(TestCloud.point(device, "PushSwitch")));
		tap(push, R.id.tb_push_alarm);
		assertEquals("FF7E", hex(TestCloud.point(device, "PushSwitch")));
		// a one-byte report leaves the screen's sixteen bits as they were
		TestCloud.report(device, "PushSwitch", new byte[]{0});
		tap(push, R.id.tb_push_alarm);
		// As the one-byte report changed nothing, tapping tb_push_alarm again sets 0x01 back and
		// returns FF7F.
		assertEquals("FF7F", hex(TestCloud.point(device, "PushSwitch")));
	}
}
