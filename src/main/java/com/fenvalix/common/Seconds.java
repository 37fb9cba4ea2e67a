/*
 * Holds a count of seconds as a TimeType with unit TimeUnit.SECONDS. Static *_impl methods do the
 * work on a raw long, and the overriding instance methods pass the stored value to them. The
 * conversion getters allocate a new Seconds on each call and let TimeType.DefaultImpls convert
 * through the unit.
 */
package com.fenvalix.common;

import java.util.concurrent.TimeUnit;

public final class Seconds implements TimeType {
    /**
     * Immutable second count; no validation, so negative and zero values are kept.
     */
    private final long value;

    private Seconds(long value) {
        this.value = value;
    }

    /**
     * 86,400 seconds make 1 day, while 86,399 gives 0, because the division truncates.
     */
    public static long getDays_impl(long value) {
        return TimeType.DefaultImpls.getDays(box_impl(value));
    }

    public static long getHours_impl(long value) {
        return TimeType.DefaultImpls.getHours(box_impl(value));
    }

    /**
     * Multiplies by 1000, e.g. 2 seconds gives 2000; overflow clamps to Long.MAX_VALUE or
     * Long.MIN_VALUE.
     */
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
        return TimeUnit.SECONDS;
    }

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

    public static final Seconds box_impl(long value) {
        return new Seconds(value);
    }

    public static long constructor_impl(long value) {
        return value;
    }

    /**
     * True only for a Seconds with the same count; null or another unit's type gives false.
     */
    public static boolean equals_impl(long value, Object other) {
        return other instanceof Seconds && value == ((Seconds) other).unbox_impl();
    }

    /**
     * Compares raw longs without any type check, so the caller must ensure both are seconds.
     */
    public static final boolean equals_impl0(long first, long second) {
        return first == second;
    }

    /**
     * Produces text such as Seconds(value=90).
     */
    public static String toString_impl(long value) {
        return "Seconds(value=" + value + ")";
    }

    public final long unbox_impl() {
        return value;
    }
}
