/*
 * Holds a count of hours as a TimeType with unit TimeUnit.HOURS. Static *_impl methods do the work
 * on a raw long, and the overriding instance methods forward the stored value to them. The
 * conversion getters allocate a fresh Hours on each call and let TimeType.DefaultImpls convert
 * through the unit.
 */
package com.fenvalix.common;

import java.util.concurrent.TimeUnit;

public final class Hours implements TimeType {
    /**
     * Immutable hour count; any long, including a negative one, is accepted as is.
     */
    private final long value;

    private Hours(long value) {
        this.value = value;
    }

    /**
     * Conversion to a coarser unit truncates toward zero: 25 hours gives 1 day, and -25 gives -1.
     */
    public static long getDays_impl(long value) {
        return TimeType.DefaultImpls.getDays(box_impl(value));
    }

    public static long getHours_impl(long value) {
        return TimeType.DefaultImpls.getHours(box_impl(value));
    }

    /**
     * Multiplies by 3,600,000, e.g. 2 hours gives 7,200,000; overflow clamps to Long.MAX_VALUE or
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
        return TimeUnit.HOURS;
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

    /**
     * Creates a new object on every call, so two boxes of one value are equal but not identical.
     */
    public static final Hours box_impl(long value) {
        return new Hours(value);
    }

    public static long constructor_impl(long value) {
        return value;
    }

    public static boolean equals_impl(long value, Object other) {
        return other instanceof Hours && value == ((Hours) other).unbox_impl();
    }

    /**
     * Compares raw counts without looking at any unit, so callers must know both sides are hours.
     */
    public static final boolean equals_impl0(long first, long second) {
        return first == second;
    }

    public static String toString_impl(long value) {
        return "Hours(value=" + value + ")";
    }

    public final long unbox_impl() {
        return value;
    }
}
