package ch.veltavan.ivy.security.internal.session;

import ch.veltavan.log.Logger;

import java.util.function.Supplier;

import javax.inject.Singleton;

/**
 * Logs what happens to sessions (creation, login, destruction) at debug level. The messages are
 * only built if debug logging is on.
 */
@Singleton
public class SessionEventLogger
{
  private static final Logger LOGGER = Logger.getLogger(SessionEventLogger.class);

  /**
   * @param sessionId the identifier of the session
   * @param message builds the description of the event
   */
  public void log(int sessionId, Supplier<String> message)
  {
    if (LOGGER.isDebugEnabled())
    {
      LOGGER.debug("Session " + sessionId + ": " + message.get());
    }
  }
}
