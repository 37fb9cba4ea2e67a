/*
 * Android logging wrapper under one tag that drops messages below a static threshold.
 */
package com.fenvalix.common.util;

import android.util.Log;

public class Logger {
	public static final String LOG_NAME = "POWERLINE";
	
	private static final int DEBUG_LEVEL = 0;
	private static final int INFO_LEVEL = 1;
	private static final int SEVERE_LEVEL = 2;
	/**
	 * With INFO as the threshold, logDebug output is dropped while info and severe messages pass.
	 */
	private static int loglevel = INFO_LEVEL;
	
	public static void logDebug(String message) {
		if (loglevel > DEBUG_LEVEL) {
			return;
		}
		Log.v(LOG_NAME, message);
	}

	public static void logInfo(String message) {
		if (loglevel > INFO_LEVEL) {
			return;
		}
		Log.i(LOG_NAME, message);
	}
	
	public static void logSevere(String message, Throwable t) {
		if (loglevel > SEVERE_LEVEL) {
			return;
		}
		if (message != null) {
			Log.e(LOG_NAME,message, t);
		} else {
			// Used when the Throwable-only overload passes a null message.
			Log.e(LOG_NAME, "Exception occurred " + t.getMessage(), t);
		}

		// Recurses down the cause chain, writing each cause as a separate error entry.
		if (t.getCause() != null) {
			logSevere(t.getCause());
		}
	}


	public static void logSevere(Throwable t) {
		logSevere(null, t);
	}

	public static void logSevere(String message) {
		if (loglevel > SEVERE_LEVEL) {
			return;
		}
		Log.e(LOG_NAME,message);
	}

}
