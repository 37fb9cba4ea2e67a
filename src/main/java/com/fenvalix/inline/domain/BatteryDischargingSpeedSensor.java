/*
 * Variant of the charging-speed sensor that reports discharge only: a positive current gives 0,
 * and a negative current is negated and divided by max, so -800 with max 1000 gives 0.8.
 */
package com.fenvalix.inline.domain;

import android.content.Context;

public final class BatteryDischargingSpeedSensor extends BatteryChargingSpeedSensor {
    @Override
    public double pullValue() {
        double current = this.getBatteryCurrent();
        if (current > 0.0D) {
            return 0.0D;
        }
        return -1.0D * current / this.getMax();
    }

    public BatteryDischargingSpeedSensor(Context context) {
        super(context);
    }

}
