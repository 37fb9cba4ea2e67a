package com.fenvalix.inline;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.fenvalix.common.logging.Logger;

/**
 * Accessibility service that serves only as a host for the line overlays: while it is connected,
 * LineService builds its LineViews on this context, so they are added as accessibility overlays
 * (no draw-overlay permission needed, full opacity allowed). getInstance() is null while the
 * service is not connected.
 */
public class LineAccessibilityService extends AccessibilityService {

    private static LineAccessibilityService instance;

    public static LineAccessibilityService getInstance() {
        return instance;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        Logger.logInfo("Accessibility service connected");
    }

    /**
     * Events are not used: the service exists only to host the overlays.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        instance = null;
        Logger.logInfo("Accessibility service unbound");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }
}
