package cancellation;

/**
 * Thrown when a query is cancelled, the unchecked counterpart of the platform's
 * OperationCanceledException.
 */
public class QueryCanceledException extends RuntimeException {

    public QueryCanceledException() {
        super("The operation has been canceled.");
    }
}
