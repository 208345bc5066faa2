package ch.veltavan.job;

import ch.veltavan.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * What the job actions of one execution share: properties that a job leaves for later jobs (e.g. an
 * open database connection), progress reporting and a logger.
 */
public abstract class JobContext
{
  private final Map<String, Object> properties = new HashMap<>();

  /**
   * Sets a property for later jobs; a null value removes it.
   */
  public void setProperty(String key, Object value)
  {
    if (value == null)
    {
      properties.remove(key);
    }
    else
    {
      properties.put(key, value);
    }
  }

  /**
   * @return the property or null if it is not set
   */
  public Object getProperty(String key)
  {
    return properties.get(key);
  }

  /**
   * Reports the progress of the execution.
   *
   * @param currentProgress work done so far
   * @param maxProgress all work
   * @param msg what is done now, a message pattern for the args
   * @param args arguments of the message pattern, may be null
   */
  public abstract void progress(int currentProgress, int maxProgress, String msg, Object... args);

  /**
   * @return a logger for the job actions; this default writes to the log of this package
   */
  public JobLogger getLogger()
  {
    return new JobLogger(Logger.getPackageLogger(JobContext.class));
  }
}
