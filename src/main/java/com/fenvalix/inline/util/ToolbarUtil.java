/*
 * Static helpers for activity chrome. apply installs the layout's toolbar as the action bar. On
 * Android 11 and later it also switches the window to edge-to-edge drawing and passes the app bar,
 * floating button, content, fragment and trial bar views to EdgeToEdgeUtil inset helpers.
 * searchForTitle walks a view tree to resize any TextView showing a given title.
 */
package com.fenvalix.inline.util;

import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.WindowCompat;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.inline.MainActivity;
import com.fenvalix.inline.R;

import unnamed.WindowInsetsHelper;

public class ToolbarUtil {

    public static void apply(final AppCompatActivity activity) {
        final Toolbar toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            try {
                // setSupportActionBar throws if the activity already has a window-decor action
                // bar; that failure is logged and the rest of apply still runs.
                activity.setSupportActionBar(toolbar);
            } catch (Exception e) {
                Logger.logSevere(e);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsHelper.disableNavigationBarContrast(activity.getWindow());
            // With decor fitting turned off, the content draws behind the system bars, so the
            // views below must take the insets themselves.
            WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);

            EdgeToEdgeUtil.insetsTop(activity.findViewById(R.id.appbar));
            // The button and trial bar get an extra 8 dip beyond the bottom inset.
            EdgeToEdgeUtil.insetsBottom(activity.findViewById(R.id.fab), MainActivity.getDip(activity, 8));
            EdgeToEdgeUtil.insetsHorizontal(activity.findViewById(R.id.content));
            EdgeToEdgeUtil.insetsHorizontal(activity.findViewById(R.id.fragment));
            EdgeToEdgeUtil.insetsBottom(activity.findViewById(R.id.trial_bar_parent), MainActivity.getDip(activity, 8));
        }

    }

    public static void fixTitle(AppCompatActivity activity, int size) {
    }

    private static void searchForTitle(ViewGroup parent, String text, int size, int depth) {
        if (text == null)
            return;
        // Starting at depth 0, groups nested up to three levels below parent are scanned; a call
        // at depth 3 returns immediately.
        if (depth > 2)
            return;
        try {
            for (int x = 0; x < parent.getChildCount(); x++) {
                final View child = parent.getChildAt(x);
                if (child instanceof ViewGroup) {
                    searchForTitle((ViewGroup) child, text, size, depth + 1);
                } else if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    if (textView.getText() != null && textView.getText().equals(text)) {
                        // Only an exact text match is resized, and size is taken in dip units.
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                    }
                }

            }
        } catch (Exception e) {
        }

    }

}
