package ch.veltavan.ivy.environment;

import ch.veltavan.util.IvyRuntimeException;

/**
 * Exception, which will be thrown when access to the ivy environment is not possible because
 * required information is not available in the current thread.
 */
public class EnvironmentNotAvailableException extends IvyRuntimeException
{
  /**
   * The scope that is missing in the current thread.
   */
  public static enum Scope
  {
    /**
     * Scope names appear in the exception message through toString.
     */
    APPLICATION, SESSION, PROCESS_MODEL_VERSION, TASK, REQUEST, RESPONSE;
    
    @Override
    public String toString()
    {
      // For example, PROCESS_MODEL_VERSION is shown as "process model version".
      return name().toLowerCase().replace('_', ' ');
    }
  }

  /** Version identifier, because Exception is serializable */
  private static final long serialVersionUID = 1L;

  /**
   * Records the thread that creates the exception, at construction time.
   */
  private String threadInfo = Thread.currentThread().toString();

  public EnvironmentNotAvailableException()
  {
    // Without an argument, the missing scope is REQUEST.
    this(Scope.REQUEST);
  }

  public EnvironmentNotAvailableException(Scope scope)
  {
    super("Access to ivy environment is not possible. Missing "+scope+" scope.\nCurrent thread: " + Thread.currentThread());
  }

  /**
   * Returns the current thread information.
   * 
   * @return current thread
   */
  public String getThreadInfo()
  {
    return threadInfo;
  }

}
