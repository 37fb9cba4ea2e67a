/*
 * Detects full-screen mode by adding an invisible, zero-width, full-height, non-touchable overlay
 * window and watching its height. Once show has added the window, each global layout compares the
 * view's height with the display's real height and reports the result to the IFullScreenListener,
 * if one is set. The overlay type depends on whether the context is the LineAccessibilityService.
 * hide removes the window through the WindowManager that show looks up.
 */
package com.fenvalix.inline.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.inline.LineAccessibilityService;

public class StatusBarStateDetectView extends View {

    private WindowManager windowManager;

    /**
     * Field initializers run after super(context), so getOverlayType can already read the context
     * here.
     */
    private WindowManager.LayoutParams mLayoutParams =
            new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT, getOverlayType(), WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

    public interface IFullScreenListener {
        void onFullscreenOn();
        void onFullscreenOff();
    }

    /**
     * From API 26, the accessibility service gets the accessibility overlay type and other
     * contexts the application overlay; older releases use the system overlay.
     */
    private int getOverlayType(boolean isAccessibility) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return isAccessibility ? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            return WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }
    }

    private int getOverlayType() {
        return getOverlayType(isAccessibility());
    }

    private View.OnLayoutChangeListener listener;

    private boolean isAccessibility() {
        return getContext() instanceof LineAccessibilityService;
    }

    public StatusBarStateDetectView(Context context) {
        super(context);

    }

    /**
     * Any failure, such as removing a window that is not attached, is logged rather than thrown.
     */
    public synchronized void hide() {
        try {
            windowManager.removeView(this);
        } catch (Exception e) {
            Logger.logSevere(e);
        }
    }

    private IFullScreenListener fullScreenListener;

    public void setFullScreenListener(IFullScreenListener fullScreenListener) {
        this.fullScreenListener = fullScreenListener;
    }

    public synchronized void show() {
        Logger.logInfo("FULLSCREEN show");

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        mLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        mLayoutParams.alpha = 100f;
        mLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mLayoutParams.width = 0;
        windowManager.addView(this, mLayoutParams);
        invalidate();



        this.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect bounds = new Rect();

            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metrics);

            // bounds is never filled, so its height is 0 and this is simply the real display
            // height.
            float screenHeight = Math.max(metrics.heightPixels, bounds.height());
            float currentHeight = this.getHeight();

            // A view shorter than the display means bars take space: on a 2400 px display, a
            // height of 2337 reports off and 2400 reports on.
            if (screenHeight > currentHeight) {
                if (fullScreenListener != null) fullScreenListener.onFullscreenOff();
            } else {
                if (fullScreenListener != null) fullScreenListener.onFullscreenOn();
            }
        });
    }

    /**
     * Draws nothing; the view exists only to be measured.
     */
    @Override
    public void onDraw(Canvas canvas) {

    }



}
