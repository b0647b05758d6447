package objectpool;

/**
 * Holds at most maxSize released objects; releasing one already held throws
 * IllegalStateException.
 */
public class BoundedPool<T> extends androidx.core.util.Pools.SimplePool<T> implements Pool<T> {

    public BoundedPool(int maxSize) {
        super(maxSize);
    }
}
