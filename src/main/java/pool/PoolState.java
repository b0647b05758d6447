package pool;

/**
 * Whether its holder currently sits in a pool.
 */
public final class PoolState {

    private volatile boolean inPool;

    public void setInPool(boolean inPool) {
        this.inPool = inPool;
    }

    public boolean isInPool() {
        return inPool;
    }
}
