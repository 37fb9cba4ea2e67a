/*
 * Reports where cpu0's current clock frequency sits within its range, as a fraction. Each reading
 * takes the current frequency from sysfs, widens a remembered min and max with it, then prefers
 * the kernel's scaling limits when those files can be read. doStart polls it on a handler, first
 * after 1 s and then every 2.5 s, pushing each value.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.os.Handler;

import com.fenvalix.common.logging.Logger;

import java.io.IOException;
import java.io.RandomAccessFile;

public class CPUFreqSensor extends AbstractSensor {

	public CPUFreqSensor(Context context) {
		super(context);
	}

	private Handler handler;
	/**
	 * Kept across readings; the starting values let the first reading set both bounds.
	 */
	private long maxFreq = 0;
	private long minFreq = Long.MAX_VALUE;


	private float resolveValue() {
		RandomAccessFile reader;
		try {
			reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq",
				"r");
			String load = reader.readLine();
		
			long scalingFreq = Long.parseLong(load);
			
			reader.close();

			if (scalingFreq > maxFreq) {				
				maxFreq = scalingFreq;
			}
			// This lowers minFreq to any lower reading; it only holds when the scaling_min_freq
			// read below fails.
			if (scalingFreq < minFreq) {
				minFreq = scalingFreq;
				
			}
			
			// If a limit file fails, the bounds stay as observed, or partly updated when only the
			// min was read.
			try {
				reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq",
						"r");
				
				load = reader.readLine();
				
				minFreq = Long.parseLong(load);
				
				reader.close();
				
				reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq",
						"r");
				
				load = reader.readLine();
			
				maxFreq = Long.parseLong(load);
			
				reader.close();
			} catch (Exception e) {					
			}
			
			// Position of the current frequency inside the min-max range; for example 1200 MHz in
			// 300–2100 gives 0.5.
			// A pinned frequency (min equal to max) gives 0.
			return maxFreq == minFreq ? 0f : (float) (scalingFreq - minFreq) / (float) (maxFreq -
				minFreq);							
				
		} catch (IOException e) {
			// I/O failures are logged and report 0.
			Logger.logSevere(e);
		}
		return 0f;
	}

    Runnable cpuRunnable = new Runnable() {
    	@Override
    	public void run() {
    		pushValue(resolveValue());
    		handler.postDelayed(cpuRunnable, 2500);
    	}
    };

	@Override
	public void doStart() {
		handler = new Handler();
		handler.postDelayed(cpuRunnable, 1000);
	}


	@Override
	public void doStop() {		
		// Expects doStart to have created the handler.
		handler.removeCallbacks(cpuRunnable);		
	}

	@Override
	public double pullValue() {
		return resolveValue();
	}

	@Override
	public boolean isAsync() {
		return true;
	}
}
