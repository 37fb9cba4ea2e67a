/*
 * Joins the string forms of an iterable's elements with a delimiter.
 */
package com.fenvalix.common.util;

public class CollectionUtils {

    public static <E> String toString(Iterable<E> coll, String delimiter) {
        StringBuilder buffy = new StringBuilder();
        // Skips the delimiter before the first element, so a, b, c with "," gives "a,b,c", and an
        // empty iterable gives "".
        boolean delimiterFlag = true;
        for (E elem : coll) {
            if (!delimiterFlag) {
                buffy.append(delimiter);
            }
            // A null element throws NullPointerException here.
            buffy.append(elem.toString());
            delimiterFlag = false;
        }
        return buffy.toString();
    }

}
