/*
 * Called when a session is destroyed. SessionManager.remove drops the cache entry keyed by the
 * session's global cookie id, and does nothing when that id is null.
 */
package ch.veltavan.ivy.webserver.internal.session;

import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.ISessionExtension;

/**
 * Removes destroyed sessions from the {@link SessionManager} cache.
 */
public class RemoveSessionFromCacheExtension implements ISessionExtension
{

  @Override
  public void destroySession(ISession session, IPersistentTransaction tx)
  {
    SessionManager.remove(session);
  }
}
