/*
 * Time zone, spliterator and date-format helpers, plus a routine that shuts an executor down and
 * blocks until it terminates. AppUtils.closeResource uses that routine for executor services.
 */
package unnamed;

import android.icu.text.DateFormat;
import android.icu.text.DisplayContext;
import android.icu.util.TimeZone;
import android.os.Build;

import com.google.android.gms.internal.common.zzac;
import com.google.android.gms.internal.play_billing.zzbx;

import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class TimeUtils {
    public static TimeZone getUtcTimeZone() {
        // "UTC" is a standard ICU zone ID.
        return TimeZone.getTimeZone("UTC");
    }

    /**
     * The flags declare the elements ordered, non-null and unchanging for the life of the
     * spliterator.
     */
    public static Spliterator createSpliterator(zzac collection) {
        // The size is taken from the collection.
        return Spliterators.spliterator(collection, Spliterator.IMMUTABLE | Spliterator.NONNULL | Spliterator.ORDERED);
    }

    /**
     * Same as the other overload, for the other collection type.
     */
    public static Spliterator createSpliterator(zzbx collection) {
        return Spliterators.spliterator(collection, Spliterator.IMMUTABLE | Spliterator.NONNULL | Spliterator.ORDERED);
    }

    public static void setCapitalizationForStandalone(DateFormat format) {
        // Standalone capitalization suits a formatted date that is shown by itself rather than
        // inside a sentence.
        format.setContext(DisplayContext.CAPITALIZATION_FOR_STANDALONE);
    }

    public static void shutdownAndAwaitTermination(ExecutorService executor) {
        // On SDK levels above M, the common ForkJoinPool is returned from at once, without a
        // shutdown or a wait.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && executor == ForkJoinPool.commonPool()) {
            return;
        }
        // An executor that has already terminated needs nothing more.
        if (!executor.isTerminated()) {
            executor.shutdown();
            boolean completed = false;
            boolean interrupted = false;
            // Waits in one-day slices until termination. The first interrupt calls shutdownNow to
            // stop running tasks; later interrupts only restart the wait.
            while (!completed) {
                try {
                    //noinspection MagicNumber,MagicNumber
                    completed = executor.awaitTermination(1, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    if (!interrupted) {
                        executor.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            // Restores the caller's interrupt status, which the caught InterruptedException would
            // otherwise have cleared.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
