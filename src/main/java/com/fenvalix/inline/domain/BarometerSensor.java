/*
 * Environmental sensor limited to air pressure by returning the platform pressure sensor type from
 * getSersorType.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.hardware.Sensor;

public class BarometerSensor extends EnvironmentalSensor {

    public BarometerSensor(Context context) {
        super(context);
    }

    @Override
    public int getSersorType() {
        return Sensor.TYPE_PRESSURE;
    }
    

}
