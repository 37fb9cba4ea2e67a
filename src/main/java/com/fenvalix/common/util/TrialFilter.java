package com.fenvalix.common.util;

import android.content.Context;

import com.fenvalix.inline.license.License;

/**
 * Trial state of the app: trial while License is locked. Starts as trial until the first
 * reevaluate.
 */
public class TrialFilter {

	private static final TrialFilter INSTANCE = new TrialFilter();

	private boolean trial = true;

	public static TrialFilter getInstance() {
		return INSTANCE;
	}

	/**
	 * Re-reads the licence state (key package signature or pro purchase).
	 */
	public void reevaluate(Context context) {
		License license = License.getInstance();
		license.init(context.getApplicationContext());
		license.reevaluate();
		trial = license.isLocked();
	}

	public boolean isTrial() {
		return trial;
	}
}
