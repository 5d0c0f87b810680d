package com.draririx.libs.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

public class SpannableUtils {
	/**
	 * Replaces each %N$s in the format with text N covered by span N; the arguments are pairs
	 * (text, span).
	 */
	public static CharSequence formatWithSpans(CharSequence format, Object... textAndSpanPairs) {
		CharSequence[] values = new CharSequence[textAndSpanPairs.length / 2];
		for (int i = 0; i < values.length; i++) {
			SpannableString text = new SpannableString((CharSequence) textAndSpanPairs[2 * i]);
			text.setSpan(textAndSpanPairs[2 * i + 1], 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			values[i] = text;
		}
		return TextUtils.expandTemplate(format.toString().replaceAll("%(\\d)\\$s", "^$1"), values);
	}
}
