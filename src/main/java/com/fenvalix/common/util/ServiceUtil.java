/*
 * Puts a service into or out of the foreground state. It calls startForeground or stopForeground
 * through reflection when the service class exposes them, and otherwise falls back to
 * setForeground plus posting or cancelling the notification directly. Both lookups use getMethod,
 * so only public methods, including inherited ones, are found. Failures are logged instead of
 * thrown, and a failed fallback start also raises a generic assertion through ErrorReporter.
 */
package com.fenvalix.common.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;

import com.fenvalix.common.error.AssertionType;
import com.fenvalix.common.error.ErrorReporter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ServiceUtil {
  /**
   * Parameter types used for the reflective lookups; they must match the target methods exactly.
   */
  private static final Class<?>[] mStartForegroundSignature = new Class<?>[] { int.class, Notification.class };
  private static final Class<?>[] mStopForegroundSignature = new Class<?>[] { boolean.class };

  /**
   * Returns null when the service has no public startForeground(int, Notification).
   */
  private static Method getStartMethod(Service service) {
    Method m = null;
    try {
      m = service.getClass().getMethod("startForeground", mStartForegroundSignature);
    } catch (NoSuchMethodException e) {
      return m;
    }
    return m;
  }

  private static Method getStopMethod(Service service) {
    Method m = null;
    try {
      m = service.getClass().getMethod("stopForeground", mStopForegroundSignature);
    } catch (NoSuchMethodException e) {
      return m;
    }
    return m;
  }

  public static void startForegroundCompat(Service service, int id, Notification notification) {
    Method startForeground = getStartMethod(service);
    if (startForeground != null) {
      // Invoke takes Object arguments, so the id is boxed.
      Object[] invokeParams = new Object[] { Integer.valueOf(id), notification };
      try {
        startForeground.invoke(service, invokeParams);
      } catch (InvocationTargetException e) {
        com.fenvalix.common.logging.Logger.logSevere("Unable to invoke startForeground", e);
      } catch (IllegalAccessException e) {
        com.fenvalix.common.logging.Logger.logSevere("Unable to invoke startForeground", e);
      }
    } else {
      // Any failure here, including a missing setForeground, is logged and then reported as an
      // assertion with count 1.
      try {
        Method setForeground = service.getClass().getMethod("setForeground", Boolean.TYPE);
        setForeground.invoke(service, true);
        final NotificationManager manager = (NotificationManager) service.getSystemService(Service.NOTIFICATION_SERVICE);
        // Posts the notification under the same id so that stopForegroundCompat can later cancel
        // it by that id.
        manager.notify(id, notification);
      } catch (Exception e) {
        com.fenvalix.common.logging.Logger.logSevere("Unable to invoke setForeground", e);
        ErrorReporter.getInstance().generateAssertionError(AssertionType.GENERIC_ASSERTION_FAILURE, "Unable to invoke setForeground", 1);
      }
    }
  }

    /**
     * This is a wrapper around the new stopForeground method, using the older
     * APIs if it is not available.
     */
    static public void stopForegroundCompat(Service service, int id) {
        Method stopForeground = getStopMethod(service);
        if (stopForeground != null) {
          // Passing true asks stopForeground to remove the foreground notification as well.
          Object[] invokeParams = new Object[] { Boolean.TRUE };
          try {
            stopForeground.invoke(service, invokeParams);
          } catch (InvocationTargetException e) {
            com.fenvalix.common.logging.Logger.logSevere("Unable to invoke stopForeground", e);
          } catch (IllegalAccessException e) {
            com.fenvalix.common.logging.Logger.logSevere("Unable to invoke stopForeground", e);
          }
        } else {
          try {
            // Cancels the notification first, so it is removed even if the setForeground lookup
            // below then fails.
            final NotificationManager manager = (NotificationManager) service.getSystemService(Service.NOTIFICATION_SERVICE);
            manager.cancel(id);
            Method setForeground = service.getClass().getMethod("setForeground", Boolean.TYPE);
            setForeground.invoke(service, false);
          } catch (Exception e) {
            com.fenvalix.common.logging.Logger.logSevere("Unable to invoke setForeground", e);
          }
        }
    }

}
