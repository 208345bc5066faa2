package ch.veltavan.util.threadcontext;

import ch.veltavan.api.PublicAPI;

import java.util.concurrent.Callable;

/**
 * A generic class to run tasks on an asynchronous thread while keeping the context (thread locals).
 */
@PublicAPI
@Deprecated(since = "12.0.0", forRemoval = true)
public class IvyAsyncRunner {
  private final Object context;

  /**
   * Create a new runner in the current context (thread locals).
   * If you call {@code run()} will will enter this saved context and keep it for the
   * duration of your runnable.
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  public IvyAsyncRunner() {
    // Captures the creating thread's values at construction. Later changes in that thread are not
    // seen by run.
    this.context = IvyThreadContext.saveToMemento();
  }

  /**
   *
   * Runs the {@code callable} in the saved context.
   *
   * If the current thread already uses a thread local, again its value will be restored
   * when the {@code callable} is finished.
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  public <T> T run(Callable<T> callable) throws Exception {
    // The caller's own values are saved first so they can be put back after the callable, even
    // when it throws.
    Object current = IvyThreadContext.saveToMemento();
    IvyThreadContext.restoreFromMemento(context);
    try {
      return callable.call();
    } finally {
      // Clears every registered local first, so a local set inside the callable but missing from
      // current does not keep that value.
      IvyThreadContext.reset();
      IvyThreadContext.restoreFromMemento(current);
    }
  }

  /**
   *
   * Runs the {@code runnable} in the saved context.
   *
   * If the current thread already uses a thread local, again its value will be restored
   * when the {@code runnable} is finished.
   */
  @PublicAPI
  @Deprecated(since = "12.0.0", forRemoval = true)
  public void run(Runnable runnable) {
    Callable<Void> call = () -> {
      runnable.run();
      return null;
    };
    try {
      run(call);
    }
    catch (Exception ex) {
      // Any exception from the callable is wrapped, including runtime exceptions thrown by the
      // runnable.
      throw new RuntimeException("Failed to execute runnable in context", ex);
    }
  }

}
