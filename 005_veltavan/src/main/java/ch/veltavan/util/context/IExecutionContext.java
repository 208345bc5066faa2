package ch.veltavan.util.context;

import ch.veltavan.util.IvyRuntimeException;
import ch.veltavan.util.callable.Executable;

import java.util.concurrent.Callable;
import java.util.function.Supplier;

/**
 * Executes code within a special context. The context is opened and closed around the execution of the code:
 * <ol>
 *   <li>New context is opened so that all variables are available for code execution</li>
 *   <li>Code is executed</li>
 *   <li>Context is closed, no variables are accessible in log for the current thread</li>
 * </ol>
 */
public interface IExecutionContext
{
  /**
   * Executes the callable within an open context and returns the result of the callable.
   * The context is closed after execution automatically.
   * @param <T> result type of the callable, can be {@code void}
   * @param callable function that is executed within the open context
   * @return the result of the executed callable
   * @throws Exception thrown by callable or by context handling which is thrown unwrapped!
   */
  public <T> T callInContext(Callable<T> callable) throws Exception;

  /**
   * Executes the executable within an open context.
   * The context is closed after execution automatically.
   * @param executable function that is executed within the open context
   * @throws Exception thrown by callable or by context handling which is thrown unwrapped!
   */
  @SuppressWarnings("squid:S112") // S112: we rethrow the exception of the underlying executable
  public default void executeInContext(Executable executable) throws Exception
  {
    // Adapts the Executable to a Callable that returns null, so every variant goes through
    // callInContext.
    callInContext(() -> {
      executable.execute();
      return null;
    });
  }

  /**
   * Runs the runnable within an open context. Exceptions are wrapped into {@link IvyRuntimeException}
   * The context is closed after execution automatically.
   * @param runnable function that is executed within the open context
   */
  public default void runInContext(Runnable runnable) 
  {
    // A Runnable cannot throw checked exceptions, but pushing or popping the context can, so the
    // unchecked path is used.
    callUncheckedInContext(() -> {
      runnable.run();
      return null;
    });
  }

  /**
   * Runs the supplier within an open context and returns the result. Checked exceptions that are 
   * thrown inside the callable are wrapped into {@link IvyRuntimeException}.  
   * The context is closed after execution automatically.
   * @param <T> result type of the callable
   * @param executable function that is executed within the open context
   * @return the result of the executed supplier
   */
  public default <T> T getInContext(Supplier<T> executable) 
  {
    // The method reference adapts the Supplier to a Callable.
    return callUncheckedInContext(executable::get);
  }

  /**
   * Executes the callable within an open context and returns the result of the callable.
   * Exceptions are wrapped into {@link IvyRuntimeException}.
   * The context is closed after execution automatically.
   * @param <T> result type of the callable, can be {@code void}
   * @param callable function that is executed within the open context
   * @return the result of the executed callable
   */
  public default <T> T callUncheckedInContext(Callable<T> callable)
  {
    // Errors are not caught here and pass through unchanged.
    try
    {
      return callInContext(callable);
    }
    catch(RuntimeException ex)
    {
      throw ex;
    }
    catch (Exception ex)
    {
      // Only checked exceptions, including InterruptedException, are wrapped.
      throw new IvyRuntimeException(ex);
    }
  }

  /**
   * Executes the executable within an open context. Exceptions are wrapped into {@link IvyRuntimeException}.
   * The context is closed after execution automatically.
   * @param executable function that is executed within the open context
   */
  public default void executeUncheckedInContext(Executable executable)
  {
    callUncheckedInContext(() -> 
    {
      executable.execute();
      return null;
    });
  }
}
