/*
 * Color drawable that reports 20 dp as its intrinsic and minimum width and height, converted to
 * pixels with the application's display density.
 */
package com.fenvalix.inline.ui.color;

import android.graphics.drawable.ColorDrawable;

import com.fenvalix.inline.context.AppContext;

public class HeightColorDrawable extends ColorDrawable {
    public HeightColorDrawable(int color) {
        super(color);
    }

    public HeightColorDrawable() {
        super();
    }

    @Override
    public int getIntrinsicHeight() {
        return getDeviceIndependent(20);
    }

    @Override
    public int getIntrinsicWidth() {
        return getDeviceIndependent(20);
    }

    @Override
    public int getMinimumHeight() {
        return getDeviceIndependent(20);
    }

    @Override
    public int getMinimumWidth() {
        return getDeviceIndependent(20);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 20 dp at density 2.75 gives
     * 55.5, so 55.
     */
    public static int getDeviceIndependent(int dp) {
        final float scale = AppContext.getInstance().getContext() .getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
