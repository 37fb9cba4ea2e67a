/*
 * Turns an incoming URI into a broadcast limited to this app and finishes without showing
 * anything. The integer query parameter value and the float parameter valuef are copied as extras
 * when they parse. Both onCreate and onNewIntent route through handleIntent.
 */
package com.fenvalix.inline;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fenvalix.common.logging.Logger;

import kotlin.text.StringsKt;

public final class UrlDispatchActivity extends Activity {

    private final void handleIntent(Intent intent) {
        Uri uri = intent != null ? intent.getData() : null;
        Logger.logInfo("UrlDispatchActivity received uri: " + uri);
        if (uri == null) {
            return;
        }

        Intent updateIntent = new Intent("com.fenvalix.inline.ACTION_UPDATE");
        // setPackage restricts delivery to receivers inside this app.
        updateIntent.setPackage(getPackageName());

        String valueString = uri.getQueryParameter("value");
        String valueFloatString = uri.getQueryParameter("valuef");

        // Unparsable values are dropped instead of failing. For example, ?value=42&valuef=3.5
        // yields extras 42 and 3.5f, while value=abc yields no value extra, and the broadcast is
        // still sent.
        if (valueFloatString != null) {
            Float valueFloat = StringsKt.toFloatOrNull(valueFloatString);
            if (valueFloat != null) {
                updateIntent.putExtra("valuef", valueFloat.floatValue());
            }
        }
        if (valueString != null) {
            Integer value = StringsKt.toIntOrNull(valueString);
            if (value != null) {
                updateIntent.putExtra("value", value.intValue());
            }
        }

        sendBroadcast(updateIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        handleIntent(getIntent());
        // The activity finishes at once, so it never stays on the back stack.
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleIntent(intent);
        finish();
    }
}
