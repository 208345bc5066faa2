/*
 * Tears down a session as the system user. Its session files are cleaned first, then the session
 * is destroyed in its security context with reason HTTP-SESSION-TERMINATION. Any Throwable is
 * logged with the session id instead of being thrown, so callers carry on.
 */
package ch.veltavan.ivy.webserver.internal.session;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.exec.Sudo;
import ch.veltavan.ivy.security.session.SessionFiles;
import ch.veltavan.log.Logger;

public class SessionDestroyer
{
  public static final Logger LOGGER = Logger.getLogger(SessionDestroyer.class);

  private final ISession session;
  
  public SessionDestroyer(ISession session)
  {
    this.session = session;
  }
  
  public void run()
  {
    try
    {
      Sudo.run(this::destroyAsSystem);
    }
    catch (Throwable ex)
    {
      LOGGER.error("Could not destroy session " + session.getIdentifier(), ex);
    }
  }
  
  private void destroyAsSystem()
  {
    SessionFiles.clean(session);
    destroySecuritySession();
  }

  private void destroySecuritySession()
  {
    session.getSecurityContext().sessions().destroy(session.getIdentifier(), "HTTP-SESSION-TERMINATION");
  }
}
