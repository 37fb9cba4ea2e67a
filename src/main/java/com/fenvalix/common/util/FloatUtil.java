/*
 * Array helpers that turn boxed Float arrays into primitive arrays and copy float arrays, passing
 * null through as null.
 */
package com.fenvalix.common.util;

public class FloatUtil {

    public static float[] wrappedFloatArrayToPrimitive(Float[] input) {
        if (input == null) {
            return null;
        }
        if (input.length == 0) {
            return new float[0];
        }
        final float[] result = new float[input.length];
        for (int i = 0; i < input.length; i++) {
            // Unboxing throws NullPointerException if any element is null.
            result[i] = input[i].floatValue();
        }
        return result;
    }

    /**
     * Returns a new array with the same values, so later writes to either array do not affect the
     * other.
     */
    public static float[] copy(float[] input) {
        if (input == null) {
            return null;
        }
        if (input.length == 0) {
            return new float[0];
        }
        final float[] result = new float[input.length];
        for (int i = 0; i < input.length; i++) {
            result[i] = input[i];
        }
        return result;
    }

}
