package checks;

import java.util.Objects;

/**
 * A static utility class which provides methods to check that a condition is true or
 * throw an exception if it's not.
 */
public final class Preconditions {

    static {
        // Loading this class always constructs one Dummy instance.
        new Dummy();
    }

    static final class Dummy{}

    public static boolean equal(Object a, Object b) {
        // Identity is checked first, so two nulls are equal, and a null a returns false without
        // calling equals.
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Ensures that an object reference is not null.
     * @param obj the object reference to check for nullity
     * @param message exception message
     * @throws NullPointerException if {@code obj} is null
     */
    public static <T> T checkNotNull(T obj, String message) {
        Objects.requireNonNull(obj, message);
        return obj;
    }

    /**
     * Ensures that a value is strictly positive.
     *
     * @throws IllegalArgumentException if {@code val} is not greater than zero
     */
    public static int checkPositive(int val, String message) {
        if (val <= 0) {
            // Example: checkPositive(0, "count") throws "count > 0 required but it was 0".
            throw new IllegalArgumentException(message + " > 0 required but it was " + val);
        }
        return val;
    }

    /**
     * Compares two integers as if {@link Integer#compare(int, int)}.
     */
    public static int compareInts(int lhs, int rhs) {
        // Returns exactly -1, 0 or 1 and does not subtract, so extreme values cannot overflow.
        return lhs < rhs ? -1 : ((lhs > rhs) ? 1 : 0);
    }

    /**
     * Compares two longs as if {@link Long#compare(long, long)}.
     */
    public static int compareLongs(long lhs, long rhs) {
        return lhs < rhs ? -1 : ((lhs > rhs) ? 1 : 0);
    }


}
