/*
 * Builds the extra data for error reports from a fresh Settings: one line of key=value settings,
 * then one line for each of the first ten line slots whose line is not removed.
 */
package com.fenvalix.inline.context;

import android.content.Context;

import com.fenvalix.common.error.AdditionalDataProvider;
import com.fenvalix.inline.domain.Line;

/**
 * Adds the app's settings and its lines to error reports.
 */
public class CustomCrashInfoProvider implements AdditionalDataProvider {

    private final Context context;

    public CustomCrashInfoProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getAdditionalData() {
        // Settings is read again on each call, so a report shows the values at the time it is
        // built.
        Settings settings = new Settings(context);
        StringBuilder data = new StringBuilder()
                .append("enabled=").append(settings.isServiceEnabled())
                .append(" paused=").append(settings.isPaused())
                .append(" theme=").append(settings.getTheme())
                .append(" tile=").append(settings.isTileAdded())
                .append(" notch=").append(settings.isNotch()).append(' ').append(settings.getNotch())
                .append(" notchRadius=").append(settings.getNotchRadius())
                .append(" notchSkew=").append(settings.getNotchSkew())
                .append(" notchOffsets=").append(settings.getNotchHorizontalOffset()).append(',').append(settings.getNotchVerticalOffset())
                .append(" animations=").append(settings.getChargingAnimationType()).append(',')
                .append(settings.getPlaybackAnimationType()).append(',').append(settings.getDownloadAnimationType())
                .append(" installTime=").append(settings.getInstallTime());
        // Slots 0 to 9 are scanned: each position gives a key, and the line is fetched by that
        // key.
        for (int i = 0; i < 10; i++) {
            String key = settings.getLineKeyForPosition(i);
            Line line = settings.getLine(key);
            if (!line.isRemoved()) {
                // The line is given the key it was fetched by before it is appended through its
                // toString.
                line.setKey(key);
                data.append('\n').append(line);
            }
        }
        return data.toString();
    }
}
