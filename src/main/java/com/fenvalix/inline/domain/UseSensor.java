/*
 * Measures screen-on time. While the screen is on, a handler tick every five seconds adds the
 * elapsed time to a pending total. That total is written to settings via addUse once it exceeds a
 * minute, or on screen off, screen on, stop or pull. The value is the stored use amount divided by
 * getMax, which is in milliseconds. Screen broadcasts start and stop the ticks.
 */
package com.fenvalix.inline.domain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.fenvalix.common.logging.Logger;
import com.fenvalix.inline.context.AppContext;

import unnamed.RunnableAdapter;

public class UseSensor extends AbstractSensor {
   private final long UPDATE_TIME = 5000L;
   /**
    * The runnable that scheduleUpdate posts and removes.
    */
   private Runnable refreshRunnable = new RunnableAdapter(this, 11);
   BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         if(intent != null) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
               onScreenOff();
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
               onScreenOn();
            }
         }
      }
   };

   private Handler handler;
   /**
    * Time the current tick was scheduled; refresh measures from it.
    */
   private long ts = System.currentTimeMillis();
   /**
    * Milliseconds counted but not yet written to settings.
    */
   private long timeToAdd = 0L;

   public UseSensor(Context context) {
      super(context);
      handler = new Handler();
   }

   public static void refresh(UseSensor sensor) {
      sensor.refresh();
   }

   private void refresh() {
      // A backward clock change gives a negative gap, which counts as 0.
      long time = Math.max(0L, System.currentTimeMillis() - ts);
      // Each tick counts at most 10000 ms, so a tick delayed to 40 s adds only 10000.
      time = Math.min(time, 2 * UPDATE_TIME);
      timeToAdd += time;
      // Example: 12 five-second ticks make exactly 60000 and wait; the thirteenth makes 65000 and
      // flushes.
      if(timeToAdd > 60000L) {
         recordTime();
      }
      scheduleUpdate();
   }

   private void recordTime() {
      if (timeToAdd > 0) {
         AppContext.settings().addUse(timeToAdd);
         timeToAdd = 0L;
      }
   }

   /**
    * Example: a base max of 60 makes getMax 3600000, so an amount of 1800000 gives 0.5.
    */
   private double resolveValue() {
      return AppContext.settings().getUseAmount() / getMax();
   }

   private void scheduleUpdate() {
      // Removing first keeps at most one pending tick when this is called repeatedly.
      handler.removeCallbacks(refreshRunnable);
      handler.postDelayed(refreshRunnable, UPDATE_TIME);
      // Reset when the tick is posted, so refresh measures the gap between ticks.
      ts = System.currentTimeMillis();
   }

   public boolean isAsync() {
      return false;
   }

   private void onScreenOff() {
      Logger.logInfo("USE: OFF time " + timeToAdd);
      // A last tick adds the screen-on time since the previous one before the ticks stop.
      refresh();
      handler.removeCallbacks(refreshRunnable);
      recordTime();
   }

   private void onScreenOn() {
      Logger.logInfo("USE: ON time " + timeToAdd);
      // Flushes anything still pending before counting restarts.
      recordTime();
      scheduleUpdate();
   }

   public void doStart() {
      IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
      intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
      ContextCompat.registerReceiver(getContext(), receiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
      scheduleUpdate();
   }

   public void doStop() {
      getContext().unregisterReceiver(receiver);
      handler.removeCallbacks(refreshRunnable);
      recordTime();
   }

   public double getMax() {
      // The base max is read as minutes and converted to milliseconds.
      return super.getMax() * 60000.0;
   }

   public double pullValue() {
      // Flushes pending time first so the returned value includes it.
      recordTime();
      return resolveValue();
   }
}
