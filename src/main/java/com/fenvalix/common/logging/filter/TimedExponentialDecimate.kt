package com.fenvalix.common.logging.filter

private data class TimedExponentialDecimate(val resetFreqMinutes: Int, val maxFactor: Int) : FrequencyGuard {

    private var factor = 1
    private var count = 0
    private var lastReset = 0L

    // Lets every factor-th call through, doubling the factor up to maxFactor;
    // starts over once resetFreqMinutes have passed since the last reset.
    @Synchronized
    override fun allows(ts: Long): Boolean {
        // Interval in ms, e.g. 5 minutes gives 300000; the first call always resets since
        // lastReset starts at 0.
        if (ts - lastReset > resetFreqMinutes * 60000) {
            factor = 1
            count = 0
            lastReset = ts
        }
        count += 1
        val allows = 0 == (count % factor)
        // Factor doubles only after a pass: with maxFactor 8, calls 1, 3, 7, 15, 23 pass.
        if (allows && factor < maxFactor) {
            factor *= 2
        }
        return allows
    }

}
