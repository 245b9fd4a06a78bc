package billingmodel;

/**
 * Outcome of a billing request: whether it succeeded, and its data (null on failure).
 */
public class ResultWrapper<T> {
    private final boolean success;
    private final T data;

    public ResultWrapper(boolean success, T data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }
}
