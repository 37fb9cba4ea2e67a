package com.fenvalix.inline.domain;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A line's listener, attached to its type's sensor the way LineService.refreshConfig does it (a
 * line max of 1 times the type's base max), keeping every value and the last hint pushed.
 */
public class SensorProbe implements ISensor.ISensorListener {

	public final List<Double> values = new ArrayList<>();
	public boolean hint;
	public final ISensor sensor;

	public SensorProbe(Context context, Line.Type type) {
		sensor = new SensorManager(context).getSensor(type);
		if (type.hasConfigurableBaseMax()) {
			sensor.setMax(type.getBaseMax());
			sensor.setMin(type.getMin());
		}
		sensor.addListener(this);
		sensor.start();
	}

	public double last() {
		return values.get(values.size() - 1);
	}

	@Override
	public void update(double value) {
		values.add(value);
	}

	@Override
	public void hintFlag(boolean status) {
		hint = status;
	}
}
