package unnamed;

import androidx.arch.core.executor.ArchTaskExecutor;

import java.util.concurrent.Executor;

// Hands runnables to one of ArchTaskExecutor's dispatchers, or runs them directly in the calling thread.

public final class DelegatingExecutor implements Executor {
    /**
     * Values 0 and 1 pick the two ArchTaskExecutor dispatchers; anything else runs synchronously.
     */
    public final int caseIndex;

    public DelegatingExecutor(final int caseIndex) {
        this.caseIndex = caseIndex;
    }

    public final void execute(final Runnable runnable) {
        switch (caseIndex) {
            case 0: {
                ArchTaskExecutor.a(runnable);
                break;
            }
            case 1: {
                ArchTaskExecutor.b(runnable);
                break;
            }
            default: {
                // Runs on the caller's thread before execute returns, so exceptions propagate
                // straight to the caller.
                runnable.run();
                break;
            }
        }
    }
}
