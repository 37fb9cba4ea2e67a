/*
 * Supplies AudioManager.STREAM_RING as the stream for the inherited VolumeSensor behaviour and
 * overrides nothing else.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.media.AudioManager;

public class RingerVolumeSensor extends VolumeSensor {


	public RingerVolumeSensor(Context context) {
		super(context);
	}
	@Override
	public int getStream() {
		return AudioManager.STREAM_RING;
	}
}
