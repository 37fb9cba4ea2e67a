/*
 * Turns the updates for one line key into stored five-minute averages. Updates are sampled at most
 * once per second. Once five minutes have passed since the window's first update, the samples are
 * averaged and stored as a DataPoint stamped at the window's midpoint, and the window restarts.
 * With a null lineKey, updates are ignored.
 */
package com.fenvalix.inline.domain;

import android.content.Context;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.inline.context.AppContext;

import java.util.ArrayList;
import java.util.List;

public class DataPointListener implements ISensor.ISensorListener {

	private long startTime = -1;
	private long lastTime = -1;
	private long endTime = -1;
	
	private Context context;
	
	private String lineKey;

	private List<Float> values = new ArrayList<Float>();
	
	public DataPointListener(String lineKey, Context context) {
		this.lineKey = lineKey;
		this.context = context;
	}
	
	public void hintFlag(boolean status) {
		
	}
	
	private float avg(List<Float> samples) {
		float sum = 0;
		float count = 0;
		for (Float value : samples) {
			sum += value;
			count++;
		}
		return sum/count;
	}

	
	public void update(double value) {
		if (lineKey != null) {
			if (startTime == -1) {
				startTime = System.currentTimeMillis();
			}
			endTime = System.currentTimeMillis();
			
			// lastTime is not reset when a window closes, so the one-second gap also holds across
			// windows.
			if (lastTime == -1 || System.currentTimeMillis() - lastTime > 1000) {
				values.add((float) value);
				lastTime = System.currentTimeMillis();
			}
			
			if (endTime - startTime >= 5 * 60000) {
				float avg = avg(values);
				Logger.logInfo("DataPoint: avg "  + avg);
				// For example, a window running from 0 to 300,000 ms is stamped at 150,000.
				AppContext.settings().addDataPoint(context, lineKey, new DataPoint((endTime + startTime)/2, avg));
				values.clear();
				endTime = -1;
				startTime = -1;
			}
		}
	}
	

}
