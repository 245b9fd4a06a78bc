package holder;

/**
 * ValueHolder class, the wrapper for specific type resource.
 *
 * @param <Z> the type of resource.
 */
public interface ValueHolder<Z> {
    /**
     * Called when the held resource is no longer needed.
     */
    public void release();

    public int size();

    /**
     * Runtime class of Z, since the type argument is erased.
     */
    public Class<Z> getType();

    public Z get();
}
