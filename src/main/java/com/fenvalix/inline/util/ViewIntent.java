/*
 * Starts outside activities from a context: mail composition through a chooser, arbitrary URLs,
 * Play Store pages, and airplane or wireless settings. It also extracts a package name from store
 * URLs. Failures to start are caught and either logged or shown as a toast when the context is an
 * Activity.
 */
package com.fenvalix.inline.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.inline.R;

public class ViewIntent {

    public static final String PLAY_STORE_PREFIX = "market://details?id=";

    public static final String AMAZON_STORE_PREFIX = "amzn://apps/android?p=";

    public static final String SUPPORT_EMAIL = "support@vendor.example";

    public static Intent getSendToIntent(Context context, String address, String subject, String text) {
        // Subject and body are URI-encoded into the mailto link; the address is inserted as given.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address + "?&subject=" + Uri.encode(subject) + "&body=" + Uri.encode(text)));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The same subject and body are also put in extras for mail apps that read those instead
        // of the URI.
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return Intent.createChooser(intent, context.getString(R.string.button_share));
    }

    public static void sendTo(Context context, String address, String subject, String text) {
        context.startActivity(getSendToIntent(context, address, subject, text));
    }

    public static void url(Context context, String url) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-Activity context such as a service start the viewer.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(myIntent);
        } catch (Exception e) {
            Logger.logSevere(e);
            // A null context throws inside the try and ends here; a toast is shown only for an
            // Activity.
            if (context == null || !(context instanceof Activity))
                return;
            Toast.makeText(context, "Cannot open " + url, Toast.LENGTH_LONG).show();
        }
    }

    public static void market(Context context, String packageName) {
        url(context, PLAY_STORE_PREFIX + packageName);
    }

    public static String packageFromMarketUrl(String url) {
        if (url == null)
            return url;
        if (url.startsWith(PLAY_STORE_PREFIX)) {
            String pkg = url.substring(PLAY_STORE_PREFIX.length());
            if (pkg.contains("&"))
                return pkg.substring(0, pkg.indexOf("&"));
            Logger.logInfo("URL " + pkg);
            return pkg;
        } else if (url.startsWith(AMAZON_STORE_PREFIX)) {
            // For the Amazon form, everything after the prefix is returned, with no cut at "&".
            return url.substring(AMAZON_STORE_PREFIX.length());
        } else
            return url;
    }

    public static void airplane(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logInfo("No activity to handle airplane mode", e);
            try {
                Intent intent = new Intent();
                // Falls back to the general wireless settings screen; if that also fails, the
                // error is only logged.
                intent.setAction("android.settings.WIRELESS_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            } catch (Exception e1) {
                Logger.logInfo("No activity to handle wireless mode", e1);
            }
        }
    }


    /**
     * Like url, but it sets no NEW_TASK flag and does no logging.
     */
    public static void pebble(Context context, String url)  {
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            context.startActivity(myIntent);
        } catch (Exception e) {
            if (context == null || !(context instanceof Activity))
                return;
            Toast.makeText(context, "Cannot open " + url, Toast.LENGTH_LONG).show();
        }
    }
}
