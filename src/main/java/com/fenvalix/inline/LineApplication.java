/*
 * Sets up process-wide services when the app starts: notification channels, dynamic colors,
 * logging, the shared app context, licensing, billing and crash reporting.
 */
package com.fenvalix.inline;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.google.android.material.color.DynamicColors;
import com.fenvalix.common.error.DefaultConfigurationBuilder;
import com.fenvalix.common.error.ErrorReporter;
import com.fenvalix.common.logging.Logger;
import com.fenvalix.inline.billing.BillingManager;
import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.CustomCrashInfoProvider;
import com.fenvalix.inline.license.License;

public class LineApplication extends Application {

    @Override public void onCreate() {
        super.onCreate();

        // Notification channels exist only from Android 8.0, so older versions skip creating them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create NotificationChannels here
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            CharSequence name = getString(R.string.settings_enabled);

            // Low importance keeps this channel's notifications silent, and no launcher badge is
            // shown for them.
            NotificationChannel mChannel = new NotificationChannel("foreground", name, NotificationManager.IMPORTANCE_LOW);
            mChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(mChannel);

            name = getString(R.string.errors);
            // High importance lets notifications on this channel make a sound and pop up.
            mChannel = new NotificationChannel("warning", name, NotificationManager.IMPORTANCE_HIGH);

            mNotificationManager.createNotificationChannel(mChannel);

        }

        DynamicColors.applyToActivitiesIfAvailable(this);

        Logger.initialize(getApplicationContext(), "POWERLINE", 100, 1, 2);

        // The shared app context is set up here at process start; the boot receiver also checks
        // and initializes it itself.
        AppContext.getInstance().init(this);
        License.getInstance().init(this);

        // Called only to create the billing singleton; the returned instance is not kept.
        BillingManager.getInstance(this);

        // Crash reports carry extra data from the custom provider, and lockup detection is
        // switched off.
        ErrorReporter.initialize(this, new DefaultConfigurationBuilder.Builder(this, new Handler(), "PowerLine", new String[]{"crash-reports@mail.example"}
        ).withLockupDatection(false).withAdditionalDataProvider(new CustomCrashInfoProvider(this)
        ).build()

        );

    }
}
