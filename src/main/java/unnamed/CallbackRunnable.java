/*
 * Runnable that forwards a captured target and argument to one of four static methods chosen by
 * kind. This lets one class serve fragment strict-mode, job-scheduler, button and font callbacks.
 * Both captured objects stay untyped until run() casts them.
 */
package unnamed;

import android.app.job.JobParameters;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.strictmode.FragmentStrictMode;
import androidx.fragment.app.strictmode.Violation;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.material.button.MaterialButton;

public final class CallbackRunnable implements Runnable {

    @Override
    public final void run() {
        // kind 0 expects a String and a Violation, kind 1 a JobInfoSchedulerService and
        // JobParameters, and kind 2 a MaterialButton and a Runnable. Any other kind expects a
        // FontCallback and a Typeface. Mismatched types throw ClassCastException when run()
        // executes, not when the object is built.
        switch (this.kind) {
            case 0:
                FragmentStrictMode.a((String) target, (Violation) argument);
                return;
            case 1:
                JobInfoSchedulerService.a((JobInfoSchedulerService) target, (JobParameters) argument);
                return;
            case 2:
                MaterialButton.f((MaterialButton) target, (Runnable) argument);
                return;
            default:
                ResourcesCompat.FontCallback.a((ResourcesCompat.FontCallback) target, (Typeface) argument);
        }
    }

    public final Object argument;
    // Selects which callback run() forwards to.
    public final int kind;
    public final Object target;

    public CallbackRunnable(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
}
