/*
 * Top-level helpers shared across the app: logging wrappers, Calendar arithmetic and formatting,
 * time-unit conversions, a view-children lister and coroutine helpers. FeatureLogger extensions
 * log under Logger.defaultTag and put the logger's own tag in front of the message. Calendar
 * helpers work on fresh copies, so their inputs stay unchanged. Coroutine helpers delay work on
 * the main thread or wrap callback-style code with a timeout.
 */
package com.fenvalix.common

import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.fenvalix.common.logging.Logger
import java.lang.invoke.MethodHandles
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync

/**
 * The getter runs on every access, so each read wraps the shared AsyncTask pool in a new
 * dispatcher object.
 */
val asyncDispatcher: CoroutineDispatcher
    get() = AsyncTask.THREAD_POOL_EXECUTOR.asCoroutineDispatcher()

// Logging

fun FeatureLogger.debug(s: String?, e: Throwable? = null) = com.fenvalix.common.logging.Logger.logDebug(Logger.defaultTag, "$tag: $s", e)
/**
 * Unlike the FeatureLogger overloads, these pass the message unchanged. The tagged form turns tag
 * "Sync" and message "done" into "Sync: done", and a null message into "Sync: null".
 */
fun debug(s: String?, e: Throwable? = null) = com.fenvalix.common.logging.Logger.logDebug(s, e)

fun FeatureLogger.info(s: String?, e: Throwable? = null) = com.fenvalix.common.logging.Logger.logInfo(Logger.defaultTag, "$tag: $s", e)
fun info(s: String?, e: Throwable? = null) = com.fenvalix.common.logging.Logger.logInfo(s, e)

fun FeatureLogger.warn(s: String? = null, e: Throwable? = null) = com.fenvalix.common.logging.Logger.logWarning(Logger.defaultTag, "$tag: $s", e)
fun warn(s: String? = null, e: Throwable? = null) = com.fenvalix.common.logging.Logger.logWarning(s, e)

fun FeatureLogger.severe(s: String? = null, e: Throwable? = null) = com.fenvalix.common.logging.Logger.logSevere(Logger.defaultTag,  "$tag: $s", e)
/**
 * Logs the feature tag alone as the message, next to the throwable.
 */
fun FeatureLogger.severe(e: Throwable) = com.fenvalix.common.logging.Logger.logSevere(Logger.defaultTag,  tag, e)
fun severe(s: String? = null, e: Throwable? = null) = com.fenvalix.common.logging.Logger.logSevere(s, e)
fun severe(e: Throwable? = null) = com.fenvalix.common.logging.Logger.logSevere(null, e)

// Utils

fun plus(calendar: Calendar, type: Int, value: Int) = Calendar.getInstance().apply { timeInMillis = calendar.timeInMillis }.apply { add(type, value) }!!

/**
 * Each of these copies the input's millis into a new Calendar before adding, so the argument is
 * never changed. The copy uses the default time zone, not the input's zone.
 */
fun plusHours(calendar: Calendar, hours: Int) = Calendar.getInstance().apply { timeInMillis = calendar.timeInMillis }.apply { add(Calendar.HOUR_OF_DAY, hours) }!!
fun plusDays(calendar: Calendar, days: Int) = Calendar.getInstance().apply { timeInMillis = calendar.timeInMillis }.apply { add(Calendar.DAY_OF_YEAR, days) }!!
fun plusDay(calendar: Calendar) = plusDays(calendar, 1)

fun minusHours(calendar: Calendar, hours: Int) = Calendar.getInstance().apply { timeInMillis = calendar.timeInMillis }.apply { add(Calendar.HOUR_OF_DAY, -hours) }!!
fun minusDay(calendar: Calendar) = Calendar.getInstance().apply { timeInMillis = calendar.timeInMillis }.apply { add(Calendar.DAY_OF_YEAR, -1) }!!

fun getCalendar(timestamp: Int) = getCalendar(timestamp.toLong())
/**
 * The timestamp is epoch milliseconds. The Int overload only widens its argument to Long.
 */
fun getCalendar(timestamp: Long) = Calendar.getInstance().apply {
    timeInMillis = timestamp
}!!

/**
 * Formats with the default locale and time zone, to the second.
 */
fun getPrettyDate(timestamp: Long) = getCalendar(timestamp).format("yyyy-MM-dd HH:mm:ss")

fun getHoursInMillis(hours: Long) = TimeUnit.HOURS.toMillis(hours)
fun getHoursInMillis(hours: Int) = getHoursInMillis(hours.toLong())

fun getHoursInMinutes(hours: Long) = TimeUnit.HOURS.toMinutes(hours)
fun getHoursInMinutes(hours: Int) = getHoursInMinutes(hours.toLong())

fun getMinutesInMillis(minutes: Long) = TimeUnit.MINUTES.toMillis(minutes)
fun getMinutesInMillis(minutes: Int) = getMinutesInMillis(minutes.toLong())

fun getSecondsInMillis(seconds: Long) = TimeUnit.SECONDS.toMillis(seconds)
fun getSecondsInMillis(seconds: Int) = getSecondsInMillis(seconds.toLong())

fun getDayOfYear(calendar: Calendar) = calendar.get(Calendar.DAY_OF_YEAR)

@JvmOverloads
fun Calendar.format(format: String = "yyyy-MM-dd HH:mm") = SimpleDateFormat(format).format(time)!!

@JvmOverloads
@Throws(ParseException::class)
fun String.toCalendar(format: String = "yyyy-MM-dd HH:mm"): Calendar = Calendar.getInstance().apply {
    // An unparseable string throws ParseException. Seconds and milliseconds are then zeroed, so a
    // format that includes seconds still loses them.
    time = SimpleDateFormat(format).parse(this@toCalendar)
}.apply { set(Calendar.SECOND, 0) }.apply { set(Calendar.MILLISECOND, 0) }

fun Date.toCalendar(): Calendar = Calendar.getInstance().apply { time = this@toCalendar }

/**
 * Gives today at the given hour, with minutes, seconds and milliseconds zeroed. For example, 9
 * gives today at 09:00:00.000.
 */
fun getHoursAsCalendar(hours: Int) = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, hours) }.apply { set(Calendar.MINUTE, 0) }.apply { set(Calendar.SECOND, 0) }.apply { set(Calendar.MILLISECOND, 0) }!!

fun now() = System.currentTimeMillis()

/**
 * Children come back in index order; a group with no children gives an empty list.
 */
fun getViews(viewGroup: ViewGroup) = (0 until viewGroup.childCount).map { viewGroup.getChildAt(it) }!!

// Inlined so that the lookup yields the calling class.
inline fun simpleName() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
    // On API levels below 26 the result is null, and callers then add no class suffix.
    MethodHandles.lookup().lookupClass().simpleName
} else {
    null
}

/**
 * tagger is not inline, so the lookup resolves to the file-level class holding tagger. With tag
 * "Net" and a class name "UtilsKt", the result is "Net:UtilsKt"; a null or blank name leaves
 * "Net".
 */
fun FeatureLogger.tagger(tag: String, includeThis: Boolean = false) =
    StringBuilder(tag)
        .append(
            if (includeThis) simpleName()?.let {
                if (it.isBlank()) "" else ":$it"
            } ?: "" else ""
        )
        .toString()


fun <T> Any.featureLog(
    tag: String = Logger.defaultTag,
    includeClassName: Boolean = false,
    block: FeatureLogger.() -> T): T {
    // The tag getter is recomputed on every read, and whatever the block returns is what
    // featureLog returns.
    return block(object : FeatureLogger {
        override val tag: String
            get() = "$tag${if (includeClassName) simpleName()?.let { if (it.isBlank()) "" else ":$it" } else ""}"
    })
}

fun CoroutineScope.runOnUiDelayed(
    duration: TimeType,
    repeat: () -> Boolean = { false },
    block: () -> Unit
): Job {
    // Runs in the receiver scope but switches to the main thread. The delay comes before every
    // run, so the first run happens one duration after launch. repeat() is checked after each run,
    // and cancelling the Job stops the loop at the next delay.
    return launch {
        withContext(Dispatchers.Main) {
            do {
                delay(duration.millis)
                block()
            } while (repeat())
        }
    }
}

/**
 * Errors thrown by the background task are posted to the main looper and rethrown there, so they
 * surface on the UI thread.
 */
fun <T> T.doAsyncThrowOnUI(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> = doAsync ({ thr ->
    val handler = Handler(Looper.getMainLooper())
    handler.post {
        throw thr
    }
}, task)

suspend inline fun <T> suspendCoroutineWithTimeout(timeout: Long, crossinline block: (Continuation<T>) -> Unit): T {
    // If the block does not resume the continuation within timeout milliseconds, withTimeout
    // cancels it and throws TimeoutCancellationException.
    return withTimeout(timeout) {
        suspendCancellableCoroutine<T> {
            block.invoke(it)
        }
    }
}
