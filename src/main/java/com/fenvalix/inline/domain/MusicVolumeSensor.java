/*
 * Supplies AudioManager.STREAM_MUSIC as the stream for the inherited VolumeSensor behaviour and
 * overrides nothing else.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.media.AudioManager;

public class MusicVolumeSensor extends VolumeSensor {

	public MusicVolumeSensor(Context context) {
		super(context);
	}

	@Override
	public int getStream() {
		return AudioManager.STREAM_MUSIC;
	}

}
