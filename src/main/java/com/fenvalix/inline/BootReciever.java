/*
 * Starts the line service as a foreground service when the device finishes booting or a user comes
 * to the foreground, provided settings have the service enabled.
 */
package com.fenvalix.inline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.inline.context.AppContext;

public class BootReciever extends BroadcastReceiver {

    private void startService(Context context) {
        Intent i = new Intent(context, LineService.class);
        try {
            ContextCompat.startForegroundService(context, i);
        } catch (Exception e) {
            Logger.logSevere(e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Settings are read below, so the shared app context is initialized here if nothing else
        // has done so yet.
        if (!AppContext.getInstance().isInitialized()) {
            AppContext.getInstance().init(context);
        }

        if (intent != null && ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction()) || "android.intent.action.USER_FOREGROUND".equals(intent.getAction()))) {
            if (AppContext.getInstance().getSettings().isServiceEnabled()) {
                Logger.logInfo("BOOT " + intent.getAction());
                startService(context);
            }
        }
    }
}
