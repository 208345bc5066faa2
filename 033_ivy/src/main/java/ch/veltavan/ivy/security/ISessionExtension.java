package ch.veltavan.ivy.security;

import ch.veltavan.ivy.persistence.IPersistentTransaction;

/**
 * Callback hooks registered via ISecurityManager.addSessionExtension. Every method defaults to a
 * no-op, so an implementation overrides only the events it needs. Each callback also receives an
 * IPersistentTransaction.
 */
public interface ISessionExtension
{

  /**
   * This method is called if a session is destroyed and the session data will
   * be destroyed soon.
   * 
   * @param ivySession
   * @param tx
   */
  default void destroySession(ISession ivySession, IPersistentTransaction tx)
  {
  }

  /**
   * This method is called before the session is initialized and after the
   * session user is logged-in.
   * 
   * @param ivySession
   * @param tx
   */
  default void createSession(ISession ivySession, IPersistentTransaction tx)
  {
  }

  /**
   * This method is called when the session user is logged out. Note that the user will
   * be logged in again as the system "default" user. If you need to know the logged
   * out user just assigne a SessionAttribute.
   * 
   * @param ivySession
   * @param tx
   */
  default void logoutSession(ISession ivySession, IPersistentTransaction tx, long taskId)
  {
  }

  /**
   * This method is called after login.
   * 
   * @param ivySession
   * @param tx
   */
  default void loginSession(ISession ivySession, IPersistentTransaction tx, IUser loggedInUser)
  {
  }

}
