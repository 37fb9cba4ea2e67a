package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.ComponentDialog;
import androidx.activity.FullyDrawnReporter;
import androidx.core.app.ActivityCompat;
import androidx.dynamicanimation.animation.AnimationHandler;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.fenvalix.inline.MainActivity;
import com.fenvalix.inline.domain.UseSensor;

/**
 * One Runnable class for many posted actions, selected by kind. The target must be the type that
 * kind casts it to, or run throws ClassCastException.
 */
public final class RunnableAdapter implements Runnable {
    public final int kind;
    public final Object target;

    public RunnableAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ActivityCompat.a((Activity) target);
                return;
            case 1:
                AnimationHandler.a((AnimationHandler) target);
                return;
            case 2:
                CarouselLayoutManager.a((CarouselLayoutManager) target);
                return;
            case 3:
                ((ComponentActivity) target).invalidateMenu();
                return;
            case 4:
                ComponentDialog.a((ComponentDialog) target);
                return;
            case 5:
                // Used with a delay by setupFocusHideKeyboard to focus a field and show the
                // keyboard.
                ViewUtils.requestFocusAndShowKeyboard((View) target, false);
                return;
            case 6:
                FullyDrawnReporter.a((FullyDrawnReporter) target);
                return;
            case 7:
                MainActivity.runDelayedUpdate((MainActivity) target);
                return;
            case 8:
                MaterialButton.c((MaterialButton) target);
                return;
            case 9:
                ProcessLifecycleOwner.a((ProcessLifecycleOwner) target);
                return;
            case 10:
                TextInputLayout.a((TextInputLayout) target);
                return;
            case 11:
                UseSensor.refresh((UseSensor) target);
                return;
            // Every kind from 12 upward is treated as a WorkInitializer.
            default:
                WorkInitializer.b((WorkInitializer) target);
        }
    }
}
