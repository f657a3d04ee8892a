/*
 * Robolectric tests for the WM7 screens: main control modes, settings, the report chart and its
 * detail tree, statistics over all of the user's devices, and the door bell and sensor screens
 * shared with WM522. setUp binds a fresh WM7 device and starts the main screen, using the helpers
 * from Wm522Test. The report tests turn subscription off so that the first request fails. They
 * then advance the looper clock and check that the screen still fetches and draws the month.
 */
package com.selbenix.moudle.wm7;

import static com.selbenix.moudle.wm522.Wm522Test.idle;
import static com.selbenix.moudle.wm522.Wm522Test.open;
import static com.selbenix.moudle.wm522.Wm522Test.press;
import static com.selbenix.moudle.wm522.Wm522Test.row;
import static com.selbenix.moudle.wm522.Wm522Test.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.api.TestCloud;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.selbenix.activity.MainActivity;
import com.selbenix.customView.TreeView;
import com.selbenix.moudle.wm522.activity.DoorBellActivity;
import com.selbenix.moudle.wm522.activity.SensorActivity;
import com.selbenix.moudle.wm7.activity.MainControlActivity_wm7;
import com.selbenix.moudle.wm7.activity.ReportActivity;
import com.selbenix.moudle.wm7.activity.ReportDetailActivity;
import com.selbenix.moudle.wm7.activity.ReportTotalActivity;
import com.selbenix.moudle.wm7.activity.SettingsActivity;
import com.selbenix.w183.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import lecho.lib.hellocharts.view.LineChartView;

@RunWith(RobolectricTestRunner.class)
public class Wm7Test {
	private GizWifiDevice dev;
	private MainControlActivity_wm7 main;

	@Before
	public void setUp() {
		dev = TestCloud.boundDevice("WM7");
		main = Robolectric.buildActivity(MainControlActivity_wm7.class, new Intent(RuntimeEnvironment.getApplication(),
				MainControlActivity_wm7.class).putExtra("GizWifiDevice", dev)).setup().get();
		idle();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		idle();
	}

	@Test
	public void modeMusicColourAndVolume() {
		click(R.id.cb_doorbell);
		assertEquals(1, TestCloud.point(dev, "Mode"));
		assertEquals(main.getString(R.string.mode_doorbell), text(main, R.id.tvTitle_name));
		click(R.id.ib_right);
		assertEquals(2, TestCloud.point(dev, "MusicIdx"));
		assertEquals(main.getResources().getStringArray(R.array.music_list)[2], text(main, R.id.tv_music));
		click(R.id.cb_light);
		click(R.id.ib_left);
		assertEquals(0, TestCloud.point(dev, "ColorIdx"));
		// In light mode the same tv_music label shows the colour list, and ib_left writes ColorIdx
		// 0.
		assertEquals(main.getResources().getStringArray(R.array.color_list)[0], text(main, R.id.tv_music));
		SeekBar volume = (SeekBar) main.findViewById(R.id.seekbar_musicVolume);
		volume.setProgress(3);
		// setProgress alone writes nothing; the value is sent from onStopTrackingTouch, called
		// here by hand on the main screen as at the end of a drag.
		main.onStopTrackingTouch(volume);
		idle();
		assertEquals(3, TestCloud.point(dev, "Volume"));
	}

	@Test
	public void settingsWriteModePushAndHostTime() {
		SettingsActivity s = open(main, R.id.iv_settings, SettingsActivity.class);
		press(s.findViewById(R.id.tb_mode_change));
		assertEquals(true, TestCloud.point(dev, "ModePush"));
		s.findViewById(R.id.btn_reset).performClick();
		idle();
		// The reset writes a six-byte Realtime value, and the label check looks only at the
		// leading 20, so it holds whatever the clock reads.
		assertEquals(6, ((byte[]) TestCloud.point(dev, "Realtime")).length);
		assertTrue(text(s, R.id.tv_hostTime).startsWith("20"));
	}

	@Test
	public void reportChartByRangeAndSensorWithDetailTreeAndShare() {
		ReportActivity report = open(main, R.id.ll_report, ReportActivity.class);
		// Opening the report requests code 39, and the chart starts 7 units wide and 100 high.
		assertEquals(39, TestCloud.point(dev, "GetReportReq"));
		LineChartView chart = (LineChartView) report.findViewById(R.id.chart);
		assertEquals(7f, chart.getMaximumViewport().right, 0);
		assertEquals(100f, chart.getMaximumViewport().top, 0);
		// the first request is refused (not subscribed); a status report for another code must not
		// stop the retry that fetches the month
		dev.setSubscribe(false);
		press(report.findViewById(R.id.rb_month));
		TestCloud.report(dev, "GetReportReq", 39);
		// idleFor moves the looper clock on two seconds, so the delayed retry runs after the
		// unrelated report has been handled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(30f, chart.getMaximumViewport().right, 0);
		press(report.findViewById(R.id.rb_num3));
		// The sensor choice sends code 13 but keeps the month width of 30.
		assertEquals(13, TestCloud.point(dev, "GetReportReq"));
		assertEquals(30f, chart.getMaximumViewport().right, 0);

		dev.setSubscribe(false);
		ReportDetailActivity detail = open(report, R.id.iv_settings, ReportDetailActivity.class);
		TestCloud.report(dev, "GetReportReq", 39);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TreeView tree = (TreeView) detail.findViewById(R.id.treeView);
		// With the month fetched the tree holds 30 rows, the first ending with 12 in the
		// format_unit_times text.
		assertEquals(30, tree.getChildCount());
		assertTrue(((TextView) tree.getChildAt(0)).getText().toString().endsWith(String.format(detail.getString(R.string.format_unit_times), 12)));
		View share = detail.findViewById(R.id.tv_share);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		idle();
		// the screenshot is taken; no WeChat client is installed here to take it
		assertTrue(new File(detail.getExternalCacheDir(), "screenshot.png").exists());
		assertEquals(detail.getString(R.string.wx_tips), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void statisticsOverAllDevicesFromTheMePage() throws Exception {
		// the user's second WM7, so that a row number no longer matches the day it would point at,
		// and a W20, which has no report and is not listed
		GizWifiSDK.sharedInstance().setListener(new GizWifiSDKListener() {
			@Override
			public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
				// On login the listener binds two more devices to the same user, so the SDK's
				// device list gains them.
				GizWifiSDK.sharedInstance().bindDevice(uid, token, "fldWM783aa78556e629a80", "34C7949020", null);
				GizWifiSDK.sharedInstance().bindDevice(uid, token, "fldW20b7c2c6b70d8122c9", "00360CD198", null);
			}
		});
		GizWifiSDK.sharedInstance().userLogin("tester", "123456");
		idle();
		// A copy of dev's report with byte 1 set to 7 goes only to devices whose did ends in 80,
		// so that WM7 counts 7 while dev keeps 12.
		byte[] report = ((byte[]) TestCloud.point(dev, "Report")).clone();
		report[1] = 7;
		for (GizWifiDevice d : GizWifiSDK.sharedInstance().getDeviceList()) {
			if (d.getDid().endsWith("80")) {
				TestCloud.report(d, "Report", report);
			}
		}
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		press(home.findViewById(R.id.rb_set));
		ReportTotalActivity total = open(home, R.id.btn_report, ReportTotalActivity.class);
		// Polls up to 50 times, sleeping 20 ms and running posted tasks each time, about one
		// second in all, until GetReportReq is no longer 0.
		for (int i = 0; i < 50 && TestCloud.point(dev, "GetReportReq").equals(0); i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(39, TestCloud.point(dev, "GetReportReq"));
		RecyclerView list = (RecyclerView) total.findViewById(R.id.lv_recycle);
		RecyclerView.Adapter adapter = list.getAdapter();
		assertEquals(4, adapter.getItemCount());
		// each device shows its own count of the current day, not that of the day its row number points at
		String counts = "";
		for (int position = 1; position <= 2; position++) {
			// Rows are created and bound through the adapter itself; positions 1 and 2 hold the
			// two WM7s.
			RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
			adapter.bindViewHolder(row, position);
			counts += ((TextView) row.itemView.findViewById(R.id.statue)).getText() + " ";
		}
		assertEquals("12 7 ", counts);
	}

	@Test
	public void doorBellAndRemotesOpenForTheDevice() {
		DoorBellActivity bell = open(main, R.id.ll_bell, DoorBellActivity.class);
		row(bell, R.id.lv_remote, 2).findViewById(R.id.cb_add1).performClick();
		idle();
		// Row 2 of the door bell list adds with 0x13, following the 0x11-plus-row pattern checked
		// in Wm522Test.
		assertArrayEquals(new byte[]{0x13}, (byte[]) TestCloud.point(dev, "AddSensor"));
		SensorActivity remotes = open(main, R.id.ll_remote, SensorActivity.class);
		press(row(remotes, R.id.lv_remote, 4).findViewById(R.id.tb_ctrl_remote));
		assertArrayEquals(new byte[]{0x40}, (byte[]) TestCloud.point(dev, "Remote4Attr"));
	}
}
