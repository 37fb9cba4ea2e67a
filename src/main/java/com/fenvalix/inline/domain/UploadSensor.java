/*
 * Supplies the device's total sent bytes as TrafficSensor's counter. The baseline and maximum are
 * static, so all UploadSensor instances share them, and the maximum starts at 100 bytes per
 * interval.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.net.TrafficStats;

public class UploadSensor extends TrafficSensor {

   private static long LAST = -1;
   private static long MAX = 100L;

   public UploadSensor(Context context) {
      super(context);
   }


   @Override
   public long getLast() {
      return LAST;
   }

   @Override
   public void setLast(long last) {
      LAST = last;
   }

   @Override
   public void setMaxTraffic(long max) {
      MAX = max;

   }

   @Override
   public long getMaxTraffic() {
      return MAX;
   }

   @Override
   public long getStat() {
      return TrafficStats.getTotalTxBytes();
   }

}
