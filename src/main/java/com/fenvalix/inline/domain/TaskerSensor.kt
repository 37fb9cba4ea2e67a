/*
 * Takes its value from ACTION_UPDATE broadcasts sent from outside the app. A float extra is used
 * as the value directly, while an int extra is treated as a percentage and divided by 100. The
 * last value is cached and returned by pullValue. doStart registers the exported receiver and
 * doStop unregisters it.
 */
package com.fenvalix.inline.domain

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.core.content.ContextCompat

import com.fenvalix.common.logging.Logger

class TaskerSensor(context: Context): AbstractSensor(context) {

    companion object {
        const val ACTION_UPDATE = "com.fenvalix.inline.ACTION_UPDATE"
        const val EXTRA_ID = "id"
        const val EXTRA_FLOAT = "valuef"
        const val EXTRA_INT = "value"
    }

    /**
     * Stays 0 until the first broadcast is received.
     */
    private var value = 0f

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger.logInfo("Tasker ${intent?.toUri(0)}")
            if (ACTION_UPDATE == intent?.action) {
                if (intent.hasExtra(EXTRA_FLOAT)) {
                    // The float is not clamped, so it is pushed exactly as sent.
                    value = intent.getFloatExtra(EXTRA_FLOAT, 0f)
                    Logger.logInfo("Tasker $value")
                    pushValue(value.toDouble())
                }
                // For example, value=75 becomes 0.75. If both extras are present, the int is
                // handled second, so it triggers a second push and its value is the one that stays
                // cached.
                if (intent.hasExtra(EXTRA_INT)) {
                   value = (intent.getIntExtra(EXTRA_INT, 0).toFloat() / 100f)
                    Logger.logInfo("Tasker $value")
                    pushValue(value.toDouble())
                }
            }
        }
    }

    override fun doStart() {
        ContextCompat.registerReceiver(context, receiver, IntentFilter(ACTION_UPDATE), ContextCompat.RECEIVER_EXPORTED)
    }

    override fun doStop() {
        try {
            context.unregisterReceiver(receiver)
        } catch (e: Exception) {
            // An unregister failure, such as a stop without a matching start, is logged rather
            // than thrown.
            Logger.logSevere(e)
        }
    }

    override fun pullValue(): Double {
        return value.toDouble()
    }

    override fun isAsync(): Boolean = false
}
