/*
 * Tests the S72 delay list and its editors under Robolectric, against a device bound through
 * TestCloud. Before each test, openList binds a fresh device and starts ListDelayActivity with it.
 * Each test clicks a row, follows the started intent to its editor with next, fills in the editor,
 * saves, and compares the bytes TestCloud recorded for a data point. After saving, resume brings
 * the list back so the row text or countdown can be checked against what was set.
 */
package com.selbenix.moudle.s72;

import static com.gizwits.gizwifisdk.api.TestCloud.point;
import static com.selbenix.moudle.w1.Screens.click;
import static com.selbenix.moudle.w1.Screens.confirm;
import static com.selbenix.moudle.w1.Screens.dialog;
import static com.selbenix.moudle.w1.Screens.idle;
import static com.selbenix.moudle.w1.Screens.next;
import static com.selbenix.moudle.w1.Screens.resume;
import static com.selbenix.moudle.w1.Screens.start;
import static com.utils.ByteUtils.HexString2Bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.TestCloud;
import com.selbenix.w183.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S72: the delay switches and timers of ListDelayActivity and their editors. */
@RunWith(RobolectricTestRunner.class)
public class S72DelayTest {

	/**
	 * Bound anew before each test, so no data point written by one test can be seen by another.
	 */
	private GizWifiDevice d;
	private ListDelayActivity list;

	@Before
	public void openList() {
		d = TestCloud.boundDevice("S72");
		// start puts the device under the "GizWifiDevice" extra and keeps the controller, which
		// resume(list) needs later.
		list = start(ListDelayActivity.class, d);
	}

	/**
	 * Each row is the i-th child of ll_delay_list; child 0 holds its label, and for a delay switch
	 * child 1 holds the countdown.
	 */
	private LinearLayout row(int i) {
		return (LinearLayout) ((ViewGroup) list.findViewById(R.id.ll_delay_list)).getChildAt(i);
	}

	private String rowText(int i) {
		return ((TextView) row(i).getChildAt(0)).getText().toString();
	}

	/** Sets the wheels of the picker dialog that is showing and confirms. */
	private static void pickTime(int... values) {
		// The dialog's own view holds one NumberPicker per wheel, in order, so values[i] goes to
		// wheel i; pickTime(0, 1, 30) sets three wheels, pickTime(7, 5) only two.
		ViewGroup wheels = (ViewGroup) shadowOf(dialog()).getView();
		for (int i = 0; i < values.length; i++) {
			((NumberPicker) wheels.getChildAt(i)).setValue(values[i]);
		}
		// Confirming runs the positive button's handler and then idles the main looper, so the
		// editor's time text is updated before the next assertion.
		confirm(dialog());
	}

	@Test
	public void delaySwitchIsSetAndCountsDown() throws Exception {
		// The list has six rows; the first two tests use row 0 for a delay switch and row 2 for a
		// timer.
		assertEquals(6, ((ViewGroup) list.findViewById(R.id.ll_delay_list)).getChildCount());
		assertTrue(rowText(0).endsWith(list.getString(R.string.not_set_w1)));
		click(row(0));
		Activity edit = next(list);
		click(edit, R.id.set_rlStartTimeSetting);
		// Hours 0, minutes 1 and seconds 30 are shown in the editor as "0:01:30".
		pickTime(0, 1, 30);
		assertEquals("0:01:30", ((TextView) edit.findViewById(R.id.set_tvTimingStart)).getText().toString());
		click(edit, R.id.timing_tbTimingFlag);
		click(edit, R.id.set_ib2);
		// The row is switched on before saving, so the bytes recorded under DelaySwitch1 include
		// that flag.
		assertArrayEquals(HexString2Bytes("0100009001"), (byte[]) point(d, "DelaySwitch1"));

		resume(list);
		// The countdown view is read only after resume, because the row is rebuilt from the saved
		// values.
		TimeTextView countdown = (TimeTextView) row(0).getChildAt(1);
		assertTrue(countdown.isRun());
		// Polls at most 100 times with 20 ms sleeps, about two seconds in all, idling the looper
		// each time, until the countdown has filled in its on/off text.
		for (int i = 0; i < 100 && countdown.tv_onoff.getText().length() == 0; i++) {
			Thread.sleep(20);
			idle();
		}
		assertEquals(list.getString(R.string.on), countdown.tv_onoff.getText().toString());
		// With 1:30 set, the minute field reads "01".
		assertEquals("01", countdown.Vmin.getText().toString());
	}

	@Test
	public void timerIsSetShownAndEditedAgain() throws Exception {
		click(row(2));
		Activity edit = next(list);
		click(edit, R.id.set_rlStartTimeSetting);
		// Only two wheels here: hour 7 and minute 5, shown later as "7:05".
		pickTime(7, 5);
		GridView week = edit.findViewById(R.id.set_gvDateSelect);
		// Positions 0 and 6 of the week grid are clicked; the list row shows them as the Monday
		// and Sunday strings.
		week.performItemClick(null, 0, 0);
		week.performItemClick(null, 6, 6);
		((ToggleButton) edit.findViewById(R.id.timing_tbTimingFlag)).setChecked(true);
		click(edit, R.id.set_ib2);
		assertArrayEquals(HexString2Bytes("010107054101"), (byte[]) point(d, "Timer1"));

		resume(list);
		// The timer row text joins the numbered label, the time, the state and, on a second line,
		// the chosen days, each followed by a space.
		assertEquals(String.format(list.getString(R.string.timer_num_s72), 1) + "    7:05  " + list.getString(R.string.on)
				+ "\n" + list.getString(R.string.monday) + " " + list.getString(R.string.sunday) + " ", rowText(2));
		click(row(2));
		edit = next(list);
		// Opening the same row again must load the saved time and days back into the editor.
		assertEquals("7:05", ((TextView) edit.findViewById(R.id.set_tvTimingStart)).getText().toString());
		GridView again = edit.findViewById(R.id.set_gvDateSelect);
		// The grid adapter marks a chosen day with "1" and an unchosen one with "0".
		assertEquals("1", again.getAdapter().getItem(0));
		assertEquals("1", again.getAdapter().getItem(6));
		assertEquals("0", again.getAdapter().getItem(1));
	}

	@Test
	public void delayEditorsBackButtonReturnsToTheListOfTheSameDevice() throws Exception {
		click(row(1));
		Activity edit = next(list);
		click(edit, R.id.set_ivBack);
		ListDelayActivity back = (ListDelayActivity) next(edit);
		// Reference equality: the list started by the back button must carry the same device
		// object it was opened with.
		assertTrue(back.getIntent().getParcelableExtra("GizWifiDevice") == d);
		// the list that opened the editor is closed, not left below the new one
		assertTrue((back.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// The new list shows row 1 as not set, because the editor was left without saving.
		assertTrue(((TextView) ((LinearLayout) ((ViewGroup) back.findViewById(R.id.ll_delay_list)).getChildAt(1))
				.getChildAt(0)).getText().toString().endsWith(back.getString(R.string.not_set_w1)));
	}
}
