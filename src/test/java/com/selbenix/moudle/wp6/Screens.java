package com.selbenix.moudle.wp6;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Drives the device screens as a user does: start, open the next screen, pick, type. */
public class Screens {

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T extends Activity> ActivityController<T> start(Class<T> c, String extra, Object device) {
		Intent intent = new Intent().putExtra(extra, (android.os.Parcelable) device);
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		idle();
		return controller;
	}

	/** The screen the given one started last, now running. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
		idle();
		return controller;
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks an item of the picker dialog now showing and confirms it. */
	public static void pick(int item) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, item, item);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Types into the entry dialog now showing and confirms it. */
	public static void type(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(com.selbenix.w183.R.id.et_input)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	public static View row(Activity a, int listId, int position) {
		ListView lv = (ListView) a.findViewById(listId);
		return lv.getAdapter().getView(position, null, lv);
	}
}
