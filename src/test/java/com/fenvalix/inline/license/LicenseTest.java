/*
 * Checks that the app is unlocked by a package named License.KEY_PACKAGE whose signature equals
 * the app's own, and stays locked otherwise. installKeyPackage gives the app APP_SIGNATURE in the
 * shadow package manager and installs the key package. trial runs before and after each test: it
 * removes the key, clears purchases and re-evaluates TrialFilter, since those singletons carry
 * state between tests. The second test calls reevaluate after each install before reading isTrial.
 */
package com.fenvalix.inline.license;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.fenvalix.common.util.TrialFilter;
import com.fenvalix.inline.MainActivity;
import com.fenvalix.inline.billing.BillingManager;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

	/**
	 * This value is compared only for equality with the key package's signature.
	 */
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
		// An OK update with an empty purchase list leaves BillingManager with no purchases.
		BillingManager.getInstance(app).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.emptyList());
		TrialFilter.getInstance().reevaluate(app);
	}

	@Test
	public void keyPackageSignedLikeTheAppUnlocksTheApp() {
		installKeyPackage(APP_SIGNATURE);
		// The test calls reevaluate nowhere itself, so the activity's setup is what runs with the
		// key installed before isTrial is read.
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
}
