/*
 * Dialog button listener that binds a MainActivity and a Settings object. It routes each press to
 * a confirm, reset, choice or cancel handler according to kind.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenvalix.inline.MainActivity;
import com.fenvalix.inline.context.Settings;

public final class MainActivitySettingsClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final Settings settings;

    public MainActivitySettingsClickListener(MainActivity activity, Settings settings, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Settings settings = this.settings;
        MainActivity activity = this.activity;
        // Kind 0 confirms, 1 resets and 2 handles a choice. Any other kind cancels. Every handler
        // receives the same activity and settings, plus the dialog and the index of the pressed
        // button.
        switch (kind) {
            case 0:
                MainActivity.onSettingsConfirmClick(activity, settings, dialog, which);
                return;
            case 1:
                MainActivity.onSettingsResetClick(activity, settings, dialog, which);
                return;
            case 2:
                MainActivity.onSettingsChoiceClick(activity, settings, dialog, which);
                return;
            default:
                MainActivity.onSettingsCancelClick(activity, settings, dialog, which);
        }
    }
}
