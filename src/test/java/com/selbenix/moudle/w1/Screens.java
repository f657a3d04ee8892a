package com.selbenix.moudle.w1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.selbenix.w183.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** Driving the W1/W10/S72 screens in tests: start, click, follow to the next screen, dialogs. */
public class Screens {
	private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts a screen as the device list does: extra "GizWifiDevice". */
	public static <T extends Activity> T start(Class<T> c, GizWifiDevice device) {
		return start(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra("GizWifiDevice", device));
	}

	public static <T extends Activity> T start(Class<T> c, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
		CONTROLLERS.put(controller.get(), controller);
		idle();
		return controller.get();
	}

	/** The user comes back to a screen started here. */
	public static void resume(Activity a) {
		CONTROLLERS.get(a).pause().resume();
		idle();
	}

	/** The screen closes, after the one below it has come back. */
	public static void close(Activity a) {
		CONTROLLERS.get(a).pause().stop().destroy();
		idle();
	}

	/** Starts the screen that the given one has just asked for. */
	@SuppressWarnings("unchecked")
	public static Activity next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	public static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	public static void click(View v) {
		v.performClick();
		idle();
	}

	/** The row at a position, after laying out the list. */
	public static View row(ListView lv, int position) {
		lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 1080, 5000);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	public static void clickRow(ListView lv, int position) {
		lv.performItemClick(row(lv, position), position, position);
		idle();
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Types into the input dialog that is showing and confirms. */
	public static void enter(String text) {
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.et_input)).setText(text);
		confirm(d);
	}

	/** Picks an item of the picker dialog that is showing and confirms. */
	public static void pick(int index) {
		AlertDialog d = dialog();
		d.getListView().performItemClick(row(d.getListView(), index), index, index);
		confirm(d);
	}

	public static void confirm(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}
}
