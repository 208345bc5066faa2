package ch.veltavan.ivy.request.async;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.request.async.impl.IvyAsyncExecutorImpl;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.util.callable.Executable;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

/**
 * A helper to call ivy methods asynchronous in a executor service
 */
@PublicAPI
public interface IvyAsyncExecutor {

  /**
   * Every variant runs the work on the executor inside a fresh AsyncRequest for the configured pmv
   * and session.
   */
  @PublicAPI
  <T> CompletableFuture<T> get(Supplier<T> async);

  /**
   * call and execute log any failure to the pmv's REQUEST runtime log before failing the future.
   * get and run don't log.
   */
  @PublicAPI
  <T> CompletableFuture<T> call(Callable<T> async);

  @PublicAPI
  CompletableFuture<Void> run(Runnable asyncRunnable);

  @PublicAPI
  CompletableFuture<Void> execute(Executable async);

  /**
   * The pmv and session are captured from the creating thread when this is called, not when the
   * work runs.
   */
  @PublicAPI
  static IvyAsyncExecutor create() {
    return new IvyAsyncExecutorImpl();
  }

  /**
   * Uses the given pmv instead of {@link IProcessModelVersion#current()}
   */
  @PublicAPI
  IvyAsyncExecutor pmv(IProcessModelVersion pmv);

  /**
   * Uses the given session instead of {@link ISession#current()}
   */
  @PublicAPI
  IvyAsyncExecutor session(ISession session);

  /**
   * Uses the given executor service instead of {@link java.util.concurrent.ForkJoinPool#commonPool()}.
   * <p>
   * The provided {@code executor} is automatically shut down after a request is completed.
   */
  @PublicAPI
  IvyAsyncExecutor executor(ExecutorService executor);

  /**
   * With shutdownAutomatically true, which is the builder default, the executor is shut down after
   * the request completes. Pass false for an executor that must outlive it.
   */
  @PublicAPI
  IvyAsyncExecutor executor(ExecutorService executor, ExecutorOptions options);

  @PublicAPI
  interface ExecutorOptions {
    @PublicAPI
    boolean shutdownAutomatically();

    @PublicAPI
    static Builder builder() {
      return new IvyAsyncExecutorImpl.ExecutorOptionsImpl.Builder();
    }

    @PublicAPI
    interface Builder {
      @PublicAPI
      Builder shutdownAutomatically(boolean shutdownExecutorAfterRequest);
      @PublicAPI
      ExecutorOptions build();
    }
  }
}
