package objectpool;

/**
 * A pool of objects: acquire hands one out (or null when empty), release takes one back and
 * returns false when the pool is full.
 */
public interface Pool<T> extends androidx.core.util.Pools.Pool<T> {
}
