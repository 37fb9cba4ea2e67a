package com.fenvalix.inline.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Builds PendingIntents with the caller's flags plus FLAG_IMMUTABLE, which exists from API 23 and
 * is required from API 31; none of the app's PendingIntents is filled in by its receiver.
 */
public class PendingIntentBuilder {

    private final Context context;
    private final int requestCode;
    private final Intent intent;
    private final int flags;

    public PendingIntentBuilder(Context context, int requestCode, Intent intent, int flags) {
        this.context = context;
        this.requestCode = requestCode;
        this.intent = intent;
        this.flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    public PendingIntent getActivity() {
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    /**
     * Foreground services exist from API 26; below that the intent starts an ordinary service.
     */
    public PendingIntent getForegroundService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return PendingIntent.getForegroundService(context, requestCode, intent, flags);
        }
        return PendingIntent.getService(context, requestCode, intent, flags);
    }
}
