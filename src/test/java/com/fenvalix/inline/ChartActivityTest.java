/*
 * Robolectric tests of ChartActivity: it finishes without a line key, shows its no-data view when
 * only one point is saved, and shows the pro notice toast only to users without the pro purchase.
 * setPro drives the licence the way a Play purchase update would, then has TrialFilter read it
 * again.
 */
package com.fenvalix.inline;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.fenvalix.common.util.TrialFilter;
import com.fenvalix.inline.billing.BillingManager;
import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;
import com.fenvalix.inline.domain.DataPoint;
import com.fenvalix.inline.domain.Line;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Sets billing's purchase state as Play would report it, and lets the licence re-read it. */
	public static void setPro(Application app, boolean pro) throws JSONException {
		// An OK result with either one acknowledged pro purchase (purchaseState 0) or no purchases
		// at all; the empty second argument is the purchase signature.
		BillingManager.getInstance(app).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
				pro ? Collections.singletonList(new Purchase("{\"productId\":\"" + BillingManager.PRODUCT_ID_PRO + "\",\"purchaseState\":0,\"acknowledged\":true}", "")) : Collections.<Purchase>emptyList());
		TrialFilter.getInstance().reevaluate(app);
	}

	private ChartActivity startChart() {
		// The line key travels in the KEY_SETTINGS_LINE_PREFIX extra, the same extra the editor's
		// chart menu item sends.
		return Robolectric.buildActivity(ChartActivity.class, new Intent(app, ChartActivity.class).putExtra(Settings.KEY_SETTINGS_LINE_PREFIX, "config_line_1")).setup().get();
	}

	@Test
	public void closesWithoutALineKey() {
		assertTrue(Robolectric.buildActivity(ChartActivity.class).setup().get().isFinishing());
	}

	@Test
	public void showsNoDataWithFewerThanTwoPoints() {
		AppContext.settings().handleDefaults("config_line_1", Line.Type.CPU);
		// One point, stamped now, is below the two points a chart needs.
		AppContext.settings().saveDataPoints(app, "config_line_1", Collections.singletonList(new DataPoint(System.currentTimeMillis(), 0.5f)));
		assertEquals(View.VISIBLE, startChart().findViewById(R.id.no_data).getVisibility());
	}

	@Test
	public void trialUsersGetTheProNoticeInsteadOfTheLongerRange() throws JSONException {
		setPro(app, false);
		startChart();
		assertEquals(app.getString(R.string.data_point_pro), ShadowToast.getTextOfLatestToast());
		// Cleared so the count after the pro start below begins at zero.
		ShadowToast.reset();
		setPro(app, true);
		startChart();
		assertEquals(0, ShadowToast.shownToastCount());
		// Leaves the purchase state non-pro for whatever runs next.
		setPro(app, false);
	}
}
