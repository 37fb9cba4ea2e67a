/*
 * Runnable that passes one captured int to a static method on a MaterialButton for kind 0, a
 * FontCallback for kind 1, or a SideSheetBehavior for any other kind.
 */
package unnamed;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.sidesheet.SideSheetBehavior;

public final class ViewUpdateRunnable implements Runnable {

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                MaterialButton.e((MaterialButton) target, value);
                return;
            case 1:
                ResourcesCompat.FontCallback.b((ResourcesCompat.FontCallback) target, value);
                return;
            default:
                SideSheetBehavior.b((SideSheetBehavior) target, value);
                return;
        }
    }

    // Selects which callback run() forwards to.
    public final int kind;
    public final Object target;
    public final int value;

    /**
     * Arguments come as value, kind, target, so value and kind can be swapped without a compile
     * error because both are int.
     */
    public ViewUpdateRunnable(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }
}
