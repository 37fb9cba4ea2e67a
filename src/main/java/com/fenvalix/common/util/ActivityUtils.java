package com.fenvalix.common.util;

import android.content.Context;

public class ActivityUtils {

	/**
	 * Converts dp to pixels, rounded to the nearest pixel.
	 */
	public static int getDip(Context context, int dip) {
		return Math.round(dip * context.getResources().getDisplayMetrics().density);
	}
}
