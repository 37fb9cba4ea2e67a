package com.fenvalix.common.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ColorUtil {

	/**
	 * The colour of a colour resource, resolved with the context's theme.
	 */
	public static int getColor(Context context, int colorRes) {
		return ContextCompat.getColor(context, colorRes);
	}
}
