package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.fenvalix.inline.LineTileService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public abstract class TileServiceUtils {
    public static void setTileInactive(Tile state) {
        state.setState(Tile.STATE_INACTIVE);
    }

    public static Tile getTile(LineTileService tileService) {
        return tileService.getQsTile();
    }

    public static void requestListeningState(Context context, ComponentName componentName) {
        TileService.requestListeningState(context, componentName);
    }

    public static void shutdownAndAwaitTermination(ExecutorService executor) {
        // Above API 23 the common pool is left running. Shutting it down is not allowed, and it
        // would affect the whole process.
        if (Build.VERSION.SDK_INT > 23 && executor == ForkJoinPool.commonPool()) {
            return;
        }
        if (!executor.isTerminated()) {
            executor.shutdown();
            boolean completed = false;
            boolean interrupted = false;
            // The loop keeps waiting one day at a time until termination, so the call can block
            // indefinitely.
            while (!completed) {
                try {
                    //noinspection MagicNumber,MagicNumber
                    completed = executor.awaitTermination(1, TimeUnit.DAYS);
                } catch (InterruptedException e) {
                    // The first interrupt escalates to shutdownNow. Later interrupts just keep the
                    // loop waiting.
                    if (!interrupted) {
                        executor.shutdownNow();
                        interrupted = true;
                    }
                }
            }
            // Sets the interrupt flag again so callers still see that the thread was interrupted.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static boolean localeListEquals(Object other, LocaleList localeList) {
        // The argument order is reversed compared with equals(): the list is the receiver.
        return localeList.equals(other);
    }

    public static void setTileActive(Tile state) {
        state.setState(Tile.STATE_ACTIVE);
    }
}
