/*
 * Builds AlertDialogs for the app: text and number entry, a device password check, check-box
 * editors over bit strings, single-choice pickers and a share-target list. Entry dialogs share one
 * inflated layout from getEditText and report the typed text through a DidDialog callback. The bit
 * dialogs keep the current bits in a StringBuilder that each box click edits in place, and only OK
 * turns it into hex for the caller. Builders return the dialog without showing it; showDialog and
 * dismissDialog guard the show and dismiss calls.
 */
package com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.selbenix.w183.R;

public class DialogUtils {

	// answer of the pickers and of the share dialog
	public static abstract class Did {
		public abstract void didConfirm(String value);

		// the same answer with the index of the picked item
		public void didConfirm(int index, String value) {
		}

		// the selection moved, before any confirm
		public void didScrolling(String value) {
		}
	}

	public static void showDialog(Activity activity, Dialog dialog) {
		// A null dialog, one already showing, or one whose activity is finishing is skipped;
		// showing over a finishing activity can throw.
		if (dialog != null && !dialog.isShowing() && !activity.isFinishing()) {
			dialog.show();
		}
	}

	public static void dismissDialog(Dialog... dialogs) {
		for (Dialog dialog : dialogs) {
			// Null entries are skipped, so callers can pass dialogs that were never built.
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Asks for the device password and accepts only devicePwd: a wrong entry keeps the dialog
	 * open, the right one is passed to did; cancel leaves the screen.
	 */
	public static AlertDialog getCheckPwdDialog(final Activity activity, final String devicePwd, final DidDialog did,
			int maxLen) {
		final EditText et = getEditText(activity, null, null, InputType.TYPE_CLASS_NUMBER,
				new InputFilter.LengthFilter(maxLen));
		// Back presses and outside touches cannot close it, so the only ways out are the right
		// password or cancel, which finishes the activity.
		final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.ple_device_pawd)
				.setView((View) et.getParent()).setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).setCancelable(false).create();
		dialog.setCanceledOnTouchOutside(false);
		// builds the buttons now, so that confirm can keep the dialog open
		dialog.create();
		// A View listener set on the button replaces the dialog's own handling, which would close
		// the dialog after any click; now only a match closes it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pwd = et.getText().toString();
				if (pwd.equals(devicePwd)) {
					// The callback runs while the dialog is still showing; it is dismissed right
					// after.
					did.didConfirm(pwd, dialog);
					dialog.dismiss();
				} else {
					ToastUtils.showShort(activity, R.string.pwd_wrong);
				}
			}
		});
		return dialog;
	}

	public static Dialog getEditDialog(Context context, String title, DidDialog did, int maxLen) {
		// Digits only, empty and with no hint, cut at maxLen characters.
		return getInputDialog(context, title, getEditText(context, null, null, InputType.TYPE_CLASS_NUMBER,
				new InputFilter.LengthFilter(maxLen)), did);
	}

	public static Dialog getStringDialog(Context context, String prompt, String title, String text, DidDialog did) {
		// Free text with prompt as the hint and the current text filled in; there is no length
		// limit, since no filter is passed.
		return getInputDialog(context, title, getEditText(context, text, prompt, InputType.TYPE_CLASS_TEXT), did);
	}

	public static Dialog getEditNumberDialog(Context context, String title, String range, String text, DidDialog did,
			int maxLen) {
		return getInputDialog(context, title, getEditText(context, text, range, InputType.TYPE_CLASS_NUMBER,
				new InputFilter.LengthFilter(maxLen)), did);
	}

	public static Dialog getIPStringDialog(Context context, String ip, DidDialog did) {
		return getInputDialog(context, context.getString(R.string.ip_address), getEditText(context, ip, null,
				InputType.TYPE_CLASS_PHONE, new MyInputFilter("0123456789."), new InputFilter.LengthFilter(15)), did);
	}

	public static Dialog getStringEditDialog(Context context, String title, String hint, String text, String allowed,
			DidDialog did, int maxLen) {
		return getInputDialog(context, title, getEditText(context, text, hint, InputType.TYPE_CLASS_PHONE,
				new MyInputFilter(allowed), new InputFilter.LengthFilter(maxLen)), did);
	}

	/**
	 * Alarm number with its options tel, sms, cid. current is "number,option byte in hex"; confirm
	 * gives the 18-byte record in hex: number length, number (*=A, +=B) padded with 0 to 16 bytes,
	 * option byte.
	 */
	public static Dialog getEdittextCheckBoxDialog(Context context, String title, String current, DidDialog did) {
		return getAlarmNumDialog(context, title, current, did, new int[] { 7, 6, 5 },
				R.string.alarmnum_tel, R.string.alarmnum_sms, R.string.alarmnum_cid);
	}

	// the same with the options tel, sms, rfid, cid
	public static Dialog getEdittextCheckBoxDialog4(Context context, String title, String current, DidDialog did) {
		return getAlarmNumDialog(context, title, current, did, new int[] { 7, 6, 5, 4 },
				R.string.alarmnum_tel, R.string.alarmnum_sms, R.string.alarmnum_rfid, R.string.alarmnum_cid);
	}

	// alarm links over the 8 bits of the link byte (valve bit 0, fan bit 1); confirm gives the byte in hex
	public static Dialog getCheckBoxsLinkDialog(Context context, String bits, final DidDialog did) {
		// Keeps the last 8 characters, left-padded with '0': "11" becomes "00000011", so positions
		// 7 and 6 are the two rightmost bits.
		final StringBuilder sb = new StringBuilder(("00000000" + bits).substring(bits.length()));
		final int[] pos = { 7, 6 };
		return getCheckBoxBuilder(context, context.getString(R.string.alarm_link_title), sb, pos,
				R.string.alarm_link_valve, R.string.alarm_link_fan)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Eight bits give two hex digits: valve alone, "00000001", is sent as
						// "01".
						did.didConfirm(ByteUtils.b2h(sb.toString()), dialog);
					}
				}).create();
	}

	public static Dialog getNormalDialog(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	public static Dialog getTipsDialog(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {
		// It cannot be cancelled, so the only way out is OK.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, listener).setCancelable(false).create();
	}

	// confirm gives the picked item to both didConfirm forms
	public static Dialog getStringPickerDialog(Context context, String title, String[] items, int index, Did did) {
		return getPickerBuilder(context, title, items, index, did, false)
				.setNegativeButton(android.R.string.cancel, null).create();
	}

	// each move of the selection goes to didScrolling; the one button confirms
	public static Dialog getStringPickerDialog_OneButton(Context context, String title, String[] items, int index,
			Did did) {
		return getPickerBuilder(context, title, items, index, did, true).create();
	}

	// share target at the bottom of the screen: "1" WeChat friends, "2" WeChat moments
	public static Dialog getShareBottomDialog(Activity activity, final Did did) {
		String[] items = { activity.getString(R.string.share_wx_friend), activity.getString(R.string.share_wx_moments) };
		// which is 0 for friends and 1 for moments, sent on as the text "1" or "2".
		Dialog dialog = new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				did.didConfirm(String.valueOf(which + 1));
			}
		}).setNegativeButton(android.R.string.cancel, null).create();
		// The window exists once create has run, so it can be moved to the bottom before the
		// dialog is shown.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return dialog;
	}

	// the entry field of R.layout.dialog_edittext
	private static EditText getEditText(Context context, String text, String hint, int inputType,
			InputFilter... filters) {
		// Callers use the field's parent as the dialog view, so et_input must be a direct child of
		// the layout's root, or only its nearest group is shown.
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, null);
		EditText et = (EditText) view.findViewById(R.id.et_input);
		et.setInputType(inputType);
		// setFilters replaces the filter list; with no filters given, input length is not limited.
		et.setFilters(filters);
		et.setHint(hint);
		et.setText(text);
		return et;
	}

	private static Dialog getInputDialog(Context context, String title, final EditText et, final DidDialog did) {
		return new AlertDialog.Builder(context).setTitle(title).setView((View) et.getParent())
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is passed on unchecked, and the dialog closes after the
						// callback, as AlertDialog buttons do.
						did.didConfirm(et.getText().toString(), dialog);
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	// check boxes over the given positions of a bit string; a change is written into bits
	private static AlertDialog.Builder getCheckBoxBuilder(Context context, String title, final StringBuilder bits,
			final int[] pos, int... labelIds) {
		String[] labels = new String[labelIds.length];
		boolean[] checked = new boolean[labelIds.length];
		for (int i = 0; i < labelIds.length; i++) {
			labels[i] = context.getString(labelIds[i]);
			// pos and labelIds are matched by index, so pos needs at least as many entries; each
			// box starts from the current character at its position.
			checked[i] = bits.charAt(pos[i]) == '1';
		}
		return new AlertDialog.Builder(context).setTitle(title)
				.setMultiChoiceItems(labels, checked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Edits the caller's builder on each click; cancel just drops the dialog,
						// and only the OK handler reports the change.
						bits.setCharAt(pos[which], isChecked ? '1' : '0');
					}
				}).setNegativeButton(android.R.string.cancel, null);
	}

	private static Dialog getAlarmNumDialog(Context context, String title, String current, final DidDialog did,
			int[] pos, int... labelIds) {
		// current must contain a comma: without one, substring(0, -1) below throws
		// StringIndexOutOfBoundsException.
		int comma = current.indexOf(',');
		// Two hex digits give the 8 bits, where index 7 is the lowest bit: "07" checks the tel,
		// sms and cid boxes at positions 7, 6 and 5.
		final StringBuilder bits = new StringBuilder(ByteUtils.h2b(current.substring(comma + 1)));
		final EditText et = getEditText(context, current.substring(0, comma), context.getString(R.string.input_phone_number),
				InputType.TYPE_CLASS_PHONE, new MyInputFilter("0123456789*+"), new InputFilter.LengthFilter(32));
		return getCheckBoxBuilder(context, title, bits, pos, labelIds).setView((View) et.getParent())
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String num = et.getText().toString();
						// The number's length in characters, as hex: 12 digits give "0C".
						StringBuilder record = new StringBuilder(ByteUtils.int2HaxString(num.length()));
						record.append(num.replace('*', 'A').replace('+', 'B'));
						// 34 hex characters are the length byte plus 16 number bytes, with one
						// digit per hex character, so the field's 32-character limit fills them
						// exactly; the option byte makes 18 bytes.
						while (record.length() < 34) {
							record.append('0');
						}
						did.didConfirm(record.append(ByteUtils.b2h(bits.toString())).toString(), dialog);
					}
				}).create();
	}

	private static AlertDialog.Builder getPickerBuilder(Context context, String title, final String[] items, int index,
			final Did did, final boolean scrolling) {
		// The start index is clamped into range: with 5 items, 9 becomes 4 and -1 becomes 0. A
		// one-element array holds the choice so the listeners can change it.
		final int[] picked = { Math.max(0, Math.min(index, items.length - 1)) };
		return new AlertDialog.Builder(context).setTitle(title)
				.setSingleChoiceItems(items, picked[0], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						picked[0] = which;
						if (scrolling) {
							did.didScrolling(items[which]);
						}
					}
				}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The string form is called first, then the index form, with the same
						// choice.
						did.didConfirm(items[picked[0]]);
						did.didConfirm(picked[0], items[picked[0]]);
					}
				});
	}
}
