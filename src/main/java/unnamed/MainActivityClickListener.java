/*
 * Dialog button listener with no captured state: the kind value alone picks which static dialog
 * handler receives the dialog and the pressed button.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenvalix.inline.LineActivity;
import com.fenvalix.inline.MainActivity;

public final class MainActivityClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public MainActivityClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Kind 0 goes to LineActivity's notice handler, and kinds 1 to 8 go to MainActivity
        // handlers in the order listed. For example, kind 3 reaches onRateDialogClick. Any other
        // kind, including negatives, falls to the warning handler.
        switch (kind) {
            case 0:
                LineActivity.onNoticeDialogClick(dialog, which);
                return;
            case 1:
                MainActivity.onAboutDialogClick(dialog, which);
                return;
            case 2:
                MainActivity.onHelpDialogClick(dialog, which);
                return;
            case 3:
                MainActivity.onRateDialogClick(dialog, which);
                return;
            case 4:
                MainActivity.onPermissionDialogClick(dialog, which);
                return;
            case 5:
                MainActivity.onPrivacyDialogClick(dialog, which);
                return;
            case 6:
                MainActivity.onNewsDialogClick(dialog, which);
                return;
            case 7:
                MainActivity.onPremiumDialogClick(dialog, which);
                return;
            case 8:
                MainActivity.onBackupDialogClick(dialog, which);
                return;
            default:
                MainActivity.onWarningDialogClick(dialog, which);
        }
    }
}
