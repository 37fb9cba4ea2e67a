/*
 * Starting it sets the value to getMax() and every pull returns getMax(). It registers nothing, so
 * stopping has nothing to release.
 */
package com.fenvalix.inline.domain;

import android.content.Context;

/**
 * Special in-line sensor which always reports its maximum value
 */
public class DecorationSensor extends AbstractSensor {

	public DecorationSensor(Context context) {
		super(context);
	}

	@Override
	public void doStart() {
		setValue(getMax());
	}

    @Override
    public double pullValue() {
        return getMax();
    }

    @Override
	public void doStop() {
	}

	@Override
	public boolean isAsync() {
		return false;
	}

}
