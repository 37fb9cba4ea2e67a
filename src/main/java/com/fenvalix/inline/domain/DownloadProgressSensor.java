/*
 * Reports download progress as a value from 0 to 1. It reads the progress bars of active
 * status-bar notifications, or the byte counts of running DownloadManager downloads if no such bar
 * exists. A main-looper Handler runs a poll every second while a download is found and every four
 * seconds otherwise. While a download is active and a nonzero animation type is set, the handler
 * also runs an animation chain that pushes values around the real progress and toggles a hint flag
 * on listeners. Notification posted and removed callbacks add extra checks on the same handler.
 * doStart must run before anything is scheduled, and doStop cancels both chains.
 */
package com.fenvalix.inline.domain;

import android.app.DownloadManager;
import android.app.Notification;
import android.content.Context;
import android.database.Cursor;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.inline.LineNotificationListenerService;
import com.fenvalix.inline.context.AppContext;

import kotlin.ranges.RangesKt;

public final class DownloadProgressSensor extends AbstractSensor implements LineNotificationListenerService.NotificationChangeListener {

    /**
     * It is volatile so that isDownloading() called from other threads sees the last value; only
     * pullValue sets it, and doStop clears it.
     */
    private volatile boolean isDownloading = false;

    /**
     * Main-looper handler for both runnables. It is null before doStart and after doStop, and
     * every use checks for null, so callbacks that arrive late do nothing.
     */
    private Handler handler = null;

    private static final long LOOP_CHECK_INTERVAL = 1000L;

    /**
     * Idle interval of 4000 ms, used while no download is found.
     */
    private static final long LOOP_CHECK_INTERVAL_IDLE = LOOP_CHECK_INTERVAL * 4;

    /**
     * Last progress from pullValue. The starting -1 means it has not been read yet, and it makes
     * animRunnable stop.
     */
    private double baseProgress = -1.0;

    /**
     * Animation offset shared by types 1, 3 and 4. It is reset when animation stops, but carries
     * over if the type changes while running.
     */
    private double count = 0.0;

    private boolean increase = true;

    /**
     * Position 1 to 4 in the type 2 double blink; 0 means the next tick starts a new cycle.
     */
    private int animStep = 0;

    private final Runnable animRunnable = new Runnable() {
        public void run() {
                // The type is read again on every tick, so a settings change takes effect on the
                // next frame.
                int type = AppContext.settings().getDownloadAnimationType();
            // Returning here posts nothing, so the chain stays stopped until checkProgress posts
            // it again.
            if (type == 0 || !isDownloading || baseProgress < 0.0) {
                notifyHint(false);
                return;
            }

            // Pulse: grow slightly above the real progress, then shrink back
            if (type == 1) {
                final long delayMs = 75L;
                double offset = Math.max(count, 0.0);
                double displayed = Math.min(1.0, baseProgress + offset);
                pushValue(displayed);
                // Trace from count 0: after a 500 ms pause, each 75 ms tick adds 0.004. Once count
                // passes 0.02 the hint turns on and count falls by 0.002 per tick, half as fast,
                // back to 0. There the hint turns off and the pause repeats.
                if (count > 0.02) {
                    notifyHint(true);
                    increase = false;
                }
                if (count <= 0.0 && !increase) {
                    increase = true;
                    notifyHint(false);
                }
                long nextDelay = (count <= 0.0 && increase) ? 500L : delayMs;
                if (increase) count += 0.004;
                else count -= 0.002;
                final Handler localHandler = handler;
                if (localHandler != null) {
                    // Removing before posting keeps a single pending copy. The chain is posted
                    // again only while the screen is interactive and a download is active; a
                    // missing PowerManager counts as interactive. With the screen off the chain
                    // ends until the next poll restarts it.
                    localHandler.removeCallbacks(this);
                    PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                    boolean interactive = pm == null || pm.isInteractive();
                    if (interactive && isDownloading) localHandler.postDelayed(this, nextDelay);
                }
                return;
            }

            // Double blink, then a longer pause
            if (type == 2) {
                long delayMs;
                animStep++;
                // Cycle: +0.02 with hint for 120 ms, real value for 120 ms, +0.03 with hint for
                // 140 ms, then real value for 1000 ms before step 1 again.
                if (animStep == 1) {
                    pushValue(Math.min(1.0, baseProgress + 0.02));
                    notifyHint(true);
                    delayMs = 120L;
                } else if (animStep == 2) {
                    pushValue(baseProgress);
                    notifyHint(false);
                    delayMs = 120L;
                } else if (animStep == 3) {
                    pushValue(Math.min(1.0, baseProgress + 0.03));
                    notifyHint(true);
                    delayMs = 140L;
                } else if (animStep == 4) {
                    pushValue(baseProgress);
                    notifyHint(false);
                    delayMs = 1000L;
                    animStep = 0;
                } else {
                    delayMs = 75L;
                }
                final Handler localHandler = handler;
                if (localHandler != null) {
                    localHandler.removeCallbacks(this);
                    PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                    boolean interactive = pm == null || pm.isInteractive();
                    if (interactive && isDownloading) localHandler.postDelayed(this, delayMs);
                }
                return;
            }

            // Fill from the real progress up to full, then restart
            if (type == 3) {
                // Example: at progress 0.6 the bar rises 0.02 every 50 ms and reaches full after
                // about 20 ticks. It then shows 1.0 with the hint for 400 ms and starts over from
                // 0.6.
                count += 0.02;
                final long delayMs;
                if (baseProgress + count >= 1.0) {
                    pushValue(1.0);
                    notifyHint(true);
                    count = 0.0;
                    delayMs = 400L;
                } else {
                    pushValue(baseProgress + count);
                    notifyHint(false);
                    delayMs = 50L;
                }
                final Handler localHandler = handler;
                if (localHandler != null) {
                    localHandler.removeCallbacks(this);
                    PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                    boolean interactive = pm == null || pm.isInteractive();
                    if (interactive && isDownloading) localHandler.postDelayed(this, delayMs);
                }
                return;
            }

            // Sweep from empty to full, hinting while past the real progress
            if (type == 4) {
                count += 0.03;
                final long delayMs;
                // The sweep grows 0.03 per 45 ms, about 35 ticks to pass 1.05. Values above 1 are
                // shown as 1.0, and the hint is on only while the sweep is ahead of the real
                // progress.
                if (count > 1.05) {
                    count = 0.0;
                    pushValue(baseProgress);
                    notifyHint(false);
                    delayMs = 350L;
                } else {
                    double sweep = Math.min(1.0, count);
                    pushValue(sweep);
                    notifyHint(sweep > baseProgress);
                    delayMs = 45L;
                }
                final Handler localHandler = handler;
                if (localHandler != null) {
                    localHandler.removeCallbacks(this);
                    PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                    boolean interactive = pm == null || pm.isInteractive();
                    if (interactive && isDownloading) localHandler.postDelayed(this, delayMs);
                }
                return;
            }

            if (type == 5) {
                final long delayMs = 40L;
                // Type 5 repeats the real progress every 40 ms without hinting; any other nonzero
                // type does the same every 75 ms.
                pushValue(baseProgress);
                final Handler localHandler = handler;
                if (localHandler != null) {
                    localHandler.removeCallbacks(this);
                    PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                    boolean interactive = pm == null || pm.isInteractive();
                    if (interactive && isDownloading) localHandler.postDelayed(this, delayMs);
                }
                return;
            }

            final long delayMs = 75L;
            pushValue(baseProgress);
            final Handler localHandler = handler;
            if (localHandler != null) {
                localHandler.removeCallbacks(this);
                PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
                boolean interactive = pm == null || pm.isInteractive();
                if (interactive && isDownloading) localHandler.postDelayed(this, delayMs);
            }
        }
    };

    private final Runnable pollRunnable = new Runnable() {
        @Override public void run() {
            // Polling does not depend on screen state, so each poll also revives an animation
            // chain that ended while the screen was off.
            checkProgress();
            if (isDownloading()) {
                final Handler h = handler;
                if (h != null) h.postDelayed(this, LOOP_CHECK_INTERVAL);
            } else {
                final Handler h = handler;
                if (h != null) h.postDelayed(this, LOOP_CHECK_INTERVAL_IDLE);
            }
        }
    };

    public DownloadProgressSensor(Context context) {
        super(context);
    }

    /**
     * Refreshes baseProgress and isDownloading through pullValue. It then either stops the
     * animation and pushes the raw progress, or restarts animRunnable.
     */
    private final void checkProgress() {

        baseProgress = pullValue();
        final int type = AppContext.settings().getDownloadAnimationType();

        // Counters are reset so the next animation begins at a fresh pulse and blink step.
        if (!isDownloading || type == 0) {
            final Handler h = handler;
            if (h != null) h.removeCallbacks(animRunnable);
            notifyHint(false);
            count = 0.0;
            animStep = 0;

            pushValue(baseProgress);
            return;
        }

        final Handler h = handler;
        // Cancelling first keeps only one animation chain, even when polls and notification
        // callbacks both call this.
        if (h != null) h.removeCallbacks(animRunnable);
        if (h != null) h.post(animRunnable);
    }

    private final void notifyHint(boolean hint) {
        for (ISensorListener l : getListeners()) {
            l.hintFlag(hint);
        }
    }

    public final boolean isDownloading() {
        return isDownloading;
    }

    @Override
    public void onNotificationPosted() {
        final Handler h = handler;
        // Posted rather than run directly, so the check runs on the main looper alongside the
        // other handler work; it is skipped once doStop has cleared the handler.
        if (h != null) h.post(() -> checkProgress());
    }

    @Override
    public void onNotificationRemoved() {
        final Handler h = handler;
        if (h != null) h.post(() -> checkProgress());
    }

    @Override
    public double pullValue() {
        // Set for any progress notification or running download, even one with no measurable
        // fraction, so the sensor can be downloading at 0.0.
        boolean downloadsFound = false;

        Double progress = null;

        NotificationListenerService service = LineNotificationListenerService.Companion.getInstance();
        try {
            if (service != null) {
                StatusBarNotification[] active = service.getActiveNotifications();
                if (active != null) {
                    double sum = 0.0;
                    double max = 0.0;
                    boolean determinateFound = false;
                    boolean indeterminateFound = false;
                    for (StatusBarNotification sbn : active) {
                        Notification n = sbn.getNotification();
                        if (n == null) continue;
                        BaseBundle extras = n.extras;
                        if (extras == null) continue;
                        // Notifications without a progress bar have max 0 and are not
                        // indeterminate, so they reach continue.
                        int progressMax = extras.getInt(Notification.EXTRA_PROGRESS_MAX, 0);
                        int currentProgress = extras.getInt(Notification.EXTRA_PROGRESS, 0);
                        boolean indeterminate = extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE, false);

                        if (indeterminate) {
                            downloadsFound = true;
                            indeterminateFound = true;
                        } else if (progressMax > 0 && currentProgress >= 0 && currentProgress <= progressMax) {
                            // Determinate bars are pooled by raw counts: 30/100 and 50/200 give
                            // 80/300, about 0.27, not the mean of the fractions.
                            sum += currentProgress;
                            max += progressMax;
                            downloadsFound = true;
                            determinateFound = true;
                        } else continue;
                    }
                    // Determinate progress wins; if only indeterminate bars exist, 0.5 is
                    // reported.
                    if (determinateFound && max > 0.0) {
                        progress = RangesKt.coerceIn(sum / max, 0.0, 1.0);
                    } else if (indeterminateFound) {
                        progress = 0.5;
                    }
                }
            }
        } catch (Exception e) {
            Logger.logInfo("DownloadProgressSensor: error querying notifications: " + e.getMessage());
        }

        // No progress notification found, fall back to running DownloadManager downloads
        if (progress == null) {
            try {
                Object svc = getContext().getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager dm = svc instanceof DownloadManager ? (DownloadManager) svc : null;
                if (dm != null) {
                    DownloadManager.Query query = new DownloadManager.Query().setFilterByStatus(DownloadManager.STATUS_RUNNING);
                    Cursor c = null;
                    try {
                        c = dm.query(query);
                        if (c != null && c.moveToFirst()) {
                            int colSoFar = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                            int colTotal = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                            long sumSoFar = 0L;
                            long sumTotal = 0L;
                            do {
                                long soFar = colSoFar != -1 ? c.getLong(colSoFar) : 0L;
                                long total = colTotal != -1 ? c.getLong(colTotal) : 0L;
                                // A download with no known total but with bytes received counts as
                                // downloading without adding to the fraction. If no download has a
                                // total, progress stays null.
                                if (total > 0L && soFar >= 0L && soFar <= total) {
                                    sumSoFar += soFar;
                                    sumTotal += total;
                                    downloadsFound = true;
                                } else if (soFar > 0L) {
                                    downloadsFound = true;
                                }
                            } while (c.moveToNext());
                            if (sumTotal > 0L) {
                                progress = RangesKt.coerceIn((double) sumSoFar / (double) sumTotal, 0.0, 1.0);
                            }
                        }
                    } finally {
                        if (c != null) c.close();
                    }
                }
            } catch (Exception e) {
                Logger.logInfo("DownloadProgressSensor: error querying DownloadManager: " + e.getMessage());
            }
        }

        isDownloading = downloadsFound;
        // Null, meaning nothing measurable, becomes 0.0.
        return progress != null ? progress : 0.0;
    }

    @Override
    public boolean isAsync() {
        return false;
    }

    @Override
    public void doStart() {
        // All scheduling runs on the main thread's looper, whatever thread calls doStart.
        handler = new Handler(Looper.getMainLooper());
        LineNotificationListenerService.Companion.addListener(this);

        final Handler h = handler;
        // The first poll runs at once and then reschedules itself.
        if (h != null) h.post(pollRunnable);
    }

    @Override
    public void doStop() {
        LineNotificationListenerService.Companion.removeListener(this);
        final Handler h = handler;
        if (h != null) h.removeCallbacks(pollRunnable);
        if (h != null) h.removeCallbacks(animRunnable);
        notifyHint(false);
        count = 0.0;
        animStep = 0;
        // Clearing the flag makes isDownloading() report false once stopped. Nulling the handler
        // turns later notification callbacks into no-ops.
        isDownloading = false;
        handler = null;
    }
}
