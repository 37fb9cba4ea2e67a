/*
 * Forwards a dialog click, with its dialog and index, to FixedListPreference.onEntryClicked when
 * kind is 0.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenvalix.inline.ui.FixedListPreference;

/**
 * Dialog click handler for a list preference.
 */
public final class PreferenceClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The switch has no default, so any kind other than 0 makes the click do nothing. target
        // is cast only inside case 0, so a wrong type fails only when that branch runs.
        switch (this.kind) {
            case 0:
                FixedListPreference.onEntryClicked((FixedListPreference) target, dialog, which);
                return;
        }
    }

    // Selects which handler onClick() forwards to.
    public final int kind;
    public final Object target;

    public PreferenceClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
