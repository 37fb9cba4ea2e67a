/*
 * Runnable whose run() only calls the static AlarmManagerSchedulerBroadcastReceiver.a() with no
 * arguments, so it can go wherever a Runnable is expected.
 */
package unnamed;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

public final class AlarmRunnable implements Runnable {

    @Override
    public final void run() {
        AlarmManagerSchedulerBroadcastReceiver.a();
    }
}
