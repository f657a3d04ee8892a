/*
 * Input filter that keeps only the characters found in the allowed string.
 */
package com.utils;

import android.text.InputFilter;
import android.text.Spanned;

// lets through only the given characters
public class MyInputFilter implements InputFilter {
	private String allowed;

	public MyInputFilter(String allowed) {
		this.allowed = allowed;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder sb = new StringBuilder();
		for (int i = start; i < end; i++) {
			if (allowed.indexOf(source.charAt(i)) >= 0) {
				sb.append(source.charAt(i));
			}
		}
		// Returning null accepts the edit unchanged; if any character was dropped, the kept ones
		// replace it, e.g. allowed "0123456789" turns a typed "1a2" into "12".
		return sb.length() == end - start ? null : sb;
	}
}
