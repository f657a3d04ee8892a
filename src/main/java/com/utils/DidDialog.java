package com.utils;

import android.content.DialogInterface;

// answer of a text entry dialog of DialogUtils
public interface DidDialog {
	void didConfirm(String text, DialogInterface dialog);
}
