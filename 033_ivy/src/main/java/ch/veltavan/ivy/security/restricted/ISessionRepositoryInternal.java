package ch.veltavan.ivy.security.restricted;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.session.ISessionRepository;

/**
 * Non public security session API for internal access.
 */
public interface ISessionRepositoryInternal extends ISessionRepository
{
  /**
   * Creates a temporary session with the specified SessionName
   * 
   * @param sessionName to use
   * @return session
   */
  ISession createTemporary(String sessionName);

  ISession create(int sessionIdentifier);
}
