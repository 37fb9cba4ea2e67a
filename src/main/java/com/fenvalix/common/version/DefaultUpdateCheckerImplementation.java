package com.fenvalix.common.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Spawns the version checking thread.
 */
public class DefaultUpdateCheckerImplementation {

	public static final String CHECKING_ENABLED_PREFERENCE = "market_update_checks";

	private static final int CHECK_FREQUENCY = 60*60*24; // 24 hours in seconds.
	
	private final Context context;
	private final UpdateChecker updateChecker;
	private Boolean updateCheckingEnabled;
	private CheckFrequencyLimiter checkFrequencyLimiter;
	
	/**
	 * Constructor of the class.
	 * @param context
	 * 	The visual context.
	 */
	public DefaultUpdateCheckerImplementation(Context context) {
		this.context = context;
		IMarketVersionFetcher marketVersionsFetcher = new GaeMarketVersionFetcher(context.getPackageName());
		this.updateChecker = new UpdateChecker(context, marketVersionsFetcher);
		this.checkFrequencyLimiter = new CheckFrequencyLimiter(context, CHECK_FREQUENCY);
	}
	
	/**
	 * @return
	 * 	True if update checking is enabled.
	 */
	private synchronized boolean isUpdateCheckingEnabled() {
		// The preference is read once and cached; setUpdateCheckingEnabled updates both.
		if (updateCheckingEnabled == null) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			updateCheckingEnabled = preferences.getBoolean(CHECKING_ENABLED_PREFERENCE, true);
		}
		return updateCheckingEnabled;
	}
	
	/**
	 * Performs checking on asynchronous thread.
	 * @param callback
	 * 	The callback to be called on result.
	 * @return
	 * 	True if update checking was enabled.
	 */
	public boolean asynchronousUpdateCheck(INewVersionCallback callback) {
		// The limiter is only consulted when checking is enabled, so a disabled checker never
		// consumes a check slot.
		if (isUpdateCheckingEnabled() && checkFrequencyLimiter.shouldCheckNow()) {
			// Returns immediately; the callback runs later from onPostExecute.
			new VersionCheckingAsyncTask(updateChecker, callback).execute();
			return true;
		}
		return false;
	}
	
	/**
	 * @param updateCheckingEnabled
	 * 	True if update checking should be enabled.
	 */
	public synchronized void setUpdateCheckingEnabled(boolean updateCheckingEnabled) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// The stored preference and the value cached by isUpdateCheckingEnabled change together.
		editor.putBoolean(CHECKING_ENABLED_PREFERENCE, updateCheckingEnabled);
		editor.commit();
		this.updateCheckingEnabled = updateCheckingEnabled;
	}
	
	/**
	 * Execute version checking right away on this thread.
	 * @return
	 * 	True if new version is available. False if not available.
	 */
	public boolean synchronousUpdateCheck() {
		if (!isUpdateCheckingEnabled()) {
			return false;
		}
		// Ignores the frequency limiter and always asks the checker on the calling thread.
		return this.updateChecker.isNewVersionAvailable();
	}
}
