/*
 * Static helpers that each build a message and throw a specific runtime exception, so callers can
 * report a failure in one call. Every method ends in a throw and none returns normally. The
 * compiler cannot see this, so code after a call still needs its own return or throw.
 */
package unnamed;

public final class ThrowHelper {

    public static void throwClassCast() {
        throw new ClassCastException();
    }

    public static void throwIllegalArgumentParts(int capacity, int addend, Object value) {
        // capacity only sizes the builder and never appears in the message. The text is value
        // followed by addend, so value "count " with addend 5 gives "count 5".
        throw new IllegalArgumentException(new StringBuilder(capacity).append(value).append(addend).toString());
    }

    public static void throwIllegalArgumentCode(int code, String label) {
        // The label comes first and the code is appended, so label "Unknown type: " with code 9
        // gives "Unknown type: 9". A null label makes the StringBuilder constructor throw
        // NullPointerException instead.
        String message = new StringBuilder(label).append(code).toString();
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalStateCause(Object part1, Object part2, Object part3, Throwable cause) {
        // String concatenation turns null parts into the text null, so the parts "a", null and "b"
        // give "anullb".
        String message = "" + part1 + part2 + part3;
        throw new IllegalStateException(message, cause);
    }

    public static void throwUnsupported(String message) {
        throw new UnsupportedOperationException(message);
    }

    public static void throwIndexOutOfBounds(String label, int left, Object value, int right) {
        // Pieces are joined with no separators, so "Index ", 5, " out of range ", 3 gives "Index 5
        // out of range 3". Any spacing must already be inside label or value.
        throw new IndexOutOfBoundsException(new StringBuilder(label)
                .append(left)
                .append(value)
                .append(right)
                .toString());
    }

    public static void throwRuntime(String label, Object value) {
        throw new RuntimeException(new StringBuilder(label).append(value).toString());
    }

    public static void throwIllegalState3(String label, Object part1, Object part2, Object part3) {
        String message = new StringBuilder(label).append(part1).append(part2).append(part3).toString();
        throw new IllegalStateException(message);
    }

    public static void throwIllegalState4(String label, Object part1, Object part2, Object part3, Object part4) {
        // Same joining as throwIllegalState3 with a fourth part, and still no separators.
        String message = new StringBuilder(label)
                .append(part1)
                .append(part2)
                .append(part3)
                .append(part4)
                .toString();
        throw new IllegalStateException(message);
    }

    public static void throwRuntimeCause(String label, Object value, Throwable cause) {
        // Passes cause to the exception so the original stack trace stays attached.
        throw new RuntimeException(new StringBuilder(label).append(value).toString(), cause);
    }

    public static void throwRuntimeWithCause(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    public static void throwIllegalArgumentIndexed(String label, int left, Object value, int right) {
        // Builds the same label, left, value, right message as throwIndexOutOfBounds but throws
        // IllegalArgumentException instead.
        String message = new StringBuilder(label).append(left).append(value).append(right).toString();
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalArgumentPair(String label, Object value) {
        throw new IllegalArgumentException(new StringBuilder(label).append(value).toString());
    }

    public static void throwIllegalArgument3(String label, Object part1, Object part2, Object part3) {
        throw new IllegalArgumentException(new StringBuilder(label)
                .append(part1)
                .append(part2)
                .append(part3)
                .toString());
    }

    public static void throwIllegalArgument4(String label, Object part1, Object part2, Object part3, Object part4) {
        throw new IllegalArgumentException(new StringBuilder(label)
                .append(part1)
                .append(part2)
                .append(part3)
                .append(part4)
                .toString());
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalStatePair(String label, Object value) {
        throw new IllegalStateException(new StringBuilder(label).append(value).toString());
    }

    public static void throwNullPointer(String message) {
        throw new NullPointerException(message);
    }

    public static void throwIllegalStateText(String label, Object value) {
        // Builds the same message and exception type as throwIllegalStatePair.
        throw new IllegalStateException(new StringBuilder(label).append(value).toString());
    }

    public static void fail(String label, Object value) {
        // Same result as calling throwIllegalArgumentPair: an IllegalArgumentException whose
        // message is label followed by value.
        throwIllegalArgumentPair(label, value);
    }

    public static void throwIllegalStateConcat(String label, Object value) {
        // Same message and exception type as throwIllegalStatePair, built in two steps.
        String message = new StringBuilder(label).append(value).toString();
        throw new IllegalStateException(message);
    }
}
