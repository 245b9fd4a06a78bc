package app.util2;

import java.util.Iterator;

/** An iterator over ints that hands them out unboxed through nextInt. */
public abstract class IntIterator implements Iterator<Integer> {

    @Override
    public final Integer next() {
        return nextInt();
    }

    public abstract int nextInt();

    /** Progressions are read-only. */
    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
