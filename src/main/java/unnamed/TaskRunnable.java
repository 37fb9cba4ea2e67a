/*
 * Packs up to four captured values into a Runnable and, when run, casts and forwards them to one
 * of three static calls. Their meaning depends entirely on caseIndex, so the creator must fill
 * owner, first, second and third with the types the chosen call expects. The casts happen only
 * when run executes, on whatever thread runs it, and a ClassCastException propagates out of run.
 */
package unnamed;

import android.app.Activity;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.fenvalix.inline.MainActivity;
import com.fenvalix.inline.billing.BillingManager;
import com.fenvalix.inline.context.Settings;

import kotlin.jvm.functions.Function0;

// Runnable with up to four captured values; caseIndex selects the purchase launch, the scheduler step or the review flow.

public final class TaskRunnable implements Runnable {
    public final int caseIndex;
    public final Object first;
    /**
     * Cast to BillingManager, DefaultScheduler or MainActivity, depending on caseIndex.
     */
    public final Object owner;
    public final Object second;
    public final Object third;

    /**
     * The order owner, first, second, third maps straight onto the chosen call's parameters; for
     * caseIndex 0 they are the BillingManager, the product id String, the Activity and the
     * Function0.
     */
    public TaskRunnable(final Object owner, final Object first, final Object second, final Object third, final int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public final void run() {
        switch (caseIndex) {
            case 0: {
                BillingManager.launchWhenDetailsReady((BillingManager)this.owner, (String)this.first, (Activity)this.second, (Function0)this.third);
                break;
            }
            case 1: {
                DefaultScheduler.b((DefaultScheduler)this.owner, (TransportContext)this.first, (TransportScheduleCallback)this.second, (EventInternal)this.third);
                break;
            }
            default: {
                // This default branch takes every index above 1 and every negative index.
                MainActivity.launchReviewFlow((MainActivity)this.owner, (ReviewManager)this.first, (ReviewInfo)this.second, (Settings)this.third);
                break;
            }
        }
    }
}
