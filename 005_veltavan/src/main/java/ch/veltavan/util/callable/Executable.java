package ch.veltavan.util.callable;

import ch.veltavan.api.PublicAPI;

/**
 * Functional interface of a lambda that can be executed and might throw an exception.<br>
 * 
 * Use this instead of Callable<Object> or Callable<Object> for better readability of application code
 *
 */
@PublicAPI
@FunctionalInterface
public interface Executable
{
  /**
   * Unlike Runnable, may throw any checked exception, which the caller must handle or propagate.
   */
  @PublicAPI
  void execute() throws Exception;
}
