/*
 * Reports progress toward the next alarm as a fraction of a window of max minutes. updateProgress
 * finds the alarm and bed times from three sources in turn: the companion package's preferences
 * provider (only when the signatures match), AlarmManager's next alarm clock on Lollipop or later,
 * and then the system's formatted next-alarm string. pullValue runs asynchronously and converts
 * the alarm time into a progress value. A refresh runnable also re-runs update every five seconds
 * between start and stop.
 */
package com.fenvalix.inline.domain;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.common.util.Environment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmSensor extends AbstractSensor {

    public static final float HOUR_4 = 4 * 60 * 60 * 1000;
    public static final String KEY_PACKAGE_SAA = "com.fenvalix.sleep";

    /**
     * The content URI is the companion package name followed by ".preference/preferences".
     */
    public static final Uri PREF_CONTENT_URI = Uri.parse("content://" + KEY_PACKAGE_SAA + ".preference/preferences");

    private static final int UPDATE_TIME = 5000;

    private long alarmTime;
    private long bedTime;

    /**
     * Calls update and then reposts itself UPDATE_TIME ms later. The removeCallbacks call first
     * keeps at most one copy pending.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            update();
            if (handler != null) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, UPDATE_TIME);
            }
        }
    };
    private Handler handler = new Handler();

    /**
     * Takes the text after the first space, tries the formats in order and uses the first that
     * parses. It copies today's date onto that time of day and moves it to tomorrow if the result
     * is already past. For an input like "Mon 7:30 AM" read at 22:00, "h:mm aa" matches and
     * tomorrow at 7:30 is returned.
     */
    public static Date getNextAlarm(Context context) {
        String timeString = Settings.System.getString(
                context.getContentResolver(),
                Settings.System.NEXT_ALARM_FORMATTED
        );
        Date date = null;
        if (timeString != null && !"".equals(timeString)) {
            try {
                SimpleDateFormat[] dateFormats = new SimpleDateFormat[]{
                        new SimpleDateFormat("h:mm aa"),
                        new SimpleDateFormat("hh:mm aa"),
                        new SimpleDateFormat("h:mmaa"),
                        new SimpleDateFormat("hh:mmaa"),
                        new SimpleDateFormat("k:mm"),
                        new SimpleDateFormat("HH:mm")
                };
                // If the string has no space, indexOf gives -1, substring throws, and the outer
                // catch logs the error and returns null.
                int i = timeString.indexOf(" ");
                String hoursAndMinutes = timeString.substring(i).trim();
                for (SimpleDateFormat dateFormat : dateFormats) {
                    try {
                        date = dateFormat.parse(hoursAndMinutes);
                        Logger.logInfo("Parsed date " + date + " " + dateFormat.toPattern());
                        Calendar nowCal = Calendar.getInstance();
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        // Replaces the default date of the parsed time with today's date.
                        cal.set(Calendar.DAY_OF_YEAR, nowCal.get(Calendar.DAY_OF_YEAR));
                        cal.set(Calendar.MONTH, nowCal.get(Calendar.MONTH));
                        cal.set(Calendar.YEAR, nowCal.get(Calendar.YEAR));
                        // A time of day already past today means the alarm is tomorrow.
                        if (cal.getTime().before(nowCal.getTime())) {
                            cal.add(Calendar.DAY_OF_YEAR, 1);
                        }
                        return cal.getTime();
                    } catch (ParseException e) {
                    }
                }
            } catch (Exception e) {
                Logger.logSevere(e);
            }
        }
        return null;
    }

    /**
     * Runs a query with the key as the selection and returns column 0 of the first row. An empty
     * result, a null cell or a SecurityException (missing read permission) all give null, and the
     * cursor is closed in every case.
     */
    public static String getProperty(Context context, String key) {

        ContentResolver cResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cResolver.query(PREF_CONTENT_URI, null, key, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String ret = cursor.getString(0);
                    if (ret != null) return ret;
                }
            }
            return null;
        } catch (SecurityException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * True only when the companion package is signed with the same certificate as this app.
     */
    private boolean isSAA() {
        return getContext().getPackageManager().checkSignatures(
                getContext().getPackageName(),
                KEY_PACKAGE_SAA
        ) == PackageManager.SIGNATURE_MATCH;
    }

    public AlarmSensor(Context context) {
        super(context);
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public long getBedTime() {
        return bedTime;
    }

    @Override
    public double getMax() {
        // max is treated as minutes, so the base default of 1 becomes 60,000 ms.
        return super.getMax() * 60000;
    }

    /**
     * For example, with max 60 (3,600,000 ms) and the alarm 900,000 ms away, (3,600,000 − 900,000)
     * / 3,600,000 = 0.75. An alarm farther away than the window gives 0, and an alarmTime of -1
     * gives 0.
     */
    public double getProgess() {
        if (getAlarmTime() == -1) return 0;
        return Math.max(0, getMax() - (getAlarmTime() - System.currentTimeMillis())) / getMax();
    }

    @Override
    public double pullValue() {
        // This runs on a background task because isAsync is true, so the provider query and system
        // lookups happen off the main thread.
        updateProgress(getContext());
        return getProgess();
    }

    @Override
    public String[] requiresPermissions() {
        return new String[]{"com.fenvalix.sleep.READ"};
    }

    @Override
    public void start() {
        // The base class polling is off because the timeout stays -1, so the refresh runnable is
        // what keeps the value current.
        super.start();
        if (handler != null) {
            handler.post(refreshRunnable);
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    /**
     * Each source either sets both times and returns, or falls through to the next source. Only
     * the last fallback clears both times when nothing usable is found.
     */
    public void updateProgress(Context context) {
        String bedtime = null;
        String alarm = null;
        if (isSAA()) {
            bedtime = getProperty(context, "key_settings_next_time_to_bed");
            alarm = getProperty(context, "key_settings_next_scheduled_alarm");

            // Both preferences must be present; otherwise the method moves on to AlarmManager.
            if (alarm != null && bedtime != null) {
                try {
                    long bedtimeI = Long.parseLong(bedtime);
                    long alarmI = Long.parseLong(alarm);
                    Logger.logInfo("Update time to bed " + new Date(bedtimeI) + " alarm " + new Date(alarmI));
                    // A future alarm is accepted. A past one clears only bedTime, leaves alarmTime
                    // unchanged and falls through.
                    if (alarmI >= System.currentTimeMillis()) {
                        this.bedTime = bedtimeI;
                        this.alarmTime = alarmI;
                        return;
                    } else {
                        this.bedTime = -1;
                    }

                } catch (NumberFormatException e) {
                    // Unparseable values reset both times but still fall through to the other
                    // sources.
                    this.bedTime = -1;
                    this.alarmTime = -1;
                }
            }
        }
        if (Environment.isLollipopOrGreater()) {
            final AlarmManager.AlarmClockInfo nextAlarmClock = ((AlarmManager)context.getApplicationContext()
                    .getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock();
            if (nextAlarmClock != null) {
                long triggerTime = nextAlarmClock.getTriggerTime();
                // A trigger time that is not in the future is ignored, and the string-based
                // fallback is tried next.
                if (triggerTime > System.currentTimeMillis()) {
                    this.bedTime = triggerTime - 8 * 60 * 60 * 1000; // default time to bed 8 hours before the alarm
                    this.alarmTime = triggerTime;
                    return;
                }
            }
        }

        Date next = null;
        try {
            // This is the last source: any exception here sets both times to -1 and stops.
            next = getNextAlarm(context);
        } catch (Exception e) {
            this.bedTime = -1;
            this.alarmTime = -1;
            return;
        }
        // A null or past date sets both times to -1, which getProgess turns into 0.
        if (next != null && next.getTime() > System.currentTimeMillis()) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(next);
            // Subtracts eight hours from the alarm time.
            cal.add(Calendar.HOUR_OF_DAY, -8);
            this.bedTime = cal.getTime().getTime(); // default time to bed 8 hours before the alarm
            this.alarmTime = next.getTime();
        } else {
            this.bedTime = -1;
            this.alarmTime = -1;
        }
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public void doStart() {
    }

    @Override
    public void doStop() {
    }

}
