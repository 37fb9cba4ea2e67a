/*
 * Supplies TrafficSensor with the device-wide count of bytes received. The max and last-reading
 * fields are static, so every instance shares them.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.net.TrafficStats;

public class DownloadSensor extends TrafficSensor {

    private static long MAX = 100;
    private static long LAST = -1;

    public DownloadSensor(Context context) {
        super(context);
    }

    @Override
    public long getMaxTraffic() {
        return MAX;
    }

    @Override
    public void setMaxTraffic(long max) {
        MAX = max;
    }

    @Override
    public long getStat() {
        // Counts bytes received on all interfaces since the device booted.
        return TrafficStats.getTotalRxBytes();
    }

    @Override
    public void setLast(long last) {
        LAST = last;
    }

    @Override
    public long getLast() {
        return LAST;
    }
}
