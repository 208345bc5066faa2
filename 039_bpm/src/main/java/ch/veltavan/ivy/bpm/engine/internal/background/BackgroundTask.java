/*
 * Runs one background operation as a Callable on a pool thread and reports its outcome as a
 * BackgroundTaskResult, keeping the token and element it belongs to. submit must run before
 * getFuture, getResult, timeout or abort, because those use the future it stores. submit also
 * fixes the absolute deadline from the operation's timeout. The executor polls hasTimeouted and
 * getTimeUntilTimeout, then calls timeout. timeout aborts the operation and cancels the future, so
 * getResult reports a timeout.
 */
package ch.veltavan.ivy.bpm.engine.internal.background;

import ch.veltavan.ivy.bpm.engine.internal.background.wrapper.ExecuteBackgroundOperationInRequestThreadContextWrapper;
import ch.veltavan.ivy.bpm.engine.internal.core.ProcessToken;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.background.IBackgroundOperation;
import ch.veltavan.ivy.bpm.engine.restricted.background.Timeout;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;

public class BackgroundTask implements Callable<BackgroundTaskResult<?>>
{
  private static final Logger LOGGER = Logger.getPackageLogger(BackgroundTask.class);

  private Future<BackgroundTaskResult<?>> future;

  private final IBackgroundOperation<?> backgroundOperation;
  private final ProcessToken processToken;
  private final ProcessElement processElement;
  private Long timeoutTimestamp;

  public BackgroundTask(IBackgroundOperation<?> backgroundOperation, ProcessToken processToken,
          ProcessElement processElement)
  {
    // Every later call, whether execute, getTimeout, getError, getAttributes or abort, goes
    // through this wrapper.
    this.backgroundOperation = new ExecuteBackgroundOperationInRequestThreadContextWrapper<>(backgroundOperation);
    this.processToken = processToken;
    this.processElement = processElement;
  }

  @Override
  public BackgroundTaskResult<?> call() throws Exception
  {
    // An exception thrown here reaches the future as an ExecutionException, which getResult turns
    // into an error result.
    Object resultValue = backgroundOperation.execute();
    return BackgroundTaskResult.createSuccessfulResult(resultValue);
  }

  public void submit(ExecutorCompletionService<BackgroundTaskResult<?>> completionService)
  {
    Timeout timeout = backgroundOperation.getTimeout();
    // NO_TIMEOUT is compared by identity and leaves timeoutTimestamp null, meaning no deadline. A
    // 5000 ms timeout submitted at time 1000 gives a deadline of 6000.
    if (timeout != Timeout.NO_TIMEOUT) {
      timeoutTimestamp = System.currentTimeMillis() + timeout.getTimeInMilliSeconds();
    }
    future = completionService.submit(this);
  }

  boolean hasTimeouted()
  {
    if (timeoutTimestamp != null) {
      // Reaching the deadline exactly already counts as timed out.
      if (timeoutTimestamp <= System.currentTimeMillis()) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  long getTimeUntilTimeout()
  {
    if (timeoutTimestamp != null) {
      // Negative once overdue: a deadline of 6000 checked at 6500 gives -500.
      return (timeoutTimestamp - System.currentTimeMillis());
    }
    else
    {
      return Long.MAX_VALUE;
    }
  }

  Future<BackgroundTaskResult<?>> getFuture()
  {
    return future;
  }

  BackgroundTaskResult<?> getResult()
  {
    // Checked before get, because get throws on a cancelled future. Timeout and abort both cancel,
    // so an aborted task is also reported as a timeout.
    if (future.isCancelled()) {
      return BackgroundTaskResult.createTimeoutResult(backgroundOperation.getTimeout(),
              backgroundOperation.getAttributes());
    }

    try {
      return future.get();
    }
    catch (ExecutionException ex) {
      // The cause is unwrapped so the error result holds the operation's own exception, together
      // with its error config and attributes.
      return BackgroundTaskResult.createErrorResult(ex.getCause(), backgroundOperation.getError(),
              backgroundOperation.getAttributes());
    } catch (InterruptedException ex) {
      throw new IvyRuntimeException(ex);
    }
  }

  void timeout()
  {
    abort();
  }

  void abort()
  {
    // A failing operation abort is only logged, so cancel(true) still runs and interrupts the pool
    // thread if the task is running.
    try {
      backgroundOperation.abort();
    } catch (Throwable th) {
      LOGGER.warn("Unexpected exception thrown in background operation abort method.", th);
    }
    future.cancel(true);
  }

  ProcessElement getProcessElement()
  {
    return processElement;
  }

  public ProcessToken getProcessToken()
  {
    return processToken;
  }
}
