/*
 * View click listener that hands the clicked view to MainActivity.onViewClick when kind is 0, or
 * to a static MaterialButtonGroup method otherwise.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.button.MaterialButtonGroup;
import com.fenvalix.inline.MainActivity;

public final class ViewClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MainActivity.onViewClick((MainActivity) target, view);
                return;
            default:
                MaterialButtonGroup.c((MaterialButtonGroup) target, view);
                return;
        }
    }

    // Selects which handler onClick() forwards to.
    public final int kind;
    /**
     * Typed as KeyEvent.Callback, which both activities and views implement, and narrowed by a
     * cast in onClick, so the object must match its kind.
     */
    public final KeyEvent.Callback target;

    public ViewClickListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
