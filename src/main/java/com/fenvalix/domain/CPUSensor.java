/*
 * Measures CPU load as a busy fraction from /proc/stat, either on demand through pullValue or,
 * after doStart, by pushing a reading about every 2.4 seconds: a 2 second delay plus the 360 ms
 * sample.
 */
package com.fenvalix.domain;

import android.content.Context;
import android.os.Handler;

import com.fenvalix.common.util.Logger;

import java.io.IOException;
import java.io.RandomAccessFile;

public class CPUSensor extends AbstractSensor {

	/**
	 * Created only in doStart, so doStart must run before doStop.
	 */
	private Handler handler;

	public boolean isAsync() {
		return true;
	}

	public CPUSensor(Context context) {
		super(context);
	}

	Runnable cpuRunnable = new Runnable() {

		public void run() {
			pushValue(resolveValue());
			// Reposting itself keeps sampling until doStop removes the pending callback.
			handler.postDelayed(cpuRunnable, 2000);
		}

	};

	public void doStart() {
		// Binds to the calling thread's Looper, so samples run on that thread.
		handler = new Handler();
		handler.postDelayed(cpuRunnable, 1000);

	}

	public void doStop() {
		handler.removeCallbacks(cpuRunnable);
	}

	public double pullValue() {
		return resolveValue();
	}

	private float resolveValue() {
		// Samples the aggregate CPU line of /proc/stat twice and returns the busy share of the elapsed time
		try {
			RandomAccessFile statFile = new RandomAccessFile("/proc/stat", "r");
			
			String line = statFile.readLine();

			String[] toks = line.split(" ");

			// Index 5 is the idle counter, and indexes 2 to 8 without it count as busy time.
			long idle1 = Long.parseLong(toks[5]);
			long start_sum = Long.parseLong(toks[2]) + Long.parseLong(toks[3])
					+ Long.parseLong(toks[4]) + Long.parseLong(toks[6])
					+ Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

			try {
				Thread.sleep(360);
			} catch (Exception e) {
			}

			statFile.seek(0);

			line = statFile.readLine();
			statFile.close();

			toks = line.split(" ");

			long idle2 = Long.parseLong(toks[5]);
			long sum = Long.parseLong(toks[2]) + Long.parseLong(toks[3])
					+ Long.parseLong(toks[4]) + Long.parseLong(toks[6])
					+ Long.parseLong(toks[7]) + Long.parseLong(toks[8]);

			// A busy delta of 90 and an idle delta of 10 give 90/100 = 0.9.
			return (float) (sum - start_sum) / (sum + idle2 - (start_sum + idle1));

		} catch (IOException e) {
			Logger.logSevere(e);
			return 0;
		}
	}
}
