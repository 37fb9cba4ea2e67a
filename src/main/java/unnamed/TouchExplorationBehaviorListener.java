/*
 * Relays AccessibilityManager touch-exploration changes to a hide-on-scroll behavior, passing the
 * captured view and the new enabled flag. caseIndex 0 expects a HideBottomViewOnScrollBehavior,
 * and any other index expects a HideViewOnScrollBehavior.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;

public final class TouchExplorationBehaviorListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final int caseIndex;
    /**
     * Typed only as CoordinatorLayout.Behavior, so the narrower type is checked by the cast on
     * each callback, not at construction.
     */
    public final CoordinatorLayout.Behavior behavior;
    public final View view;

    public TouchExplorationBehaviorListener(final CoordinatorLayout.Behavior behavior, final View view, final int caseIndex) {
        this.caseIndex = caseIndex;
        this.behavior = behavior;
        this.view = view;
    }

    public final void onTouchExplorationStateChanged(final boolean enabled) {
        switch (caseIndex) {
            case 0: {
                HideBottomViewOnScrollBehavior.a((HideBottomViewOnScrollBehavior)this.behavior, this.view, enabled);
                break;
            }
            default: {
                // Every caseIndex other than 0 comes here.
                HideViewOnScrollBehavior.a((HideViewOnScrollBehavior)this.behavior, this.view, enabled);
                break;
            }
        }
    }
}
