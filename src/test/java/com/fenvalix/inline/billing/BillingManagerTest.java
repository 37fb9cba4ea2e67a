/*
 * Feeds BillingManager's purchase callback directly with hand-built results and purchases, with no
 * billing connection, and checks isProPurchased. It also checks that the trial state reaches the
 * main screen. The manager comes from getInstance and TrialFilter is shared too, so unpaid()
 * resets both before and after each test. It sends an OK update with no purchases, runs the main
 * looper, then re-evaluates the trial filter.
 */
package com.fenvalix.inline.billing;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.fenvalix.common.util.TrialFilter;
import com.fenvalix.inline.MainActivity;
import com.fenvalix.inline.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final BillingManager billing = BillingManager.getInstance(app);

	private static BillingResult result(int code) {
		// Only the response code is set; the tests read nothing else from the result.
		return BillingResult.newBuilder().setResponseCode(code).build();
	}

	/** A purchase as Play would report it; purchaseState 4 is pending. */
	private static Purchase purchase(String product, int state) throws Exception {
		// Builds the purchase's JSON with a fixed token and passes an empty signature as the
		// second argument.
		return new Purchase("{\"productId\":\"" + product + "\",\"purchaseState\":" + state + ",\"purchaseToken\":\"t\",\"acknowledged\":true}", "");
	}

	/** The billing manager and TrialFilter outlive each test's app: unpaid. */
	@Before
	@After
	public void unpaid() {
		// An OK update with an empty list leaves nothing owned. Running the looper before
		// reevaluate lets posted work finish before the trial state is read again.
		billing.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.emptyList());
		shadowOf(Looper.getMainLooper()).idle();
		TrialFilter.getInstance().reevaluate(app);
	}

	@Test
	public void aProPurchaseReachesTheMainScreen() throws Exception {
		// A fresh main screen shows the trial bar, because unpaid() ran before this test.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View trialBar = activity.findViewById(R.id.trial_bar_parent);
		assertEquals(View.VISIBLE, trialBar.getVisibility());

		// A finished purchase of the sale product also counts as pro.
		billing.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), Collections.singletonList(purchase(BillingManager.PRODUCT_ID_PRO_SALE, 0)));
		// The trial bar hides only after the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(billing.isProPurchased());
		assertFalse(TrialFilter.getInstance().isTrial());
		assertEquals(View.GONE, trialBar.getVisibility());
	}

	@Test
	public void onlyAFinishedPurchaseOfTheProProductPays() throws Exception {
		BillingResult ok = result(BillingClient.BillingResponseCode.OK);
		// State 4 is pending, so it does not count.
		billing.onPurchasesUpdated(ok, Collections.singletonList(purchase(BillingManager.PRODUCT_ID_PRO, 4)));
		assertFalse("pending", billing.isProPurchased());
		billing.onPurchasesUpdated(ok, Collections.singletonList(purchase("other_product", 0)));
		assertFalse("other product", billing.isProPurchased());
		billing.onPurchasesUpdated(ok, Collections.singletonList(purchase(BillingManager.PRODUCT_ID_PRO, 0)));
		// A cancelled flow arrives with a null purchase list, and the manager accepts it without
		// dropping the purchase made just before.
		billing.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
		assertTrue("a later cancelled flow keeps the purchase", billing.isProPurchased());
	}
}
