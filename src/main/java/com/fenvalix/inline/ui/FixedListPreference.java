/*
 * A list preference whose choice dialog is built with MaterialAlertDialogBuilder instead of the
 * framework dialog. showDialog fills a single-choice list with the entries, checks the row that
 * matches the current value and gives clicks to a PreferenceClickListener. selectEntry applies a
 * chosen index: it dismisses the dialog, asks the change listener, then stores the value.
 */
package com.fenvalix.inline.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.fenvalix.inline.R;

import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

import unnamed.PreferenceClickListener;

public class FixedListPreference extends ListPreference {

    public static  void onEntryClicked(FixedListPreference preference, DialogInterface dialog, int index) {
        selectEntry(preference, dialog, index);
    }

    private static final void selectEntry(FixedListPreference preference, DialogInterface dialog, int index) {
        // Records the positive button as the clicked one, as a confirmed framework dialog would.
        preference.onClick(null, DialogInterface.BUTTON_POSITIVE);
        dialog.dismiss();

        // A negative index means no row was chosen, and a veto from the change listener leaves the
        // stored value unchanged.
        if (index >= 0 && preference.getEntryValues() != null) {
            String clickedValue = preference.getEntryValues()[index].toString();
            if (preference.callChangeListener(clickedValue)) {
                preference.setValue(clickedValue);
            }
        }
    }

    @Override
    public void setSummary(CharSequence summary) {
        String format = summary == null ? null : summary.toString();

        // ListPreference passes the summary through String.format with the current entry, so a
        // literal percent sign is doubled: "50%" becomes "50%%", which formats back to "50%".
        super.setSummary(format == null ? null : StringsKt.replace(format, "%", "%%", false));
    }

    public final void show() {
        showDialog(null);
    }

    @Override
    public void showDialog(Bundle state) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());

        builder.setTitle(getTitle());
        builder.setIcon(getDialogIcon());

        builder.setNegativeButton(R.string.button_cancel, null);

        // The checked row is the position of the current value among the entry values, or -1,
        // meaning no row is checked, when the value is absent.
        builder.setSingleChoiceItems(getEntries(), ArraysKt.indexOf(getEntryValues(), getValue()), new PreferenceClickListener(this,0));

        View contentView = onCreateDialogView();
        if (contentView != null) {
            onBindDialogView(contentView);
            builder.setView(contentView);
        } else {
            builder.setMessage(getDialogMessage());
        }

        builder.show();
    }

    public FixedListPreference(Context context) {
        super(context);
    }

    public FixedListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
