/*
 * Maps a raw orientation reading onto 1 at 0 down to 0 at 359, so a reading of 90 gives about
 * 0.75.
 */
package com.fenvalix.inline.domain;

import android.content.Context;

public class CompassSensor extends EnvironmentalSensor {

	public CompassSensor(Context context) {
		super(context);
	}

	@Override
	public double resolveValue() {
		return 1 - (rawValue /(double) 359);
	}
	
	@Override
	public int getSersorType() {
		return android.hardware.Sensor.TYPE_ORIENTATION;
	}
	
}
