/*
 * Adds mobile traffic to a total kept in settings and reports that total in millions of bytes,
 * relative to getMax. While started, a runnable every two minutes adds the bytes received and sent
 * since its last reading. A baseline of -1 means no reading exists yet.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;

import com.fenvalix.inline.context.AppContext;

public class MobileDataSensor extends AbstractSensor {

    /**
     * Only positive counter readings replace these baselines, so they stay -1 until a positive one
     * arrives.
     */
    private long bytesReceived = -1;
    private long bytesTransmitted = -1;

    private Handler handler;

    private Runnable refresh = new Runnable() {
        public void run() {
            if (bytesReceived != -1 && bytesTransmitted != -1) {
                long dReceived = TrafficStats.getMobileRxBytes() - bytesReceived;
                long dTransmitted = TrafficStats.getMobileTxBytes() - bytesTransmitted;
                if (TrafficStats.getMobileRxBytes() > 0)
                    bytesReceived = TrafficStats.getMobileRxBytes();
                if (TrafficStats.getMobileTxBytes() > 0)
                    bytesTransmitted = TrafficStats.getMobileTxBytes();

                int usage = 0;
                // Negative deltas are dropped. Example: received grew by 3,000 and sent by 500, so
                // 3,500 is added.
                if (dReceived > 0) usage += (int) dReceived;
                if (dTransmitted > 0) usage = (int) (usage + dTransmitted);
                AppContext.settings().addMobileDataUse(usage);
            } else {
                if (TrafficStats.getMobileRxBytes() > 0)
                    bytesReceived = TrafficStats.getMobileRxBytes();
                if (TrafficStats.getMobileTxBytes() > 0)
                    bytesTransmitted = TrafficStats.getMobileTxBytes();
            }
            // Reschedules every 120,000 ms, two minutes, until removeCallbacks cancels it.
            handler.postDelayed(refresh, 120000);
        }
    };

    public MobileDataSensor(Context context) {
        super(context);

        // The Handler is made in the constructor and binds to the constructing thread's looper.
        handler = new Handler();
    }

    @Override
    public void doStart() {
        if (TrafficStats.getMobileRxBytes() > 0)
            bytesReceived = TrafficStats.getMobileRxBytes();
        if (TrafficStats.getMobileTxBytes() > 0)
            bytesTransmitted = TrafficStats.getMobileTxBytes();

        handler.removeCallbacks(refresh);
        handler.post(refresh);
    }

    @Override
    public void doStop() {
        // Runs one last pass to record traffic since the previous tick. That pass posts itself
        // again, so removeCallbacks has to follow it.
        refresh.run();
        handler.removeCallbacks(refresh);
        bytesReceived = -1;
        bytesTransmitted = -1;
    }


    @Override
    public double pullValue() {
        long dataUse = AppContext.settings().getMobileDataUseAmount();
        // Example: 250,000,000 bytes / 1,000,000 = 250, and with a max of 1000 that gives 0.25.
        // The first division is on longs, so partial megabytes are dropped.
        return dataUse / 1000000 / getMax();
    }

    @Override
    public boolean isAsync() {
        return false;
    }
}
