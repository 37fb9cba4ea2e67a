/*
 * Wraps a count of days as a TimeType whose unit is always TimeUnit.DAYS. Each operation is a
 * static *_impl method that takes the raw long. The overriding instance methods pass their stored
 * value to it, so code holding only the long gets the same results as code holding a Days. The
 * conversion getters box the long into a new Days and hand it to TimeType.DefaultImpls, which
 * converts through the unit.
 */
package com.fenvalix.common;

import java.util.concurrent.TimeUnit;

public final class Days implements TimeType {
    /**
     * Never changes after construction, and nothing checks its range, so zero and negative counts
     * are kept as given.
     */
    private final long value;

    private Days(long value) {
        this.value = value;
    }

    public static long getDays_impl(long value) {
        return TimeType.DefaultImpls.getDays(box_impl(value));
    }

    /**
     * Converts through TimeUnit.DAYS, e.g. 2 days gives 48 hours; a result beyond the long range
     * clamps to Long.MAX_VALUE or Long.MIN_VALUE.
     */
    public static long getHours_impl(long value) {
        return TimeType.DefaultImpls.getHours(box_impl(value));
    }

    public static long getMillis_impl(long value) {
        return TimeType.DefaultImpls.getMillis(box_impl(value));
    }

    public static long getMinutes_impl(long value) {
        return TimeType.DefaultImpls.getMinutes(box_impl(value));
    }

    public static long getSeconds_impl(long value) {
        return TimeType.DefaultImpls.getSeconds(box_impl(value));
    }

    public static TimeUnit getUnit_impl(long value) {
        return TimeUnit.DAYS;
    }

    /**
     * Folds the high 32 bits into the low 32, so 1 and 4294967296 both hash to 1.
     */
    public static int hashCode_impl(long value) {
        return (int) (value ^ value >>> 32);
    }

    @java.lang.Override()
    public boolean equals(Object other) {
        return equals_impl(value, other);
    }

    @java.lang.Override()
    public long getValue() {
        return value;
    }

    @java.lang.Override()
    public TimeUnit getUnit() {
        return getUnit_impl(value);
    }

    @java.lang.Override()
    public long getDays() {
        return getDays_impl(value);
    }

    @java.lang.Override()
    public long getHours() {
        return getHours_impl(value);
    }

    @java.lang.Override()
    public long getMillis() {
        return getMillis_impl(value);
    }

    @java.lang.Override()
    public long getMinutes() {
        return getMinutes_impl(value);
    }

    @java.lang.Override()
    public long getSeconds() {
        return getSeconds_impl(value);
    }

    @java.lang.Override()
    public int hashCode() {
        return hashCode_impl(value);
    }

    @java.lang.Override()
    public String toString() {
        return toString_impl(value);
    }

    public static final Days box_impl(long value) {
        return new Days(value);
    }

    public static long constructor_impl(long value) {
        return value;
    }

    /**
     * Only another Days with the same count matches; null, or an Hours of the same length, gives
     * false.
     */
    public static boolean equals_impl(long value, Object other) {
        return other instanceof Days && value == ((Days) other).unbox_impl();
    }

    public static final boolean equals_impl0(long first, long second) {
        return first == second;
    }

    public static String toString_impl(long value) {
        return "Days(value=" + value + ")";
    }

    public final long unbox_impl() {
        return value;
    }
}
