/*
 * Reports the volume of a stream chosen by the subclass as a fraction of that stream's maximum.
 * After doStart, a handler re-reads and pushes it every two seconds until doStop.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

public abstract class VolumeSensor extends AbstractSensor {

    private Handler handler;

    private AudioManager audioManager;

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            pushValue(resolveValue());
            handler.postDelayed(runnable, 2000);
        }
    };


    public VolumeSensor(Context context) {
        super(context);
    }

    private float resolveValue() {
        // Example: volume 5 of max 15 gives about 0.33; the float cast keeps integer division from
        // yielding 0.
        return (float)audioManager.getStreamVolume(getStream())  / audioManager.getStreamMaxVolume(getStream());
    }

    public abstract int getStream();

    public void doStart() {
        // Must run before pullValue, which reads audioManager.
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        handler = new Handler();
        handler.postDelayed(runnable, 2000);
    }

    public double pullValue() {
        return resolveValue();
    }

    public void doStop() {
        handler.removeCallbacks(runnable);
    }

    @Override
    public boolean isAsync() {
        return false;
    }
}
