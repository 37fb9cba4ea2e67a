/*
 * Holds one process-wide scheduler that sets and cancels a repeating alarm which starts a
 * foreground service. Both methods share one cached pending intent, so cancelling matches the
 * alarm that scheduling registered.
 */
package com.fenvalix.inline;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenvalix.inline.util.PendingIntentBuilder;

public class AlarmScheduler {

    private final static AlarmScheduler instance = new AlarmScheduler();
    private PendingIntent service;

    public static AlarmScheduler getInstance() {
        return instance;
    }

    private PendingIntent getPendingIntent(Context context, Intent intent) {
        // Built once from the first intent passed; any intent given in later calls is ignored
        // while this cache lives.
        if (service == null) {
            return service = new PendingIntentBuilder(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT).getForegroundService();
        } else {
            return service;
        }
    }

    public void cancelNextAlarm(Context context, Intent intent) {

        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        mgr.cancel(getPendingIntent(context, intent));

    }

    public void scheduleNextAlarm(Context context, Intent intent, long triggerAtMillis) {

        AlarmManager mgr = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);

        // Repeats every 120000 ms, two minutes, on the wall clock; RTC alarms do not wake a
        // sleeping device.
        mgr.setRepeating(AlarmManager.RTC, triggerAtMillis, 120000, getPendingIntent(context, intent));


    }

}
