package com.selbenix.moudle.w17;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.w183.R;
import com.utils.ByteUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What a user does on the screens of these tests: open, tap, pick, type. */
public class Screens {

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a screen the way the device list does. */
	public static <T extends Activity> T open(Class<T> c, String key, GizWifiDevice device) {
		return start(c, new Intent().putExtra(key, device));
	}

	public static <T extends Activity> T start(Class<T> c, Intent intent) {
		T a = Robolectric.buildActivity(c, intent).setup().get();
		idle();
		return a;
	}

	/** Taps the view and opens the screen it starts, with the intent it sent. */
	public static <T extends Activity> T tapOpen(Activity from, int id, Class<T> c) {
		from.findViewById(id).performClick();
		return next(from, c);
	}

	public static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return start(c, intent);
	}

	public static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	public static void tapRow(Activity a, int listId, int row) {
		ListView lv = (ListView) a.findViewById(listId);
		lv.performItemClick(null, row, row);
		idle();
	}

	public static void longTapRow(Activity a, int listId, int row) {
		ListView lv = (ListView) a.findViewById(listId);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, row, row);
		idle();
		ok();
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Picks the row of the picker now showing and confirms. */
	public static void pick(int row) {
		dialog().getListView().performItemClick(null, row, row);
		ok();
	}

	/** Types into the input dialog now showing and confirms. */
	public static void type(String text) {
		((EditText) dialog().findViewById(R.id.et_input)).setText(text);
		ok();
	}

	public static void ok() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	public static String hex(Object bytes) {
		return ByteUtils.Bytes2HexString((byte[]) bytes).replace(" ", "");
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
