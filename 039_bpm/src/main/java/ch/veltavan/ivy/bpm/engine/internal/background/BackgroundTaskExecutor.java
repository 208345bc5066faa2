/*
 * Runs background tasks on the shared pool through a completion service and returns them one at a
 * time as FinishBackgroundOperation steps. A task is returned either when it completes or when its
 * deadline passes. runningTasks holds submitted tasks until they are returned. If the waiting
 * thread is interrupted, all running tasks are aborted and the request ends with
 * RequestAbortedException.
 */
package ch.veltavan.ivy.bpm.engine.internal.background;

import ch.veltavan.ivy.bpm.engine.internal.core.ExecutionStep;
import ch.veltavan.ivy.bpm.engine.restricted.error.RequestAbortedException;

import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class BackgroundTaskExecutor
{
  private final ExecutorCompletionService<BackgroundTaskResult<?>> completionService;
  private final List<BackgroundTask> runningTasks = new ArrayList<>();

  @Inject
  public BackgroundTaskExecutor(BackgroundThreadPool threadPool)
  {
    this.completionService = new ExecutorCompletionService<>(threadPool.getExecutor());
  }

  public void executeTask(BackgroundTask task)
  {
    // The task is added before it is submitted, so a completed future always finds its task in
    // getTaskWithFuture.
    runningTasks.add(task);
    task.submit(completionService);
  }

  public boolean hasRunningTasks()
  {
    synchronized (runningTasks) {
      return !runningTasks.isEmpty();
    }
  }

  public void abortRunningTasks()
  {
    for (BackgroundTask task : runningTasks) {
      task.abort();
    }
    // Cancelled futures of aborted tasks may still come out of the completion service later.
    // waitForFutureCompletionOrTimeout skips them.
    runningTasks.clear();
  }

  public ExecutionStep waitForNextExecutionStep()
  {
    BackgroundTask nextTask = waitForNextTask();
    return new FinishBackgroundOperation(nextTask);
  }

  private BackgroundTask waitForNextTask()
  {
    try {
      BackgroundTask nextTask = waitForTaskCompletionOrTimeout();
      runningTasks.remove(nextTask);
      return nextTask;
    } catch (InterruptedException ex) {
      abortRunningTasks();
      throw new RequestAbortedException();
    }
  }

  private BackgroundTask waitForTaskCompletionOrTimeout() throws InterruptedException
  {
    BackgroundTask backgroundTask = null;
    // A poll that times out while no task has reached its deadline yields null and causes another
    // wait.
    do {
      Future<BackgroundTaskResult<?>> future = waitForFutureCompletionOrTimeout();

      backgroundTask = getCompletedOrTimeoutedTaskFor(future);
    }
    while (backgroundTask == null);
    return backgroundTask;
  }

  private Future<BackgroundTaskResult<?>> waitForFutureCompletionOrTimeout() throws InterruptedException
  {
    boolean isTimeoutedTaskThatHasNowFinallyFinished;
    Future<BackgroundTaskResult<?>> future;
    do {
      // Waits until the nearest deadline, or Long.MAX_VALUE ms when no task has one. An already
      // overdue task gives a negative wait, which makes poll return at once. A null result means
      // nothing finished in time.
      future = completionService.poll(getTimeTillNextTimeout(), TimeUnit.MILLISECONDS);
      if (future == null) {
        return null;
      }
      // Cancelled futures belong to tasks that already timed out or were aborted and have already
      // been handled, so they are skipped and polling continues.
      isTimeoutedTaskThatHasNowFinallyFinished = future.isCancelled();
    }
    while (isTimeoutedTaskThatHasNowFinallyFinished);
    return future;
  }

  private BackgroundTask getCompletedOrTimeoutedTaskFor(Future<BackgroundTaskResult<?>> future)
  {
    if (future == null) {
      return getTimeoutedTask();
    } else {
      return getTaskWithFuture(future);
    }
  }

  private BackgroundTask getTimeoutedTask()
  {
    // Only the first overdue task is timed out and returned. Other overdue tasks give a wait of
    // zero or less next time and are returned then.
    for (BackgroundTask task : runningTasks) {
      if (task.hasTimeouted()) {
        task.timeout();
        return task;
      }
    }
    return null;
  }

  private BackgroundTask getTaskWithFuture(Future<BackgroundTaskResult<?>> future)
  {
    for (BackgroundTask task : runningTasks) {
      if (task.getFuture().equals(future)) {
        return task;
      }
    }
    // Reached only when a completed, uncancelled future matches no tracked task.
    throw new IllegalStateException("There should be a running task for the given future");
  }

  private long getTimeTillNextTimeout()
  {
    // Tasks with 3000 ms and 800 ms left give 800. With no tasks the result stays Long.MAX_VALUE.
    long timeUntilNextTimeout = Long.MAX_VALUE;
    for (BackgroundTask task : runningTasks)
    {
      long timeUntilTimeout = task.getTimeUntilTimeout();
      if (timeUntilTimeout < timeUntilNextTimeout)
      {
        timeUntilNextTimeout = timeUntilTimeout;
      }
    }
    return timeUntilNextTimeout;
  }

}
