/*
 * Drives the W20 device-info screen and its sub-screens. They differ from the W17 ones in password
 * length, the remote count and the zone byte encoding. open() reaches the screen from the W20 main
 * screen through tv_bianji.
 */
package com.selbenix.moudle.w20;

import static com.selbenix.moudle.w17.Screens.hex;
import static com.selbenix.moudle.w17.Screens.pick;
import static com.selbenix.moudle.w17.Screens.tap;
import static com.selbenix.moudle.w17.Screens.tapOpen;
import static com.selbenix.moudle.w17.Screens.text;
import static com.selbenix.moudle.w17.Screens.type;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.TestCloud;
import com.selbenix.moudle.w17.Screens;
import com.selbenix.moudle.w20.device.DeviceInfoActivity;
import com.selbenix.moudle.w20.device.MainControlActivity_W20;
import com.selbenix.moudle.w20.device.RingtoneActivity;
import com.selbenix.moudle.w20.device.ZoneAccessoriesActivity;
import com.selbenix.moudle.w20.device.ZoneAttrActivity;
import com.selbenix.sdk.SettingManager;
import com.selbenix.w183.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoW20Test {
	private final GizWifiDevice device = TestCloud.boundDevice("W20");

	private DeviceInfoActivity open() {
		return tapOpen(Screens.open(MainControlActivity_W20.class, "GizWifiDevice", device), R.id.tv_bianji,
				DeviceInfoActivity.class);
	}

	@Test
	public void settingsWriteNameAndSixDigitPasswordAndOpenTheRingtones() {
		DeviceInfoActivity info = open();
		assertEquals("123456", text(info, R.id.tv_password));
		tap(info, R.id.rl_pwd);
		type("1234");
		// A four-digit password is refused with the pwd_nums toast, because the W20 password takes
		// six digits.
		assertEquals(info.getString(R.string.pwd_nums), ShadowToast.getTextOfLatestToast());
		tap(info, R.id.rl_pwd);
		type("654321");
		// The six digits go out as three bytes of nibbles: 0x65 0x43 0x21.
		assertEquals("654321", hex(TestCloud.point(device, "Password")));
		assertEquals("654321", text(info, R.id.tv_password));
		assertEquals("654321", new SettingManager(RuntimeEnvironment.getApplication()).getDevicePwd(device.getDid()));
		tap(info, R.id.rl_deviceName);
		type("Porch");
		assertEquals("Porch", device.getRemark());
		assertEquals("Porch", text(info, R.id.tv_deviceName));

		RingtoneActivity ring = tapOpen(info, R.id.rl_push_ring, RingtoneActivity.class);
		// Row 0 here is the alarm kind, with its first ringtone.
		assertEquals("Alarm: Ringtone 1", ((ListView) ring.findViewById(R.id.lv_list)).getAdapter().getItem(0));
	}

	@Test
	public void remotesAreCountedAddedAndDeletedByZone() {
		// The remote count is reported before the screen opens, so it shows from the start.
		TestCloud.report(device, "RemoteNum", new byte[] { 3 });
		DeviceInfoActivity info = open();
		assertEquals("3", text(info, R.id.tv_remote_num));
		ZoneAccessoriesActivity acc = tapOpen(info, R.id.rl_remote_num, ZoneAccessoriesActivity.class);
		assertEquals(info.getString(R.string.remoteNum), text(acc, R.id.tv_type));
		assertEquals("3", text(acc, R.id.tv_num));
		tap(acc, R.id.btn_zone);
		pick(4);
		tap(acc, R.id.btn_add);
		// Picker row 4 writes the zone byte 05, which is the row plus one.
		assertEquals("05", hex(TestCloud.point(device, "AddSensor")));
		tap(acc, R.id.btn_delete_all);
		// Delete-all is sent on its own point, DelZone.
		assertEquals("64", hex(TestCloud.point(device, "DelZone")));
	}

	@Test
	public void zoneAttributeIsSetOnAHexZone() {
		ZoneAttrActivity attr = tapOpen(open(), R.id.rl_zone_attr, ZoneAttrActivity.class);
		tap(attr, R.id.btn_zone);
		pick(17);
		tap(attr, R.id.btn_attr);
		pick(0);
		// Row 17 is Zone 18, sent as the binary byte 0x12, where the W17 screen writes the
		// number's digits. Attribute row 0 gives 01.
		assertEquals("1201", hex(TestCloud.point(device, "SetZoneAttr")));
		assertEquals("Zone 18", text(attr, R.id.btn_zone));
		assertEquals(attr.getString(R.string.ordinary), text(attr, R.id.btn_attr));
	}
}
