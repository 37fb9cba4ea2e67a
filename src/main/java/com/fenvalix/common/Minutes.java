/*
 * Holds a count of minutes as a TimeType with unit TimeUnit.MINUTES. Static *_impl methods take
 * the raw long, and the overriding instance methods forward the stored value to them. The
 * conversion getters box a new Minutes per call and let TimeType.DefaultImpls convert through the
 * unit.
 */
package com.fenvalix.common;

import java.util.concurrent.TimeUnit;

public final class Minutes implements TimeType {
    /**
     * Immutable minute count, stored exactly as given, negative values included.
     */
    private final long value;

    private Minutes(long value) {
        this.value = value;
    }

    public static long getDays_impl(long value) {
        return TimeType.DefaultImpls.getDays(box_impl(value));
    }

    /**
     * Truncates: 90 minutes gives 1 hour, and the remaining 30 are dropped.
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

    /**
     * Multiplies by 60, e.g. 3 minutes gives 180; a result past the long range clamps instead of
     * wrapping.
     */
    public static long getSeconds_impl(long value) {
        return TimeType.DefaultImpls.getSeconds(box_impl(value));
    }

    public static TimeUnit getUnit_impl(long value) {
        return TimeUnit.MINUTES;
    }

    /**
     * XORs the high half into the low half, so -1 becomes 0xFFFFFFFF00000000 and hashes to 0.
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

    public static final Minutes box_impl(long value) {
        return new Minutes(value);
    }

    /**
     * Returns its argument unchanged, so the result is the raw long and not a Minutes; box_impl is
     * what builds an object.
     */
    public static long constructor_impl(long value) {
        return value;
    }

    public static boolean equals_impl(long value, Object other) {
        return other instanceof Minutes && value == ((Minutes) other).unbox_impl();
    }

    public static final boolean equals_impl0(long first, long second) {
        return first == second;
    }

    public static String toString_impl(long value) {
        return "Minutes(value=" + value + ")";
    }

    /**
     * Gives back the raw count that equals_impl compares against.
     */
    public final long unbox_impl() {
        return value;
    }
}
