/*
 * Passed to each ExecutionStep's execute method and gives it the call service and background task
 * executor set at construction; both references stay fixed for the context's lifetime.
 */
package ch.veltavan.ivy.bpm.engine.internal.core;

import ch.veltavan.ivy.bpm.engine.internal.background.BackgroundTaskExecutor;

public class ExecutionContext {

  private final ICallService callService;
  private final BackgroundTaskExecutor backgroundTaskExecutor;

  public ExecutionContext(ICallService callService, BackgroundTaskExecutor backgroundTaskExecutor) {
    this.callService = callService;
    this.backgroundTaskExecutor = backgroundTaskExecutor;
  }

  public ICallService getCallService() {
    return callService;
  }

  public BackgroundTaskExecutor getBackgroundTaskExecutor() {
    return backgroundTaskExecutor;
  }
}
