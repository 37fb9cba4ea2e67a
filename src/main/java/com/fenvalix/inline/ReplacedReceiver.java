/*
 * Restarts LineService after this app's package has been replaced. Only PACKAGE_REPLACED
 * broadcasts whose data names this package start it. A missing action, data or package part, or
 * another package's name, is ignored.
 */
package com.fenvalix.inline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.fenvalix.common.logging.Logger;

import java.util.concurrent.TimeUnit;

public class ReplacedReceiver extends BroadcastReceiver {

	private final static long MAX_RECOVERY_TIME = TimeUnit.HOURS.toMillis(12);

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if ((intent.getAction() == null) || (!Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction()))) {
			return;
		}
		if (intent.getData() == null) {
			return;
		}
		if (intent.getData().getSchemeSpecificPart() == null) {
			return;
		}
		if (intent.getData().getSchemeSpecificPart().equals(context.getPackageName())) {
			Intent serviceIntent = new Intent(context, LineService.class);
			try {
				// A failed foreground start is logged and the broadcast ends normally.
				ContextCompat.startForegroundService(context, serviceIntent);
			} catch (Exception e) {
				Logger.logSevere(e);
			}
		}
	}
}
