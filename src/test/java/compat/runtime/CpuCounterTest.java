/*
 * Checks that CpuCounter.getProcessorCount equals Runtime.availableProcessors under Robolectric's
 * default SDK level.
 */
package compat.runtime;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CpuCounterTest {

    @Test
    public void countsTheRuntimeProcessorsFromApi17() {
        assertEquals(Runtime.getRuntime().availableProcessors(), CpuCounter.getProcessorCount());
    }
}
