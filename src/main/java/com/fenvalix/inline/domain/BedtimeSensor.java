/*
 * Progress toward bed time over a window of getMax milliseconds, reaching 1 at bed time and 0 when
 * none is set.
 */
package com.fenvalix.inline.domain;

import android.content.Context;

public class BedtimeSensor extends AlarmSensor {

	public BedtimeSensor(Context context) {
		super(context);
	}

	@Override
	public double getProgess() {
        if (getBedTime() == -1) {
            return 0;
        }
		return Math.max(0, getMax() - (getBedTime() - System.currentTimeMillis())) / getMax();
	}
}
