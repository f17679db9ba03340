/*
 * Provides one process-wide pool for background work. Both execute methods submit to a
 * single-thread executor, so tasks run one at a time in the order they were submitted. cancel()
 * stops that executor and shutDownPool() forces it and the cached pool down; either way the next
 * getInstance() makes a fresh pool.
 */
package io.anyline2.legacy;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AnylineWorkerThreadPool {

    /*
        This a local class that controls the anyline thread pool.
        Use the provided public methods to cancel or execute
        tasks in separate threads.
     */

    private final Object lock = new Object();
    /**
     * Wraps a single-thread executor, so submitting returns a ListenableFuture and callers can
     * attach callbacks.
     */
    private final ListeningExecutorService listeningExecutor;
    private final ExecutorService cachedExecutor;
    private static volatile AnylineWorkerThreadPool instance = null;


    private AnylineWorkerThreadPool() {
        this.listeningExecutor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());
        cachedExecutor = Executors.newCachedThreadPool();
    }


    /**
     * Shuts down the task executor; this instance accepts no new tasks afterwards.
     */
    @SuppressWarnings("unused")
    public void cancel() {
        // Tasks already queued still run; later callers of getInstance get a new pool.
        listeningExecutor.shutdown();
        dropInstance();
    }

    private void dropInstance() {
        synchronized (AnylineWorkerThreadPool.class) {
            if (instance == this) instance = null;
        }
    }


    /**
     * Use this method to execute a task in the thread.
     * @param callable      The call to be executed inside the threadpool.
     * @return              The Future object.
     */
    public ListenableFuture<?> execute(Callable<?> callable) {
        return listeningExecutor.submit(callable);
    }


    /**
     * Forces shutdown of thread pool.
     */
    @SuppressWarnings("unused")
    public void shutDownPool() {
        synchronized(lock) {
            // Interrupts running tasks of both pools; later callers of getInstance get a new pool.
            cachedExecutor.shutdownNow();
            listeningExecutor.shutdownNow();
            dropInstance();
        }
    }

    /**
     * A threadsafe Singleton implementation of this class.
     * @return The instance
     */
    public static AnylineWorkerThreadPool getInstance() {
        // Double-checked locking. The volatile field makes a fully constructed instance visible to
        // threads that skip the synchronized block.
        if(instance == null) {
            synchronized (AnylineWorkerThreadPool.class) {
                if(instance == null) instance = new AnylineWorkerThreadPool();
            }
        }
        return instance;
    }

    /**
     * A method to execute a Runnable in the thread.
     * @param runnable a runnable to be executed
     */
    public synchronized void execute(Runnable runnable) {
        listeningExecutor.execute(runnable);
    }
}
