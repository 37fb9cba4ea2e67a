package com.fenvalix.inline.domain;

import android.content.Context;

public class HumiditySensor extends EnvironmentalSensor {

    public HumiditySensor(Context context) {
        super(context);
    }

    @Override
    public int getSersorType() {
        // Sensor type 12 is Sensor.TYPE_RELATIVE_HUMIDITY.
        return 12;
    }

    @Override
    public double getMax() {
        // Relative humidity is in percent, so 100 maps to a value of 1.
        return 100.;
    }
}
