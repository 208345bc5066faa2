/*
 * Runs suppliers, callables, runnables and executables on an ExecutorService, each inside a fresh
 * RequestContext built from an AsyncRequest for the configured process model version and session.
 * The pmv, session and executor default to the values current when the instance is created. The
 * fluent setters overwrite them on this same instance. Choosing an executor can register a request
 * lifecycle listener that shuts that executor down after the request.
 */
package ch.veltavan.ivy.request.async.impl;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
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

public class IvyAsyncExecutorImpl implements IvyAsyncExecutor {

  public record ExecutorOptionsImpl(boolean shutdownAutomatically) implements ExecutorOptions {

    public static class Builder implements ExecutorOptions.Builder {

      /**
       * Defaults to true, so both executor(ExecutorService) and a builder left untouched ask for
       * automatic shutdown.
       */
      private boolean shutdownAutomatically = true;

      @Override
      public ExecutorOptions.Builder shutdownAutomatically(boolean shutdownAutomatically) {
        this.shutdownAutomatically = shutdownAutomatically;
        return this;
      }

      @Override
      public ExecutorOptions build() {
        return new ExecutorOptionsImpl(shutdownAutomatically);
      }
    }
  }

  private IProcessModelVersion pmv;
  private ISession session;
  private ExecutorService executor;

  public IvyAsyncExecutorImpl() {
    // Read once here on the creating thread; tasks later use these fields, not the current values
    // of the worker thread.
    this.pmv = IProcessModelVersion.current();
    this.session = ISession.current();
    this.executor = ForkJoinPool.commonPool();
  }

  @Override
  public <T> CompletableFuture<T> get(Supplier<T> supplier) {
    // requestContext() is called inside the lambda, so pmv and session are read when the task
    // runs, not when it is submitted.
    return CompletableFuture.supplyAsync(() -> requestContext().getInContext(supplier), executor);
  }

  @Override
  public <T> CompletableFuture<T> call(Callable<T> callable) {
    return CompletableFuture.supplyAsync(() -> {
      try {
        return requestContext().callInContext(callable);
      } catch (Exception ex) {
        var message = "Asynchronous call failed";
        pmv.getRuntimeLog(RuntimeLogCategory.REQUEST).error(message, ex);
        throw new RuntimeException(message, ex);
      }
    }, executor);
  }

  @Override
  public CompletableFuture<Void> run(Runnable runnable) {
    return CompletableFuture.runAsync(() -> requestContext().runInContext(runnable), executor);
  }

  @Override
  public CompletableFuture<Void> execute(Executable async) {
    return CompletableFuture.runAsync(() -> {
      try {
        requestContext().executeInContext(async);
      } catch (Exception ex) {
        var message = "Asynchronous execution failed";
        pmv.getRuntimeLog(RuntimeLogCategory.REQUEST).error(message, ex);
        throw new RuntimeException(message, ex);
      }
    }, executor);
  }

  private RequestContext requestContext() {
    return new RequestContext(new AsyncRequest(pmv, session));
  }

  @Override
  public IvyAsyncExecutor pmv(IProcessModelVersion pmv) {
    this.pmv = pmv;
    return this;
  }

  @Override
  public IvyAsyncExecutor session(ISession session) {
    this.session = session;
    return this;
  }

  @Override
  public IvyAsyncExecutor executor(ExecutorService executor) {
    return executor(executor, new ExecutorOptionsImpl.Builder().build());
  }

  @Override
  public IvyAsyncExecutor executor(ExecutorService executor, ExecutorOptions options) {
    // The listener is registered before the field changes; with shutdown turned off, stopping the
    // executor is left to the caller.
    if (options.shutdownAutomatically()) {
      IRequestLifecycleListener.register(new ShutdownIvyAsyncExecutorAfterRequest(executor));
    }
    this.executor = executor;
    return this;
  }

}
