/*
 * A request lifecycle listener that calls shutdown on one executor once a request is destroyed;
 * shutdown lets tasks already submitted finish but rejects new ones.
 */
package ch.veltavan.ivy.request.async.impl;

import ch.veltavan.ivy.request.IRequest;
import ch.veltavan.ivy.request.IRequestLifecycleListener;

import java.util.concurrent.ExecutorService;

public class ShutdownIvyAsyncExecutorAfterRequest implements IRequestLifecycleListener {

  private final ExecutorService executor;

  public ShutdownIvyAsyncExecutorAfterRequest(ExecutorService executor) {
    this.executor = executor;
  }

  @Override
  public String name() {
    return "Shutdown executor service used by IvyAsyncExecutor";
  }

  @Override
  public void postDestroy(IRequest request) {
    executor.shutdown();
  }
}
