package com.fenvalix.common.version;

import android.os.AsyncTask;

/**
 * A class that performs asynchronous checking.
 */
public class VersionCheckingAsyncTask extends AsyncTask<Void, Void, Boolean> {
	
	private final UpdateChecker updateChecker;
	private final INewVersionCallback callback;
	
	/**
	 * Constructor of the class.
	 * @param updateChecker
	 * 	The update checker class.
	 * @param callback
	 * 	The class which should be notified when the result is available.
	 */
	public VersionCheckingAsyncTask(UpdateChecker updateChecker, INewVersionCallback callback) {
		this.updateChecker = updateChecker;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		// A null result from the checker is passed on and reported as a failed check.
		return updateChecker.isNewVersionAvailable();
	}

	@Override
	protected void onPostExecute(Boolean newVersionAvailable) {
		// Null is tested first because unboxing it in the branch below would throw.
		if (newVersionAvailable == null) {
			callback.failedToCheckNewVersion();
		} else {
			if (newVersionAvailable) {
				callback.newVersionAvailable();
			} else {
				callback.noNewVersionAvailable();
			}
		}
	}
}
