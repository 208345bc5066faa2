/*
 * Sends each message both to the shared "ch.veltavan.ivy.security.user.synch" logger and to a
 * private StringSynchLog, so asString returns only the text logged through this instance.
 */
package ch.veltavan.ivy.security.internal.system.synch;

import ch.veltavan.log.Logger;

public class Log4jSynchLog implements SynchLog
{
  public static final Logger LOGGER = Logger.getLogger("ch.veltavan.ivy.security.user.synch");
  private final StringSynchLog stringLog = new StringSynchLog();

  @Override
  public void trace(String message)
  {
    LOGGER.trace(message);
    stringLog.trace(message);
  }

  @Override
  public void info(String message)
  {
    LOGGER.info(message);
    stringLog.info(message);
  }

  @Override
  public void warn(String message)
  {
    LOGGER.warn(message);
    stringLog.warn(message);
  }

  @Override
  public void error(String message, Throwable ex)
  {
    LOGGER.error(message, ex);
    stringLog.error(message, ex);
  }

  @Override
  public String asString()
  {
    return stringLog.asString();
  }

}
