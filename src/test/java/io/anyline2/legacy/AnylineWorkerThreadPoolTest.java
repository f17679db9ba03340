/*
 * Checks that the shared AnylineWorkerThreadPool runs tasks one at a time in submission order: a
 * first task that sleeps 50 ms still finishes before the two submitted after it.
 */
package io.anyline2.legacy;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AnylineWorkerThreadPoolTest {

    @Test
    public void runsTasksOneAtATimeInSubmissionOrder() throws Exception {
        AnylineWorkerThreadPool pool = AnylineWorkerThreadPool.getInstance();
        List<Integer> order = new CopyOnWriteArrayList<>();
        pool.execute(() -> {
            Thread.sleep(50);
            return order.add(1);
        });
        pool.execute(() -> order.add(2));
        // Only the last future is awaited, for at most 5 seconds.
        pool.execute(() -> order.add(3)).get(5, TimeUnit.SECONDS);
        assertEquals(List.of(1, 2, 3), order);
    }
}
