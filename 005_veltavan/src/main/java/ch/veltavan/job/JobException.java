/*
 * Checked failure of a job action; the executor visitor rolls back executed rollback jobs, runs
 * finally jobs, then rethrows it.
 */
package ch.veltavan.job;

/**
 * A job action failed.
 */
public class JobException extends Exception
{
  private static final long serialVersionUID = 1L;

  public JobException(String message)
  {
    super(message);
  }

  public JobException(String message, Throwable cause)
  {
    super(message, cause);
  }

  public JobException(Throwable cause)
  {
    super(cause);
  }
}
