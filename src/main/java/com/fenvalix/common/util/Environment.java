/*
 * Tells whether the device runs Android Lollipop or newer.
 */
package com.fenvalix.common.util;

import android.os.Build;

public class Environment {

	public static boolean isLollipopOrGreater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
}
