/*
 * Static logging facade in which every call goes through one method. That method first keeps a
 * formatted line in a bounded in-memory list when the level reaches the record level, then writes
 * to android.util.Log when the level reaches the log level. The two thresholds are independent, so
 * a line can be recorded without being logged, or the reverse. initialize replaces the tag, the
 * list size and both levels, and the error reporter reads the list through getRecordedLines.
 */
package com.fenvalix.common.logging;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The app's logger: writes to android.util.Log under a default tag, or a tag given per call, and
 * keeps the most recent lines at or above the record level for the error report.
 */
public class Logger {
	/**
	 * A level is also an index into "DIWE" for the recorded prefix, so WARNING_LEVEL 2 gives 'W'.
	 */
	private static final int DEBUG_LEVEL = 0;
	private static final int INFO_LEVEL = 1;
	private static final int WARNING_LEVEL = 2;
	private static final int SEVERE_LEVEL = 3;

	public static String defaultTag = com.fenvalix.common.util.Logger.LOG_NAME;

	private static int logLevel = INFO_LEVEL;
	private static int recordLevel = WARNING_LEVEL;
	private static int maxRecordedLines = 100;
	/**
	 * Guarded by its own monitor, since any thread may log.
	 */
	private static final LinkedList<String> recorded = new LinkedList<>();

	/**
	 * initialize(context, "POWERLINE", 100, 1, 2) logs at INFO and above and keeps the last 100
	 * lines at WARNING and above for the error report.
	 */
	public static void initialize(Context context, String tag, int maxLines, int level, int levelToRecord) {
		defaultTag = tag;
		maxRecordedLines = maxLines;
		logLevel = level;
		recordLevel = levelToRecord;
	}

	/**
	 * The recorded lines, oldest first.
	 */
	public static List<String> getRecordedLines() {
		// The copy is taken under the lock so callers can iterate it without holding the lock.
		synchronized (recorded) {
			return new ArrayList<>(recorded);
		}
	}

	private static void log(int level, String tag, String message, Throwable t) {
		// A null message becomes "Exception occurred " plus the throwable's message, or "null"
		// when there is no throwable.
		if (message == null) {
			message = t != null ? "Exception occurred " + t.getMessage() : "null";
		}
		if (level >= recordLevel) {
			synchronized (recorded) {
				// A recorded line reads like "W/tag: message", with the stack trace on the
				// following lines when there is a throwable.
				recorded.add("DIWE".charAt(level) + "/" + tag + ": " + message + (t != null ? "\n" + Log.getStackTraceString(t) : ""));
				// The oldest lines go first: with a limit of 100, the 101st line evicts the first.
				// A smaller limit set later takes effect at the next recorded line.
				while (recorded.size() > maxRecordedLines) {
					recorded.removeFirst();
				}
			}
		}
		if (level < logLevel) {
			return;
		}
		switch (level) {
			case DEBUG_LEVEL:
				Log.d(tag, message, t);
				break;
			case INFO_LEVEL:
				Log.i(tag, message, t);
				break;
			case WARNING_LEVEL:
				Log.w(tag, message, t);
				break;
			// SEVERE_LEVEL goes to Log.e.
			default:
				Log.e(tag, message, t);
		}
	}

	public static void logDebug(String message) {
		log(DEBUG_LEVEL, defaultTag, message, null);
	}

	public static void logDebug(String message, Throwable t) {
		log(DEBUG_LEVEL, defaultTag, message, t);
	}

	public static void logDebug(String tag, String message, Throwable t) {
		log(DEBUG_LEVEL, tag, message, t);
	}

	public static void logInfo(String message) {
		log(INFO_LEVEL, defaultTag, message, null);
	}

	public static void logInfo(String message, Throwable t) {
		log(INFO_LEVEL, defaultTag, message, t);
	}

	public static void logInfo(String tag, String message, Throwable t) {
		log(INFO_LEVEL, tag, message, t);
	}

	public static void logWarning(String message) {
		log(WARNING_LEVEL, defaultTag, message, null);
	}

	public static void logWarning(String message, Throwable t) {
		log(WARNING_LEVEL, defaultTag, message, t);
	}

	public static void logWarning(String tag, String message, Throwable t) {
		log(WARNING_LEVEL, tag, message, t);
	}

	public static void logSevere(String message) {
		log(SEVERE_LEVEL, defaultTag, message, null);
	}

	public static void logSevere(Throwable t) {
		log(SEVERE_LEVEL, defaultTag, null, t);
	}

	public static void logSevere(String message, Throwable t) {
		log(SEVERE_LEVEL, defaultTag, message, t);
	}

	public static void logSevere(String tag, String message, Throwable t) {
		log(SEVERE_LEVEL, tag, message, t);
	}
}
