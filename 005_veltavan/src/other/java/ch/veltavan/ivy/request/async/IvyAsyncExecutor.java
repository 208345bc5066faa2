package ch.veltavan.ivy.request.async;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.request.async.impl.IvyAsyncExecutorImpl;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.util.callable.Executable;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

/**
 * Executes tasks asynchronous in another thread with an Ivy context
 */
@PublicAPI
public interface IvyAsyncExecutor
{
  /**
   * Executes the {@link Supplier} asynchronously
   *
   * @param <T> return type of your get method
   * @param supplier method to execute in Ivy context
   * @return future with the result when the get method was executed
   */
  @PublicAPI
  <T> CompletableFuture<T> get(Supplier<T> supplier);

  /**
   * Executes the {@link Callable} asynchronously and wraps all exceptions in a {@link RuntimeException}.
   * A finer grained handling of exceptions is provided by the CompletionStage that is returned.
   *
   * @param <T> return type of your get method
   * @param callable method to execute in Ivy context
   * @return future with the result when the get method was executed
   */
  @PublicAPI
  <T> CompletableFuture<T> call(Callable<T> callable);

  /**
   * Runs the {@link Runnable} asynchronously
   *
   * @param runnable method that should be run, e.g. a lambda like: () -> { ... } or a class like "myBean::myMethod"
   * @return future when the run method was executed
   */
  @PublicAPI
  CompletableFuture<Void> run(Runnable runnable);

  /**
   * Executes the {@link Executable} asynchronously, allowing any exceptions to be thrown.
   * A {@link Throwable} is wrapped in a {@link RuntimeException}, with the exception of {@link Error} which are thrown unwrapped.
   *
   * @param executable method that should be executed, e.g. a lambda like: () -&gt; { ... } or a class like "myBean::myMethod"
   * @return CompletionStage when the run method was executed; this may complete exceptionally
   */
  @PublicAPI
  CompletableFuture<Void> execute(Executable executable);

  /**
   * Creates a default executor for spawning threads with the associated Ivy session
   * @return an {@link IvyAsyncExecutor} with an {@link ISession} and {@link Project}
   */
  @PublicAPI
  static IvyAsyncExecutor create()
  {
    // Each call builds a new executor. It captures the calling thread's current project and
    // session, and it runs on the common ForkJoinPool until executor(...) is set.
    return new IvyAsyncExecutorImpl();
  }

  /**
   * Sets the {@link Project} Model Version for the executor
   *
   * @param pmv on that the data is located
   * @return executor for fluent API
   */
  @Deprecated(since = "14.0.0", forRemoval = true) // PMV -> project
  default IvyAsyncExecutor pmv(Project pmv)
  {
    // Only forwards to project(Project), so an implementation that overrides project also changes
    // this method.
    return this.project(pmv);
  }

  /**
   * Sets the {@link Project} for the executor
   *
   * @param p project on that the data is located
   * @return executor for fluent API
   */
  IvyAsyncExecutor project(Project p);
  

  /**
   * Sets the {@link ISession} for the executor
   *
   * @param newSession session in that the data is stored
   * @return executor for fluent API
   * @see ISession#current()
   */
  @PublicAPI
  IvyAsyncExecutor session(ISession newSession);

  
  /**
   * Sets the executor service where the asynchronous task is executed.
   * 
   * The executor will be shut down automatically and should be not reused 
   * @see {@link ExecutorOptions}
   * @param executor where to execute
   * @return this to allow fluent 
   */
  @PublicAPI
  IvyAsyncExecutor executor(ExecutorService executor);
  
  /**
   * Sets the executor service where the asynchronous task is executed.
   *  
   * @param executor - where to execute
   * @param options - with special handling options for the executor
   * @return executor for fluent API
   */
  @PublicAPI
  IvyAsyncExecutor executor(ExecutorService executor, ExecutorOptions options);
  
  /**
   * Special handling options for foreign {@link ExecutorService}'s
   */
  @PublicAPI
  interface ExecutorOptions
  {
    /**
     * When true, the executor service passed to executor(...) is registered with a request
     * lifecycle listener for shutdown. When false, the caller owns the service's lifetime.
     */
    @PublicAPI
    boolean shutdownAutomatically();
    
    @PublicAPI
    static Builder builder()
    {
      // A new builder starts with shutdownAutomatically set to true. So build() without the setter
      // gives the same options that executor(ExecutorService) uses.
      return new IvyAsyncExecutorImpl.ExecutorOptionsImpl.Builder();
    }
    
    @PublicAPI
    interface Builder
    {
      /**
       * Returns the same builder, so calls can be chained before build().
       */
      @PublicAPI
      Builder shutdownAutomatically(boolean shutdownAutomatically);

      @PublicAPI
      ExecutorOptions build();
    }
  }
}
