/*
 * One object implements six callback interfaces around a single target. Which interface method the
 * caller invokes decides how the target is cast. caseIndex is read only by execute, so the
 * purchases and activity-result callbacks behave the same for every index. The commit-content,
 * corner-size and layout-configure callbacks never touch the target. An instance therefore works
 * only when its target's runtime type matches the interface it is registered under.
 */
package unnamed;

import android.os.Bundle;
import android.text.StaticLayout;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;
import com.google.android.material.internal.StaticLayoutBuilderConfigurer;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.fenvalix.inline.MainActivity;
import com.fenvalix.inline.billing.BillingManager;

import java.util.List;

// Shared callback object: forwards purchase query results to BillingManager, activity results to MainActivity,
// and runs the selected store or uploader step as a critical section.

public final class MultiCallbackAdapter implements PurchasesResponseListener, InputConnectionCompat.OnCommitContentListener, ActivityResultCallback, MaterialShapeDrawable.OnCornerSizeChangeListener, StaticLayoutBuilderConfigurer, SynchronizationGuard.CriticalSection {
    /**
     * Read only by execute: 5, 6 and 7 pick named steps, and every other value runs the
     * WorkInitializer step.
     */
    public final int caseIndex;
    public final Object target;

    /**
     * Nothing checks that the target fits the index or the role the instance will be used in.
     */
    public MultiCallbackAdapter(final Object target, final int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    public final void onQueryPurchasesResponse(final BillingResult billingResult, final List list) {
        // Always casts the target to BillingManager, whatever caseIndex holds.
        BillingManager.processPurchaseQueryResult((BillingManager)this.target, billingResult, list);
    }

    public final Object execute() {
        switch (caseIndex) {
            case 6: {
                // The store's cleanUp result becomes the value of the critical section.
                return ((EventStore)this.target).cleanUp();
            }
            case 7: {
                return Uploader.c((Uploader)this.target);
            }
            case 5: {
                return ((ClientHealthMetricsStore)this.target).loadClientMetrics();
            }
            default: {
                // Reached for every index other than 5, 6 and 7, including 0.
                return WorkInitializer.a((WorkInitializer)this.target);
            }
        }
    }

    public final void onActivityResult(final Object result) {
        // The result is cast to Boolean, so this only works with a result contract that yields a
        // Boolean; a null result passes the cast unchanged.
        MainActivity.onPermissionResult((MainActivity)this.target, (Boolean)result);
    }

    /**
     * No content is taken here: the listener reports it unhandled.
     */
    public final boolean onCommitContent(final InputContentInfoCompat inputContentInfo, final int flags, final Bundle opts) {
        return false;
    }

    /**
     * The corner size and the layout builder are left as they are.
     */
    public final void onCornerSizeChange(final float cornerSize) {
    }

    public final void configure(final StaticLayout.Builder builder) {
    }
}
