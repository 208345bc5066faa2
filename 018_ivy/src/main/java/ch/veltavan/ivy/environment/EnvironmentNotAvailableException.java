package ch.veltavan.ivy.environment;

import ch.veltavan.util.IvyRuntimeException;

/**
 * The specified context for the engine was not available.
 * 
 */
public class EnvironmentNotAvailableException extends IvyRuntimeException
{
  private static final long serialVersionUID = 1L;

  public enum Scope
  {
    APPLICATION,
    SESSION,
    PROCESS_MODEL_VERSION,
    TASK,
    REQUEST,
    RESPONSE;

    @Override
    public String toString()
    {
      // Lower-cased with spaces so the message reads naturally, e.g. PROCESS_MODEL_VERSION gives
      // "Missing process model version scope."
      return this.name().toLowerCase().replace('_', ' ');
    }
  }

  private final String threadInfo;

  /**
   * Create new exception for a missing request context
   */
  public EnvironmentNotAvailableException()
  {
    this(EnvironmentNotAvailableException.Scope.REQUEST);
  }

  /**
   * @param requiredScope lowest, missing scope
   */
  public EnvironmentNotAvailableException(Scope requiredScope)
  {
    super("Access to ivy environment is not possible. Missing " + requiredScope + " scope.\n"
            + "Current thread: " + Thread.currentThread());
    // Taken at construction, so this names the thread that failed even when the exception is
    // inspected on another thread.
    this.threadInfo = Thread.currentThread().toString();
  }

  /**
   * @return information about the thread where this exception was created.
   */
  public String getThreadInfo()
  {
    return this.threadInfo;
  }
}
