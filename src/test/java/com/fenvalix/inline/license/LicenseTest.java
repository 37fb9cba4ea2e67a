package com.fenvalix.inline.license;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.fenvalix.common.util.TrialFilter;
import com.fenvalix.inline.ChartActivity;
import com.fenvalix.inline.MainActivity;
import com.fenvalix.inline.R;
import com.fenvalix.inline.billing.BillingManager;
import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;
import com.fenvalix.inline.domain.DataPoint;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

	private static final String APP_SIGNATURE = "a1b2c3";

	private final Application app = RuntimeEnvironment.getApplication();

	/** Signs the app with APP_SIGNATURE and installs the key package signed with the given one (null: unsigned). */
	private void installKeyPackage(String signature) {
		PackageManager pm = app.getPackageManager();
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature(APP_SIGNATURE)};
		PackageInfo key = new PackageInfo();
		key.packageName = License.KEY_PACKAGE;
		key.signatures = signature == null ? null : new Signature[]{new Signature(signature)};
		shadowOf(pm).installPackage(key);
	}

	/** TrialFilter, License and BillingManager outlive each test's app: unpaid, without the key. */
	@Before
	@After
	public void trial() {
		shadowOf(app.getPackageManager()).removePackage(License.KEY_PACKAGE);
		BillingManager.getInstance(app).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.emptyList());
		TrialFilter.getInstance().reevaluate(app);
	}

	@Test
	public void keyPackageSignedLikeTheAppUnlocksTheApp() {
		installKeyPackage(APP_SIGNATURE);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse(TrialFilter.getInstance().isTrial());
		assertFalse(License.getInstance().isLocked());
	}

	@Test
	public void lockedWithoutAMatchingKey() {
		TrialFilter trial = TrialFilter.getInstance();
		trial.reevaluate(app);
		assertTrue("no key package", trial.isTrial());
		installKeyPackage(null);
		trial.reevaluate(app);
		assertTrue("unsigned key package", trial.isTrial());
		installKeyPackage("d4e5f6");
		trial.reevaluate(app);
		assertTrue("key package signed by another", trial.isTrial());
		assertTrue(License.getInstance().isLocked());
	}

	/** A 10-hour-old point is past the trial's data-point range and within the licensed one. */
	@Test
	public void dataPointRangeFollowsTheLicence() {
		Settings settings = AppContext.settings();
		String key = settings.getLineKeyForPosition(0);
		long now = System.currentTimeMillis();
		for (boolean licensed : new boolean[]{false, true}) {
			if (licensed) installKeyPackage(APP_SIGNATURE);
			TrialFilter.getInstance().reevaluate(app);
			settings.saveDataPoints(app, key, new ArrayList<>());
			settings.addDataPoint(app, key, new DataPoint(now - 10 * 3600 * 1000L, 0.5f));
			settings.addDataPoint(app, key, new DataPoint(now, 0.6f));
			assertEquals("licensed=" + licensed, licensed ? 2 : 1, settings.getDataPoints(app, key).size());
		}
	}

	@Test
	public void chartRangeFollowsTheLicence() {
		Intent intent = new Intent(app, ChartActivity.class).putExtra(Settings.KEY_SETTINGS_LINE_PREFIX, AppContext.settings().getLineKeyForPosition(0));
		Robolectric.buildActivity(ChartActivity.class, intent).setup();
		assertEquals(app.getString(R.string.data_point_pro), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		installKeyPackage(APP_SIGNATURE);
		Robolectric.buildActivity(ChartActivity.class, intent).setup();
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
