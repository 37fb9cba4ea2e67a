/*
 * Tests PromoEvent, which Settings stores as the text "start;end;sale". It covers the parsing and
 * the sale window, and the donate button choosing the sale product only while a sale runs. It also
 * covers PromoEvent.update, which drops an ended promo once the stored attempt time has passed and
 * then sets the next attempt. The test and the app share one Settings through AppContext, bound in
 * setUp.
 */
package com.fenvalix.inline.promo;

import android.app.Application;

import com.fenvalix.inline.MainActivity;
import com.fenvalix.inline.R;
import com.fenvalix.inline.context.AppContext;
import com.fenvalix.inline.context.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PromoEventTest {

	private static final long HOUR = TimeUnit.HOURS.toMillis(1);

	private final Application app = RuntimeEnvironment.getApplication();
	private final Settings settings = new Settings(app);

	/** AppContext outlives each test's app: the app is to read this test's settings. */
	@Before
	public void setUp() {
		AppContext.getInstance().setSettings(settings);
	}

	private static PromoEvent promo(long start, long end) {
		// Start and end are epoch milliseconds. The sale field is fixed at 30, which getSale
		// returns.
		return PromoEvent.fromString(start + ";" + end + ";30");
	}

	private boolean purchaseLaunchedFor(String product) {
		// The purchase flow is seen only through its log line. The trailing period keeps
		// powerline_pro from matching powerline_pro_sale.
		return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("launchPurchaseFlow called for productId=" + product + "."));
	}

	@Test
	public void anActiveSaleSellsTheSaleProduct() {
		long now = System.currentTimeMillis();
		settings.saveNextPromo(promo(now - HOUR, now + HOUR));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.button_donate).performClick();
		assertTrue(purchaseLaunchedFor("powerline_pro_sale"));

		// Cleared so that only the second click's log is searched.
		ShadowLog.clear();
		// The same activity picks up the replaced promo on the next click. That promo has ended,
		// so the normal product is sold.
		settings.saveNextPromo(promo(now - 2 * HOUR, now - HOUR));
		activity.findViewById(R.id.button_donate).performClick();
		assertTrue(purchaseLaunchedFor("powerline_pro"));
	}

	@Test
	public void aStoredPromoIsOnSaleOnlyWithinItsPeriod() {
		long now = System.currentTimeMillis();
		settings.saveNextPromo(promo(now - HOUR, now + HOUR));
		PromoEvent stored = settings.getNextPromo();
		assertEquals((now - HOUR) + ";" + (now + HOUR) + ";30", stored.toString());
		assertEquals(30, stored.getSale());
		assertTrue(stored.isSaleActive());
		assertFalse("before", promo(now + HOUR, now + 2 * HOUR).isSaleActive());
		assertFalse("after", promo(now - 2 * HOUR, now - HOUR).isSaleActive());
		// Two fields instead of three cannot be read.
		assertNull("unreadable", PromoEvent.fromString("1;2"));
		settings.saveNextPromo(null);
		assertNull(settings.getNextPromo());
	}

	@Test
	public void updateDropsAnEndedPromoWhenItsAttemptTimeAllows() {
		long now = System.currentTimeMillis();
		settings.saveNextPromo(promo(now - 2 * HOUR, now - HOUR));
		// An attempt time still an hour ahead keeps update from removing the ended promo.
		settings.setPromoAttemptTime(now + HOUR);
		PromoEvent.update(app);
		assertTrue("attempt time not reached", settings.getNextPromo() != null);

		settings.setPromoAttemptTime(now - 1);
		PromoEvent.update(app);
		assertNull(settings.getNextPromo());
		assertTrue("next attempt a day on", settings.getPromoAttemptTime() >= now + 24 * HOUR);

		settings.saveNextPromo(promo(now - HOUR, now + HOUR));
		settings.setPromoAttemptTime(now - 1);
		PromoEvent.update(app);
		assertTrue("a running sale stays", settings.getNextPromo() != null);
	}
}
