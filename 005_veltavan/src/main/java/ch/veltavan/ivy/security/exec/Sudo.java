package ch.veltavan.ivy.security.exec;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.security.internal.SecurityExecutionContext;
import ch.veltavan.util.callable.Executable;

import java.util.concurrent.Callable;
import java.util.function.Supplier;

/**
 * This util allows you to run any code in the system security execution context
 * <pre>
 * var manager = SecurityManagerFactory.getSecurityManager();
 * var contexts = Sudo.get(() -&gt; manager.getSecurityContexts());
 * </pre>
 */
@PublicAPI
public interface Sudo {

  @PublicAPI
  static <T> T get(Supplier<T> supplier) {
    // Already in the system context: run the code directly instead of switching context again.
    if (SecurityExecutionContext.isSystem()) {
      return supplier.get();
    }
    // Otherwise the supplier runs inside the system execution context, and its result is passed
    // through.
    return SecurityExecutionContext.SYSTEM_EXECUTION_CONTEXT.getInContext(supplier);
  }

  @PublicAPI
  static <T> T call(Callable<T> callable) throws Exception {
    if (SecurityExecutionContext.isSystem()) {
      return callable.call();
    }
    // Same as get, but checked exceptions from the callable reach the caller.
    return SecurityExecutionContext.SYSTEM_EXECUTION_CONTEXT.callInContext(callable);
  }

  @PublicAPI
  static void run(Runnable runnable) {
    get(() -> {
      runnable.run();
      return null;
    });
  }

  @PublicAPI
  static void execute(Executable executable) throws Exception {
    // Same rule as get: switch to the system context only when not already in it.
    if (SecurityExecutionContext.isSystem()) {
      executable.execute();
    } else {
      SecurityExecutionContext.SYSTEM_EXECUTION_CONTEXT.executeInContext(executable);
    }
  }

  /**
   * @deprecated use {@link #get(Supplier)}
   */
  @Deprecated(since = "9.3", forRemoval = true)
  static <T> T exec(Supplier<T> supplier) {
    return get(supplier);
  }

  /**
   * @deprecated use {@link #execute(Executable)} or {@link #run(Runnable)}
   */
  @Deprecated(since = "9.3", forRemoval = true)
  static void exec(Runnable runnable) {
    run(runnable);
  }
}
