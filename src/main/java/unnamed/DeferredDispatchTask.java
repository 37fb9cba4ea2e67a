/*
 * Holds a target and a secondary value and serves two callback roles. As a product details
 * listener it always forwards to BillingManager and ignores caseIndex. As a critical section it
 * runs one of two Uploader steps, chosen by caseIndex.
 */
package unnamed;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.fenvalix.inline.billing.BillingManager;

import java.util.HashMap;

import kotlin.jvm.functions.Function1;

// Forwards product details results to BillingManager, or runs an Uploader step as a critical section.

public final class DeferredDispatchTask implements ProductDetailsResponseListener, SynchronizationGuard.CriticalSection {
    public final int caseIndex;
    /**
     * Its required type depends on the role and the index: a Function1 for the billing listener,
     * an Iterable for case 1, and a HashMap otherwise.
     */
    public final Object secondary;
    public final Object target;

    public DeferredDispatchTask(final Object target, final Object secondary, final int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
        this.secondary = secondary;
    }

    public final void onProductDetailsResponse(final BillingResult billingResult, final QueryProductDetailsResult queryProductDetailsResult) {
        // caseIndex is not read on this path; the target must be a BillingManager.
        BillingManager.handleProductDetailsResult((BillingManager)this.target, (Function1)this.secondary, billingResult, queryProductDetailsResult);
    }

    public final Object execute() {
        switch (caseIndex) {
            case 1: {
                return Uploader.e((Uploader)this.target, (Iterable)this.secondary);
            }
            default: {
                // Every caseIndex except 1, including 0, takes this branch.
                return Uploader.h((Uploader)this.target, (HashMap)this.secondary);
            }
        }
    }
}
