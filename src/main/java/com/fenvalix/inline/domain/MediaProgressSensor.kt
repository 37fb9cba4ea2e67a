/*
 * Turns the playback position of the current media session into a value from 0 to 1, and can
 * animate it around that position. doStart creates a main-looper handler, listens for
 * active-session changes, picks a controller and posts progressRunnable. That runnable re-reads
 * the position every 1 s or 3 s and either pushes it or restarts animRunnable; controller
 * callbacks do the same at once. animRunnable reschedules itself with a delay that depends on the
 * animation type, and reports a hint flag to listeners. All of this runs on the main looper, so
 * the shared fields count, increase, animStep and baseProgress are changed from one thread only.
 */
package com.fenvalix.inline.domain

import android.content.ComponentName
import android.content.Context
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock

import com.fenvalix.common.logging.Logger
import com.fenvalix.inline.LineNotificationListenerService
import com.fenvalix.inline.context.AppContext
import com.fenvalix.inline.context.Settings

import kotlin.math.min

class MediaProgressSensor(context: Context) : AbstractSensor(context) {

    /**
     * Non-null only between doStart and doStop. Every post goes through it, so setting it to null
     * in doStop also stops both runnables from rescheduling.
     */
    private var handler: Handler? = null
    private var mediaSessionManager: MediaSessionManager? = null
    private var activeController: MediaController? = null
    private var increase = true
    /**
     * Offset above baseProgress used by animation types 1, 3 and 4. It is shared between the types
     * and reset only when animation stops or is skipped.
     */
    private var count = 0.0

    /** Last read position (0–1), used as base for animation. */
    private var baseProgress = -1.0

    /** Step counter for the tap animation (type 2). */
    private var animStep = 0

    /** Periodically re-reads the position: every 1 s while playing, every 3 s otherwise. */
    private val progressRunnable = object : Runnable {
        override fun run() {
            // Each tick sets a new base and posts animRunnable again. The removeCallbacks call
            // before the post keeps two animation chains from running at once.
            val p = pullValue()
            baseProgress = p
            val animationType = AppContext.settings().playbackAnimationType
            if (isPlaying() && animationType != Settings.CHARGING_ANIMATION_OFF) {
                handler?.removeCallbacks(animRunnable)
                handler?.post(animRunnable)
            } else {
                pushValue(p)
            }
            // This runnable always reschedules itself. It ends only through removeCallbacks in
            // doStop, or when the handler has been set to null.
            if (isPlaying()) handler?.postDelayed(this, 1000) else handler?.postDelayed(this, 3000)
        }
    }

    /** Animation driven by Settings.playbackAnimationType. Type 0 = no animation, only clears the hint. */
    private val animRunnable = object : Runnable {
        override fun run() {
            val animationType = AppContext.settings().playbackAnimationType
            if (animationType == Settings.CHARGING_ANIMATION_OFF) {
                notifyHint(false)
                return
            }
            // baseProgress is -1 until the first read; after that pullValue keeps it at or above
            // 0.
            if (!isPlaying() || baseProgress < 0) {
                notifyHint(false)
                return
            }

            val delay: Long
            when (animationType) {
                // Worked trace from count 0: the first step pauses 500 ms, then count rises by
                // 0.004 every 75 ms. At about 0.024 the hint turns on and the direction flips.
                // count then falls by 0.002 per step until it reaches 0 or below, where the hint
                // clears and the 500 ms pause repeats. Float drift can push count slightly
                // negative, which is why it is clamped at 0 when added.
                1 -> {
                    // Back and forth
                    val base = baseProgress
                    val value = min(1.0, base + Math.max(count, 0.0))
                    pushValue(value)
                    if (count > 0.02) {
                        notifyHint(true)
                        increase = false
                    }
                    if (count <= 0 && increase.not()) {
                        increase = true
                        notifyHint(false)
                    }
                    delay = if (count <= 0 && increase) 500L else 75L
                    if (increase) count += 0.004 else count -= 0.002
                }
                2 -> {
                    // Tap tap
                    when (animStep++) {
                        0 -> {
                            pushValue(min(1.0, baseProgress + 0.02))
                            notifyHint(true)
                            delay = 120L
                        }
                        1 -> {
                            pushValue(baseProgress)
                            notifyHint(false)
                            delay = 120L
                        }
                        2 -> {
                            pushValue(min(1.0, baseProgress + 0.03))
                            notifyHint(true)
                            delay = 140L
                        }
                        3 -> {
                            pushValue(baseProgress)
                            notifyHint(false)
                            animStep = 0
                            delay = 1000L
                        }
                        else -> {
                            delay = 75L
                        }
                    }
                }
                3 -> {
                    // Shift slowly
                    count += 0.02
                    val v = baseProgress + count
                    if (v >= 1) {
                        pushValue(1.0)
                        notifyHint(true)
                        count = 0.0
                        delay = 400L
                    } else {
                        pushValue(v)
                        notifyHint(false)
                        delay = 50L
                    }
                }
                4 -> {
                    // Sweep from zero to full, then back to the position
                    count += 0.03
                    if (count > 1.05) {
                        count = 0.0
                        pushValue(baseProgress)
                        notifyHint(false)
                        delay = 350L
                    } else {
                        val displayValue = min(1.0, count)
                        pushValue(displayValue)
                        notifyHint(displayValue > baseProgress)
                        delay = 45L
                    }
                }
                5 -> {
                    // Static position, fast refresh
                    pushValue(baseProgress)
                    delay = 40L
                }
                else -> {
                    pushValue(baseProgress)
                    delay = 75L
                }
            }
            // If doStop has already run, the handler is null and the chain ends here.
            val h = handler ?: return
            h.removeCallbacks(this)
            val pm = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
            // The next frame is scheduled only while playing and while the screen is interactive
            // (or PowerManager is unavailable). Otherwise the chain waits for progressRunnable or
            // a callback to post it again; count and animStep are kept, so the animation resumes
            // mid-cycle.
            if ((pm?.isInteractive != false) && isPlaying()) {
                h.postDelayed(this, delay)
            }
        }
    }

    /** Listener for MediaController metadata and playback state. When these change (e.g. next track), we re-read position and redraw. */
    private val callback = object : MediaController.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadata?) {
            onMediaStateOrMetadataChanged()
        }

        override fun onPlaybackStateChanged(state: PlaybackState?) {
            onMediaStateOrMetadataChanged()
        }
    }
    /**
     * The listener passes the new session list straight in, so the manager is not queried again.
     */
    private val sessionsChangedListener = MediaSessionManager.OnActiveSessionsChangedListener { controllers ->
        updateActiveController(controllers)
    }

    /**
     * The hint goes to every listener held by the base class.
     */
    private fun notifyHint(hint: Boolean) {
        for (listener in listeners) {
            listener.hintFlag(hint)
        }
    }

    /** Re-reads the position when the track or playback state changes and redraws immediately. */
    private fun onMediaStateOrMetadataChanged() {
        val p = pullValue()
        baseProgress = p
        val animationType = AppContext.settings().playbackAnimationType
        if (isPlaying() && animationType != Settings.CHARGING_ANIMATION_OFF) {
            handler?.removeCallbacks(animRunnable)
            handler?.post(animRunnable)
        } else {
            // When not animating, the animation state is reset so that the next animation starts
            // from the beginning of its cycle.
            handler?.removeCallbacks(animRunnable)
            notifyHint(false)
            count = 0.0
            animStep = 0
            pushValue(p)
        }
    }

    /**
     * Prefers the first session that is playing, otherwise the first session. The callback is
     * swapped only when the session token changes, so repeated calls do not register it twice.
     * Without a list, the manager is queried on behalf of the notification listener component. If
     * that access has not been granted, the SecurityException is logged and the current controller
     * stays as it is.
     */
    private fun updateActiveController(controllers: List<MediaController>? = null) {
        try {
            val componentName = ComponentName(context, LineNotificationListenerService::class.java)
            val sessions = controllers ?: mediaSessionManager?.getActiveSessions(componentName)
            val newController = sessions?.firstOrNull { it.playbackState?.state == PlaybackState.STATE_PLAYING }
                ?: sessions?.firstOrNull()
            if (newController?.sessionToken != activeController?.sessionToken) {
                activeController?.unregisterCallback(callback)
                activeController = newController
                newController?.registerCallback(callback, handler)
            }
        } catch (e: SecurityException) {
            Logger.logInfo("MediaProgressSensor: NotificationListener not granted: ${e.message}")
        } catch (e: Exception) {
            Logger.logInfo("MediaProgressSensor: error updating controller: ${e.message}")
        }
    }

    override fun doStart() {
        handler = Handler(Looper.getMainLooper())
        mediaSessionManager = context.getSystemService(Context.MEDIA_SESSION_SERVICE) as? MediaSessionManager
        try {
            val componentName = ComponentName(context, LineNotificationListenerService::class.java)
            // If this fails, the sensor still polls through progressRunnable, but it does not
            // follow session switches.
            mediaSessionManager?.addOnActiveSessionsChangedListener(sessionsChangedListener, componentName, handler)
        } catch (e: Exception) {
            Logger.logInfo("MediaProgressSensor: addOnActiveSessionsChangedListener failed: ${e.message}")
        }
        updateActiveController()
        handler?.post(progressRunnable)
    }

    override fun doStop() {
        handler?.removeCallbacks(progressRunnable)
        handler?.removeCallbacks(animRunnable)
        // Clears the hint so listeners are not left in the hinted state.
        notifyHint(false)
        count = 0.0
        animStep = 0
        try {
            mediaSessionManager?.removeOnActiveSessionsChangedListener(sessionsChangedListener)
        } catch (_: Exception) {}
        try {
            activeController?.unregisterCallback(callback)
        } catch (_: Exception) {}
        activeController = null
        handler = null
    }

    fun isPlaying(): Boolean {
        val state = activeController?.playbackState?.state
        return state == PlaybackState.STATE_PLAYING
    }

    override fun pullValue(): Double {
        // When there is no controller, it tries to find one again, which covers sessions that
        // started after doStart.
        val controller = activeController ?: run {
            updateActiveController()
            activeController ?: return 0.0
        }
        val metadata = controller.metadata ?: return 0.0
        val state = controller.playbackState ?: return 0.0
        val duration = metadata.getLong(MediaMetadata.METADATA_KEY_DURATION)
        // METADATA_KEY_DURATION is 0 when absent, so that case is handled by this guard.
        if (duration <= 0) return 0.0
        var position = state.position
        // The stored position is only valid at lastPositionUpdateTime, so it is extrapolated. For
        // example, 60 000 ms at speed 1.0 read 2 000 ms later, with a duration of 240 000 ms,
        // gives 62 000 / 240 000, about 0.258.
        if (state.state == PlaybackState.STATE_PLAYING) {
            val updateTime = state.lastPositionUpdateTime
            if (updateTime > 0) {
                val elapsed = SystemClock.elapsedRealtime() - updateTime
                position += (state.playbackSpeed * elapsed).toLong()
            }
        }
        return position.toDouble().div(duration).coerceIn(0.0, 1.0)
    }

    override fun isAsync(): Boolean = false
}
