/*
 * Runnable bound to a DownloadProgressSensor. It runs the sensor's posted check when kind is 0 and
 * its removed check for any other kind.
 */
package unnamed;

import com.fenvalix.inline.domain.DownloadProgressSensor;

public final class DownloadProgressTask implements Runnable {

    @Override
    public final void run() {
        // Both branches pass the same sensor, so which check runs is fixed when the task is
        // created.
        switch (this.kind) {
            case 0:
                DownloadProgressSensor.runPostedCheck(sensor);
                return;
            default:
                DownloadProgressSensor.runRemovedCheck(sensor);
                return;
        }
    }

    // Selects which check run() performs.
    public final int kind;
    public final DownloadProgressSensor sensor;

    public DownloadProgressTask(DownloadProgressSensor sensor, int kind) {
        this.kind = kind;
        this.sensor = sensor;
    }
}
