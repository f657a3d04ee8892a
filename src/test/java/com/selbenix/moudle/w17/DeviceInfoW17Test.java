/*
 * Drives the W17 device-info screen and the screens it opens under Robolectric, checking both
 * directions: each user action must write the expected data point through TestCloud, and each
 * TestCloud.report must change what the screen shows. Every test starts from the info field, which
 * opens the W17 main screen with a bound device and taps through to DeviceInfoActivity.
 */
package com.selbenix.moudle.w17;

import static com.selbenix.moudle.w17.Screens.hex;
import static com.selbenix.moudle.w17.Screens.pick;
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
import android.media.SoundPool;
import android.widget.ListView;
import android.widget.SeekBar;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.TestCloud;
import com.selbenix.MyApplication;
import com.selbenix.moudle.w17.activity.DeviceInfoActivity;
import com.selbenix.moudle.w17.activity.MainControlActivity_W17;
import com.selbenix.moudle.w17.activity.ZoneAccessoriesActivity;
import com.selbenix.moudle.w20.device.PushMsg1Activity;
import com.selbenix.moudle.w20.device.PushMsg2Activity;
import com.selbenix.moudle.w20.device.RingtoneActivity;
import com.selbenix.moudle.w20.device.RingtoneListActivity;
import com.selbenix.moudle.w20.device.ZoneAttrActivity;
import com.selbenix.sdk.SettingManager;
import com.selbenix.service.MyD3PushSoundService;
import com.selbenix.w183.R;
import com.utils.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoW17Test {
	/**
	 * JUnit builds a new instance for each test, so each test gets its own bound device and its
	 * own screens.
	 */
	private final GizWifiDevice device = TestCloud.boundDevice("W17");
	private final DeviceInfoActivity info = tapOpen(Screens.open(MainControlActivity_W17.class, "GizWifiDevice", device),
			R.id.tv_bianji, DeviceInfoActivity.class);

	private void slide(int id, int progress) {
		SeekBar sb = (SeekBar) info.findViewById(id);
		sb.setProgress(progress);
		// setProgress does not call onStopTrackingTouch, which only fires on a real touch, so the
		// listener is called by hand.
		shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
		Screens.idle();
	}

	@Test
	public void settingsWriteNamePasswordVolumesSirenAndRelayAndShowTheDevice() {
		// These are the defaults of a freshly bound W17, read before any write.
		assertEquals("1234", text(info, R.id.tv_password));
		assertEquals(info.getString(R.string.chinese), text(info, R.id.tv_language));
		assertEquals("V1.2", text(info, R.id.tv_version));

		tap(info, R.id.rl_pwd);
		type("4321");
		// The digits are sent as hex nibbles, so "4321" becomes the bytes 0x43 0x21, and hex()
		// turns them back into the typed text.
		assertEquals("4321", hex(TestCloud.point(device, "Password")));
		assertEquals("4321", text(info, R.id.tv_password));
		// The password is also kept locally under the device id.
		assertEquals("4321", new SettingManager(RuntimeEnvironment.getApplication()).getDevicePwd(device.getDid()));
		tap(info, R.id.rl_deviceName);
		type("Hall");
		assertEquals("Hall", device.getRemark());
		assertEquals("Hall", text(info, R.id.tv_deviceName));

		slide(R.id.seekBar, 7);
		assertEquals(7, TestCloud.point(device, "AlarmVol"));
		slide(R.id.seekBar_host, 3);
		assertEquals(3, TestCloud.point(device, "VoiceVol"));
		assertEquals("3", text(info, R.id.tv_volume_host));
		tap(info, R.id.siren_btn_on);
		assertEquals(true, TestCloud.point(device, "Siren"));
		tap(info, R.id.linkble_btn_on);
		assertEquals(true, TestCloud.point(device, "Relay"));
		tap(info, R.id.linkble_btn_off);
		assertEquals(false, TestCloud.point(device, "Relay"));

		// A device report alone updates the label: language 1 shows English.
		TestCloud.report(device, "Language", 1);
		assertEquals(info.getString(R.string.english), text(info, R.id.tv_language));
	}

	@Test
	public void accessoriesAreAddedAndDeletedOnTheChosenZone() {
		ZoneAccessoriesActivity acc = tapOpen(info, R.id.rl_sensor_num, ZoneAccessoriesActivity.class);
		tap(acc, R.id.btn_zone);
		pick(2);
		// Picker rows are zero-based, so row 2 is Zone 3.
		assertEquals("Zone 3", text(acc, R.id.btn_zone));
		tap(acc, R.id.btn_add);
		assertEquals("83", hex(TestCloud.point(device, "AddDevice")));
		tap(acc, R.id.btn_delete);
		assertEquals("83", hex(TestCloud.point(device, "DelDevice")));
	}

	@Test
	public void zoneAttributeIsSetOnADecimalZone() {
		ZoneAttrActivity attr = tapOpen(info, R.id.rl_zone_attr, ZoneAttrActivity.class);
		tap(attr, R.id.btn_zone);
		// Row 11 is zone 12, written as its decimal digits in the nibbles, 0x12. The attribute
		// byte stays 00 until one is picked.
		pick(11);
		assertEquals("1200", hex(TestCloud.point(device, "SetZoneAttr")));
		tap(attr, R.id.btn_attr);
		pick(2);
		// The attribute byte is the picked row plus one: row 2 gives 03.
		assertEquals("1203", hex(TestCloud.point(device, "SetZoneAttr")));
		assertEquals(attr.getString(R.string.intelligence), text(attr, R.id.btn_attr));
		assertEquals(attr.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushMessagesAreSwitchedForEachSensor() {
		PushMsg1Activity msg = tapOpen(info, R.id.rl_push_msg, PushMsg1Activity.class);
		PushMsg2Activity sensors = tapOpen(msg, R.id.btn_set_sensor, PushMsg2Activity.class);
		assertEquals(info.getString(R.string.push_sensor_w20), text(sensors, R.id.tvTitle));
		// Row 2 sets bit 0x20 of the first byte. Rows run from the top bit down, with row 0 as
		// 0x80.
		tapRow(sensors, R.id.lv_list, 2);
		assertEquals("20000000000000000000000000", hex(TestCloud.point(device, "SensorPush")));

		// A report replaces the whole mask, so the earlier row 2 is cleared and only row 0 stays
		// checked.
		TestCloud.report(device, "SensorPush", ByteUtils.HexString2Bytes("80000000000000000000000000"));
		ListView lv = (ListView) sensors.findViewById(R.id.lv_list);
		assertTrue(lv.isItemChecked(0));
		assertEquals(1, lv.getCheckedItemCount());
	}

	@Test
	public void ringtoneIsPickedPerPushKindAndPlayedThroughTheSoundService() throws Exception {
		// The test creates the sound service itself and hands its binder to MyApplication.conn, as
		// a bound connection would.
		MyD3PushSoundService service = Robolectric.setupService(MyD3PushSoundService.class);
		MyApplication.conn.onServiceConnected(new ComponentName(info, MyD3PushSoundService.class), service.onBind(new Intent()));
		RingtoneActivity ring = tapOpen(info, R.id.rl_push_ring, RingtoneActivity.class);
		ListView rows = (ListView) ring.findViewById(R.id.lv_list);
		assertEquals("Other pushes: Ringtone 1", rows.getAdapter().getItem(1));

		tapRow(ring, R.id.lv_list, 1);
		RingtoneListActivity list = Screens.next(ring, RingtoneListActivity.class);
		tapRow(list, R.id.lv_tingtone, 4);
		assertEquals("14", hex(TestCloud.point(device, "PushSound")));
		assertEquals(list.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
		// The SoundPool is a private field, read by reflection so Robolectric's shadow can tell
		// which resource was played.
		Field pool = MyD3PushSoundService.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		assertTrue(shadowOf((SoundPool) pool.get(service)).wasResourcePlayed(R.raw.sound004));
	}
}
