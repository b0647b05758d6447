/*
 * Checks the pools made by Pools: a list pool hands a released list back emptied; a bounded pool
 * makes new items when empty, marks membership in each item's PoolState, and refuses releases past
 * its size; and releasing the same object twice throws IllegalStateException.
 */
package pool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import androidx.core.util.Pools.Pool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoolsTest {

    /**
     * Each Item owns its PoolState, which the pool marks in-pool on release and clears on acquire.
     */
    static class Item implements Pools.Poolable {
        final PoolState state = new PoolState();

        @Override
        public PoolState getStateHolder() { return state; }
    }

    @Test
    public void handsBackTheReleasedListEmptied() {
        Pool<List<String>> pool = Pools.createListPool(2);
        List<String> list = pool.acquire();
        list.add("x");
        assertTrue(pool.release(list));
        assertSame(list, pool.acquire());
        assertTrue(list.isEmpty());
    }

    @Test
    public void marksPoolablesAndRefusesWhenFull() {
        Pool<Item> pool = Pools.createBoundedPool(1, Item::new);
        Item a = pool.acquire();
        // The pool is still empty, so the factory makes a second, distinct item.
        Item b = pool.acquire();
        assertNotSame(a, b);
        assertFalse(a.getStateHolder().isInPool());
        assertTrue(pool.release(a));
        assertTrue(a.getStateHolder().isInPool());
        // Size 1 is already taken by a, so b is refused and release returns false.
        assertFalse(pool.release(b));
        assertSame(a, pool.acquire());
        assertFalse(a.getStateHolder().isInPool());
    }

    @Test(expected = IllegalStateException.class)
    public void releasingTwiceThrows() {
        Pool<List<String>> pool = Pools.createListPool(2);
        List<String> list = pool.acquire();
        pool.release(list);
        // The list is already in the pool, so this second release throws.
        pool.release(list);
    }
}
