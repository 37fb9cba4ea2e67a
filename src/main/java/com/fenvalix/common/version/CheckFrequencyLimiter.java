package com.fenvalix.common.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Class that knows when was the last time for state check was called.
 */
public class CheckFrequencyLimiter {
	
	public static final String LAST_CHECK_TIME_PROPERTY = "market_private_last_check_time";

	private final Context context;
	private final long recheckMillisInterval;
	
	/**
	 * Constructor of the class.
	 * @param context
	 * 	An android context.
	 * @param recheckInterval
	 * 	Check interval in seconds.
	 */
	public CheckFrequencyLimiter(Context context, long recheckInterval) {
		this.context = context;
		// Seconds become milliseconds here, so a 24 hour interval of 86400 seconds is stored as
		// 86400000.
		this.recheckMillisInterval = recheckInterval * 1000;
	}
	
	/**
	 * @return
	 * 	The last check time in milliseconds since the EPOCH.
	 */
	private synchronized long getLastCheckTime() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when no check was ever saved, so the first call to shouldCheckNow always
		// passes.
		return preferences.getLong(LAST_CHECK_TIME_PROPERTY, 0);
	}

	/**
	 * Saves the time of last check to device's property store.
	 * @param time
	 * 	Time in milliseconds since EPOCH, so that {@link #getLastCheckTime()} returns this
	 * 	in milliseconds since EPOCH.
	 */
	private synchronized void saveLastCheckTime(long time) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putLong(LAST_CHECK_TIME_PROPERTY, time);
		// commit writes synchronously, so the saved time is on disk before shouldCheckNow returns
		// true.
		edit.commit();
	}
	
	/**
	 * @return
	 * 	True if now it's a good time to check. Will also record the check time if
	 * 	the result is true.
	 */
	public boolean shouldCheckNow() {
		long lastCheckTime = getLastCheckTime();
		long now = System.currentTimeMillis();
		// The time is saved before the check runs, so a failed check still waits a full interval
		// before the next try.
		if (now > lastCheckTime + recheckMillisInterval) {
			saveLastCheckTime(now);
			return true;
		}
		return false;
	}
}
