package ch.veltavan.ivy.server.internal.startup;

import ch.veltavan.ivy.manager.IManager;
import ch.veltavan.util.concurrent.CommonThreadPool;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutionException;

/**
 * Internal starter of Manager in an Async-mode.
 */
public class AsyncManagerStarter {

  /**
   * A concurrent collection, so adding a future while another thread iterates does not throw
   * ConcurrentModificationException.
   */
  private final Collection<CompletableFuture<Void>> futures = new ConcurrentLinkedDeque<>();
  private final ManagerStarter starter;

  public AsyncManagerStarter(ManagerStarter starter) {
    this.starter = starter;
  }

  /**
   * Delegates the start of the manager to a separate thread.
   * You must explicitly wait for the manager using {@link #awaitAllStarted()}
   * @param manager the manager to start
   */
  public void startAsync(IManager manager) {
    // Runs on the common thread pool; an exception from start only surfaces when awaitAllStarted
    // calls get on this future.
    var future = CompletableFuture.runAsync(() -> starter.start(manager), CommonThreadPool.instance());
    futures.add(future);
  }

  /**
   * Wait for all async started manager to be started successfully.
   * @throws InterruptedException
   * @throws ExecutionException
   */
  public void awaitAllStarted() throws InterruptedException, ExecutionException {
    for (var future : futures) {
      // Waits in the order the managers were added; the first failed future throws
      // ExecutionException, and later futures are not waited for.
      future.get();
    }
  }

}
