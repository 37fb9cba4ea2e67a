/*
 * Holds three untyped objects and serves two unrelated callbacks with them. As a
 * SynchronizationGuard critical section it hands them to DefaultScheduler, and as a cancellation
 * listener it hands them to FragmentTransitionSupport.
 */
package unnamed;

import androidx.core.os.CancellationSignal;
import androidx.transition.FragmentTransitionSupport;
import androidx.transition.Transition;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class DeferredExecution implements SynchronizationGuard.CriticalSection, CancellationSignal.OnCancelListener {

    @Override
    public final Object execute() {
        // Reads the slots as scheduler, transport context and event, so an instance built for
        // onCancel would throw ClassCastException here.
        return DefaultScheduler.a((DefaultScheduler) scheduler, (TransportContext) context, (EventInternal) event);
    }

    // The same three slots serve both callbacks; their types depend on which one is used.
    public final Object context;
    public final Object event;
    public final Object scheduler;

    public DeferredExecution(Object scheduler, Object context, Object event) {
        this.scheduler = scheduler;
        this.context = context;
        this.event = event;
    }

    @Override
    public final void onCancel() {
        // Here the first and third slots must be Runnables and the second a Transition, a
        // different typing from execute().
        FragmentTransitionSupport.a((Runnable) scheduler, (Transition) context, (Runnable) event);
    }
}
