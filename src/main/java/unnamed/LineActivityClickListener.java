/*
 * Dialog button listener bound to one LineActivity. Kind 0 sends presses to the confirm handler;
 * any other kind sends them to the cancel handler.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenvalix.inline.LineActivity;

public final class LineActivityClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final LineActivity activity;

    public LineActivityClickListener(LineActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LineActivity activity = this.activity;
        // The handlers are static, so the activity is passed explicitly together with the dialog
        // and the pressed button.
        switch (kind) {
            case 0:
                LineActivity.onConfirmDialogClick(activity, dialog, which);
                return;
            default:
                LineActivity.onCancelDialogClick(activity, dialog, which);
                return;
        }
    }
}
