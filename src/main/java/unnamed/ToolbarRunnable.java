/*
 * Runnable bound to a Toolbar. It collapses the expanded action view when kind is 0 and
 * invalidates the menu for any other kind, so either action can go wherever a Runnable is
 * expected.
 */
package unnamed;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarRunnable implements Runnable {

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                toolbar.collapseActionView();
                return;
            default:
                toolbar.invalidateMenu();
                return;
        }
    }

    // Selects which toolbar action run() performs.
    public final int kind;
    public final Toolbar toolbar;

    public ToolbarRunnable(Toolbar toolbar, int kind) {
        this.kind = kind;
        this.toolbar = toolbar;
    }
}
