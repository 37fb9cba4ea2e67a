/*
 * Android notification listener that publishes its connected instance through a static field and
 * forwards notification events to callbacks registered in the companion. The callback list is
 * copy-on-write, so callbacks can be added or removed on any thread while an event loop iterates.
 * Connecting, disconnecting and destroying each fire onNotificationPosted on every callback, and a
 * removed notification fires onNotificationRemoved. A companion helper reads secure settings to
 * tell whether this component holds listener access.
 */
package com.fenvalix.inline

import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import com.fenvalix.common.logging.Logger
import java.util.concurrent.CopyOnWriteArrayList

class LineNotificationListenerService : NotificationListenerService() {

    companion object {

        /**
         * Volatile so other threads see the value the lifecycle callbacks last wrote.
         */
        @Volatile
        var instance: LineNotificationListenerService? = null
            private set

        private val listeners: MutableList<NotificationChangeListener> = CopyOnWriteArrayList()

        fun addListener(listener: NotificationChangeListener) {
            listeners.add(listener)
        }

        fun removeListener(listener: NotificationChangeListener) {
            listeners.remove(listener)
        }

        /**
         * Splits the colon-separated setting and accepts either the full or the short flattened
         * name of this component; a missing setting yields false.
         */
        fun isNotificationAccessGranted(context: Context): Boolean {
            val flat = Settings.Secure.getString(
                context.contentResolver,
                "enabled_notification_listeners"
            )
            if (flat != null) {
                val fullName =
                    ComponentName(context, LineNotificationListenerService::class.java).flattenToString()
                val shortName =
                    ComponentName(
                        context,
                        LineNotificationListenerService::class.java
                    ).flattenToShortString()
                val names = flat.split(":")
                if (!names.isEmpty()) {
                    for (name in names) {
                        if (name == fullName || name == shortName) {
                            return true
                        }
                    }
                }
            }
            return false
        }
    }

    interface NotificationChangeListener {

        fun onNotificationPosted()

        fun onNotificationRemoved()

    }

    private fun notifyListeners() {
        for (listener in listeners) {
            listener.onNotificationPosted()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears instance only if it still points here, so a newer connected instance is not
        // wiped.
        if (instance == this) {
            instance = null
        }
        // Lifecycle changes go out through onNotificationPosted, since the callback interface has
        // no connection events.
        notifyListeners()

    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        instance = this

        Logger.logInfo("LineNotificationListenerService connected")
        notifyListeners()
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        if (instance == this) {
            instance = null
        }
        Logger.logInfo("LineNotificationListenerService disconnected")


        notifyListeners()
    }

    /**
     * The notification itself is not passed on; callbacks only learn that something changed.
     */
    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        super.onNotificationPosted(sbn)
        for (listener in listeners) {
            listener.onNotificationPosted()
        }
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        super.onNotificationRemoved(sbn)
        for (listener in listeners) {
            listener.onNotificationRemoved()
        }
    }
}
