/*
 * Calls Android Activity methods by reflection after an API-level check, and logs a warning
 * instead of failing when the call cannot be made.
 */
package com.fenvalix.common.datastore.compatibility;

import android.app.Activity;
import android.os.Build;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.common.util.Environment;

public class SafeMethodCalls {
	
	/**
	 * Invokes invalidateOptionsMenu reflectively; does nothing below API level 11.
	 * @param activity
	 */
	public static void invalidateOptionsMenu(Activity activity) {
		if (Environment.getAPILevel() < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}
		
		// Any failure, whether a missing method, access problem or exception thrown by the method
		// itself, is logged and swallowed.
		try {
			Class<?> clazz = activity.getClass();
			clazz.getMethod("invalidateOptionsMenu").invoke(activity);
		} catch (Exception e) {
			Logger.logWarning("Invalidation of menu options is not supported", e);
		}
	}
	
}
