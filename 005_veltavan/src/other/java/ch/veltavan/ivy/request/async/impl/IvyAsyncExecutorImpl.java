/*
 * Runs suppliers, callables, runnables and executables on an executor service, each inside a new
 * request context built from the stored project and session. The constructor takes the calling
 * thread's current project and session and the common fork-join pool; the fluent setters replace
 * them. The executor is read when a task is submitted, but project and session are read when the
 * task starts on the worker thread. Failures of callables and executables are logged to the
 * project's request runtime log and rethrown wrapped, so the returned future completes
 * exceptionally.
 */
package ch.veltavan.ivy.request.async.impl;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.request.IRequestLifecycleListener;
import ch.veltavan.ivy.request.async.IvyAsyncExecutor;
import ch.veltavan.ivy.request.impl.RequestContext;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.util.callable.Executable;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Supplier;

public class IvyAsyncExecutorImpl implements IvyAsyncExecutor
{
  public record ExecutorOptionsImpl(boolean shutdownAutomatically) implements ExecutorOptions
  {
    public static class Builder implements ExecutorOptions.Builder 
    {

      /**
       * Defaults to true, so options built without calling the setter ask for automatic shutdown.
       */
      private boolean shutdownAutomatically = true;

      @Override
      public ExecutorOptions.Builder shutdownAutomatically(boolean shutdownAutomatically)
      {
        this.shutdownAutomatically = shutdownAutomatically;
        return this;
      }

      @Override
      public ExecutorOptions build()
      {
        return new ExecutorOptionsImpl(this.shutdownAutomatically);
      }
      
    }
  }
  
  private Project project;
  private ISession session;
  private ExecutorService executor;
  
  /**
   * Read on the creating thread so that tasks later run on other threads use the creator's project
   * and session.
   */
  public IvyAsyncExecutorImpl()
  {
    this.project = Project.current();
    this.session = ISession.current();
    this.executor = ForkJoinPool.commonPool();
  }
  
  @Override
  public <T> CompletableFuture<T> get(Supplier<T> supplier)
  {
    return CompletableFuture.supplyAsync(() -> requestContext().getInContext(supplier), executor);
  }
  
  @Override
  public <T> CompletableFuture<T> call(Callable<T> callable)
  {
    return CompletableFuture.supplyAsync(() -> 
    {
      try
      {
        return requestContext().callInContext(callable);
      }
      catch (Exception ex)
      {
        // Checked exceptions from the callable are logged and wrapped in a RuntimeException, which
        // makes the future complete exceptionally.
        String message = "Asynchronous call failed";
        // The log comes from the project set at the time of failure, not at submission.
        this.project.getRuntimeLog(RuntimeLogCategory.REQUEST).error(message, ex);
        throw new RuntimeException(message, ex);
      }
    }, 
    executor);
  }
  
  @Override
  public CompletableFuture<Void> run(Runnable runnable)
  {
    return CompletableFuture.runAsync(() -> requestContext().runInContext(runnable), executor);
  }
  
  @Override
  public CompletableFuture<Void> execute(Executable executable)
  {
    return CompletableFuture.runAsync(() -> 
    {
      try
      {
        requestContext().executeInContext(executable);
      }
      catch (Exception ex)
      {
        String message = "Asynchronous execution failed";
        project.getRuntimeLog(RuntimeLogCategory.REQUEST).error(message, ex);
        throw new RuntimeException(message, ex);
      }
    }, 
    executor);
  }

  /**
   * A fresh context and request are made for each task, so tasks do not share request state.
   */
  private RequestContext requestContext()
  {
    return new RequestContext(new AsyncRequest(project, session));
  }

  @Override
  public IvyAsyncExecutor project(Project p)
  {
    this.project = p;
    return this;
  }
  
  @Override
  public IvyAsyncExecutor session(ISession newSession)
  {
    this.session = newSession;
    return this;
  }

  @Override
  public IvyAsyncExecutor executor(ExecutorService newExecutor)
  {
    // Uses default options, so a service passed here has automatic shutdown requested.
    return this.executor(newExecutor, new ExecutorOptionsImpl.Builder().build());
  }
  
  @Override
  public IvyAsyncExecutor executor(
          ExecutorService newExecutor, ExecutorOptions options)
  {
    // Registers a lifecycle listener holding the new service, tying its shutdown to the request
    // lifecycle; with the option off, the caller keeps that duty.
    if (options.shutdownAutomatically())
    {
      IRequestLifecycleListener.register(new ShutdownIvyAsyncExecutorAfterRequest(newExecutor));
    }
    this.executor = newExecutor;
    return this;
  }

}
