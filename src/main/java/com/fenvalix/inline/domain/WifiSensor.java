/*
 * Reports Wi-Fi signal strength between 0 and 1 by mapping the connection's RSSI onto 101 levels.
 * When there is no BSSID, or on any exception, the value is 0. After doStart, a handler pushes a
 * fresh reading every five seconds, the first after one second, until doStop.
 */
package com.fenvalix.inline.domain;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.fenvalix.common.logging.Logger;

public class WifiSensor extends AbstractSensor {

    private Handler handler;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            pushValue(pullValue());
            handler.postDelayed(runnable, 5000);
        }
    };


    public WifiSensor(Context context) {
        super(context);
    }

    public void doStart() {
        handler = new Handler();
        handler.postDelayed(runnable, 1000);
    }

    public void doStop() {
        handler.removeCallbacks(runnable);
    }

    public double pullValue() {

        try {
            final WifiManager wifiService = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiService.getConnectionInfo();
            // A null BSSID is read as no current connection, giving 0.
            if (wifiInfo.getBSSID() != null) {
                final WifiManager service = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                final WifiInfo info = service.getConnectionInfo();
                // With 101 levels the result runs from 0 to 100, so level 75 gives 0.75.
                int level = WifiManager.calculateSignalLevel(info.getRssi(), 101);
                return (double) level / 100;
            } else return 0;
        } catch (Exception e) {
            // Errors are logged and reported as 0, so the repeating tick keeps running.
            Logger.logSevere(e);
            return 0;
        }
    }

    @Override
    public String[] requiresPermissions() {
        // The connection info read in pullValue needs this permission.
        return new String[] { Manifest.permission.ACCESS_WIFI_STATE };
    }

    @Override
    public boolean isAsync() {
        return true;
    }
}
