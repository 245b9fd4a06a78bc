package app.util2;

/** Hash table sizing. */
public class HashHelper {

    /** A hash map capacity that holds {@code expectedSize} entries without resizing. */
    public static int hashInt(int expectedSize) {
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < (1 << 30)) {
            return expectedSize + expectedSize / 3;
        }
        return Integer.MAX_VALUE;
    }
}
