package pool;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;

/**
 * Provides factory methods for creating different types of {@link Pool Pools}.
 */
public final class Pools {

  /**
   * A simple callback to reset poolable objects before they are returned to the pool.
   *
   * @param <T> The type of object this resetter can reset.
   */
  public interface Resetter<T> {
    public void reset(T object);
  }

  /**
   * A simple factory class for creating new objects that can be pooled.
   * @param <T> The type of object this factory can create.
   */
  public interface Factory<T> {
    public T create();
  }

  /**
   * Classes that implement this interface expose a state holder that is marked
   * when they enter or leave a pool created here.
   */
  public interface Poolable {
    PoolState getStateHolder();
  }

  /**
   * Creates a bounded sized {@link Pool}.
   *
   * @param maxSize The maximum number of instances that can be held in the pool.
   * @param factory This factory will be used to construct new instances.
   * @param <T>     The type of object to store in the pool.
   */
  public static <T extends Poolable> Pool<T> createBoundedPool(
      int maxSize, Factory<T> factory) {
    return createPool(new SimplePool<T>(maxSize), factory);
  }

  /**
   * Objects from these pools are not reset on release and come back in whatever state they were
   * left in.
   */
  private static <T extends Poolable> Pool<T> createPool(Pool<T> pool, Factory<T> factory) {
    return wrapPool(pool, factory, Pools.<T>noOpResetter());
  }

  private static <T> Pool<T> wrapPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
    return new FactoryPool<T>(pool, factory, resetter);
  }

  private static final class FactoryPool<T> implements Pool<T> {
    private final Factory<T> factory;
    private final Resetter<T> resetter;
    private final Pool<T> pool;

    //构造函数
    FactoryPool(Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
      this.pool = pool;
      this.factory = factory;
      this.resetter = resetter;
    }

    @Override
    public T acquire() {
       // A null from the inner pool means nothing is stored, so a fresh object comes from the
       // factory instead.
       T result = pool.acquire();
        if (result == null) {
          result = factory.create();
          if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
            new StringBuilder().append("Created new ").append(result.getClass());
          }
        }
        // Clearing the mark on every hand-out, new or reused, lets holders tell pooled objects
        // from live ones.
        if (result instanceof Poolable) {
          ((Poolable) result).getStateHolder().setInPool(false);
        }
        return result;
    }

    @Override
    public boolean release(T instance) {
      // The in-pool mark and the reset both happen before the inner pool gets the instance,
      // whether or not it keeps it.
      if (instance instanceof Poolable) {
        ((Poolable) instance).getStateHolder().setInPool(true);
      }
      resetter.reset(instance);
      return pool.release(instance);
    }
  }

  /**
   * A resetter that does nothing.
   *
   * @param <T> The type of object the Resetter would have reset.
   */
  private static <T> Resetter<T> noOpResetter() {
    // The unchecked cast holds for any T because the no-op resetter never touches its argument.
    return (Resetter<T>) NO_OP_RESETTER;
  }

  private static final Resetter<Object> NO_OP_RESETTER = new Resetter<Object>() {
    @Override
    public void reset(Object object) {
      // Do nothing.
    }
  };

  public static <T> Pool<List<T>> createDefaultListPool() {
    // Holds at most 20 lists.
    return createListPool(20);
  }

  public static <T> Pool<List<T>> createListPool(int maxSize) {
    return wrapPool(
        new SimplePool<List<T>>(maxSize),
        new Factory<List<T>>() {
          @Override
          public List<T> create() {
            return new ArrayList<T>();
          }
        },
        new Resetter<List<T>>() {
          @Override
          public void reset(List<T> object) {
            // Clearing on release means every list from acquire() starts empty.
            object.clear();
          }
        });
  }

}
