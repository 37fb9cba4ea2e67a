/*
 * Relative-humidity sensor whose 0 to 100 percent reading is scaled by EnvironmentalSensor against
 * a max of 100.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.hardware.Sensor;

public class HumiditySensor extends EnvironmentalSensor {

    public HumiditySensor(Context context) {
        super(context);
    }

    @Override
    public int getSersorType() {
        return Sensor.TYPE_RELATIVE_HUMIDITY;
    }

    @Override
    public double getMax() {
        return 100.;
    }
}
