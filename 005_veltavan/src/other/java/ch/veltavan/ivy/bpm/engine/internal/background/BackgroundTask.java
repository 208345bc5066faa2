/*
 * Wraps a background operation as a Callable for an ExecutorCompletionService and remembers the
 * process token and element it belongs to. submit must run before getResult, abort or getFuture,
 * because those use the future it stores; submit also sets an absolute deadline when the operation
 * has a timeout. hasTimeouted and getTimeUntilTimeout compare that deadline with the clock.
 * getResult turns a cancelled future into a timeout result and an execution failure into an error
 * result, and otherwise returns the operation's value.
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

  /**
   * Absolute deadline in epoch milliseconds, or null when the operation has no timeout.
   */
  private Long timeoutTimestamp;

  public BackgroundTask( IBackgroundOperation<?> backgroundOperation, ProcessToken processToken, ProcessElement processElement )
  {
    // Every later execute, abort and getter call goes through the wrapper rather than the
    // operation passed in.
    this.backgroundOperation = new ExecuteBackgroundOperationInRequestThreadContextWrapper<>(backgroundOperation);
    this.processToken = processToken;
    this.processElement = processElement;
  }

  @Override
  public BackgroundTaskResult<?> call() throws Exception
  {
    Object resultValue;

    // An exception thrown here surfaces through the future as an ExecutionException, which
    // getResult maps to an error result.
    resultValue = backgroundOperation.execute();

    return BackgroundTaskResult.createSuccessfulResult(resultValue);
  }

  public void submit( ExecutorCompletionService<BackgroundTaskResult<?>> completionService )
  {
    Timeout timeout = backgroundOperation.getTimeout();
    if (timeout != Timeout.NO_TIMEOUT)
    {
      // For example, a 5000 ms timeout submitted at time T gives a deadline of T + 5000.
      timeoutTimestamp = System.currentTimeMillis() + timeout.getTimeInMilliSeconds();
    }
    future = completionService.submit( this );
  }

  boolean hasTimeouted()
  {
    if (timeoutTimestamp != null)
    {
      // A deadline equal to the current time already counts as timed out.
      if (timeoutTimestamp <= System.currentTimeMillis())
      {
        return true;
      }
      else
      {
        return false;
      }
    }
    return false;
  }

  long getTimeUntilTimeout()
  {
    if (timeoutTimestamp != null)
    {
      // This turns negative once the deadline has passed; without a deadline Long.MAX_VALUE is
      // returned.
      return timeoutTimestamp - System.currentTimeMillis();
    }
    return Long.MAX_VALUE;
  }

  Future<BackgroundTaskResult<?>> getFuture()
  {
    return future;
  }

  public BackgroundTaskResult<?> getResult()
  {
    // Any cancellation, including one caused by abort, is reported as a timeout result.
    if (future.isCancelled())
    {
      return BackgroundTaskResult.createTimeoutResult(backgroundOperation.getTimeout(), backgroundOperation.getAttributes());
    }
    try
    {
      return future.get();
    }
    catch (ExecutionException ex)
    {
      return BackgroundTaskResult.createErrorResult(ex.getCause(), backgroundOperation.getError(), backgroundOperation.getAttributes());
    }
    catch (InterruptedException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  void timeout()
  {
    abort();
  }

  void abort()
  {
    try
    {
      // Failures in the operation's own abort are only logged, so the future is still cancelled
      // afterwards.
      backgroundOperation.abort();
    }
    catch (Throwable th)
    {
      LOGGER.warn( "Unexpected exception thrown in background operation abort method.", th);
    }
    // Passing true interrupts the worker thread if the operation is still running.
    future.cancel(true);
  }

  ProcessElement getProcessElement()
  {
    return processElement;
  }

  /**
   * @return the processToken
   */
  public ProcessToken getProcessToken()
  {
    return processToken;
  }
}
