package cancellation;

import android.os.CancellationSignal;

/**
 * A cancel flag that can also hand out the platform CancellationSignal a query listens to.
 */
public final class CancelSignalProvider {

    private boolean canceled;
    private CancellationSignal signal;

    /**
     * Marks this cancelled and cancels the platform signal, if one was handed out.
     */
    public void cancel() {
        CancellationSignal toCancel;
        synchronized (this) {
            if (canceled) {
                return;
            }
            canceled = true;
            toCancel = signal;
        }
        if (toCancel != null) {
            toCancel.cancel();
        }
    }

    /**
     * Throws QueryCanceledException once cancel has been called.
     */
    public void checkCanceled() {
        synchronized (this) {
            if (canceled) {
                throw new QueryCanceledException();
            }
        }
    }

    /**
     * The platform CancellationSignal, created on first use; already cancelled if this is.
     */
    public Object getSignalObject() {
        synchronized (this) {
            if (signal == null) {
                signal = new CancellationSignal();
                if (canceled) {
                    signal.cancel();
                }
            }
            return signal;
        }
    }
}
