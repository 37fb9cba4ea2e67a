/*
 * Process-wide singleton holding the application Context, a lazily built Settings object and a
 * SensorManager reference. Settings is created either by init or by the first getSettings call,
 * and each new instance gets the horizontal-offset migration. init records when it first ran, and
 * isInitRecently compares that time against a one-minute window.
 */
package com.fenvalix.inline.context;

import android.content.Context;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.inline.domain.SensorManager;

public class AppContext {

    private static AppContext ourInstance = new AppContext();
    private Settings settings;
    private Context context = null;
    private SensorManager sensorManager;
    private long initTs = -1;


    private AppContext() {
    }

    /**
     * When Settings reports the migration as pending, the stored notch horizontal offset is
     * multiplied by four, so 5 becomes 20, while 0 is left untouched.
     */
    private void doMigration(Settings settings) {
        if (settings.doHorizontalOffsetMigration()) {
            Logger.logInfo("HOFF: do migration ");
            int old = settings.getNotchHorizontalOffset();
            Logger.logInfo("HOFF: do migration "+old);

            if (old != 0) {
                int migrated = old * 4;
                settings.setNotchHorizontalOffset(migrated);

                Logger.logInfo("HOFF: do migration "+migrated);
            }


        } else {
            Logger.logInfo("HOFF: NO migration ");
        }
    }

    public static Settings settings() {
        return getInstance().getSettings();
    }


    public static AppContext getInstance() {
        return ourInstance;
    }

    public Context getContext() {
        return context;
    }

    public SensorManager getSensorManager() {
        return sensorManager;
    }

    /**
     * Builds Settings on first use. If this runs before init, the null context is passed to
     * Settings as it is.
     */
    public synchronized Settings getSettings() {
        if (settings == null) {
            settings = new Settings(context);
            doMigration(settings);
        }
        return settings;
    }

    public void init(Context appContext) {
        // Only the first init records a timestamp; later calls replace the context but keep the
        // original time.
        if (context == null) {
            initTs = System.currentTimeMillis();
        }
        if (settings == null) {
            settings = new Settings(appContext);
            doMigration(settings);
        }
        context = appContext;
    }

    public boolean isInitRecently() {
        // This is true when init never ran (initTs is -1) or when under 60,000 ms have passed
        // since the first init.
        return initTs == -1 || System.currentTimeMillis() - initTs < 60 * 1000;
    }

    public boolean isInitialized() {
        return context != null;
    }

    public void setSensorManager(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
    }

    public synchronized void setSettings(Settings settings) {
        this.settings = settings;
    }
}
