package ch.veltavan.log;

import org.apache.log4j.Level;

/**
 * Reverts the log level of a {@link org.apache.log4j.Logger} automatically when this object is closed.
 * <p>
 * This object is useful in a try-with-resource block:
 * <pre><code>
 *   try(TemporarySetLogLevel level = new TemporarySetLogLevel(logger, org.apache.log4j.Level.ERROR))
 *   {
 *     iLoveExceptions();
 *   }
 *   // loglevl is back to its original setting
 * </code></pre>
 */
public class TemporarySetLogLevel implements AutoCloseable
{
  private final org.apache.log4j.Logger logger;
  private final Level originalLevel;

  /**
   * Low-APIs to change a log Level temporary and set it back in a failsafe manner.
   *
   * @param logger to change the log level of
   * @param level to set for the logger
   */
  public TemporarySetLogLevel(org.apache.log4j.Logger logger, Level level)
  {
    this.logger = logger;
    // Captured before the change. It may be null when the logger only inherits its level. In that
    // case close sets null again, so inheritance applies once more.
    originalLevel = logger.getLevel();
    logger.setLevel(level);
  }

  @Override
  public void close()
  {
    logger.setLevel(originalLevel);
  }
}
