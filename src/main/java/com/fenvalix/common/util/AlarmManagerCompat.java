/*
 * Schedules alarms with the most exact AlarmManager call available, choosing the call by platform
 * version or by reflection.
 */
package com.fenvalix.common.util;

import android.app.AlarmManager;
import android.app.PendingIntent;

import java.lang.reflect.Method;

public class AlarmManagerCompat {

  public static void setAlarmCompat(AlarmManager am, int type, long triggerTime, PendingIntent operation) {
    // When Environment reports KitKat or later, setExact is used; otherwise it falls back to plain
    // set.
    if (Environment.isKitKatOrGreater()) {
      am.setExact(type, triggerTime, operation);
    } else {
      am.set(type, triggerTime, operation);
    }
  }

	public static void setExactAndAllowWhileIdle(AlarmManager am, int type, long triggerTime, PendingIntent operation) {

		try {

			// Looked up by name at run time. If the method is missing or the call fails, the error
			// is only logged and no alarm is set.
			Method	setExactAndAllowWhileIdleMethod = am.getClass().getMethod("setExactAndAllowWhileIdle", int.class, long.class, PendingIntent.class);
			setExactAndAllowWhileIdleMethod.invoke(am, type, triggerTime, operation);

		} catch (Exception e) {
			com.fenvalix.common.logging.Logger.logSevere(e);
		}

	}


}
