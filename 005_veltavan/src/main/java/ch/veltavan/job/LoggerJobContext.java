package ch.veltavan.job;

import ch.veltavan.log.Logger;

import org.apache.log4j.Level;

/**
 * Logs job names via a {@link Logger}
 */
public class LoggerJobContext extends JobContext
{
  private final Logger logger;
  private final Level level;

  /**
   * Logs job names via a Logger at a level.
   *
   * @param logger where to log job names
   * @param level at which to log
   */
  public LoggerJobContext(Logger logger, Level level)
  {
    this.logger = logger;
    this.level = level;
  }

  /**
   * Progress is ignored. Only job names are logged.
   */
  @Override
  public void progress(int currentProgress, int maxProgress, String msg, Object... args)
  {
  }

  void logJobName(String name)
  {
    logger.log(level, name);
  }

  void logRollbackJobName(String name)
  {
    // The name is passed as the argument for the "{0}" placeholder, at the same level as regular
    // job names.
    logger.log(level, "Rollback> {0}", name);
  }
}
