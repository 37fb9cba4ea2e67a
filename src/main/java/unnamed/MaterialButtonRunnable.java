/*
 * Runnable that applies a captured Drawable to a MaterialButton through one of two static
 * MaterialButton methods, chosen by kind.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.google.android.material.button.MaterialButton;

public final class MaterialButtonRunnable implements Runnable {

    @Override
    public final void run() {
        // kind 0 selects MaterialButton.d and every other value selects MaterialButton.b. Button
        // and drawable stay the same; only the method called changes.
        switch (this.kind) {
            case 0:
                MaterialButton.d(button, drawable);
                return;
            default:
                MaterialButton.b(button, drawable);
                return;
        }
    }

    public final MaterialButton button;
    // Selects which button update run() performs.
    public final int kind;
    public final Drawable drawable;

    public MaterialButtonRunnable(MaterialButton button, Drawable drawable, int kind) {
        this.kind = kind;
        this.button = button;
        this.drawable = drawable;
    }
}
