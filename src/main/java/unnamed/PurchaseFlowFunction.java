/*
 * Captures an activity, a billing manager, a product id and a callback. When ProductDetails arrive
 * as the single Function1 argument, these run with it through
 * BillingManager.postLaunchPurchaseFlow, and that call's return becomes the result.
 */
package unnamed;

import android.app.Activity;

import com.android.billingclient.api.ProductDetails;
import com.fenvalix.inline.billing.BillingManager;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class PurchaseFlowFunction implements Function1 {
    public final Activity activity;
    public final BillingManager billingManager;
    public final String productId;
    public final Function0 callback;

    public PurchaseFlowFunction(final BillingManager billingManager, final String productId, final Activity activity, final Function0 callback) {
        this.activity = activity;
        this.billingManager = billingManager;
        this.productId = productId;
        this.callback = callback;
    }

    public final Object invoke(final Object o) {
        // The argument is cast to ProductDetails, so another type throws, while null passes the
        // cast unchanged.
        return BillingManager.postLaunchPurchaseFlow(this.activity, this.billingManager, this.productId, this.callback, (ProductDetails)o);
    }
}
