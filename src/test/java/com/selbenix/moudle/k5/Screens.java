package com.selbenix.moudle.k5;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.selbenix.w183.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/** Drives the K5, K7, W19 and W2 screens as a user does. */
public class Screens {

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static final Map<Activity, ActivityController<?>> controllers = new WeakHashMap<Activity, ActivityController<?>>();

	private static <T extends Activity> T run(Class<T> c, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		controllers.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	public static <T extends Activity> T start(Class<T> c, String extra, Parcelable device) {
		return run(c, new Intent().putExtra(extra, device));
	}

	/** The screen the given one started last, now running. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return run(expected, intent);
	}

	/** Back on a screen: it resumes (and asks the device again). */
	public static void back(Activity a) {
		controllers.get(a).pause().resume();
		idle();
	}

	public static void click(View v) {
		v.setPressed(true);
		v.performClick();
		v.setPressed(false);
		idle();
	}

	public static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Row position of the list as the adapter draws it now. */
	public static View row(Activity a, int listId, int position) {
		ListView lv = (ListView) a.findViewById(listId);
		return lv.getAdapter().getView(position, null, lv);
	}

	public static void tapRow(Activity a, int listId, int position) {
		ListView lv = (ListView) a.findViewById(listId);
		lv.performItemClick(row(a, listId, position), position, position);
		idle();
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	public static void confirm() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Types into the entry dialog now showing and confirms it. */
	public static void type(String text) {
		((TextView) dialog().findViewById(R.id.et_input)).setText(text);
		confirm();
	}

	/** Ticks or picks the items of the list dialog now showing. */
	public static void choose(int... items) {
		for (int item : items) {
			dialog().getListView().performItemClick(null, item, item);
		}
	}

	/** Sets the wheels of the number picker dialog now showing and confirms it. */
	public static void wheels(int... values) {
		List<NumberPicker> pickers = new ArrayList<NumberPicker>();
		find(dialog().getWindow().getDecorView(), pickers);
		for (int i = 0; i < values.length; i++) {
			pickers.get(i).setValue(values[i]);
		}
		confirm();
	}

	private static void find(View v, List<NumberPicker> out) {
		if (v instanceof NumberPicker) {
			out.add((NumberPicker) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
