/*
 * Extends the public session repository with creation of a temporary session for a given user
 * name.
 */
package ch.veltavan.ivy.security.restricted;

import ch.veltavan.ivy.security.ISession;
import ch.veltavan.ivy.security.session.ISessionRepository;

/**
 * Repository for user sessions
 *
 */
public interface ISessionRepositoryInternal extends ISessionRepository {

  ISession createTemporary(String userName);
}
