package com.fenvalix.inline.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import com.fenvalix.inline.MainActivity;

/**
 * Helpers for the illustrated dialogs: a body with an image above its text, and a fix-up for the
 * shown dialog.
 */
public class DialogUtil {

    public static View getImageDialogView(Context context, int textRes, int drawableRes) {
        return getImageDialogView(context, context.getString(textRes), drawableRes);
    }

    /**
     * The image spans the dialog's width above the text; an empty text leaves only the image,
     * for dialogs that carry their text as the message.
     */
    public static View getImageDialogView(Context context, String text, int drawableRes) {
        int padding = MainActivity.getDip(context, 24);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, 0);

        ImageView image = new ImageView(context);
        image.setImageResource(drawableRes);
        image.setAdjustViewBounds(true);
        layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (!TextUtils.isEmpty(text)) {
            TextView textView = new TextView(context);
            TextViewCompat.setTextAppearance(textView, android.R.style.TextAppearance_Material_Subhead);
            textView.setText(text);
            textView.setPadding(0, padding, 0, 0);
            layout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return layout;
    }

    /**
     * The button bar of a shown dialog is a scroll view with top and bottom scroll indicators,
     * which draw as divider lines under a tall image once the bar gets squeezed; they are turned
     * off. Call it with the dialog that show() returned, since only then the views exist.
     */
    public static void fixDivider(AlertDialog dialog) {
        ViewCompat.setScrollIndicators(dialog.findViewById(androidx.appcompat.R.id.buttonPanel), 0);
    }
}
