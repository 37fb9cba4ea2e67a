/*
 * Turns an int or long count into the raw long form of each time wrapper, with one pair of
 * overloads per unit.
 */
package com.fenvalix.common;

final class Utils__TimetypesKt {
    /**
     * Widens the int first, so no input can overflow; the result is a plain long, e.g. getDays(3)
     * returns 3, and nothing in it records the unit.
     */
    public static final long getDays(int days) {
        return Days.constructor_impl(days);
    }

    public static final long getHours(int hours) {
        return Hours.constructor_impl(hours);
    }

    public static final long getMillis(int millis) {
        return Millis.constructor_impl(millis);
    }

    public static final long getMinutes(int minutes) {
        return Minutes.constructor_impl(minutes);
    }

    public static final long getSeconds(int seconds) {
        return Seconds.constructor_impl(seconds);
    }

    public static final long getDays(long days) {
        return Days.constructor_impl(days);
    }

    public static final long getHours(long hours) {
        return Hours.constructor_impl(hours);
    }

    public static final long getMillis(long millis) {
        return Millis.constructor_impl(millis);
    }

    public static final long getMinutes(long minutes) {
        return Minutes.constructor_impl(minutes);
    }

    public static final long getSeconds(long seconds) {
        return Seconds.constructor_impl(seconds);
    }
}
