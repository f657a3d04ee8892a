/*
 * Exercises DialogUtils' password-check dialog and its two string pickers on a bare Activity. Each
 * callback is recorded in calls, so both the values and their order can be compared.
 */
package com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.selbenix.w183.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> calls = new ArrayList<String>();

	/**
	 * Idling the main looper runs work the click posted to the main thread before the asserts read
	 * the dialog state.
	 */
	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void checkPwdDialogStaysOpenUntilTheDevicePasswordIsEntered() {
		AlertDialog dialog = DialogUtils.getCheckPwdDialog(activity, "123456", new DidDialog() {
			@Override
			public void didConfirm(String text, DialogInterface dialog) {
				calls.add(text);
			}
		}, 6);
		DialogUtils.showDialog(activity, dialog);
		EditText et = (EditText) dialog.findViewById(R.id.et_input);

		// With 6 as the last argument the test expects input to be capped: seven digits are cut to
		// 123456.
		et.setText("1234567");
		assertEquals("123456", et.getText().toString());
		et.setText("111111");
		// A plain AlertDialog button would dismiss the dialog; here a mismatch must keep it open
		// so the user can try again.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.pwd_wrong), ShadowToast.getTextOfLatestToast());
		assertTrue(calls.isEmpty());

		et.setText("123456");
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("123456"), calls);
		assertFalse(activity.isFinishing());

		// With a null callback the negative button finishes the host activity, which the confirm
		// path above left running.
		dialog = DialogUtils.getCheckPwdDialog(activity, "123456", null, 6);
		dialog.show();
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pickersGiveBothConfirmFormsAndOneButtonPickerReportsEachMove() {
		DialogUtils.Did did = new DialogUtils.Did() {
			@Override
			public void didConfirm(String value) {
				calls.add("confirm " + value);
			}

			@Override
			public void didConfirm(int index, String value) {
				calls.add("confirm " + index + " " + value);
			}

			@Override
			public void didScrolling(String value) {
				calls.add("scroll " + value);
			}
		};
		String[] items = { "a", "b", "c" };

		// The picker starts at index 1; clicking row 2 and then OK reports c through both
		// didConfirm forms, the string form first, and dismisses.
		AlertDialog picker = (AlertDialog) DialogUtils.getStringPickerDialog(activity, null, items, 1, did);
		picker.show();
		picker.getListView().performItemClick(null, 2, 2);
		click(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("confirm c", "confirm 2 c"), calls);
		assertFalse(picker.isShowing());

		calls.clear();
		// The one-button picker reports each row click through didScrolling before OK confirms the
		// last one, b at index 1.
		picker = (AlertDialog) DialogUtils.getStringPickerDialog_OneButton(activity, "title", items, 2, did);
		picker.show();
		picker.getListView().performItemClick(null, 0, 0);
		picker.getListView().performItemClick(null, 1, 1);
		click(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("scroll a", "scroll b", "confirm b", "confirm 1 b"), calls);
	}
}
