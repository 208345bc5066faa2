package ch.veltavan.job;

import ch.veltavan.log.Logger;

/**
 * Where job actions write what they do.
 */
public class JobLogger
{
  private final Logger logger;

  /**
   * @param logger the logger that gets the messages
   */
  public JobLogger(Logger logger)
  {
    this.logger = logger;
  }

  public void info(String message)
  {
    logger.info(message);
  }

  public void warn(String message, Throwable ex)
  {
    logger.warn(message, ex);
  }

  public void error(String message, Throwable ex)
  {
    logger.error(message, ex);
  }
}
