package com.fenvalix.inline.promo;

import android.content.Context;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.inline.context.Settings;

import java.util.concurrent.TimeUnit;

/**
 * A sale of the pro unlock: a percentage off between a start and an end time (ms). Stored in
 * Settings as "start;end;sale".
 */
public class PromoEvent {

    /**
     * The stored promo is looked at again at most once in this span.
     */
    private static final long ATTEMPT_INTERVAL = TimeUnit.DAYS.toMillis(1);

    private final long start;
    private final long end;
    private final int sale;

    private PromoEvent(long start, long end, int sale) {
        this.start = start;
        this.end = end;
        this.sale = sale;
    }

    /**
     * Null for null or unreadable text.
     */
    public static PromoEvent fromString(String s) {
        if (s == null) {
            return null;
        }
        String[] parts = s.split(";");
        try {
            return new PromoEvent(Long.parseLong(parts[0]), Long.parseLong(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            Logger.logWarning("PromoEvent: cannot read " + s, e);
            return null;
        }
    }

    @Override
    public String toString() {
        return start + ";" + end + ";" + sale;
    }

    public boolean isSaleActive() {
        long now = System.currentTimeMillis();
        return now >= start && now < end;
    }

    public int getSale() {
        return sale;
    }

    /**
     * Drops the stored promo once it has ended, no sooner than the stored attempt time allows.
     * Nothing is fetched: the stored promo is the only one.
     */
    public static void update(Context context) {
        Settings settings = new Settings(context);
        long now = System.currentTimeMillis();
        if (now < settings.getPromoAttemptTime()) {
            return;
        }
        settings.setPromoAttemptTime(now + ATTEMPT_INTERVAL);
        PromoEvent promo = settings.getNextPromo();
        if (promo != null && promo.end <= now) {
            Logger.logInfo("PromoEvent: dropping expired " + promo);
            settings.saveNextPromo(null);
        }
    }
}
