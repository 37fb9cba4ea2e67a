/*
 * Reports the moon's illuminated fraction for the current UTC time, from 0 at new moon to 1 at
 * full moon. The value is pushed once on start, and pullValue recomputes it on each call.
 */
package com.fenvalix.inline.domain;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

import kotlin.ranges.RangesKt;

public final class MoonPhaseSensor extends AbstractSensor {
    public MoonPhaseSensor(Context context) {
        super(context);
    }

    public boolean isAsync() {
        return false;
    }

    public void doStart() {
        this.pushValue(this.pullValue());
    }

    public void doStop() {
    }

    public int getAutoUpdatingTimeout() {
        return 3600000;
    }

    public double pullValue() {
        final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        final double synodicMonth = 2.5514428610880003E09;
        final long refNewMoon = 947182440000L;
        // Java's % on doubles keeps the sign of the dividend, so a time before refNewMoon gives a
        // negative remainder. The next line shifts it into [0, synodicMonth).
        double since = (cal.getTimeInMillis() - refNewMoon) % synodicMonth;
        if (since < 0) since += synodicMonth;
        // 0 = new moon, 0.5 = full moon
        double phase = since / synodicMonth;
        // brightness: 0 = new, 1 = full
        return RangesKt.coerceIn((1.0 - Math.cos(phase * 6.283185307179586)) / 2.0, 0.0, 1.0);
    }
}
