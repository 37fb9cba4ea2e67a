/*
 * Bridges the platform ValueAnimator duration-scale callback to an
 * AnimationHandler.DurationScaleChangeListener33, passing each new scale through unchanged.
 */
package unnamed;

import android.animation.ValueAnimator;

import androidx.dynamicanimation.animation.AnimationHandler;

public final class DurationScaleListener implements ValueAnimator.DurationScaleChangeListener {

    public final AnimationHandler.DurationScaleChangeListener33 listener;

    public DurationScaleListener(AnimationHandler.DurationScaleChangeListener33 listener) {
        super();
        this.listener = listener;
    }

    @Override
    public final void onChanged(float scale) {
        AnimationHandler.DurationScaleChangeListener33.a(listener, scale);
    }
}
