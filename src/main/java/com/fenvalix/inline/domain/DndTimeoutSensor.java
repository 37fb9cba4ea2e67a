/*
 * Reports how long Do Not Disturb has been on, as elapsed minutes divided by getMax() (or by 60
 * when that is not positive), clamped to 0..1. doStart creates a Handler, registers for
 * interruption filter changes, and runs checkDndState once. checkDndState records the start time
 * on entry to Do Not Disturb and posts a tick that pushes the value every 30 seconds while it
 * stays on. Leaving Do Not Disturb clears the start time, cancels the ticks and pushes 0. doStop
 * unregisters and cancels the ticks.
 */
package com.fenvalix.inline.domain;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import kotlin.ranges.RangesKt;

public final class DndTimeoutSensor extends AbstractSensor {
   private Handler handler;
   /**
    * 0 means no start time is recorded; it is set by the first check that finds Do Not Disturb
    * active.
    */
   private long dndStartTime;
   private final BroadcastReceiver receiver;
   private final Runnable tickRunnable;

   public DndTimeoutSensor(Context context) {
      super(context);
      this.receiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            DndTimeoutSensor.this.checkDndState();
         }
      };
      this.tickRunnable = new Runnable() {
         @Override
         public void run() {
            DndTimeoutSensor.this.pushValue(DndTimeoutSensor.this.pullValue());
            // The tick reschedules only while Do Not Disturb is still active, so the chain ends on
            // its own if the change broadcast is not seen.
            if (DndTimeoutSensor.this.isDndActive()) {
               Handler handler = DndTimeoutSensor.this.handler;
               if (handler != null) {
                  handler.postDelayed(this, 30000L);
               }
            }

         }
      };
   }

   @Override
   public boolean isAsync() {
      return false;
   }

   /**
    * A missing NotificationManager counts as INTERRUPTION_FILTER_ALL, which means inactive; any
    * other filter except UNKNOWN counts as active.
    */
   private final boolean isDndActive() {
      Object systemService = this.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
      NotificationManager manager;
      if (systemService instanceof NotificationManager) {
         manager = (NotificationManager) systemService;
      } else {
         manager = null;
      }

      int currentInterruptionFilter;
      if (manager != null) {
         currentInterruptionFilter = manager.getCurrentInterruptionFilter();
      } else {
         currentInterruptionFilter = NotificationManager.INTERRUPTION_FILTER_ALL;
      }

      // neither INTERRUPTION_FILTER_ALL (1) nor INTERRUPTION_FILTER_UNKNOWN (0)
      return currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_ALL && currentInterruptionFilter != NotificationManager.INTERRUPTION_FILTER_UNKNOWN;
   }

   @Override
   public void doStart() {
      // Until doStart runs, handler is null and every post or remove is skipped; new Handler()
      // uses the calling thread's Looper.
      this.handler = new Handler();
      IntentFilter filter = new IntentFilter(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED);
      ContextCompat.registerReceiver(this.getContext(), this.receiver, filter, ContextCompat.RECEIVER_EXPORTED);
      this.checkDndState();
   }

   @Override
   public void doStop() {
      // Errors from unregistering are swallowed, so stopping without a matching registration does
      // not throw.
      try {
         this.getContext().unregisterReceiver(this.receiver);
      } catch (Exception e) {
      }

      Handler handler = this.handler;
      if (handler != null) {
         handler.removeCallbacks(this.tickRunnable);
      }

   }

   @Override
   public double pullValue() {
      double value;
      if (this.isDndActive() && this.dndStartTime != 0L) {
         // For example, 45 minutes with getMax() 90 gives 0.5; with a maximum of 0 it gives 45/60
         // = 0.75, and after two hours it clamps to 1.
         double minutes = (double)(System.currentTimeMillis() - this.dndStartTime) / 60000.0;
         double max = this.getMax();
         double ratio = minutes / (max > 0.0 ? max : 60.0);
         value = RangesKt.coerceIn(ratio, 0.0, 1.0);
      } else {
         value = 0.0;
      }

      return value;
   }

   private final void checkDndState() {
      if (this.isDndActive()) {
         // The first start time is kept across repeated broadcasts while Do Not Disturb stays on,
         // so moving from one restrictive filter to another does not restart the count.
         if (this.dndStartTime == 0L) {
            this.dndStartTime = System.currentTimeMillis();
         }

         // Removing before posting keeps a single tick chain running when broadcasts arrive back
         // to back.
         Handler handler = this.handler;
         if (handler != null) {
            handler.removeCallbacks(this.tickRunnable);
         }

         handler = this.handler;
         if (handler != null) {
            handler.post(this.tickRunnable);
         }
      } else {
         this.dndStartTime = 0L;
         Handler handler = this.handler;
         if (handler != null) {
            handler.removeCallbacks(this.tickRunnable);
         }

         this.pushValue(0.0);
      }

   }
}
