/*
 * Reports the overall CPU busy share from 0 to 1 by reading the aggregate line of /proc/stat twice
 * about 360 ms apart and comparing the deltas. doStart polls it on a handler, first after 1 s and
 * then every 2 s, pushing each value, and each reading blocks its thread for the pause.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.os.Handler;

import com.fenvalix.common.logging.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CPUSensor extends AbstractSensor {

	public CPUSensor(Context context) {
		super(context);
	}

	private Handler handler;

	private float resolveValue() {
		BufferedReader reader;
		try {
			reader = new BufferedReader(new FileReader("/proc/stat"));

			String load = reader.readLine();

			reader.close();

			// The aggregate line starts with "cpu" and two spaces, so splitting on single spaces
			// leaves an empty token and the user, nice, system, idle, iowait, irq and softirq
			// counters land at indexes 2 to 8.
			String[] toks = load.split(" ");

			long idle = Long.parseLong(toks[5]);
			long cpu = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
					+ Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
			
			try {
	            Thread.sleep(360);
	        } catch (Exception e) {}

			reader = new BufferedReader(new FileReader("/proc/stat"));

			load = reader.readLine();

			reader.close();

			toks = load.split(" ");

			long idle2 = Long.parseLong(toks[5]);
			long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
					+ Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

			// Busy delta over total delta; for example 30 busy ticks out of 40 gives 0.75.
			return (float) (cpu2 - cpu) / ((cpu2 + idle2) - (cpu + idle));
		} catch (IOException e) {
			Logger.logSevere(e);
		}
		return 0f;
	}

    Runnable cpuRunnable = new Runnable() {
    	@Override
    	public void run() {
    		pushValue(resolveValue());
    		handler.postDelayed(cpuRunnable, 2000);
    	}
    };

	@Override
	public void doStart() {
		handler = new Handler();
		handler.postDelayed(cpuRunnable, 1000);
	}

	@Override
	public void doStop() {		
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
