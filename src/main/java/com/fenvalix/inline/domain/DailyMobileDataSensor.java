/*
 * Adds mobile network bytes received and sent into a daily total kept in the app settings, and
 * reports that total in megabytes scaled by getMax(). doStart takes baseline counters and posts a
 * runnable that, every two minutes, adds the growth since the last baseline to the settings and
 * moves the baseline forward. doStop runs one final sum, cancels the runnable and resets both
 * baselines to -1.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;

import com.fenvalix.inline.context.AppContext;

public class DailyMobileDataSensor extends AbstractSensor {

	public DailyMobileDataSensor(Context context) {
		super(context);
	}

	/**
	 * -1 means no baseline yet; refresh adds usage only once both counters have one.
	 */
	private long bytesReceived = -1;
	private long bytesTransmitted = -1;
	private Handler handler = new Handler();
	
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {	
			if (bytesReceived != -1 && bytesTransmitted != -1) {
				long bytesReceivedDiff = TrafficStats.getMobileRxBytes() - bytesReceived;
				long bytesTransmittedDiff = TrafficStats.getMobileTxBytes() - bytesTransmitted;
				// A counter that is not positive is not adopted, so the previous baseline stays in
				// place.
				if (TrafficStats.getMobileRxBytes() > 0) {
					bytesReceived = TrafficStats.getMobileRxBytes();
				}
				if (TrafficStats.getMobileTxBytes() > 0) {
					bytesTransmitted = TrafficStats.getMobileTxBytes();
				}
				
				// Negative differences are dropped rather than subtracted; for example, 3,000
				// bytes received and 500 sent add 3,500.
				int dailyUsage = 0;
				if (bytesReceivedDiff > 0) {
					dailyUsage += bytesReceivedDiff; 
				}
				if (bytesTransmittedDiff > 0) {
					dailyUsage += bytesTransmittedDiff;
				}							
				AppContext.settings().addDailyMobileDataUse(dailyUsage);
				
			} else {
				if (TrafficStats.getMobileRxBytes() > 0) {
					bytesReceived = TrafficStats.getMobileRxBytes();
				}
				if (TrafficStats.getMobileTxBytes() > 0) {
					bytesTransmitted = TrafficStats.getMobileTxBytes();
				}
			}
			
			// Reposts itself, so it keeps running until doStop removes it.
			handler.postDelayed(this, 2 * 60000);
		}
	};

	@Override
	public void doStart() {
		// reset counter at start
		if (TrafficStats.getMobileRxBytes() > 0) {
			bytesReceived = TrafficStats.getMobileRxBytes();
		}
		if (TrafficStats.getMobileTxBytes() > 0) {
			bytesTransmitted = TrafficStats.getMobileTxBytes();
		}
		handler.removeCallbacks(refresh);
		handler.post(refresh);
	}

	@Override
	public boolean isAsync() {
		return false;
	}
	
	@Override
	public void doStop() {
		// sum at end
		refresh.run();
		// The final run has just reposted the runnable, so it has to be removed after the run.
		handler.removeCallbacks(refresh);
		bytesReceived  = -1;
		bytesTransmitted = -1;
	}

    @Override
    public double pullValue() {
        return (AppContext.settings().getDailyMobileDataUseAmount() / 1000000L) / getMax();
    }

}
