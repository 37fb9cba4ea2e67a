/*
 * Dialog click listener that routes each click, with its dialog and button index, to one of five
 * MainActivity handlers selected by kind. The activity and kind are fixed at construction, so the
 * same class can back several dialogs without subclasses.
 */
package unnamed;

import android.content.DialogInterface;

import com.fenvalix.inline.MainActivity;

public final class ClickDispatcher implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is passed through untouched, so each handler sees the platform's button or item
        // index, such as DialogInterface.BUTTON_POSITIVE or a list position.
        switch (this.kind) {
            case 0:
                MainActivity.onFirstDialogClick(activity, dialog, which);
                return;
            case 1:
                MainActivity.onSecondDialogClick(activity, dialog, which);
                return;
            case 2:
                MainActivity.onThirdDialogClick(activity, dialog, which);
                return;
            case 3:
                MainActivity.onFourthDialogClick(activity, dialog, which);
                return;
            // Any kind other than 0 to 3, including negatives, goes to the fifth handler.
            default:
                MainActivity.onFifthDialogClick(activity, dialog, which);
                return;
        }
    }

    // Selects which handler onClick() forwards to.
    public final int kind;
    public final MainActivity activity;

    public ClickDispatcher(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
