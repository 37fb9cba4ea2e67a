/*
 * ValueAnimator update listener that forwards each animation frame, together with two captured
 * objects, to a static method picked by kind. kind 0 goes to AppBarLayout and any other kind goes
 * to ViewPropertyAnimatorCompat. The constructor stores both objects untyped, and
 * onAnimationUpdate casts them for the chosen branch.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorUpdateListener;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.shape.MaterialShapeDrawable;

public final class AnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The casts run on every frame, so a target or other of the wrong type for its kind throws
        // ClassCastException at the first update, not at construction.
        switch (this.kind) {
            case 0:
                AppBarLayout.a((AppBarLayout) target, (MaterialShapeDrawable) other, animation);
                return;
            default:
                ViewPropertyAnimatorCompat.a((ViewPropertyAnimatorUpdateListener) target, (View) other, animation);
                return;
        }
    }

    // Selects which handler onAnimationUpdate() forwards to.
    public final int kind;
    public final Object other;
    public final Object target;

    public AnimatorUpdateListener(Object target, Object other, int kind) {
        this.kind = kind;
        this.target = target;
        this.other = other;
    }
}
