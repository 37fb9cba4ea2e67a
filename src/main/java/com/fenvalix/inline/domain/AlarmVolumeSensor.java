/*
 * Volume sensor limited to the alarm audio stream by returning STREAM_ALARM from getStream; all
 * other behavior comes from VolumeSensor.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.media.AudioManager;

public class AlarmVolumeSensor extends VolumeSensor {


    @Override
    public int getStream() {
        return AudioManager.STREAM_ALARM;
    }



    public AlarmVolumeSensor(Context context) {
        super(context);
    }

}
