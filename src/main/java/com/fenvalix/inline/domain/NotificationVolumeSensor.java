/*
 * Supplies AudioManager.STREAM_NOTIFICATION as the stream for the inherited VolumeSensor behaviour
 * and overrides nothing else.
 */
package com.fenvalix.inline.domain;

import android.content.Context;
import android.media.AudioManager;

public class NotificationVolumeSensor extends VolumeSensor {


	public NotificationVolumeSensor(Context context) {
		super(context);
	}

	@Override
	public int getStream() {
		return AudioManager.STREAM_NOTIFICATION;
	}

}
