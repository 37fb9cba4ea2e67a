/*
 * SynchronizationGuard critical section that runs one of two static Uploader steps for a captured
 * Uploader and TransportContext. It returns that step's result as its own.
 */
package unnamed;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class UploadCriticalSection implements SynchronizationGuard.CriticalSection {

    @Override
    public final Object execute() {
        // kind 0 selects Uploader.d and every other kind selects Uploader.a; both receive the same
        // uploader and context.
        switch (this.kind) {
            case 0:
                return Uploader.d(uploader, context);
            default:
                return Uploader.a(uploader, context);
        }
    }

    // Selects which uploader step execute() runs.
    public final int kind;
    public final TransportContext context;
    public final Uploader uploader;

    public UploadCriticalSection(Uploader uploader, TransportContext context, int kind) {
        this.kind = kind;
        this.uploader = uploader;
        this.context = context;
    }
}
